package com.syrero.android.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrero.android.SyreRoApplication;
import com.syrero.android.R;
import com.syrero.android.model.ImageDirectory;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.model.ThumbCache;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.view.CheckableImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoSelectionFragment extends BusableFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, PhotoSelectionContainer.PhotoSelectionListener {

  private static final String TAG = PhotoSelectionFragment.class.getSimpleName();
  private boolean mIsFlingDown = false;
  private GestureDetectorCompat mRecyclerViewGestureDetectorCompat;
  private final int mScrollingTolerate = 4;
  private GestureDetector.SimpleOnGestureListener mRecyclerViewSimpleGestureDetector =
      new GestureDetector.SimpleOnGestureListener() {
        // This function is called when user did fling.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // A positive velocityY is a downward finger motion; above 2000 px/s the toolbar is
          // restored to full height.
          if (velocityY > 2000) {
            updateCustomActionBar(true);
          }
          return true;
        }
      };
  private View mRootView = null;
  private RecyclerView mRecyclerView = null;
  private RelativeLayout mToolbar = null;
  private TextView mToolbarTilteView;
  private ImageButton mToolbarGridIcon;
  private ImageButton mBackButton;
  private GridLayoutManager mLayoutManager;
  private float mActionBarSize;
  private float mFontSize;

  // this is the loader id used by the LoaderManager
  private static final int PHOTOS_LOADER_ID = 1001;
  // the image directory model, which is used to filter the result set of the loader.
  private ImageDirectory mAlbum;
  // bucket id of the app's own image directory, excluded from the recent photos
  private String mSyreRoBucketId;

  private Handler mHandler = new Handler();

  private SimpleCursorAdapter mAdapter = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mRootView = inflater.inflate(R.layout.fragment_photo_selection, null, false);

    TypedValue val = new TypedValue();
    getActivity().getTheme()
        .resolveAttribute(android.R.attr.actionBarSize, val, true);
    mActionBarSize = val.getDimension(getActivity().getResources().getDisplayMetrics());

    mFontSize = getResources().getDimension(R.dimen.action_bar_text_size);

    return mRootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initRecyclerView();
  }

  private void initRecyclerView() {
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_photo_selection_recycler_view);
    mRecyclerView.setHasFixedSize(true);

    // use a grid layout manager with 3 columns
    mLayoutManager = new GridLayoutManager(getActivity(), 3);
    mRecyclerView.setLayoutManager(mLayoutManager);
    ((android.support.v7.widget.SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(true);

    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
    mRecyclerView.setVerticalScrollBarEnabled(false);

    mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // The header at position 0 spans all 3 columns so it sits alone in the first row; every
        // photo takes one span.
        return (position == 0) ? mLayoutManager.getSpanCount() : 1;
      }
    });

    mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // update custom action bar
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
            mLayoutManager.findFirstVisibleItemPosition() == 0) {
          updateCustomActionBar(true);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // enable/disable the scrollbar depending on the position of the first visible item
        if (mLayoutManager.findFirstVisibleItemPosition() == 0) {
          mRecyclerView.setVerticalScrollBarEnabled(false);
        } else {
          mRecyclerView.setVerticalScrollBarEnabled(true);
        }

        // Scrolling down clears the fling flag; scrolling up after a forced expansion keeps the
        // full toolbar until item 0 is completely visible.
        if (dy != 0) { // dy > 0: scrolled down, < 0: scrolled up
          if (dy > 0) {
            // scrolled down
            if (mIsFlingDown) {
              mIsFlingDown = false;
            }
            updateCustomActionBar();
          } else {
            // scrolled up

            if (mIsFlingDown) {
              // bring back the header layout only when the list is totally scrolled down.
              if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                mIsFlingDown = false;
              }
            } else {
              updateCustomActionBar();
            }

          }
        }//end if != 0
      }
    });

    // disable the glow
    mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

    mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mRecyclerViewGestureDetectorCompat.onTouchEvent(event);
        // Returning false lets the RecyclerView still handle the touch; the gesture detector only
        // observes it.
        return false;
      }
    });

    ItemClickSupport clickSupport = ItemClickSupport.addTo(mRecyclerView);
    clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View view, int position, long id) {
        // check to make sure the clicked view is not the header view.
        if (position != RecyclerView.NO_POSITION) {
          // Only photo rows toggle selection.
          if (mAdapter.getItemViewType(position) != SimpleCursorAdapter.VIEW_HEADER_TOOLBAR) {
            String filePath = mAdapter.getFilePathAt(position);
            // cache the thumbnail bitmap shown in the clicked view
            Drawable d = ((ImageView) view).getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
              BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view).getDrawable();
              if (drawable != null && filePath != null) {
                ThumbCache.getInstance().addToCache(filePath, drawable.getBitmap());
              }
            }
            PhotoSelectionContainer.getInstance(getActivity()).toggleSelection(filePath);
          }
        }
      }
    });
  }

  public void setCustomActionBar(RelativeLayout toolbar, TextView titleView, ImageButton image, ImageButton back) {
    mToolbar = toolbar;
    mToolbarTilteView = titleView;
    mToolbarGridIcon = image;
    mBackButton = back;
  }

  private void updateCustomActionBar() {
    updateCustomActionBar(false);
  }

  private void updateCustomActionBar(boolean forceCompleteHeight) {
    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
    // Collapsed state is a third of the bar height with half the font, e.g. a 168 px bar gives a
    // 56 px toolbar.
    float toolbarHeight = mActionBarSize / 3;
    float fontSize = mFontSize / 2;
    if (forceCompleteHeight) {
      // Forcing full height sets the fling flag, so later upward scrolls leave the toolbar
      // expanded until the first item is fully visible again.
      mIsFlingDown = true;
      toolbarHeight = mActionBarSize;
      fontSize = mFontSize;
    }

    if (firstVisibleItemPosition == 0 && !forceCompleteHeight) {

      // scrolling up by a small amount, we might need to expand the layout a bit depending upon
      // the over scroll height.
      View firstChild = mLayoutManager.getChildAt(0);
      Rect outRect = new Rect();
      firstChild.getGlobalVisibleRect(outRect);
      // While the header row is more than half visible, the toolbar follows its visible height and
      // the font scales with it, e.g. 126 px of a 168 px bar gives 0.75 of the full font size.
      if (outRect.height() > (mActionBarSize / 2)) {
        toolbarHeight = outRect.height();
        fontSize = (toolbarHeight / mActionBarSize) * mFontSize;
      }
    }

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
    // Resize only when the new height differs by more than 4 px, so small scroll steps don't
    // relayout the toolbar on every frame.
    if (layoutParams.height != (int) toolbarHeight && Math.abs(layoutParams.height - toolbarHeight) > mScrollingTolerate) {
      layoutParams.height = (int) toolbarHeight;
      mToolbar.setLayoutParams(layoutParams);

      mToolbarTilteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

      // the height is greater than or close to mActionBarSize
      if (layoutParams.height >= (mActionBarSize - mScrollingTolerate)) {
        mToolbarGridIcon.setVisibility(View.VISIBLE);
        if (mBackButton != null) {
          mBackButton.setVisibility(View.VISIBLE);
        }
      } else {
        mToolbarGridIcon.setVisibility(View.GONE);
        if (mBackButton != null) {
          mBackButton.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Created in onAttach, before onCreateView, so the touch listener set in initRecyclerView
    // always finds a detector.
    mRecyclerViewGestureDetectorCompat = new GestureDetectorCompat(getActivity(), mRecyclerViewSimpleGestureDetector);
    getLoaderManager().initLoader(PHOTOS_LOADER_ID, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // need to get the bucket of the app's own directory whose images are to be excluded in the search.
    if (TextUtils.isEmpty(mSyreRoBucketId)) {
      SyreRoApplication app = (SyreRoApplication) getActivity().getApplication();
      String appName = app.getRootImageDirectoryName();
      String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
      String[] selectionArgs = {appName};
      String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
      };
      Cursor cursor = null;
      try {
        cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
          mSyreRoBucketId = cursor.getString(0);
        }

      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    // Now create and return a CursorLoader that will take care of
    // creating a Cursor for the data being displayed.
    CursorLoader cursorLoader = new CursorLoader(getActivity());

    cursorLoader.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    String[] projections = {
        MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA
    };

    cursorLoader.setProjection(projections);
    // Newest modified images come first.
    cursorLoader.setSortOrder(MediaStore.Images.ImageColumns.DATE_MODIFIED + "  DESC");

    // A dir id of -1 means no album filter; that case shows recent photos instead.
    if (mAlbum != null && mAlbum.getDirId() != -1L) {
      String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
      String[] selectionArgs = {String.valueOf(mAlbum.getDirId())};
      cursorLoader.setSelection(selection);
      cursorLoader.setSelectionArgs(selectionArgs);
    } else if (!TextUtils.isEmpty(mSyreRoBucketId)) {
      // loading the recent photos (Recent Photos ) with the temp photos filtered out.
      String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " NOT IN (?)";
      String[] selectionArgs = {mSyreRoBucketId};
      cursorLoader.setSelection(selection);
      cursorLoader.setSelectionArgs(selectionArgs);
    }
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (mAdapter != null) {
      mAdapter.swapCursor(data);
    } else {
      mAdapter = new SimpleCursorAdapter(getActivity(), data, mRecyclerView);
      mRecyclerView.setAdapter(mAdapter);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // unregister with the PhotoSelectionContainer
    PhotoSelectionContainer.getInstance(getActivity()).removeListener(this);
  }

  @Override
  public void onStart() {
    // The listener is registered only between onStart and onStop, so selection changes reach this
    // fragment only while it is started.
    super.onStart();
    // register with the photo selection container.
    PhotoSelectionContainer.getInstance(getActivity()).addListener(this);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  public void loadAlbum(ImageDirectory album) {
    // The loader restarts only when the album changes; choosing the same album again only resets
    // the title.
    if (mAlbum == null || album.getDirId() != mAlbum.getDirId()) {
      mAlbum = album;
      getLoaderManager().restartLoader(PHOTOS_LOADER_ID, null, this);
    }
    // setCustomActionBar must have been called first, since the title view comes from it.
    mToolbarTilteView.setText(mAlbum.getDirName());
  }

  public String getAlbumName() {
    return mAlbum == null ? getString(R.string.recent_photos) : mAlbum.getDirName();
  }

  public void setUpData() {
    getLoaderManager().restartLoader(PHOTOS_LOADER_ID, null, this);
  }

  @Override
  public void onPhotoAdded(String filePath) {
    searchAndNotifyItemChanges(filePath);
  }

  @Override
  public void onPhotoDeleted(String filePath) {
    searchAndNotifyItemChanges(filePath);
  }

  private void searchAndNotifyItemChanges(String filePath) {
    // Only attached children are scanned; rows off screen read the selection from the container
    // when they are next bound. The loop stops at the first row with a matching path.
    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
      View child = mRecyclerView.getChildAt(i);
      int position = mRecyclerView.getChildPosition(child);
      if (filePath.equals(mAdapter.getFilePathAt(position))) {
        mAdapter.notifyItemChanged(position);
        break;
      }//end if
    }//end for
  }

  public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[] {
        android.R.attr.listDivider
    };

    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
      final TypedArray a = context.obtainStyledAttributes(ATTRS);
      mDivider = a.getDrawable(0);
      a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        // The divider is inset by its intrinsic height on the left, right and top, and by twice
        // that height at the bottom.
        final int left = child.getPaddingLeft() + mDivider.getIntrinsicHeight();
        final int right = child.getWidth() - child.getPaddingRight() - mDivider.getIntrinsicHeight();
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams ) child.getLayoutParams();
        final int top = child.getTop() + params.topMargin + Math.round(ViewCompat.getTranslationY(child)) + mDivider.getIntrinsicHeight();
        final int bottom = child.getBottom() - mDivider.getIntrinsicHeight() * 2;
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(c);
      }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
      // no item offset for the header item at position 0.
      if (itemPosition > 0) {
        // Each photo gets a margin of one divider height on all four sides; the header gets none
        // so it fills the full row width.
        outRect.set(mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight(), mDivider.getIntrinsicHeight(),
            mDivider.getIntrinsicHeight());
      } else {
        outRect.set(0, 0, 0, 0);
      }
    }
  }

  /**
   * The source of images is a cursor. This cursor is loading images applying the appropriate filters.
   * Once the cursor's data is received, this adapter is responsible for displaying the information as expected.
   *
   * Also, the adapter displays the photo files selected in the PhotoSelectionContainer as selected.
   */
  public static class SimpleCursorAdapter extends RecyclerView.Adapter<SimpleCursorAdapter.ViewHolder> {

    // header type, the ToolBar at the top of the screen, allow the user to choose their photos.
    private static final int VIEW_HEADER_TOOLBAR = 1;
    // standard view type.
    private static final int VIEW_OTHERS = 2;
    private final float mActionBarSize;
    // context passed into this object. It includes the system information.
    private Context mContext;
    // Cursor to be used to get data to form the model.
    private Cursor mCursor = null;
    // reference to the recyclerview with which this adapter is registered.
    private final RecyclerView mRecyclerView;

    public SimpleCursorAdapter(Context context, Cursor cursor, RecyclerView recyclerView) {
      TypedValue val = new TypedValue();
      if (context.getTheme() != null) {
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, val, true);
      }
      // generic information
      mContext = context;
      mCursor = cursor;
      mActionBarSize = val.getDimension(context.getResources().getDisplayMetrics());
      // cache the reference to the recycler view to which this is a part of.
      mRecyclerView = recyclerView;
    }

    public String getFilePathAt(int position) {
      // reduce the position by one. Since, there is a Header, we need to reduce
      // the position by 1 and get the actual data. Otherwise, you would get
      // the photo after the requested one.
      if (mCursor.moveToPosition(position - 1)) {
        return mCursor.getString(1);
      } else {
        return null;
      }
    }

    @Override
    public SimpleCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ViewHolder viewHolder;
      if (VIEW_HEADER_TOOLBAR == viewType) {
        View choosePhotosBar = LayoutInflater.from(mContext).inflate(R.layout.photo_selection_choose_photos_bar, null, false);
        // The header is one action bar tall, so its visible height can drive the toolbar size in
        // updateCustomActionBar.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(parent.getWidth(), (int) mActionBarSize);
        choosePhotosBar.setLayoutParams(layoutParams);
        TextView chooseText = ((TextView)choosePhotosBar.findViewById(R.id.photo_selection_toolbar_choose_photos_text));
        chooseText.setText("");
        // The header row is nearly transparent and has no text.
        choosePhotosBar.setAlpha(0.1f);

        viewHolder = new ViewHolder(choosePhotosBar, true, false);
      } else {
        CheckableImageView image = (CheckableImageView) LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item, null, false);
        viewHolder = new ViewHolder(image, false, true);

        // configure the size for the image to be displayed.
        // resize the image to be a perfect square, one span of the grid wide.
        RecyclerView recyclerView = (RecyclerView) parent;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Cells are squares one span wide, e.g. a 1080 px wide list with 3 spans gives 360 px
        // cells; a parent with no width yet gives 0.
        viewHolder.mImageWidth = parent.getWidth() / layoutManager.getSpanCount();
        viewHolder.mImageHeight = parent.getWidth() / layoutManager.getSpanCount();

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(viewHolder.mImageWidth, viewHolder.mImageHeight);
        viewHolder.mImage.setLayoutParams(lp);
      }
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // The scrolling behavior of the PhotoSelectionFragment assumes there is always a
      //  Header, which is a toolbar, at the top (with 0 index). Everything that is rendering below it must start with
      //  index 1. Therefore, the cursor position is the adapter position minus 1.
      if (position > 0) {
        // ignore the header.
        mCursor.moveToPosition(position - 1);
        String filePath = mCursor.getString(1);
        // use this to find the selection is checked.
        holder.mImage.setChecked(PhotoSelectionContainer.getInstance(mContext).contains(filePath));
        // load the file
        Picasso.with(mContext)
            .load(new File(filePath)).placeholder(R.drawable.placeholder)
            .resize(holder.mImageWidth, holder.mImageHeight)
            .centerCrop()
            .into(holder.mImage);

        // set the click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ItemClickSupport clickSupport = ItemClickSupport.from(mRecyclerView);
            if (clickSupport != null && clickSupport.itemClickListener() != null) {
              clickSupport.itemClickListener().onItemClick(mRecyclerView, holder.itemView,
                  holder.getAdapterPosition(), getItemId(holder.getAdapterPosition()));
            }
          }
        });
      }
    }

    @Override
    public int getItemCount() {
      // One extra item for the header, so an empty cursor still produces a single row holding only
      // the header.
      return mCursor.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
      // the very first item is a header like tool bar to display the text.
      return position == 0 ? VIEW_HEADER_TOOLBAR : VIEW_OTHERS;
    }

    public void swapCursor(Cursor data) {
      // Passing the same cursor again skips the refresh; the previous cursor is not closed here.
      if (mCursor != data) {
        mCursor = data;
        notifyDataSetChanged();
      }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

      // The header view
      public View mHeader;
      // the image view that shows the thumbnail, assuming the very first item is the column header.
      public CheckableImageView mImage;
      public int mImageWidth, mImageHeight;

      public ViewHolder(View v, boolean isHeader, boolean isImage) {
        super(v);
        if (isHeader) {
          mHeader = v;
        } else if (isImage) {
          mImage = (CheckableImageView) v;
        }
      }
    }
  }
}
