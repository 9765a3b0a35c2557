/*
 * Resizes one image to the bounding rectangle of a Polygon or RegularShape passed to execute. It
 * uses a one-item session on the shared disk cache manager and returns the original-to-resized
 * absolute path map. A static lock serializes every instance's doInBackground, so two single-photo
 * resizes never interleave their sessions on that shared manager. Any other argument type returns
 * an empty map without starting a session.
 */
package com.syrero.android.tasks;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.syrero.imagepicker.loader.ImageDiskCacheManager2;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.shape.RegularShape;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResizeSinglePhotoTask extends AsyncTask<Object, Void, ConcurrentHashMap<String,String>>{

    Polygon inputPolygon = null;
    RegularShape inputShape = null;
    Context mContext = null;
    String pathToImage = null;
    ImageDiskCacheManager2 imageDiskCacheManager = null;
    /**
     * Static, so one lock is shared by every instance of the task.
     */
    private static final Object RESIZE_LOCK = new Object();

    private static final String TAG = ResizeSinglePhotoTask.class.getSimpleName();

    public ResizeSinglePhotoTask(Context context, String imagePath){
        mContext = context;
        pathToImage = imagePath;
        imageDiskCacheManager = ImageDiskCacheManager2.getInstance(context);
    }

    @Override
    protected ConcurrentHashMap<String,String> doInBackground(Object... objects) {
        // The whole start, queue, read and end sequence runs under the lock, so no other instance
        // of this task can start or end a session in between.
        synchronized(RESIZE_LOCK){
            ConcurrentHashMap<String,String> resultStringMap = new ConcurrentHashMap<>();
            RectF bounds = null;
            // Only the first argument is examined; any further arguments are ignored.
            if (objects[0] instanceof Polygon) {
                inputPolygon = (Polygon) objects[0];
                bounds = inputPolygon.getBounds();
            } else if (objects[0] instanceof RegularShape) {
                inputShape = (RegularShape) objects[0];
                bounds = inputShape.getBounds();

            }else{
                // Returning here, before startSession, leaves no session to end.
                return resultStringMap;
            }

            // The session expects exactly one queued copy.
            imageDiskCacheManager.startSession(1);
            float width = bounds.width();
            float height = bounds.height();

            File f = new File(pathToImage);

            imageDiskCacheManager.addToCopyQueue(f, width, height);

            // The map holds whatever copies the manager finished; this task does not check whether
            // the resized file exists or is empty.
            ConcurrentHashMap<File, File> resultMap = (ConcurrentHashMap<File, File>)imageDiskCacheManager.getFinishedPaths();

            for (Map.Entry<File, File> item : resultMap.entrySet()) {
                resultStringMap.put(item.getKey().getAbsolutePath(), item.getValue().getAbsolutePath());
            }
            // The session ends while the lock is still held, so the next queued task starts with
            // no session open.
            imageDiskCacheManager.endSession();
            return resultStringMap;
        }
    }
}
