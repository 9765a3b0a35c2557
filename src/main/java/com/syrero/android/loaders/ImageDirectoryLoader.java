package com.syrero.android.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.syrero.android.model.ImageDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageDirectoryLoader extends AsyncTaskLoader<List<ImageDirectory>> {

    public static final String SORT_ORDER = Media.BUCKET_DISPLAY_NAME + " asc ";
    /**
     * Prefixing the column with "distinct" makes the generated query return each bucket id once.
     */
    public static final String[] DISTINCT_PROJECTION = { "distinct " + Media.BUCKET_ID };
    public static final String[] DATA_PROJECTION = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
    public static final String DATA_SELECTION = Media.BUCKET_ID + "=?";
    public static final String DATA_SORT_ORDER = Media.DATE_MODIFIED + "  DESC";
    private List<ImageDirectory> mImageDirs;

    public ImageDirectoryLoader(Context context) {
        super(context);
    }

    /**
     * This is where the bulk of your work on a background thread occurs
     */
    @Override
    public List<ImageDirectory> loadInBackground() {
        // Insertion order keeps the display-name order of the first query.
        Map<Long, ImageDirectory> imageDirMap = new LinkedHashMap<Long, ImageDirectory>();
        Cursor c = getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                DISTINCT_PROJECTION, null, null, SORT_ORDER);

        try {
            while (c != null && c.moveToNext()) {
                long bucketId = c.getLong(0); // Get the value from the first
                                              // column (bucket_id) of the
                                              // returned cursor

                ImageDirectory imageDir = new ImageDirectory();
                imageDir.setDirId(bucketId);
                imageDirMap.put(bucketId, imageDir);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (imageDirMap.isEmpty() == false) {

            Set<Long> keys = imageDirMap.keySet();
            for (Long buckedId : keys) {
                // One query per bucket, newest first, so the first row gives the newest image's
                // path and the row count is the bucket's image count.
                c = getContext().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, DATA_PROJECTION,
                        DATA_SELECTION, new String[] { String.valueOf(buckedId) },
                        DATA_SORT_ORDER);
                try {
                    // A bucket with no rows here keeps only its id.
                    if (c != null && c.moveToFirst()) {
                        ImageDirectory imageDir = imageDirMap.get(buckedId);
                        imageDir.setDirItemCount(c.getCount());
                        imageDir.setDirName(c.getString(1)); //
                                                             // Bucket_display_name
                                                             // ==>
                                                             // dir name
                        String paths = c.getString(2);
                        imageDir.setRepImagePaths(paths);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

        }

        // A new list each time, so clearing an earlier result does not touch this one.
        return new ArrayList<ImageDirectory>(imageDirMap.values());
    }

    /**
     * Called when there is new data to deliver to the client. The super class
     * will take care of delivering it; the implementation here just adds a
     * little more logic
     */
    @Override
    public void deliverResult(List<ImageDirectory> imageDirs) {
        if (isReset()) {
            // An async query came in while the loader is stopped. We don't need
            // the result.
            if (imageDirs != null) {
                imageDirs.clear();
            }
        } else {
            List<ImageDirectory> oldImageDirs = mImageDirs;
            mImageDirs = imageDirs;

            if (isStarted()) {
                // If the Loader is in a started state, deliver the results to the
                // client. The superclass method does this for us.
                super.deliverResult(imageDirs);
            }

            // Invalidate the old data as we don't need it any more.
            if (oldImageDirs != null && oldImageDirs != imageDirs) {
                // The previous list is emptied after the new one is delivered, so clients must not
                // keep using it. A cached list delivered again is the same list and is kept.
                oldImageDirs.clear();
            }
        }
    }

    /**
     * Handles a request to start the Loader
     */
    @Override
    protected void onStartLoading() {
        if (mImageDirs != null) {
            // If we currently have a result available, deliver it
            // immediately
            deliverResult(mImageDirs);
        }

        if (takeContentChanged() || mImageDirs == null) {
            // If the data has changed since the last time it was loaded or is
            // not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(List<ImageDirectory> imageDirs) {
        // Results of a cancelled load are emptied and never delivered.
        if (imageDirs != null) {
            imageDirs.clear();
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mImageDirs != null) {
            mImageDirs.clear();
        }
        // Null makes the next onStartLoading force a fresh load.
        mImageDirs = null;
    }
}
