/*
 * Drives a vertical picker: a RecyclerView whose data rows sit between a transparent head spacer
 * and a transparent tail spacer, so the first and last rows can reach the middle of the list. A
 * scroll listener adds up vertical scroll and turns it into the row under the center. It reports
 * that row through the subclass, hides it, and fades the other rows by their distance from the
 * center. An item decoration draws a rounded backdrop behind every other data row. Scroll commands
 * go through a Handler, so each kind runs a few milliseconds later and replaces any pending
 * command of the same kind. Subclasses supply the row count and the text and value of each row.
 */
package com.syrero.android.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.utils.TypefaceUtils;

/**
 * Scrolling picker list with head and tail spacer items that snaps the selected item to the center.
 */
public abstract class FiltersListAdapter extends RecyclerView.Adapter<FiltersListAdapter.ViewHolder> {
    private static final String TAG = FiltersListAdapter.class.getSimpleName();
    /**
     * Row height is the filter_list_item_height dimension times this factor; dividing the row
     * height by it again gives the height of the drawn backdrop.
     */
    private static final float STANDARD_HEIGHT_MULTI_FACTOR = 1.5f;
    protected static final int HEAD_TYPE = 1;
    protected static final int TAIL_TYPE = 2;
    protected static final int NORMAL_TYPE = 3;

    protected OnItemSelectedListener mOnItemSelectedListener = null;

    private Context mContext;
    /**
     * Full row height in pixels; every conversion between scroll distance and row index multiplies
     * or divides by it, since all data rows share this height.
     */
    private int mHeightOfStandardTextView;
    /**
     * Gates the scroll listener: it turns true only in setItemSelection and false again on a
     * reset, so scrolls in between neither change the selection nor add to mDistanceScrolled.
     */
    private boolean mInterpretScroll;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * construction must happen on a Looper thread and all commands run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_FIRST_SCROLL:
                    // The subclass turns the item value into a data index; at zero scroll index 0
                    // is centered, so from an unscrolled list index times row height centers the
                    // wanted row, e.g. index 3 with 90 px rows scrolls 270 px.
                    int position = getPositionForSelectedItem(msg.arg1);
                    mRecyclerView.smoothScrollBy(0, position * mHeightOfStandardTextView);
                    break;
                case MSG_WHAT_RESET_SCROLL:
                    // Cleared first so the scroll back to the top is not counted; the running
                    // distance is zeroed directly instead.
                    mInterpretScroll = false;
                    mRecyclerView.smoothScrollToPosition(0);
                    mDistanceScrolled = 0;
                    break;

