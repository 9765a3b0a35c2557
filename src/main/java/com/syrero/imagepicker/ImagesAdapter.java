/*
 * Binds a MediaStore cursor of one bucket's images to grid cells, each showing a square,
 * center-cropped thumbnail loaded with Picasso. getLoader builds the query whose cursor this
 * adapter consumes. bindView tags every cell with its File so that click handlers can tell which
 * image was tapped.
 */
package com.syrero.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrero.imagepicker.loader.ImageDirectory;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImagesAdapter extends CursorAdapter {

    /**
     * Filters by bucket; getLoader supplies the directory id as the only selection argument.
     */
    private static final String SELECTION = MediaStore.Images.Media.BUCKET_ID
            + "=?";

    /**
     * Most recently modified images come first.
     */
    private static final String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_MODIFIED
            + "  DESC";

    /**
     * The column order matters, because bindView reads the file path from index 1, the DATA
     * column.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};

    private int imageSize;

    public ImagesAdapter(Context context, Cursor c) {
        super(context, c);
        initialize(context);
    }

    public ImagesAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        initialize(context);
    }

    public ImagesAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        initialize(context);
    }

    /**
     * Queries external storage images in the directory's bucket. The returned loader does nothing
     * until a LoaderManager starts it.
     */
    public static CursorLoader getLoader(Context context, ImageDirectory imageDirectory) {
        CursorLoader cursorLoader = new CursorLoader(context);

        cursorLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        cursorLoader.setProjection(PROJECTION);
        cursorLoader.setSelection(SELECTION);
        cursorLoader.setSelectionArgs(new String[]{
                String.valueOf(imageDirectory.getDirId())
        });
        cursorLoader.setSortOrder(SORT_ORDER);

        return cursorLoader;
    }

    private void initialize(Context context) {
        // Uses the mContext field that the CursorAdapter constructor sets, so it must run after
        // super, which every constructor here does.
        imageSize = Math.round(mContext.getResources().getDimension(R.dimen.image_item_width));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.image_item, null, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView iv = (ImageView) view.findViewById(R.id.image_item_image);

        // Index 1 is DATA from PROJECTION, the image's file path.
        File f = new File(cursor.getString(1));

        Picasso
                .with(mContext)
                .load(f)
                .placeholder(R.drawable.directory_drawer_background)
                .resize(imageSize, imageSize)
                .centerCrop()
                .into(iv);

        // DirectoryImagesFragment reads this tag on item clicks and uses it as the selection key.
        view.setTag(f);
    }
}
