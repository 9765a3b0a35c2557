/*
 * Loads the device's image folders from the MediaStore on a background thread in two passes: one
 * query for the distinct bucket ids ordered by folder name, then one query per bucket for its
 * name, image count and newest image paths. The result list is cached in mImageDirs. The loader
 * callbacks redeliver that cache on start and reload when content changed or nothing is cached.
 * Lists that are superseded, canceled or arrive after a reset are emptied.
 */
package com.syrero.imagepicker.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageDirectoryLoader extends AsyncTaskLoader<List<ImageDirectory>> {

    public static final String SORT_ORDER = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " asc ";

    /**
     * The distinct keyword inside the column yields one row per bucket id rather than one per
     * image.
     */
    public static final String[] DISTINCT_PROJECTION = new String[]{"distinct " + MediaStore.Images.ImageColumns.BUCKET_ID};
    public static final String[] DATA_PROJECTION = new String[]{MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
    public static final String DATA_SELECTION = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
    public static final String DATA_SORT_ORDER = MediaStore.Images.ImageColumns.DATE_MODIFIED + "  DESC";

    private List<ImageDirectory> mImageDirs;

    public ImageDirectoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<ImageDirectory> loadInBackground() {

        // A LinkedHashMap keeps the buckets in the name order of the first query, and the returned
        // list follows that order.
        Map<Long, ImageDirectory> imageDirMap = new LinkedHashMap<>();


        Cursor c = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                DISTINCT_PROJECTION, null, null,
                SORT_ORDER);

        try {
            while (c != null && c.moveToNext()) {
                long bucketId = c.getLong(0);
                ImageDirectory imgDir = new ImageDirectory();
                imgDir.setDirId(bucketId);
                imageDirMap.put(bucketId, imgDir);
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }

        if (!imageDirMap.isEmpty()) {
            for (Long buckedId : imageDirMap.keySet()) {
                // Rows come newest modified first, so the paths collected below are the folder's
                // most recent images.
                c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION, DATA_SELECTION, new String[]{String.valueOf(buckedId)}, DATA_SORT_ORDER);
                try {
                    // A bucket whose query returns no rows stays in the result with a null name,
                    // count 0 and null paths.
                    if (c != null && c.moveToFirst()) {
                        ImageDirectory imgDir = imageDirMap.get(buckedId);
                        // The count covers every image in the bucket, not only the paths kept.
                        imgDir.setDirItemCount(c.getCount());
                        imgDir.setDirName(c.getString(1));

                        List<String> repPaths = new ArrayList<>();
                        repPaths.add(c.getString(2));

                        // The first path is already added, so the loop stops after MAX_REP_IMAGES
                        // - 1 more. With the limit 3, a bucket of 5 images yields its 3 newest
                        // paths, and a bucket of 2 yields both.
                        int i=0;
                        while (c.moveToNext()){
                            repPaths.add(c.getString(2));
                            i++;
                            if(i == ImageDirectory.MAX_REP_IMAGES -1){
                                break;
                            }
                        }

                        imgDir.setRepImagePaths(repPaths);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

        return new ArrayList<>(imageDirMap.values());
    }

    @Override
    public void deliverResult(List<ImageDirectory> imageDirs) {
        // Once reset, a late result is emptied and dropped instead of becoming the cache.
        if (isReset()) {
            // An async query came in while the loader is reset
            if (imageDirs != null) {
                imageDirs.clear();
            }
            return;
        }
        // The previous list is cleared only after the new one has been handed over, so it is not
        // emptied while still being shown, and not at all when the cached list is delivered again.
        List<ImageDirectory> oldImageDirs = mImageDirs;
        mImageDirs = imageDirs;

        if (isStarted()) {
            super.deliverResult(imageDirs);
        }

        if (oldImageDirs != null && oldImageDirs != imageDirs) {
            oldImageDirs.clear();
        }
    }


    @Override
    protected void onStartLoading() {
        if (mImageDirs != null) {
            deliverResult(mImageDirs);
        }
        // Reloads when the content changed since the last load or nothing is cached yet; otherwise
        // the cached list delivered above is all the caller gets.
        if (takeContentChanged() || mImageDirs == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<ImageDirectory> imageDirs) {
        // A canceled load's list is never delivered, so it is only emptied.
        if (imageDirs != null) {
            imageDirs.clear();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mImageDirs != null) {
            mImageDirs.clear();
        }


        // Dropping the cache makes the next onStartLoading run a fresh load.
        mImageDirs = null;
    }

}
