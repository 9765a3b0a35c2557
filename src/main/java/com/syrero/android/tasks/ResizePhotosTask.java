/*
 * Assigns the user's selected photos in order to a canvas's slots, polygons first and then shapes,
 * and asks the shared disk cache manager to make a copy of each photo sized to its slot. It opens
 * a session sized to the slot count, queues the copies, and reads the finished original-to-copy
 * map. It then converts the map to absolute path strings and ends the session. Entries whose copy
 * is missing or empty are removed and returned as failures beside the map.
 */
package com.syrero.android.tasks;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.syrero.android.logger.Logger;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.imagepicker.loader.ImageDiskCacheManager2;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.shape.RegularShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns a pair where the keys are original file absolute paths and values are resized file paths.
 *         The second object in pair returns a list of bitmap resize errors.
 */
public class ResizePhotosTask extends AsyncTask<PolygonCanvas, Void, Pair<ConcurrentHashMap<String, String>, ArrayList<String>>>{
    /**
     * The cache manager and photo selection are fetched once, in the constructor, from their
     * getInstance accessors.
     */
    private Context mContext = null;
    private ImageDiskCacheManager2 imageDiskCacheManager = null;
    private PhotoSelectionContainer mPhotoSelectionContainer = null;
    private static final String TAG = ResizePhotosTask.class.getSimpleName();

    /**
     * Collects the original paths whose resized copy is missing or empty; it is returned as the
     * second item of the Pair.
     */
    private ArrayList<String> mNonDecodedPhotos = new ArrayList<>();

    public ResizePhotosTask(Context context){
        mContext = context;
        imageDiskCacheManager = ImageDiskCacheManager2.getInstance(context);
        mPhotoSelectionContainer = PhotoSelectionContainer.getInstance(context);
    }

    @Override
    protected Pair<ConcurrentHashMap<String,String>, ArrayList<String>> doInBackground(PolygonCanvas... polygonCanvases) {
        PolygonCanvas polygonCanvas = polygonCanvases[0];
        ArrayList<Polygon> polygons = polygonCanvas.getPolygons();
        // The session is sized to every slot, polygons plus shapes, even when fewer photos are
        // selected.
        imageDiskCacheManager.startSession(polygons.size() + polygonCanvas.getShapes().size());
        float width = 0;
        float height = 0;

        // One counter spans both loops, so photos fill polygons before shapes. With 3 polygons, 2
        // shapes and 4 photos, photos 0 to 2 go to the polygons, photo 3 to the first shape, and
        // the second shape gets none.
        int photoIndex = 0;
        for (int i=0; i < polygons.size(); i++){
            RectF bounds = polygons.get(i).getBounds();

            // The target size is the polygon's bounding rectangle, not its exact outline.
            width = bounds.width();
            height = bounds.height();
            if(photoIndex < mPhotoSelectionContainer.size()) {
                File f = new File(mPhotoSelectionContainer.getFilePathAt(photoIndex));
                Logger.d(TAG, "File path is " + f.getAbsolutePath());
                photoIndex++;
                imageDiskCacheManager.addToCopyQueue(f, width, height);
            }
        }
        for (int i=0; i < polygonCanvas.getShapes().size(); i++){
            // Every shape is cast to RegularShape; any other shape type throws ClassCastException.
            width = ((RegularShape) polygonCanvas.getShapes().get(i)).width();
            height = ((RegularShape) polygonCanvas.getShapes().get(i)).height();
            if(photoIndex < mPhotoSelectionContainer.size()) {
                File f = new File(mPhotoSelectionContainer.getFilePathAt(photoIndex));
                Logger.d(TAG, "File path is " + f.getAbsolutePath());
                photoIndex++;
                imageDiskCacheManager.addToCopyQueue(f, width, height);
            }
        }
        // The map is keyed by the original File, with the resized File as the value.
        ConcurrentHashMap<File, File> resultMap = (ConcurrentHashMap<File, File>)imageDiskCacheManager.getFinishedPaths();

        ConcurrentHashMap<String, String> resultStringMap = new ConcurrentHashMap<>();

        for (Map.Entry<File, File> item : resultMap.entrySet()) {
            resultStringMap.put(item.getKey().getAbsolutePath(), item.getValue().getAbsolutePath());
        }
        // The session ends only after its results have been copied into resultStringMap.
        imageDiskCacheManager.endSession();

        for (Map.Entry<String, String> entry : resultStringMap.entrySet()) {
            File f = new File(entry.getValue());
            Logger.d(TAG, "Result decode values are " + entry.getValue());
            Logger.d(TAG,"Result decode keys are " + entry.getKey());
            // A resized file that is missing or has zero length counts as a failed decode.
            if(f.exists()) {
                if(f.length() == 0){
                    mNonDecodedPhotos.add(entry.getKey());
                }
            } else{
                mNonDecodedPhotos.add(entry.getKey());
            }
        }
        // Failures are removed after the scan, so the returned map holds only usable resized
        // files.
        if(mNonDecodedPhotos.size() > 0){
            for(String filePath : mNonDecodedPhotos){
                Logger.d(TAG, "Removing Files for " + filePath);
                resultStringMap.remove(filePath);
            }
        }
        // The first item maps originals to resized paths, and the second lists the originals that
        // failed.
        return new Pair<>(resultStringMap,mNonDecodedPhotos);
    }
}
