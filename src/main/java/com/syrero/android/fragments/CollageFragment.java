/*
 * Deserializes a polygon canvas from a JSON fragment argument, hands it to a PolygonFillerView3,
 * and waits for the view's first global layout before either restoring saved view state or
 * resizing the selected photos in a background task. Tap callbacks from the view record the tapped
 * polygon or shape in fields and post events on the activity bus. The activity then calls
 * setNewImageToPoly, which resizes one image and assigns it to the recorded target. Stars and
 * regular polygons added before layout are held in fields and flushed by buildShapes once layout
 * has happened.
 */
package com.syrero.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syrero.android.R;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.tasks.ResizePhotosTask;
import com.syrero.android.tasks.ResizeSinglePhotoTask;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.ResolutionConfig;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularShape;
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.syrero.polygonmaker.view.PolygonFillerView3;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CollageFragment extends BusableFragment implements PolygonFillerView3.Callbacks
{
    private static final String TAG = CollageFragment.class.getSimpleName();
    public static final String POLY_CANVAS_STRING_KEY = "PolygonCanvasString";

//     Events posted on the activity bus
    public static final String EVENT_POLY_TAPPED = TAG + ".polyTapped";
    /**
     * Posted with a null payload when an empty polygon is tapped and no photos are selected;
     * EVENT_POLY_TAPPED carries true for a polygon that already has an image, and false for an
     * empty one when photos are selected.
     */
    public static final String EVENT_EMPTY_POLY_TAPPED = TAG + ".emptyPolyTapped";


//    Shape events posted on the activity bus
    public static final String EVENT_SHAPE_TAPPED = TAG + ".shapeTapped";
    /**
     * Posted with a null payload after the long-tapped shape is stored in longHitShape.
     */
    public static final String EVENT_SHAPE_LONG_TAPPED = TAG + ".shapeLongTapped";
    /**
     * Shape counterpart of EVENT_EMPTY_POLY_TAPPED, posted only when the photo selection is empty.
     */
    public static final String EVENT_EMPTY_SHAPE_TAPPED = TAG+".emptyShapeTapped";

    /**
     * At 100 percent the line width is 2% of the screen width; on a 1080 px wide screen that is
     * 21.6 px, and 10.8 px at 50 percent.
     */
    private static final float SCREEN_FACTOR = 0.02f;

    /**
     * Becomes true in the first global layout callback; buildShapes does nothing until then.
     */
    private boolean isLayoutDone;
    private float screenWidth;

    /**
     * Read from the arguments in onCreateView and parsed by Gson in init.
     */
    private String polyCanvasStr = null;

    private boolean mIsAttached;

    /**
     * Sized in init to the polygon count plus the shape count, and reused as target arrays for
     * each toArray call on task results.
     */
    private String[] sourceImagePaths = null;
    private String[] destinationImagePaths = null;

    /**
     * Set true on every view creation, so the first resize result after it applies the default
     * corner radius and line width.
     */
    private boolean mFirstTime;

    /**
     * After any tap callback, at most one of hitPolygon and hitShape is non-null, and
     * setNewImageToPoly assigns the image to that one.
     */
    Polygon hitPolygon = null;

    PolygonCanvas polygonCanvas = null;

    PolygonFillerView3 polygonFillerView = null;
    LinearLayout mRootView = null;

    private RegularShape hitShape;
    private RegularShape longHitShape;
    /**
     * Shapes waiting for layout; buildShapes adds each one once and clears it.
     */
    private RegularStar regularStar;
    private RegularPolygon regularPolygon;


    @Override
    public void setArguments(Bundle bundle)
    {
        super.setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedSate) {
        // The cast requires the layout root to be a LinearLayout; init looks up the filler view
        // inside it, so inflation must come first.
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_collage_layout, null, false);

        mFirstTime = true;

        // Arguments must hold the canvas JSON before the view is created.
        polyCanvasStr = getArguments().getString(POLY_CANVAS_STRING_KEY);

        init(savedSate);
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked before showing the decode warning dialog, because the resize task can finish
        // after the fragment has detached.
        mIsAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    /**
     * Runs ResizePhotosTask on the thread pool for the canvas. The result pair maps source paths
     * to resized paths in first and lists paths that failed to decode in second.
     */
    public void startResizingTask()
    {
        new ResizePhotosTask(getActivity())
        {
            @Override
            protected void onPostExecute(Pair<ConcurrentHashMap<String, String>, ArrayList<String>> mapWrappedInPair)
            {
                super.onPostExecute(mapWrappedInPair);

                // Some of the selected photos may not be decoded. Display warning dialog
                if (mapWrappedInPair.second.size() > 0)
                {
                    // Failed paths are dropped from the shared selection container, so later empty
                    // checks no longer count them.
                    PhotoSelectionContainer photoContainer = PhotoSelectionContainer.getInstance(getActivity());
                    for (String removedFilePath : mapWrappedInPair.second)
                        photoContainer.remove(removedFilePath);

                    if (mIsAttached)
                    {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Warning")
                                .setMessage("Some of the file/files could not be decoded. Maybe they were deleted, moved or could not be accessed")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }

                // Collection.toArray writes into the preallocated arrays; when the map has fewer
                // entries than the array, the slot just after the last entry is set to null.
                mapWrappedInPair.first.keySet().toArray(sourceImagePaths);
                mapWrappedInPair.first.values().toArray(destinationImagePaths);

                polygonFillerView.setAllSelectedImages(sourceImagePaths, destinationImagePaths);

                // With a 1080 px screen, line width 50 gives 10.8 px; corner radius 20 takes 20%
                // of the upper bound of the view's line width range.
                if (mFirstTime)
                {
                    mFirstTime = false;
                    setCornerRadius(20);
                    setLineWidth(50);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, polygonCanvas);
    }

    /**
     * Must run after mRootView is inflated and after polyCanvasStr is set.
     */
    private void init(final Bundle savedSate)
    {
        polygonCanvas = new Gson().fromJson(polyCanvasStr, PolygonCanvas.class);

        sourceImagePaths = new String[polygonCanvas.getPolygons().size()+polygonCanvas.getShapes().size()];
        destinationImagePaths = new String[polygonCanvas.getPolygons().size()+polygonCanvas.getShapes().size()];

        polygonFillerView = (PolygonFillerView3) mRootView.findViewById(R.id.fragment_collage_maker_poly_filler_view);

        // Registers this fragment so that the view's tap events reach the on*Tapped methods below.
        polygonFillerView.setCallbacks(this);

        polygonFillerView.setPolyCanvas(polygonCanvas);

        // Width in pixels, captured once and used by setLineWidth.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        isLayoutDone = false;

        // The listener removes itself on its first call, so restoring or resizing happens only
        // once per view creation.
        polygonFillerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                isLayoutDone = true;
                polygonFillerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // A saved state is restored directly instead of resizing again; resizing starts
                // only when photos are selected.
                if (savedSate!=null)
                {
                    polygonFillerView.loadState(savedSate);
                    polygonFillerView.invalidate();
                }
                else
                {
                    if (PhotoSelectionContainer.getInstance(getActivity()).size() > 0)
                        startResizingTask();
                }

                // Flushes any star or polygon that addStar or addPolygon stored before layout
                // completed.
                buildShapes();
            }
        });
    }

    /**
     * Before layout, each pending field keeps only the latest shape of its kind; clearing a field
     * after adding it stops a repeated call from adding the same shape twice.
     */
    private void buildShapes()
    {
        if (isLayoutDone)
        {
            if (regularStar!=null)
            {
                polygonFillerView.addStar(regularStar);
                regularStar = null;
            }
            if (regularPolygon!=null)
            {
                polygonFillerView.addPolygon(regularPolygon);
                regularPolygon = null;
            }
        }
    }

    @Override
    public void onEmptyPolyTapped(Polygon polygon)
    {
        hitPolygon = polygon;

        hitShape = null;
        longHitShape = null;

        // With no photos selected, the activity gets the empty event instead of the tap event.
        if (PhotoSelectionContainer.getInstance(getActivity()).size() == 0)
            activityBus.post(EVENT_EMPTY_POLY_TAPPED, null);
        else
            activityBus.post(EVENT_POLY_TAPPED, false);
    }

    @Override
    public void onShapeLongTapped(RegularShape shape) {
        hitPolygon = null;
        hitShape = null;
        // Clears both tap targets and keeps the long-tapped shape separately, for actions such as
        // deleting the selected shape.
        longHitShape = shape;
        activityBus.post(EVENT_SHAPE_LONG_TAPPED, null);
    }

    @Override
    public void onImagePolyTapped(Polygon polygon)
    {
        hitPolygon = polygon;

        hitShape = null;
        longHitShape = null;

        activityBus.post(EVENT_POLY_TAPPED, true);
    }

    @Override
    public void onEmptyShapeTapped(RegularShape shape) {
        hitShape = shape;
        hitPolygon = null;
        longHitShape = null;
        if (PhotoSelectionContainer.getInstance(getActivity()).size() == 0)
            activityBus.post(EVENT_EMPTY_SHAPE_TAPPED, null);
        else
            activityBus.post(EVENT_SHAPE_TAPPED, false);
    }

    @Override
    public void onImageShapeTapped(RegularShape shape)
    {
        hitShape = shape;
        hitPolygon = null;

        activityBus.post(EVENT_SHAPE_TAPPED, true);
    }

    public void setLineWidth(int percent)
    {
        // The percent scales the maximum width of screenWidth times 0.02.
        polygonFillerView.setLineWidth(screenWidth * SCREEN_FACTOR * percent / 100.0f);
    }

    public void setCornerRadius(int percent)
    {
        // The radius follows the top of the view's line width range: with a range of [0, 40] and
        // 20 percent, the radius is 8. A null range leaves the radius unchanged.
        float[] lineWidthRange = polygonFillerView.getLineWidthRange();
        if (lineWidthRange != null)
            polygonFillerView.setCornerRadius(lineWidthRange[1]*percent/100.0f);
    }

    public void setLineColor(int lineColor)
    {
        polygonFillerView.setCanvasColor(lineColor);
    }

    public void cancelEditing()
    {
        polygonFillerView.cancelEditing();
    }

    public void setNewImageToPoly(String newUri)
    {
        // The current image is deleted before the replacement is resized.
        polygonFillerView.deleteSelectedImage();
        new ResizeSinglePhotoTask(getActivity(), newUri)
        {
            @Override
            protected void onPostExecute(ConcurrentHashMap<String, String> concurrentHashMap) {
                super.onPostExecute(concurrentHashMap);

                // The single-photo task yields one entry, so index 0 holds the pair.
                concurrentHashMap.keySet().toArray(sourceImagePaths);
                concurrentHashMap.values().toArray(destinationImagePaths);

                // A polygon target takes precedence, matching the task argument, which picks
                // hitPolygon whenever it is non-null.
                if (hitPolygon != null)
                {
                    if (!polygonFillerView.setImageToPolygonHit(sourceImagePaths[0], destinationImagePaths[0], hitPolygon))
                        Toast.makeText(getActivity(), "Selected image could not be decoded. Try again or try with another image.", Toast.LENGTH_LONG).show();
                } else if (hitShape != null) {
                    if (!polygonFillerView.setImageToShapeHit(sourceImagePaths[0], destinationImagePaths[0], hitShape))
                        Toast.makeText(getActivity(), "Selected image could not be decoded. Try again or try with another image.", Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hitPolygon==null?hitShape:hitPolygon);
    }

    public boolean isPolyCanvasEmpty()
    {
        return polygonFillerView.isPolyCanvasEmpty();
    }

    public void removeDeletedPhotos(ArrayList<String> paths)
    {
        polygonFillerView.deleteSelectedImage(paths);
    }

    public String getPolygonSaveResolutionConfig()
    {
        // Level 4 is the highest, the same configuration as the first entry of
        // getPolygonSaveResolutionConfigs.
        return polygonFillerView.getResolutionMakerConfiguration(4);
    }

    public int[] getResolutionAspectRatio()
    {
        RectF canvasBounds = polygonCanvas.getEnclosingRect();

        // Maps the width-to-height ratio of the canvas bounds, for example 800 by 600 giving
        // 1.333, to the nearest standard aspect.
        return ResolutionConfig.Resolution.getNearestStandardAspect(canvasBounds.width()/canvasBounds.height());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The view writes its state into the bundle that later returns as savedSate and is passed
        // to loadState after layout.
        polygonFillerView.saveState( outState);
        super.onSaveInstanceState(outState);
    }

    public String[] getPolygonSaveResolutionConfigs()
    {
        // Five entries for levels 4 down to 0.
        String[] resolutionMakerConfiguration = new String[5];

        // Configurations ordered from the highest resolution level down
        for (int i = 0; i < 5; i++)
            resolutionMakerConfiguration[i] = polygonFillerView.getResolutionMakerConfiguration(4-i);

        return resolutionMakerConfiguration;
    }

    public void reInitializePolyCanvasWrappers()
    {
        polygonFillerView.reInitializePolyCanvasWrappers();
    }

    public void togglePointMode()
    {
        polygonFillerView.toggleLineMode();
    }

    public void addCircle() {
        polygonFillerView.addCircle();
    }

    public void addStar(RegularStar shape)
    {
        // Stored first so that a call made before layout is deferred to the layout callback
        // instead of reaching the view early.
        regularStar = shape;
        buildShapes();
    }

    public void addPolygon(RegularPolygon shape)
    {
        regularPolygon = shape;
        buildShapes();
    }

    public void deleteSelectedShape() {
        polygonFillerView.deleteSelectedShape();
        // Ends editing after the deletion so the view leaves its selection mode.
        cancelEditing();
    }
}
