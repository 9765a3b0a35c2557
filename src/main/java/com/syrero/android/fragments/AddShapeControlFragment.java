/*
 * Shows a collapsed add-shape widget (an icon button and a label) and an expandable panel of shape
 * choices, and turns every tap into a named event on the activity bus inherited from
 * BusableFragment. onCreateView inflates the layout, tints the icons, sets the label typeface and
 * wires the listeners, and it must run before showWidget, which reads the views it stores.
 * showWidget(true) reveals the panel from the icon's centre and fades the icon and label out, and
 * showWidget(false) reverses both. Event names are built from the class's simple name, so
 * listeners on the bus must match these constants exactly.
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
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.TypefaceUtils;

public class AddShapeControlFragment extends BusableFragment {

    /**
     * Simple class name, used as the prefix of every event name below; for example,
     * EVENT_ADD_SHAPE_DONE ends in ".addShapeDone" after this prefix.
     */
    public static final String TAG = AddShapeControlFragment.class.getSimpleName();

    /**
     * Posted with a null payload when either the container or the icon button is tapped, so both
     * taps share one event.
     */
    public static final String EVENT_ADD_SHAPE_CLICKED = TAG + ".addShapeClicked";
    public static final String EVENT_ADD_SHAPE_DONE = TAG + ".addShapeDone";

    /**
     * Shape-choice events, each posted with a null payload from its own panel in the expanded
     * view.
     */
    public static final String EVENT_ADD_SHAPE_CIRCLE = TAG + ".addShapeCircle";
    public static final String EVENT_ADD_SHAPE_STAR = TAG + ".addShapeStar";
    public static final String EVENT_ADD_SHAPE_POLYGON = TAG + ".addShapePolygon";

    private ViewGroup mRootView;

    private ImageButton mAddShapeButton;
    private TextView mAddShapeText;
    private LinearLayout mAddShapesButtonContainer;


    private ImageButton mSelectionDoneButton;

    private LinearLayout mAddShapesControlPanel;
    private LinearLayout circlePanel;
    private LinearLayout regularPolygonPanel;
    private LinearLayout starPanel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's layout parameters are not resolved against
        // a container and nothing is attached here; the returned view is attached by the fragment
        // framework.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_collage_actions_add_shape, null, false);

        mAddShapeButton = (ImageButton) mRootView.findViewById(R.id.addShapesWidgetButton);
        mAddShapesButtonContainer = (LinearLayout) mRootView.findViewById(R.id.addShapesButtonContainer);

        mSelectionDoneButton = (ImageButton) mRootView.findViewById(R.id.addShapesSelectionDoneButton);
        mAddShapesControlPanel = (LinearLayout) mRootView.findViewById(R.id.addShapesControlPanel);

        // The done icon is tinted green, and the add-shape icon gets the secondary tint.
        ColorFilterUtils.applyColorFilter(getActivity(), R.color.green, R.drawable.ic_done_white_24dp, mSelectionDoneButton);
        ColorFilterUtils.applySecondaryColorFilter(getActivity(), R.drawable.ic_toys_white_24dp, mAddShapeButton);

        mAddShapeText = (TextView) mRootView.findViewById(R.id.addShapeWidgetTextView);
        TypefaceUtils.setTypeFace(mAddShapeText);

        // The container and the icon button post the same event, so a tap on either part of the
        // collapsed widget has the same effect.
        mAddShapesButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityBus.post(EVENT_ADD_SHAPE_CLICKED, null);
            }
        });


        mAddShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityBus.post(EVENT_ADD_SHAPE_CLICKED, null);
            }
        });

        mSelectionDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_ADD_SHAPE_DONE, null);
            }
        });

        circlePanel = (LinearLayout) mRootView.findViewById(R.id.circle_panel);
        regularPolygonPanel = (LinearLayout) mRootView.findViewById(R.id.regular_polygon_panel);
        starPanel = (LinearLayout) mRootView.findViewById(R.id.star_panel);

        circlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityBus.post(EVENT_ADD_SHAPE_CIRCLE, null);
            }
        });
        regularPolygonPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityBus.post(EVENT_ADD_SHAPE_POLYGON, null);
            }
        });
        starPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityBus.post(EVENT_ADD_SHAPE_STAR, null);

            }
        });


        return mRootView;
    }

    public void showWidget(boolean visibility) {

        // Centre of the add-shape button in its parent's coordinates, used as the origin of both
        // animations; for example, left 10 and right 58 give widgetX 34. The button must already
        // be laid out, or all four edges are 0 and the origin falls on the corner.
        int widgetX = (mAddShapeButton.getLeft() + mAddShapeButton.getRight()) / 2;
        int widgetY = (mAddShapeButton.getTop() + mAddShapeButton.getBottom()) / 2;
        // The button and label fade the opposite way to the panel: showing the panel fades them to
        // 0, and hiding it brings them back to 1.
        float targetAlpha = visibility ? 0f : 1f;

        int currentApiVersion = Build.VERSION.SDK_INT;
        // Circular reveal exists only from Lollipop on, so older devices take the scale animation
        // below.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // The radius grows from 0 to the panel width when showing and shrinks back when
            // hiding; for example, a 600px panel grows from 0 to 600 over 300 ms.
            int startRadius = visibility ? 0 : mAddShapesControlPanel.getWidth();
            int endRadius = visibility ? mAddShapesControlPanel.getWidth() : 0;
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mAddShapesControlPanel, widgetX, widgetY, startRadius, endRadius);
            anim.setDuration(300);

            // When showing, the panel is made visible before the reveal starts so the animation
            // has something to draw. When hiding, it stays visible until onAnimationEnd so the
            // shrinking circle can be seen.
            if (visibility) {
                mAddShapesControlPanel.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mAddShapesControlPanel.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }
        } else {
            // Same show/hide pairing as the radii, using scale factors 0 and 1 about the button
            // centre, which is given in absolute pixels.
            float startScale = visibility ? 0.0f : 1.0f;
            float endScale = visibility ? 1.0f : 0.0f;

            Animation anim = new ScaleAnimation(
                    startScale, endScale,
                    startScale, endScale,
                    Animation.ABSOLUTE, widgetX,
                    Animation.ABSOLUTE, widgetY);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            // setAnimation attaches the animation to the panel so it runs when the panel next
            // draws, and start() then fixes its start time.
            mAddShapesControlPanel.setAnimation(anim);

            if (visibility) {
                mAddShapesControlPanel.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                // Unlike the Lollipop path, visibility is set to INVISIBLE straight after start
                // rather than in an end listener.
                anim.start();
                mAddShapesControlPanel.setVisibility(View.INVISIBLE);
            }
        }

        mAddShapeButton.animate().alpha(targetAlpha).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        mAddShapeText.animate().alpha(targetAlpha).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();


        // Visibility changes at once, alongside the fade started above. When showing, the button
        // and label leave the layout immediately; when hiding, they become visible again while the
        // fade brings alpha back to 1.
        if (visibility) {
            mAddShapeButton.setVisibility(View.GONE);
            mAddShapeText.setVisibility(View.GONE);
        } else {
            mAddShapeButton.setVisibility(View.VISIBLE);
            mAddShapeText.setVisibility(View.VISIBLE);
        }

    }

}
