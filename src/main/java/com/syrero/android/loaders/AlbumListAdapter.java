/*
 * Fills album rows with a thumbnail, a name and a photo count from a list of ImageDirectory
 * entries. Picasso loads each thumbnail from the directory's representative file path. It resizes
 * and center-crops the image to the width and height given at construction and shows a light gray
 * placeholder until then. swapData replaces the list with a copy and refreshes the attached view.
 */
package com.syrero.android.loaders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.model.ImageDirectory;
import com.syrero.android.utils.TypefaceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles population of views with images and TextViews related to those images.
 */
public class AlbumListAdapter extends BaseAdapter {

    List<ImageDirectory> mAlbums = null;

    private final int mHeightOfImage;
    private final int mWidthOfImage;

    Context mContext = null;
    /**
     * One ColorDrawable instance is shared as the placeholder by every row.
     */
    Drawable mPlaceHolder = null;

    public AlbumListAdapter(List<ImageDirectory> imageDirList, int width,
                            int height, Context context) {
        mAlbums = imageDirList;

        mHeightOfImage = height;
        mWidthOfImage = width;

        mContext = context;
        // Provides a default color for the imageview so that it doesn't look weird when an image gets loaded
        mPlaceHolder = new ColorDrawable(Color.LTGRAY);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the view is not asked to build any.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public Object getItem(int i) {
        return mAlbums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they do not stay tied to an album across swapData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View toReturn = LayoutInflater.from(mContext).inflate(
                R.layout.albums_list_row_layout, viewGroup, false);

        ImageDirectory dir = mAlbums.get(i);

        ImageView image = (ImageView) toReturn.findViewById(R.id.albumRepImage);
        // FrameLayout params require the image's parent in the row layout to be a FrameLayout; the
        // size matches the Picasso resize below.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mWidthOfImage, mHeightOfImage);
        image.setLayoutParams(layoutParams);

        TextView albumName = (TextView) toReturn.findViewById(R.id.albumName);
        TextView picCount = (TextView) toReturn.findViewById(R.id.albumPictureCount);

        String repImage = dir.getRepImagePaths();
        // A directory with no representative path gets the placeholder and fixed empty-album text
        // instead of an image load.
        if (repImage == null) {
            image.setImageDrawable(mPlaceHolder);
            albumName.setText("Empty Album");
            picCount.setText("No Photos");
        } else {
            Picasso.with(mContext)
                    .load(new File(repImage))
                    .placeholder(mPlaceHolder)
                    .resize(mWidthOfImage, mHeightOfImage)
                    .centerCrop()
                    .into(image);
            albumName.setText(dir.getDirName());
            // A count of 12 reads "12 Photos".
            picCount.setText(String.valueOf(dir.getDirItemCount()) + " Photos");
        }

        TypefaceUtils.setTypeFace(albumName, Typeface.BOLD);
        TypefaceUtils.setTypeFace(picCount);
        return toReturn;
    }


    public ImageDirectory getAlbum(int index) {
        return mAlbums.get(index);
    }

    public void swapData(List<ImageDirectory> dirList) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; a null
        // argument makes the ArrayList constructor throw.
        mAlbums = new ArrayList<ImageDirectory>(dirList);
        this.notifyDataSetChanged();
    }
}
