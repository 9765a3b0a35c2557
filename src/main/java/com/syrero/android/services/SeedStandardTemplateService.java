/*
 * Seeds the standard collage templates into the template content provider the first time it runs
 * after a stored flag is cleared. On its worker thread it deletes existing standard-type rows,
 * parses each JSON raw resource into PolygonCanvas objects with Gson, and turns every canvas into
 * one insert operation. All inserts go in a single applyBatch call. Only after the batch returns
 * does it set the seeded flag and record the asset seed version, so a failed batch leaves the flag
 * false and a later start tries again.
 */
package com.syrero.android.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants;
import com.syrero.android.model.AppPreferences;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.android.model.SeededAssetsVersionManager;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SeedStandardTemplateService extends IntentService{

    private static final String TAG = SeedStandardTemplateService.class.getSimpleName();
    /**
     * Keys 0 to 12 map to raw JSON resources. The loop calls get(i) for i from 0 to size()-1, so
     * keys must stay contiguous from 0: a gap makes get return null and the int unboxing fail. 15
     * is only the initial capacity.
     */
    private static final SparseArray<Integer> sAssetNames = new SparseArray<>(15);
    static {
        sAssetNames.put(5, R.raw.one_one);
        sAssetNames.put(6, R.raw.three_four);
        sAssetNames.put(7, R.raw.two_three);
        sAssetNames.put(8, R.raw.nine_sixteen);
        sAssetNames.put(9, R.raw.one_two);
        sAssetNames.put(10, R.raw.two_five);
        sAssetNames.put(0, R.raw.five_two);
        sAssetNames.put(1, R.raw.two_one);
        sAssetNames.put(2, R.raw.sixteen_nine);
        sAssetNames.put(3, R.raw.three_two);
        sAssetNames.put(4, R.raw.four_three);
        sAssetNames.put(11, R.raw.twitter);
        sAssetNames.put(12, R.raw.facebook);
    }

    private Gson mGson;

    /**
     * The name is passed to IntentService for its worker thread, and one Gson instance is reused
     * for every resource this service parses.
     */
    public SeedStandardTemplateService(String name) {
        super(name);
        mGson = new Gson();
    }
    /**
     * The no-argument constructor lets the platform create the service from its manifest entry.
     */
    public SeedStandardTemplateService(){
        this(TAG);
    }

    /**
     * Sends an explicit intent with no extras; onHandleIntent never reads the intent, so every
     * start does the same work.
     */
    public static void startService(Context context){
        Intent intent = new Intent(context, SeedStandardTemplateService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //Insert into db
        if(!AppPreferences.getInstance(this).areStandardTemplatesSeededToDb()){
            // Elapsed time is measured from here to the finally block, so it includes the delete,
            // parsing and the batch insert.
            long startTime = System.currentTimeMillis();
            Log.i(TAG, "Start: Seeding standard templates");
            // Limits the delete to standard-type templates and leaves rows of other template types
            // untouched.
            String where = "template_type=?";
            String[] selectionArgs = new String[]{String.valueOf(CollatroDBConstants.CollageTemplateContract.TYPE_TEMPLATE_STANDARD)};
            // The delete runs on its own before the batch, so reseeding replaces rather than
            // duplicates the standard rows.
            int deletedRowsCount = getContentResolver().delete(CollatroDBConstants.CollageTemplateContract.CONTENT_URI, where, selectionArgs);
            Log.i(TAG, "Deleted existing standard templates, deleted rows:"+deletedRowsCount);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for(int i=0; i<sAssetNames.size(); i++){
                Log.i(TAG, "Seeding index:"+i);
                // Unboxes the resource id stored for this index.
                int rawAssetId = sAssetNames.get(i);
                InputStream is = getResources().openRawResource(rawAssetId);
                // Each resource holds a JSON array, and every element becomes one insert in ops.
                PolygonCanvas[] polyCanvases = mGson.fromJson(new InputStreamReader(is), PolygonCanvas[].class);
                for (PolygonCanvas polygonCanvas : polyCanvases) {
                    // Each canvas is converted with PolygonCanvasDbModel.getStandard into content
                    // values for the template table.
                    ContentProviderOperation op = ContentProviderOperation.newInsert(CollatroDBConstants.CollageTemplateContract.CONTENT_URI)
                            .withValues(PolygonCanvasDbModel.getStandard(polygonCanvas).toContentValues())
                            .build();
                    ops.add(op);
                }
            }
            try {
                // All inserts across every resource go to the provider authority in one call;
                // either exception skips the flag and version updates below.
                getContentResolver().applyBatch("com.syrero.android", ops);
                AppPreferences.getInstance(this).setStandardTemplatesSeededToDb(true);
                Log.i(TAG, "Saved to database");

                // Records which seed version the stored templates came from.
                AppPreferences.getInstance(this).setAssetSeededVersion(SeededAssetsVersionManager.ASSET_SEED_VERSION);
            }catch (RemoteException e) {
                Log.e(TAG, "Saving standard templates failed", e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Saving standard templates failed", e);
            }finally {
                // Reports seconds with a fractional part, e.g. 2500 ms becomes 2.5.
                long end = System.currentTimeMillis();
                Log.i(TAG, "Time to seed standard templates "+((end-startTime)/1000.0f)+" seconds");
            }
            Log.i(TAG, "Finished: Seeding standard templates");
        }
    }
}
