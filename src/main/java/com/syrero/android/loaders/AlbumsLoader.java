/*
 * Extends the directory loader's result with a leading recent-photos entry that covers every image
 * in the external media store, most recently modified first. It then keeps only the parent's
 * directories that hold at least one item. The query's row count becomes the entry's item count,
 * and the first row's file path becomes its cover image.
 */
package com.syrero.android.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.syrero.android.R;
import com.syrero.android.model.ImageDirectory;

import java.util.ArrayList;
import java.util.List;

public class AlbumsLoader extends ImageDirectoryLoader {

    private Context mContext = null;

    public AlbumsLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<ImageDirectory> loadInBackground() {
        List<ImageDirectory> imgDirs = super.loadInBackground();
        ArrayList<ImageDirectory> albums = new ArrayList<ImageDirectory>();

        // Only _ID and DATA are fetched; DATA is column 1, read below as the cover path.
        Cursor c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, null, null, "date_modified  DESC");

        if (c != null) {
            try {
                ImageDirectory recentPhotos = new ImageDirectory();
                recentPhotos.setDirId(ImageDirectory.RECENTS_DIR_ID);
                recentPhotos.setDirItemCount(c.getCount());
                recentPhotos.setDirName(mContext.getResources().getString(R.string.recent_photos));
                if (c.moveToFirst()) {
                    recentPhotos.setRepImagePaths(c.getString(1));
                }
                // Added even when the query returns zero rows; only a null cursor leaves it out.
                albums.add(recentPhotos);
            } finally {
                c.close();
            }
        }

        for (ImageDirectory d : imgDirs) {
            // Directories reporting zero items are dropped, while the recents entry is never
            // filtered.
            if (d.getDirItemCount() > 0) albums.add(d);
        }

        // return combined list with extra
        return albums;
    }
}