                case MSG_WHAT_SNAP_POSITION:
                    // Only attached children are searched, so if the selected row is off screen no
                    // snap happens.
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        View child = mRecyclerView.getChildAt(i);
                        int childPosition = mRecyclerView.getChildPosition(child);
                        if (childPosition == mSelectedPosition) {
                            // Both centers are in the coordinate space of the RecyclerView's
                            // parent: child bounds are shifted by the RecyclerView's top, and the
                            // highlight view's bounds are used as they are. A child centered at
                            // 340 with the highlight at 300 scrolls by 40, moving the child up
                            // onto the line.
                            int centerY = (mCenterHightlightText.getTop() + mCenterHightlightText.getBottom()) / 2;
                            int childCenterY = (mRecyclerView.getTop()) + (child.getTop() + child.getBottom()) / 2;
                            mRecyclerView.smoothScrollBy(0, childCenterY - centerY);
                            break;
                        }
                    }
                    break;
                case MSG_WHAT_SCROLL_TO_POSITION:
                    // Scrolls by the gap between the target offset and the tracked distance, e.g.
                    // index 4 with 90 px rows after 200 px already scrolled moves 160 px more.
                    int remainingScroll = (msg.arg1 * mHeightOfStandardTextView) - mDistanceScrolled;
                    mRecyclerView.smoothScrollBy(0, remainingScroll);
                    break;
            }
        }
    };
    /**
     * Sum of dy reported while scrolling is interpreted; the highlighted row is derived from this
     * total, not from view positions.
     */
    private int mDistanceScrolled = 0;
    /**
     * Adapter position of the highlighted row, head spacer included, so it is the data index plus
     * one; -1 until the first selection.
     */
    private int mSelectedPosition = -1;
    private static final int MSG_WHAT_FIRST_SCROLL = 1;
    private static final int MSG_WHAT_RESET_SCROLL = 2;
    private static final int MSG_WHAT_SNAP_POSITION = 3;
    private static final int MSG_WHAT_SCROLL_TO_POSITION = 4;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mItemRounding = -1.0f;
    /**
     * View whose vertical center marks the selection line; snapping and fading both measure
     * distance to it.
     */
    private final TextView mCenterHightlightText;
    private final RecyclerView mRecyclerView;
    private RecyclerView.ItemDecoration mItemDecorator = new RecyclerView.ItemDecoration() {

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildPosition(child);

                // Head, tail and the highlighted row get no backdrop.
                if ((getItemViewType(pos) == NORMAL_TYPE) && (pos != mSelectedPosition)) {
                    int childLeft = lm.getDecoratedLeft(child);
                    int childTop = lm.getDecoratedTop(child);
                    int childRight = lm.getDecoratedRight(child);
                    int childBottom = lm.getDecoratedBottom(child);

                    RectF rectF = new RectF(childLeft, childTop, childRight, childBottom);
                    // Keeps the middle half of the width and shrinks the height to the unscaled
                    // item dimension, e.g. a 400 x 90 row becomes a centered 200 x 60 rectangle.
                    rectF.inset(rectF.width() / 4f, (rectF.height() - (mHeightOfStandardTextView / STANDARD_HEIGHT_MULTI_FACTOR)) / 2f);

                    float alpha = getAlphaOnChild(child);
                    // Paint alpha uses the same distance steps as the row's own alpha, so each
                    // backdrop fades together with its text.
                    mPaint.setAlpha((int) (255f * alpha));
                    canvas.drawRoundRect(rectF, mItemRounding, mItemRounding, mPaint);
                }
            }
        }

        // The remaining overrides only delegate to the base class.
        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            super.onDraw(c, parent);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent) {
            super.onDrawOver(c, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
        }
    };


    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Snapping is requested once scrolling comes to rest; dragging and settling need no
            // action.
            if (mInterpretScroll) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        snapPositions();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mInterpretScroll) {
                mDistanceScrolled += dy;
                // Positions of zero or less arise only from negative totals and are ignored; the
                // subclass gets the data index, one less than the adapter position.
                int position = getPositionHighlighted(mDistanceScrolled);
                if ((position != mSelectedPosition) && (position > 0)) {
                    notifyItemSelected(position - 1);
                    mSelectedPosition = position;
                    makeSelectedPositionInvisible(recyclerView);
                }
            }
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returns false, so this listener never consumes a touch event.
            return false;
        }
    };


    public FiltersListAdapter(Context context, RecyclerView recyclerView, TextView ratioText) {

        mContext = context;
        // Resources are read once here, e.g. a 60 px dimension gives 90 px rows.
        mHeightOfStandardTextView = (int) (context.getResources().getDimensionPixelSize(R.dimen.filter_list_item_height) * STANDARD_HEIGHT_MULTI_FACTOR);
        mPaint.setColor(context.getResources().getColor(R.color.white));
        mItemRounding = context.getResources().getDimension(R.dimen.filter_label_corner_radius);

        mCenterHightlightText = ratioText;
        mRecyclerView = recyclerView;
        // The subclass init runs inside this constructor, before the subclass's own instance field
        // initializers, so it must set mSize without relying on them.
        init();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }


    public void setItemSelection(int selectedItem) {

        // Turns on scroll tracking before the first scroll, so that scroll is counted into
        // mDistanceScrolled and the distance matches the selected index.
        mInterpretScroll = true;

        Message msg = Message.obtain();
        msg.what = MSG_WHAT_FIRST_SCROLL;
        msg.arg1 = selectedItem;
        // Removing pending messages first means repeated calls within the delay leave only the
        // latest request.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10);
    }


    /**
     * Takes an adapter position and scrolls relative to the tracked distance rather than from the
     * top.
     */
    public void setItemSelectionByPosition(int position) {

        Message msg = Message.obtain();
        msg.what = MSG_WHAT_SCROLL_TO_POSITION;
        msg.arg1 = position - 1; // Offset for the head item.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10);
    }

    public void resetScroll() {
        // A queued snap would fight the scroll back to the top, so it is dropped.
        mHandler.removeMessages(MSG_WHAT_SNAP_POSITION);
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_RESET_SCROLL;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 1);
    }

    public void snapPositions() {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_SNAP_POSITION;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10);
    }

    /**
     * Alpha steps down by a quarter for each extra row of distance from the highlight center,
     * measured in rows: under 1.5 gives 1, under 2.5 gives 0.75, under 3.5 gives 0.5, under 4.5
     * gives 0.25, and anything else gives 0. E.g. 200 px off with 90 px rows is 2.22 rows, so
     * 0.75.
     */
    public float getAlphaOnChild(View child) {
        float alphaPer;
        float ratioCenterY = (mCenterHightlightText.getTop() + mCenterHightlightText.getBottom()) / 2f;
        float childCenter = (mRecyclerView.getTop()) + (child.getTop() + child.getBottom()) / 2f;
        float centerDiff = Math.abs(childCenter - ratioCenterY) / mHeightOfStandardTextView;

        if (centerDiff < STANDARD_HEIGHT_MULTI_FACTOR) {

            alphaPer = 1.0f;
        } else if (centerDiff < STANDARD_HEIGHT_MULTI_FACTOR + 1) {
            alphaPer = 0.75f;
        } else if (centerDiff < STANDARD_HEIGHT_MULTI_FACTOR + 2) {
            alphaPer = 0.50f;
        } else if (centerDiff < STANDARD_HEIGHT_MULTI_FACTOR + 3) {
            alphaPer = 0.25f;
        } else if (centerDiff < STANDARD_HEIGHT_MULTI_FACTOR + 4) {
            alphaPer = 0f;
        } else {
            alphaPer = 0f;
        }

        return alphaPer;
    }

    public View.OnTouchListener getOnTouchListener() {
        return mOnTouchListener;
    }


    /**
     * Runs on every change of the highlighted row: it rebinds the text of visible data rows, hides
     * the highlighted one and fades the others by distance. Visibility and alpha are reset first
     * because views keep them from earlier calls.
     */
    private void makeSelectedPositionInvisible(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            child.setAlpha(1.0f);
            int position = recyclerView.getChildPosition(child);

            if (getItemViewType(position) == NORMAL_TYPE) {
                setPositionText((TextView) child, position - 1);
            }

            if (position == mSelectedPosition) {
                child.setVisibility(View.INVISIBLE);
            } else {
                float alpha = getAlphaOnChild(child);
                child.setAlpha(alpha);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the explicit layout params below decide the size.
        TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.filter_list_item, null, false);
        RecyclerView.LayoutParams layoutParams;
        if (i == HEAD_TYPE) {
            // Spacer height is half the list height minus half a row, so at zero scroll the first
            // data row is centered: a 600 px list with 90 px rows gives 255 px spacers. The list
            // must already be laid out, or the height comes out negative.
            layoutParams = new RecyclerView.LayoutParams(viewGroup.getWidth(),
                    (viewGroup.getHeight() / 2) - (mHeightOfStandardTextView / 2));
            tv.setBackgroundColor(Color.TRANSPARENT);
        } else if (i == TAIL_TYPE) {
            layoutParams = new RecyclerView.LayoutParams(viewGroup.getWidth(),
                    (viewGroup.getHeight() / 2) - (mHeightOfStandardTextView / 2));
            tv.setBackgroundColor(Color.TRANSPARENT);
        } else {
            layoutParams = new RecyclerView.LayoutParams(viewGroup.getWidth(),
                    mHeightOfStandardTextView);
        }
        tv.setLayoutParams(layoutParams);
        tv.setGravity(Gravity.CENTER);
        TypefaceUtils.setTypeFace(tv);
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

        if (getItemViewType(i) == NORMAL_TYPE) {
            // Data rows get text for their data index; spacers get none.
            setPositionText(holder.mTextView, i - 1);
        }

        if (getItemViewType(i) == NORMAL_TYPE) {

            // Clicks go to the ItemClickSupport listener attached to the RecyclerView, if there is
            // one; spacers never get a click listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ItemClickSupport itemClickSupport = ItemClickSupport.from(mRecyclerView);
                    if (itemClickSupport != null && itemClickSupport.itemClickListener() != null) {
                        itemClickSupport.itemClickListener().onItemClick(
                                mRecyclerView,
                                holder.itemView,
                                holder.getAdapterPosition(),
                                getItemId(holder.getAdapterPosition())
                        );
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the spacers; with mSize 0 the list holds only the head and the tail.
        return mSize + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEAD_TYPE : position == getItemCount() - 1 ? TAIL_TYPE : NORMAL_TYPE;
    }

    private int getPositionHighlighted(int totalScroll) {
        // Rounds the scroll to the nearest row and adds one for the head: 100 px with 90 px rows
        // gives (100 + 45) / 90 + 1 = 2, which is data index 1.
        return (totalScroll + (mHeightOfStandardTextView / 2)) / mHeightOfStandardTextView + 1;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mOnScrollListener;
    }

    public RecyclerView.ItemDecoration getItemDecorator() {
        return mItemDecorator;
    }

    /**
     * Called once from the constructor; it must set mSize.
     */
    protected abstract void init();

    /**
     * Receives a data index, not an adapter position.
     */
    protected abstract void setPositionText(TextView textView, int i);

    /**
     * Receives the data index of the newly highlighted row.
     */
    protected abstract void notifyItemSelected(int position);

    /**
     * Maps a value passed to setItemSelection to its data index.
     */
    protected abstract int getPositionForSelectedItem(int selectedItem);

    public interface OnItemSelectedListener {

        void onItemSelected(Object item);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView = null;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView;
        }
    }

    /**
     * Number of data rows; init sets it and getItemCount adds the two spacers.
     */
    protected int mSize;
}
