/*
 * Shows square thumbnails for a list of image file paths in a RecyclerView. Each cell is a
 * CancelableImageView sized mSize by mSize. Binding uses a bitmap from ThumbCache when one exists
 * and otherwise loads the file through Picasso, resized and centre-cropped. Clicks are forwarded
 * to the listener registered on the recycler through ItemClickSupport. addItem and deleteItem edit
 * the adapter's own copy of the paths and notify the recycler.
 */
package com.syrero.android.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrero.android.logger.Logger;
import com.syrero.android.model.ThumbCache;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.view.CancelableImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimpleImageAdapter extends RecyclerView.Adapter<SimpleImageAdapter.ViewHolder> {
    private static final String TAG = SimpleImageAdapter.class.getSimpleName();

    private int mSize;
    private ArrayList<String> mFilePaths = null;
    private final RecyclerView mRecyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image = null;

        public ViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView)itemView;
        }
    }

    public SimpleImageAdapter(Context context, float size, List<String> filePaths, RecyclerView recyclerView) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter;
        // the float size is truncated to whole pixels.
        mFilePaths = new ArrayList<>(filePaths);
        mSize = (int) size;
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ImageView view = new CancelableImageView(viewGroup.getContext());
        ViewHolder viewHolder = null;

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mSize, mSize);
        view.setLayoutParams(layoutParams);
        viewHolder = new ViewHolder(view);
        view.setAdjustViewBounds(true);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        String filePath = mFilePaths.get(i);
        Logger.d(TAG, "Looking thumb cache for:" + filePath);

        // A load still pending for this recycled cell must not overwrite what is bound now.
        Picasso.with(viewHolder.image.getContext()).cancelRequest(viewHolder.image);
         // A cache hit is shown at once without starting a Picasso request.
         Bitmap bm = ThumbCache.getInstance().getBitmap(filePath);
        if (bm != null) {
            Logger.d(TAG, "Contains bitmap in thumb cache");
            viewHolder.image.setImageBitmap(bm);
        } else {
            Logger.d(TAG, "Does not contain image in thumb cache, will proceed for Picasso load");
            // resize with the cell size and centreCrop fills the square cell without distortion.
            Picasso.with(viewHolder.image.getContext()).load(new File(filePath)).resize(mSize, mSize)
                    .centerCrop().into(viewHolder.image);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it stays correct after
                // insertions move the cell.
                ItemClickSupport itemClickSupport = ItemClickSupport.from(mRecyclerView);
                if (itemClickSupport != null && itemClickSupport.itemClickListener() != null) {
                    itemClickSupport.itemClickListener().onItemClick(mRecyclerView,
                            viewHolder.itemView,
                            viewHolder.getAdapterPosition(),
                            getItemId(viewHolder.getAdapterPosition()));
                }
            }
        });
    }

    public void addItem(String filePath) {
        // New paths go to the front, so they appear at position 0.
        mFilePaths.add(0, filePath);
        notifyItemInserted(0);
    }

    public void deleteItem(String filePath) {
        // Looks up the first occurrence of the path.
        int posToRemove = mFilePaths.indexOf(filePath);
        notifyItemRemoved(posToRemove);
        mFilePaths.remove(posToRemove);
    }

    @Override
    public int getItemCount() {
        return mFilePaths.size();
    }

    public String getFilePathAt(int pos) {
        return mFilePaths.get(pos);
    }
}
