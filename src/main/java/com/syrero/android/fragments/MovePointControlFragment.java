/*
 * Shows a collapsed move-points button that can expand into an info panel. The two buttons only
 * post start and end events on activityBus, so whoever handles those events decides when to call
 * showWidget. showWidget expands the panel from the button's center and fades out the button
 * container and label, or runs the reverse. It uses a circular reveal from API 21 and a scale
 * animation below that. It reads the views found in onCreateView, so it must not run before that.
 */
package com.syrero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.TypefaceUtils;

public class MovePointControlFragment extends BusableFragment {
    public static final String TAG = MovePointControlFragment.class.getSimpleName();
    public static final String EVENT_POINT_EDIT_START = TAG + ".pointEditStart";
    public static final String EVENT_POINT_EDIT_END = TAG + ".pointEditEnd";

    private ViewGroup mRootView;
    private ImageButton mMovePointsButton;
    private ImageButton mSelectionDoneButton;
    private RelativeLayout mMovePointsPanel;
    private TextView mMovePointsText;
    private LinearLayout movePointsWidgetButtonContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a container, so the layout attributes on the XML root are not turned
        // into layout params.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_move_points, null, false);

        mMovePointsButton = (ImageButton) mRootView.findViewById(R.id.movePointsWidgetButton);
        mMovePointsPanel = (RelativeLayout) mRootView.findViewById(R.id.movePointsInfoContainer);
        mSelectionDoneButton = (ImageButton) mRootView.findViewById(R.id.movePointSelectionDoneButton);
        TextView hintText = (TextView) mRootView.findViewById(R.id.movePointsHint);
        movePointsWidgetButtonContainer = (LinearLayout) mRootView
                .findViewById(R.id.movePointsWidgetButtonContainer);

        TypefaceUtils.setTypeFace(hintText);
        ColorFilterUtils.applyColorFilter(getActivity(), R.color.green, R.drawable.ic_done_white_24dp, mSelectionDoneButton);
        ColorFilterUtils.applySecondaryColorFilter(getActivity(), R.drawable.ic_group_work_white_24dp, mMovePointsButton);

        mMovePointsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts with no payload; the fragment changes none of its own state on either
                // click.
                activityBus.post(EVENT_POINT_EDIT_START, null);
            }
        });
        mSelectionDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_POINT_EDIT_END, null);
            }
        });

        mMovePointsText = (TextView) mRootView.findViewById(R.id.movePointsWidgetTextView);
        TypefaceUtils.setTypeFace(mMovePointsText);
        return mRootView;
    }

    public void showWidget(final boolean isVisible) {

        // The reveal center is the midpoint of the button container in its parent's coordinates;
        // before layout all bounds are 0, so the center falls at the corner.
        final int cx = (movePointsWidgetButtonContainer.getLeft() + movePointsWidgetButtonContainer.getRight()) / 2;
        final int cy = (movePointsWidgetButtonContainer.getTop() + movePointsWidgetButtonContainer.getBottom()) / 2;
        // Target alpha for the button container and label: 0 when the panel opens, 1 when it
        // closes.
        float dest = (isVisible) ? 0f : 1f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Opening with a 48 px button and a 320 px panel grows the radius from 24 to 320.
            // Closing runs the reverse.
            final int startRadius = isVisible ? movePointsWidgetButtonContainer.getWidth() / 2 : mMovePointsPanel.getWidth();
            final int finalRadius = isVisible ? mMovePointsPanel.getWidth() : movePointsWidgetButtonContainer.getWidth() / 2;
            // The panel must be visible while the reveal plays, so opening shows it before
            // starting and closing hides it only in onAnimationEnd; hiding it earlier would skip
            // the shrinking circle.
            Animator anim = ViewAnimationUtils.createCircularReveal(mMovePointsPanel, cx, cy, startRadius, finalRadius);
            anim.setDuration(300);
            if (isVisible) {
                mMovePointsPanel.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mMovePointsPanel.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }

        } else {
            // The older API path scales the panel from 0 to 1, or back, around the same center,
            // given in absolute pixels.
            float src = (isVisible) ? 0f : 1f;
            float dst = (isVisible) ? 1f : 0f;
            ScaleAnimation anim = new ScaleAnimation(src, dst, src,
                    dst, Animation.ABSOLUTE, cx, Animation.ABSOLUTE, cy);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            mMovePointsPanel
                    .setAnimation(anim);
            if (isVisible) {
                mMovePointsPanel.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                anim.start();
                mMovePointsPanel.setVisibility(View.INVISIBLE);
            }
        }


        // The fades run alongside the panel animation, and all of them last 300 ms.
        movePointsWidgetButtonContainer
                .animate()
                .alpha(dest)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator()).start();

        mMovePointsText
                .animate()
                .alpha(dest)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator()).start();
        // Visibility switches at once rather than after the fade, so opening removes the button
        // and label from layout immediately.
        if (isVisible) {
            mMovePointsButton.setVisibility(View.GONE);
            mMovePointsText.setVisibility(View.GONE);
        } else {
            mMovePointsButton.setVisibility(View.VISIBLE);
            mMovePointsText.setVisibility(View.VISIBLE);
        }
    }

}
