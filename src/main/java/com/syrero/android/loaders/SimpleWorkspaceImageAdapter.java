/*
 * Feeds a RecyclerView with square image cells. Position 0 always shows a fixed "add more photos"
 * drawable, and each later position n shows the photo at index n-1 of the container from
 * PhotoSelectionContainer.getInstance. onCreateViewHolder builds a bare ImageView of mSize by
 * mSize, and onBindViewHolder fills it from ThumbCache when a bitmap is cached there, or else has
 * Picasso load the file at that same size. Clicks are passed on to whatever listener
 * ItemClickSupport holds for the RecyclerView given to the constructor.
 */
package com.syrero.android.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrero.android.R;
import com.syrero.android.logger.Logger;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.model.ThumbCache;
import com.syrero.android.utils.ItemClickSupport;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SimpleWorkspaceImageAdapter extends RecyclerView.Adapter<SimpleWorkspaceImageAdapter.ViewHolder>{
	Context mContext;
	private int mSize;
	private final int dividerWidth;
	private final RecyclerView mRecyclerView;
	private static final String TAG=SimpleWorkspaceImageAdapter.class.getSimpleName();
	private PhotoSelectionContainer mPhotoSelectionContainer;

	public SimpleWorkspaceImageAdapter(Context ctx, float desiredCellSize,
									   RecyclerView recyclerView) {
		this.mContext = ctx;
		mRecyclerView = recyclerView;
		mPhotoSelectionContainer =  PhotoSelectionContainer.getInstance(ctx);
		// getDimension already returns pixels, so converting with COMPLEX_UNIT_PX leaves the value
		// unchanged, and the int cast then drops the fraction, so 1.5 becomes 1.
		dividerWidth = (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_PX,
						ctx.getResources().getDimension(R.dimen.divider_width),
						ctx.getResources().getDisplayMetrics());
		// The cast truncates, so 120.7 becomes 120; this one value sets both the cell's width and
		// height and Picasso's resize target.
		this.mSize = (int) desiredCellSize;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView image = null;

		public ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView)itemView;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView imageView = new ImageView(parent.getContext());
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
				mSize, mSize);
		imageView.setLayoutParams(lp);
		ViewHolder viewHolder = new ViewHolder(imageView);
		imageView.setAdjustViewBounds(true);
		return viewHolder;
	}


	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		// A load still pending for this recycled cell must not overwrite what is bound now.
		Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
		// Position 0 is the add cell; its drawable is decoded from resources again on every bind.
		if(position ==0){
			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.add_more_photos);
			holder.image.setImageBitmap(bm);
		}else {

			// This shifts past the add cell, so adapter position 3 reads container index 2.
			String filePath = mPhotoSelectionContainer.getFilePathAt(position - 1);
			Logger.d(TAG, "Looking thumb cache for:"+filePath);

			Bitmap bm = ThumbCache.getInstance().getBitmap(filePath);
			if (bm != null) {
				//It exists in bitmap cache use that.
				Logger.d(TAG, "Contains bitmap in thumb cache");
				holder.image.setImageBitmap(bm);
			} else {
				Logger.d(TAG, "Does not contain image in thumb cache, will proceed with Picasso");
				//It does not exist, so please load this with picasso
				Picasso.with(holder.image.getContext())
						.load(new File(filePath))
						.resize(mSize, mSize)
						.centerCrop()
						.into(holder.image);
			}
		}

		// A recycled holder gets a new listener each bind, replacing the old one.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ItemClickSupport clickSupport = ItemClickSupport.from(mRecyclerView);
				// With no ItemClickSupport or no listener set on it, a tap does nothing.
				if(clickSupport != null && clickSupport.itemClickListener() !=null){

					// The position is read when the tap happens, not captured at bind time, so it
					// follows any moves made since the bind.
					clickSupport.itemClickListener().onItemClick(mRecyclerView,holder.itemView,holder.getAdapterPosition(),getItemId(holder.getAdapterPosition()));
					return;
				}
			}
		});
	}




	@Override
	public int getItemCount() {
		// An empty container still yields one item, the add cell.
		return mPhotoSelectionContainer.size()+1; //+1 for the add-more-photos cell
	}

	public String getFilePathAt(int index){
		// This takes an adapter position, not a container index, so position 1 maps to index 0.
		return mPhotoSelectionContainer.getFilePathAt( index-1);
	}



}
