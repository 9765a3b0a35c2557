/*
 * Lets the user pick an aspect ratio from a horizontal list and reports it, along with a done tap,
 * on the activity bus. The adapter calls onAspectRatioChanged with an int pair, which is debounced
 * through a 200 ms handler message. Only the last pair in a burst reaches handleMessage, and it is
 * posted only if it differs from mSelectedAspectRatio. The views are built in onViewCreated, so
 * setUpAspectRatio and resetAspectRatios need that to have run first.
 */
package com.syrero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.syrero.android.R;
import com.syrero.android.loaders.AspectRatioAdapter;
import com.syrero.android.logger.Logger;
import com.syrero.android.utils.ItemClickSupport;
import com.syrero.android.view.HorizontalRecyclerViewItemDecorator;

public class AspectRatioSelectionFragment extends BusableFragment implements AspectRatioAdapter.OnAspectRatioChangedListener {

    private static final String TAG = AspectRatioSelectionFragment.class.getSimpleName();
    public static final String EVENT_NAME_ASPECT_RATIO_CHOSEN = TAG + ".aspectRatioChosen";
    public static final String EVENT_NAME_DONE_TAPPED = TAG + ".doneTapped";

    /**
     * Message id for the debounce; removeMessages uses it to drop a change that is still pending.
     */
    private static final int MSG_WHAT_ASPECT_CHANGED = 1;

    private ViewGroup mRootView = null;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private AspectRatioAdapter mAdapter;
    private Button mAspectRatioDoneButton;
    private View mHightlightView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; the child views are looked up in onViewCreated.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_aspect_ratio_selection, null, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_aspect_ratio_selection_recycler_view);
        mAspectRatioDoneButton = (Button) mRootView.findViewById(R.id.fragment_aspect_ratio_selection_done_button);
        mHightlightView = mRootView.findViewById(R.id.fragment_aspect_ratio_selection_highlight_view);
        initRecyclerView();
    }

    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Smallest icon size in pixels, passed to the adapter for sizing its items.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.aspect_ratio_icon_min_size);
        mAdapter = new AspectRatioAdapter(getActivity(), mRecyclerView, iconSize);
        mAdapter.setOnAspectRatioChangedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalRecyclerViewItemDecorator(getActivity(), getResources().getDimension(R.dimen.normal_gap), true));
        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);
        setAspectRatioDoneButtonOnClick();

        // The highlight area needs measured sizes, so it is built on the first global layout. The
        // listener removes itself so this runs only once.
        ViewTreeObserver viewTreeObserver = mRecyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mAdapter.buildHighlightArea();
            }
        });

        ItemClickSupport clickSupport = ItemClickSupport.addTo(mRecyclerView);
        clickSupport.setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // A tap can report NO_POSITION when the item has no current adapter position, for
                // example while it is being removed, and such taps are ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mAdapter.setSelectedByPosition(position);
            }
        });
    }

    /**
     * reset scroll to initial position
     */
    public void resetAspectRatios() {
        // Needs the adapter built in onViewCreated; mAdapter is null before then.
        mAdapter.resetScroll();
    }

    private void setAspectRatioDoneButtonOnClick() {
        mAspectRatioDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_NAME_DONE_TAPPED, null);
            }
        });
    }

    @Override
    public void onAspectRatioChanged(int[] aspectRatio) {
        // Each change replaces any pending one and waits 200 ms. For example, ratios reported at
        // 0, 100 and 250 ms leave only the last one, delivered at 450 ms, because the 100 ms
        // message was cancelled at 250 ms.
        Message msg = Message.obtain();
        msg.what = MSG_WHAT_ASPECT_CHANGED;
        msg.obj = aspectRatio;
        mHandler.removeMessages(MSG_WHAT_ASPECT_CHANGED);
        mHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * Created with no Looper argument, so it handles messages on the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_ASPECT_CHANGED) {
                int[] newAspectRatio = (int[]) msg.obj;
                // Both terms are compared, so {2, 3} arriving after {2, 3} is dropped while {3, 2}
                // is posted; the new array itself then becomes the stored selection.
                if ((mSelectedAspectRatio[0] == newAspectRatio[0] && mSelectedAspectRatio[1] == newAspectRatio[1])) {
                    Logger.d(TAG, "Ignore this aspect ratio");
                } else {
                    mSelectedAspectRatio = newAspectRatio;
                    activityBus.post(EVENT_NAME_ASPECT_RATIO_CHOSEN, newAspectRatio);
                }
            }
        }
    };

    /**
     * Starts as 1:1, so a first reported {1, 1} is ignored as unchanged.
     */
    private int[] mSelectedAspectRatio = new int[]{1, 1}; //Square by default

    /**
     * Pushes the stored pair to the adapter, and needs initRecyclerView to have run first.
     */
    public void setUpAspectRatio() {
        mAdapter.setAspectRatio(mSelectedAspectRatio);
    }

    /**
     * Stores the pair only; no event is posted and the list does not move until setUpAspectRatio
     * is called.
     */
    public void setSelectedAspectRatio(int[] aspect) {
        mSelectedAspectRatio = aspect;
    }
}
