/*
 * Feeds a list of image directories to an AdapterView. Each row shows the directory's name, its
 * item count and three thumbnails loaded with Picasso from its representative image paths. setData
 * replaces the list and triggers a redraw.
 */
package com.syrero.imagepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrero.imagepicker.loader.ImageDirectory;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ImageDirectoriesAdapter extends BaseAdapter {
    private final Context mContext;
    private List<ImageDirectory> mImageDirs;
    /**
     * Thumbnail edge in pixels, rounded once in the constructor from the dimension resource. Every
     * thumbnail is resized and center-cropped to this square.
     */
    private int imageSize;

    public ImageDirectoriesAdapter(Context context, List<ImageDirectory> imageDirs) {
        this.mContext = context;
        this.mImageDirs = imageDirs;
        this.imageSize = Math.round(mContext.getResources().getDimension(R.dimen.dir_image_item_width));
    }

    @Override
    public int getCount() {
        return mImageDirs.size();
    }

    @Override
    public ImageDirectory getItem(int position) {
        return mImageDirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The directory's own id serves as the row id.
        return mImageDirs.get(position).getDirId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view;

        // Reuses the row that the view hands back when there is one, and inflates a layout only
        // for new rows.
        if (convertView == null) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.directory_image_item,
                            null, false);
        } else {
            view = convertView;
        }

        ImageView imageItem1 = (ImageView) view.findViewById(R.id.directory_image_item_image_1);
        ImageView imageItem2 = (ImageView) view.findViewById(R.id.directory_image_item_image_2);
        ImageView imageItem3 = (ImageView) view.findViewById(R.id.directory_image_item_image_3);

        TextView nameView = (TextView) view.findViewById(R.id.directory_image_item_name);
        TextView countView = (TextView) view.findViewById(R.id.directory_image_item_count);

        ImageDirectory imageDir = mImageDirs.get(position);

        nameView.setText(imageDir.getDirName());
        countView.setText(String.valueOf(imageDir.getDirItemCount()));

        List<String> paths = imageDir.getRepImagePaths();

        // The paths fill three slots, repeating the last path: one path [a] gives a, a, a, and two
        // paths [a, b] give a, b, b. Any other count leaves all three slots null.
        File[] files = new File[3];

        if (paths.size() == 1) {

            files[0] = new File(paths.get(0));
            files[1] = files[0];
            files[2] = files[0];

        } else if (paths.size() == 2) {

            files[0] = new File(paths.get(0));
            files[1] = new File(paths.get(1));
            files[2] = files[1];

        } else if (paths.size() == 3) {

            files[0] = new File(paths.get(0));
            files[1] = new File(paths.get(1));
            files[2] = new File(paths.get(2));

        }

        // Each slot shows the placeholder drawable until its file has been decoded and fitted to
        // imageSize.
        Picasso.with(mContext)
                .load(files[0])
                .placeholder(R.drawable.directory_drawer_background)
                .resize(imageSize, imageSize)
                .centerCrop()
                .into(imageItem1);

        Picasso
                .with(mContext)
                .load(files[1])
                .placeholder(R.drawable.directory_drawer_background)
                .resize(imageSize, imageSize)
                .centerCrop()
                .into(imageItem2);

        Picasso
                .with(mContext)
                .load(files[2])
                .placeholder(R.drawable.directory_drawer_background)
                .resize(imageSize, imageSize)
                .centerCrop()
                .into(imageItem3);

        return view;
    }

    /**
     * The given list is stored as is, not copied. notifyDataSetChanged makes the view query
     * getCount and getView again.
     */
    public void setData(List<ImageDirectory> imageDirs) {
        this.mImageDirs = imageDirs;
        this.notifyDataSetChanged();
    }
}
