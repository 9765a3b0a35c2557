/*
 * Shows a horizontal strip of aspect-ratio tiles between two empty spacer views and keeps track of
 * which tile lies under a centred highlight area. Adapter position 0 is the head spacer, the last
 * position is the tail spacer, and ratio i of the standard table sits at position i + 1. The
 * scroll listener re-picks the selection on every scroll step and, when scrolling goes idle, posts
 * a snap through the handler; the handler scrolls the selected tile's centre onto the highlight
 * centre and reports that tile's ratio. setAspectRatio, setSelectedByPosition and resetScroll each
 * post a delayed handler message after removing any pending message of the same kind, so quick
 * repeated calls collapse into one.
 */
package com.syrero.android.loaders;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.polygonmaker.model.ResolutionConfig;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.ViewHolder> {

    private static final String TAG = AspectRatioAdapter.class.getSimpleName();
    private static final int MSG_WHAT_SNAP_POSITIONS = 1;
    private static final int MSG_WHAT_RESET_TO_SCROLL = 2;
    private static final int MSG_WHAT_FIRST_SCROLL = 3;
    private static final int MSG_SCROLL_TO_POSITION = 4;

    /**
     * The head and tail view types are length + 1 and length + 2, so they can never clash with
     * ratio view types, which run from 0 to length - 1.
     */
    private static final int HEAD_VIEW_TYPE = ResolutionConfig.Resolution.sStandardAspectRatios.length + 1;
    private static final int TAIL_VIEW_TYPE = ResolutionConfig.Resolution.sStandardAspectRatios.length + 2;

    Context mContext = null;
    /**
     * The spacer view sizes are recomputed from the parent's size each time onCreateViewHolder
     * runs.
     */
    private int mWidthOfEmptyView;
    private int mHeighOfEmptyView;
    /**
     * Only the centre of this rectangle is used, as the snap target and as the selection hit
     * point; it stays an empty rectangle until buildHighlightArea runs.
     */
    private RectF mHightlightArea = new RectF();
    private int mTotalScrolled = 0;
    /**
     * Adapter position of the selected tile, or -1 before anything is selected; its ratio index is
     * this value minus 1.
     */
    private int mSelectedPosition = -1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SNAP_POSITIONS: {
                    // The scroll amount is the selected tile's centre X minus the highlight centre
                    // X, and it is 0 when that tile is not attached. The listener call that
                    // follows expects a listener to be set and a ratio tile (position 1 or more)
                    // to be selected, because it indexes the ratio table with mSelectedPosition -
                    // 1.
                    mRecylerView.smoothScrollBy((int)getSnapDistanceToScroll(), 0);
                    mOnAspectRatioChangedListener.onAspectRatioChanged(ResolutionConfig.Resolution.sStandardAspectRatios[mSelectedPosition - 1]);
                    break;
                }
                case MSG_WHAT_RESET_TO_SCROLL: {
                    mRecylerView.scrollToPosition(0);
                    break;
                }
                case MSG_WHAT_FIRST_SCROLL: {
                    int aspects[] = (int[]) msg.obj;
                    int index = -1;
                    // The ratio is matched on exact width and height; if no entry matches, the
                    // message does nothing.
                    for (int i = 0; i < ResolutionConfig.Resolution.sStandardAspectRatios.length; i++) {
                        int standardRatio[] = ResolutionConfig.Resolution.sStandardAspectRatios[i];
                        if (aspects[0] == standardRatio[0] && aspects[1] == standardRatio[1]) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        // get width to scroll
                        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.normal_gap);
                        int widthToScroll = 0;
                        for (int i=0; i<index; i++) {
                            // Each earlier tile adds its width plus two gaps. For example, with
                            // padding 8 and widths {100, 150, 200}, index 2 sums to 116 + 166 =
                            // 282.
                            widthToScroll += mChildWidths[i] + padding * 2;
                        }

                        mSelectedPosition = index + 1;
                        // The sum drops one gap and adds half the target's width, giving 282 - 8 +
                        // 100 = 374 in the example. The distance is measured from the start of the
                        // strip, so it lands on the target when the strip is at its initial
                        // offset.
                        widthToScroll = widthToScroll - padding + mChildWidths[index] / 2;
                        mRecylerView.smoothScrollBy(widthToScroll, 0);
                    }
                    break;
                }
                case MSG_SCROLL_TO_POSITION: {
                   // msg.obj is an adapter position; getAspects returns null for the head and tail
                   // spacers, so those positions do nothing.
                   int ratio[] = getAspects((int)msg.obj);
                   if (ratio != null) {
                       int index = -1;
                       for (int i = 0; i < ResolutionConfig.Resolution.sStandardAspectRatios.length; i++) {
                           int standardRatio[] = ResolutionConfig.Resolution.sStandardAspectRatios[i];
                           if (ratio[0] == standardRatio[0] && ratio[1] == standardRatio[1]) {
                               index = i;
                               break;
                           }
                       }
                       if (index != -1) {
                           // get width to scroll
                           int padding = mContext.getResources().getDimensionPixelSize(R.dimen.normal_gap);
                           int widthToScroll = 0;
                           // Relative scroll from the centre of the selected item to the centre of
                           // the target, negative when the target lies to the left and 0 when it is
                           // the selected item.
                           // mSelectedPosition must be a ratio position, 1 or more.
                           if (index < mSelectedPosition - 1) {
                               // Mirror of the rightward case below: the result is built the same
                               // way and then negated.
                               widthToScroll = mChildWidths[mSelectedPosition - 1] / 2 + padding * 2;
                               for (int i = mSelectedPosition - 2; i > index; i--) {
                                   widthToScroll = widthToScroll + mChildWidths[i] + padding * 2;
                               }
                               widthToScroll = widthToScroll + mChildWidths[index] / 2;
                               widthToScroll = -widthToScroll;
                           } else if (index > mSelectedPosition - 1) {
                               // Worked example: with padding 8, widths {100, 150, 200}, the
                               // selected index 0 and target index 2, the distance is 50 + 16 =
                               // 66, then 66 + 150 + 16 = 232, then 232 + 100 = 332.
                               widthToScroll = mChildWidths[mSelectedPosition - 1] / 2 + padding * 2;
                               for (int i = mSelectedPosition; i < index; i++) {
                                   widthToScroll = widthToScroll + mChildWidths[i] + padding * 2;
                               }
                               widthToScroll = widthToScroll + mChildWidths[index] / 2;
                           }

                           // The selection is updated before the scroll starts, so the idle snap
                           // that follows centres the new target.
                           mSelectedPosition = index + 1;
                           mRecylerView.smoothScrollBy(widthToScroll, 0);
                       }
                   }

                    break;
                }
            }
        }
    };

    int mSize;
    /**
     * Returning false leaves every touch to the RecyclerView's own scrolling.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    private final RecyclerView mRecylerView;
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Snaps only at the end of a scroll. While mIntepretScroll is false, as after
            // resetScroll, the jump back to position 0 neither snaps nor changes the selection.
            if (mIntepretScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                snapPositions();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mIntepretScroll) {
                // Accumulates the horizontal scroll offset; resetScroll sets it back to 0.
                mTotalScrolled += dx;
                updateViewStates();
            }
        }
    };
    private volatile boolean mIntepretScroll = true;
    /**
     * Tile sizes by ratio index, filled once in the constructor and used both for layout and for
     * the scroll-distance sums.
     */
    private int[] mChildWidths = new int[ResolutionConfig.Resolution.sStandardAspectRatios.length];
    private int[] mChildHeights = new int[ResolutionConfig.Resolution.sStandardAspectRatios.length];
    private OnAspectRatioChangedListener mOnAspectRatioChangedListener = null;

    public AspectRatioAdapter(Context context, RecyclerView recycler, int size) {
        this.mContext = context;
        this.mSize = size;
        this.mRecylerView = recycler;
        this.mRecylerView.setOnScrollListener(mOnScrollListener);
        this.mRecylerView.setOnTouchListener(mOnTouchListener);

        for (int i = 0; i < ResolutionConfig.Resolution.sStandardAspectRatios.length; i++) {
            int[] aspectRatio = ResolutionConfig.Resolution.sStandardAspectRatios[i];
            int w, h;
            // The shorter side becomes mSize and the longer side is scaled up, then truncated.
            // With mSize 100, 16:9 gives h = 100 and w = 177, and 1:1 gives 100 × 100.
            if (aspectRatio[0] <= aspectRatio[1]) {
                w = mSize;
                h = (int) (((float) aspectRatio[1] / aspectRatio[0]) * mSize);
            } else {
                h = mSize;
                w = (int) (((float) aspectRatio[0] / aspectRatio[1]) * mSize);
            }

            mChildWidths[i] = w;
            mChildHeights[i] = h;
        }
    }

    private void snapPositions() {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_SNAP_POSITIONS;
        // Removing the pending snap and delaying by 10 ms merges idle callbacks that arrive close
        // together into a single snap.
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10);
    }

    private float getSnapDistanceToScroll() {
        float snapAbleDistance = 0.0f;
        for (int i = 0; i < mRecylerView.getChildCount(); i++) {
            View v = mRecylerView.getChildAt(i);
            // Adding the recycler's left and top puts the child into the parent's coordinates, the
            // same frame buildHighlightArea uses.
            int left = mRecylerView.getLeft() + v.getLeft();
            int top = mRecylerView.getTop() + v.getTop();
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            RectF rect = new RectF(left, top, right, bottom);

            int viewPositionAdapter = mRecylerView.getChildPosition(v);
            if (viewPositionAdapter == mSelectedPosition) {
                snapAbleDistance = rect.centerX() - mHightlightArea.centerX();
                break;
            }

        }
        return snapAbleDistance;
    }

    private void updateViewStates() {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.normal_gap);
        for (int i = 0; i < mRecylerView.getChildCount(); i++) {

            TextView v = (TextView) mRecylerView.getChildAt(i);
            // The hit rectangle is shifted two gaps to the left of the child's bounds before it is
            // tested against the highlight centre.
            int left = mRecylerView.getLeft() + v.getLeft() - padding * 2;
            int top = mRecylerView.getTop() + v.getTop();
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            RectF rect = new RectF(left, top, right, bottom);

            int viewPositionAdapter = mRecylerView.getChildPosition(v);
            // If more than one child contains the centre, the last one in child order wins. Every
            // child is recoloured whether or not it matched.
            if (rect.contains(mHightlightArea.centerX(), mHightlightArea.centerY())) {
                mSelectedPosition = viewPositionAdapter;
            }
            highlightOrUnhighlightTextView(viewPositionAdapter, v);
        }
    }

    /**
     * The area is centred horizontally with the configured width and runs from the recycler's
     * vertical middle to its bottom. For example, left 0, width 1080 and highlight width 200 give
     * 440 to 640, centre 540. It is measured from the recycler's current bounds, so it is
     * meaningful only after layout.
     */
    public void buildHighlightArea() {
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.aspect_ratio_selector_highlight_width);
        int left = mRecylerView.getLeft() + (mRecylerView.getWidth() / 2 - (width / 2));
        int right = mRecylerView.getLeft() + (mRecylerView.getWidth() / 2) + (width / 2);
        mHightlightArea = new RectF(left, mRecylerView.getTop() + (mRecylerView.getHeight() / 2),
                right, mRecylerView.getBottom());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        ViewHolder viewHolder = null;
        TextView view = null;
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.normal_gap);
        // The spacer is half the recycler width minus half a tile and one gap. For example, width
        // 1080, mSize 200 and padding 8 give 540 - 108 = 432.
        mWidthOfEmptyView = viewGroup.getWidth() / 2 - (mSize / 2 + padding);
        mHeighOfEmptyView = viewGroup.getHeight() - padding * 2;

        if (type == HEAD_VIEW_TYPE || type == TAIL_VIEW_TYPE) {
            view = new TextView(viewGroup.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mWidthOfEmptyView, mHeighOfEmptyView);
            view.setLayoutParams(layoutParams);
            view.setTextColor(mContext.getResources().getColor(R.color.secondary_color));
            viewHolder = new ViewHolder(view);
        } else {
            // For ratio tiles the view type is the ratio index itself.
            int[] aspectRatio = ResolutionConfig.Resolution.sStandardAspectRatios[type];

            view = new TextView(viewGroup.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mChildWidths[type], mChildHeights[type]);
            // The top margin places the tile's bottom edge two gaps above the parent's bottom, so
            // tiles of different heights line up along the bottom.
            layoutParams.topMargin = (viewGroup.getHeight() - (mChildHeights[type] + padding + padding));
            view.setLayoutParams(layoutParams);
            view.setGravity(Gravity.CENTER | Gravity.BOTTOM);

            // A result of 1 or 0 selects a fixed label; any other value shows the ratio as "w:h".
            int facebookOrTwitter = ResolutionConfig.Resolution.isFacebookOrTwitter(aspectRatio);
            if (facebookOrTwitter == 1) {
                view.setText("Facebook Cover");
            } else if (facebookOrTwitter == 0) {
                view.setText("Twitter Header");
            } else {
                view.setText(" " + aspectRatio[0] + ":" + aspectRatio[1] + " ");
            }

            view.setTextColor(mContext.getResources().getColor(R.color.secondary_color));
            view.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
            view.setPadding(0, 0, 0, padding);
            TypefaceUtils.setTypeFace(view);
            viewHolder = new ViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        highlightOrUnhighlightTextView(position, holder.textView);
        // Only ratio tiles get a click listener. It reads the adapter position when clicked, so
        // the reported position stays current after the list changes.
        if (isNormalViewType(position)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemClickSupport itemClickSupport = ItemClickSupport.from(mRecylerView);
                    if (itemClickSupport != null && itemClickSupport.itemClickListener() != null) {
                        itemClickSupport.itemClickListener().onItemClick(mRecylerView,
                                holder.itemView,
                                holder.getAdapterPosition(),
                                getItemId(holder.getAdapterPosition()));
                    }
                }
            });
        }
    }

    public void setOnAspectRatioChangedListener(OnAspectRatioChangedListener listener) {
        mOnAspectRatioChangedListener = listener;
    }

    /**
     * Spacers keep their colour; a ratio tile gets the primary colour when it is the selection and
     * gray otherwise.
     */
    private void highlightOrUnhighlightTextView(int position, TextView textView) {
        if (isNormalViewType(position)) {
            if (mSelectedPosition == position) {
                textView.setBackgroundColor(mContext.getResources().getColor(R.color.primary_color));
            } else {
                textView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            }
        }
    }

    private boolean isNormalViewType(int position) {
        return getItemViewType(position) != HEAD_VIEW_TYPE
                && getItemViewType(position) != TAIL_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // total number of standard views plus head view and plus tail view
        return ResolutionConfig.Resolution.sStandardAspectRatios.length + 2;
    }

    /**
     * Returns a new two-element array for ratio positions, reading table entry position - 1, and
     * null for either spacer.
     */
    public int[] getAspects(int position) {
        if (isNormalViewType(position)) {
            return
                    new int[]{ResolutionConfig.Resolution.sStandardAspectRatios[position - 1][0],
                            ResolutionConfig.Resolution.sStandardAspectRatios[position - 1][1]};
        } else {
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 5 ratios (count 7): position 0 maps to type 6 (head), position 6 maps to
        // type 7 (tail), and position 3 maps to type 2.
        return position == 0 ? HEAD_VIEW_TYPE : (position == getItemCount() - 1) ? TAIL_VIEW_TYPE : position - 1;
    }

    /**
     * Turns scroll interpretation back on, then posts the first scroll after 100 ms, replacing any
     * that is still pending.
     */
    public void setAspectRatio(int[] aspectRatio) {
        mIntepretScroll = true;
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_FIRST_SCROLL;
        msg.obj = aspectRatio;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 100);
    }

    public void resetScroll() {
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_RESET_TO_SCROLL;
        // Interpretation is switched off before the jump to position 0 is posted, so the scroll
        // events from that jump leave the selection unchanged.
        mIntepretScroll = false;
        mTotalScrolled = 0;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 100);
    }

    /**
     * index is an adapter position, boxed into msg.obj and unboxed by the handler.
     */
    public void setSelectedByPosition(int index) {
        Message msg = Message.obtain();
        msg.what = MSG_SCROLL_TO_POSITION;
        msg.obj = index;
        mHandler.removeMessages(msg.what);
        mHandler.sendMessageDelayed(msg, 10);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView = null;

        public ViewHolder(View itemView) {
            super(itemView);
            // The cast requires every item view to be a TextView, which onCreateViewHolder always
            // creates.
            this.textView = (TextView) itemView;
        }
    }

    public interface OnAspectRatioChangedListener {
        public void onAspectRatioChanged(int[] aspectRatio);
    }
}
