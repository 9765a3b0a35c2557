/*
 * Builds a color selection widget from a layout and reports the user's choices as events on
 * activityBus. A palette button posts an edit-started event and a done button posts edit-ended.
 * Choices from the ColorPicker or from five preset swatches all go through notifySelectedColor,
 * which replaces mSelectedColorData and posts EVENT_COLOR_CHANGED. showWidget animates the picker
 * and bottom panel in or out from the palette button's position. The chosen color is saved in the
 * instance state and restored in init, and onCreateView must have run before showWidget, since
 * showWidget reads the views that init looks up.
 */
package com.syrero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.SequenceAnimator;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.android.view.CircularColoredImageButton;
import com.syrero.android.view.ColorPicker;
import com.syrero.polygonmaker.MathUtils;

public class ColorWidgetFragment extends BusableFragment {
    private static final String TAG = ColorWidgetFragment.class.getSimpleName();

    /**
     * Payload posted with EVENT_COLOR_CHANGED. notifySelectedColor makes a new instance for every
     * choice, so an object already posted is not changed by a later choice.
     */
    public static final class ColorData {
        /**
         * The selected color
         */
        public int mSelectedColor = Color.WHITE;
    }

    /**
     * TAG is the simple class name, so the key is "ColorWidgetFragment.selectedColor", and the
     * event names below follow the same pattern.
     */
    private static final String BUNDLE_KEY_SELECTED_COLOR = TAG + ".selectedColor";

    /**
     * The edit-started and edit-ended events are posted with a null payload; EVENT_COLOR_CHANGED
     * carries a ColorData.
     */
    public static final String EVENT_COLLAGE_EDIT_STARTED = TAG + ".collageEditStarted";
    public static final String EVENT_COLLAGE_EDIT_ENDED = TAG + ".collageEditEnded";
    public static final String EVENT_COLOR_CHANGED = TAG + ".colorChanged";

    /**
     * Starts as white, the same fallback used when restoring from a bundle that lacks the key.
     */
    private ColorData mSelectedColorData = new ColorData();

    // Color Widget Button
    private ImageButton colorWidgetButton = null;

    // Selected (Green) button
    private ImageButton colorSelectedButton = null;

    // Color widget text
    private TextView colorTextView = null;

    // root container
    private FrameLayout mRootView = null;

    // colorPicker
    private ColorPicker mColorPicker = null;

    // bottom container
    private RelativeLayout bottomColorContainer = null;

    // Color Widget button container
    private LinearLayout mColorWidgetContainer = null;

    // Default Color Selection Panel

    // Already selected color
    private CircularColoredImageButton mDefaultSelectedButton = null;

    // White
    private CircularColoredImageButton mDefaultWhiteButton = null;

    // Light Gray
    private CircularColoredImageButton mDefaultLightGrayButton = null;

    // Dark Gray
    private CircularColoredImageButton mDefaultDarkGrayButton = null;

    // Black
    private CircularColoredImageButton mDefaultBlackButton = null;

    // Listener for the default panel
    private View.OnClickListener mDefaultPanelClickListener = null;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to FrameLayout, so the layout's root element must be one; it is
        // inflated without a parent and without attaching, and the fragment framework adds the
        // returned view itself.
        mRootView = (FrameLayout) inflater.inflate(R.layout.fragment_color_widget, null, false);
        // init looks every view up through mRootView, so the root has to be assigned before this
        // call.
        init(savedInstanceState);
        return mRootView;
    }

    private void init(Bundle savedInstanceState) {
        colorWidgetButton = (ImageButton) mRootView.findViewById(R.id.colorsWidgetButton);

        // Tints the palette icon with the secondary color, while the done button below is tinted
        // green.
        ColorFilterUtils.applySecondaryColorFilter(getActivity(), R.drawable.ic_color_lens_white_24dp, colorWidgetButton);

        setColorWidgetButtonOnClick();

        colorSelectedButton = (ImageButton) mRootView.findViewById(R.id.colorSelectionDoneButton);

        ColorFilterUtils.applyColorFilter(getActivity(), R.color.green, R.drawable.ic_done_white_24dp, colorSelectedButton);

        setColorSelectedButtonOnClick();

        colorTextView = (TextView) mRootView.findViewById(R.id.colorTextView);
        TypefaceUtils.setTypeFace(colorTextView);

        // Linear Layout
        mColorWidgetContainer = (LinearLayout) mRootView.findViewById(R.id.colorsWidgetButtonContainer);

        // Color Picker
        mColorPicker = (ColorPicker) mRootView.findViewById(R.id.topColorContainer);

        // bottom color container
        bottomColorContainer = (RelativeLayout) mRootView.findViewById(R.id.bottomColorContainer);

        // Default Panel buttons
        // Already selected
        mDefaultSelectedButton = (CircularColoredImageButton) mRootView.findViewById(R.id.fragment_color_widget_default_existing_color);

        // White
        mDefaultWhiteButton = (CircularColoredImageButton) mRootView.findViewById(R.id.fragment_color_widget_default_white);
        // The preset swatches get fixed colors here, while the first swatch gets its color from
        // the saved state below or from showWidget.
        mDefaultWhiteButton.setCircleColor(Color.WHITE);

        // Light Gray
        mDefaultLightGrayButton = (CircularColoredImageButton) mRootView.findViewById(R.id.fragment_color_widget_default_light_gray);
        mDefaultLightGrayButton.setCircleColor(getResources().getColor(R.color.color_widget_default_panel_light_gray));

        // Dark Gray
        mDefaultDarkGrayButton = (CircularColoredImageButton) mRootView.findViewById(R.id.fragment_color_widget_default_dark_gray);
        mDefaultDarkGrayButton.setCircleColor(getResources().getColor(R.color.color_widget_default_panel_dark_gray));

        // Black
        mDefaultBlackButton = (CircularColoredImageButton) mRootView.findViewById(R.id.fragment_color_widget_default_black);
        mDefaultBlackButton.setCircleColor(Color.BLACK);


        // A single listener serves all five swatches and tells them apart by identity. The
        // existing-color swatch re-posts its color and clears the picker's selection; each gray
        // preset posts its color and has the picker build gray shades from it. A view that is none
        // of the five does nothing.
        mDefaultPanelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == mDefaultSelectedButton) {
                    notifySelectedColor(mDefaultSelectedButton.getCircleColor());
                    mColorPicker.removeSelectedColor();
                }
                else if(v == mDefaultWhiteButton) {
                    notifySelectedColor(mDefaultWhiteButton.getCircleColor());
                    mColorPicker.buildGrayShades(mDefaultWhiteButton.getCircleColor());
                }
                else if(v == mDefaultLightGrayButton) {
                    notifySelectedColor(mDefaultLightGrayButton.getCircleColor());
                    mColorPicker.buildGrayShades(mDefaultLightGrayButton.getCircleColor());
                }
                else if(v == mDefaultDarkGrayButton) {
                    notifySelectedColor(mDefaultDarkGrayButton.getCircleColor());
                    mColorPicker.buildGrayShades(mDefaultDarkGrayButton.getCircleColor());
                }
                else if(v == mDefaultBlackButton) {
                    notifySelectedColor(mDefaultBlackButton.getCircleColor());
                    mColorPicker.buildGrayShades(mDefaultBlackButton.getCircleColor());
                }
            }
        };

        mDefaultSelectedButton.setOnClickListener(mDefaultPanelClickListener);

        mDefaultWhiteButton.setOnClickListener(mDefaultPanelClickListener);

        mDefaultLightGrayButton.setOnClickListener(mDefaultPanelClickListener);

        mDefaultDarkGrayButton.setOnClickListener(mDefaultPanelClickListener);

        mDefaultBlackButton.setOnClickListener(mDefaultPanelClickListener);

        // Add color selection listener
        mColorPicker.setOnColorSelectionListener(new ColorPicker.OnColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                // Picker choices are reported the same way as preset taps, so subscribers see one
                // event for both.
                notifySelectedColor(color);
            }
        });

        // Only present when the fragment is recreated. The color is restored without posting an
        // event, and the existing-color swatch is updated so it shows the restored value.
        if(savedInstanceState != null) {

            int selectedColor = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_COLOR, Color.WHITE);
            mSelectedColorData = new ColorData();
            mSelectedColorData.mSelectedColor = selectedColor;

            mDefaultSelectedButton.setCircleColor(mSelectedColorData.mSelectedColor);
        }

    }

    /**
     * Replaces the held ColorData instead of mutating it, then posts it. The stored value is what
     * onSaveInstanceState saves and what showWidget paints on the existing-color swatch.
     */
    private void notifySelectedColor(int color) {

        mSelectedColorData = new ColorData();
        mSelectedColorData.mSelectedColor = color;

        activityBus.post(EVENT_COLOR_CHANGED, mSelectedColorData);

    }

    private void setColorSelectedButtonOnClick() {
        colorSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing done only posts the event; hiding the widget is left to whoever handles
                // it and calls showWidget(false).
                activityBus.post(EVENT_COLLAGE_EDIT_ENDED, null);
            }
        });
    }

    private void setColorWidgetButtonOnClick() {
        colorWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_COLLAGE_EDIT_STARTED, null);
            }
        });
    }

    /**
     * Runs the show (true) or hide (false) transition. Three animations start at once: a sequence
     * for the picker's center child and its periphery, a circular reveal or scale of the bottom
     * panel, and a fade of the palette button and its label. Every animation lasts 300 ms.
     */
    public void showWidget(final boolean show) {

        if(show) {
            // Clickable only while shown, so taps on empty parts of the open widget are taken by
            // the root.
            mRootView.setClickable(true);
        }
        else {
            mRootView.setClickable(false);
        }

        // Refreshed on both show and hide so the existing-color swatch always matches the last
        // posted color.
        mDefaultSelectedButton.setCircleColor(mSelectedColorData.mSelectedColor);

        // When showing the widget, reset the
        // color picker to the standard mode.
        if(show) {
            mColorPicker.setToStandardMode();
        }

        // The pivot is the center of the palette button container, moved into
        // bottomColorContainer's coordinates. For example, container left 20 and right 120 give a
        // center of 70, and a panel left of 10 makes the pivot x 60.
        int pivotXBottom = (mColorWidgetContainer.getLeft() + mColorWidgetContainer.getRight()) / 2 - bottomColorContainer.getLeft();
        int pivotYBottom = (mColorWidgetContainer.getTop() + mColorWidgetContainer.getBottom()) / 2 - bottomColorContainer.getTop();

        // These scale bounds are only used by the pre-Lollipop ScaleAnimation fallback.
        final float fromValue = show ? 0.0f : 1.0f;
        final float toValue = show ? 1.0f : 0.0f;

        // Start and end swap with direction: showing moves the center child from the palette
        // container's corner to its own place in the picker, and hiding moves it back.
        final float startX = show ? mColorWidgetContainer.getLeft() : mColorPicker.getCenterChild().getLeft();
        final float startY = show ? mColorWidgetContainer.getTop() : mColorPicker.getCenterChild().getTop();
        final float finalX = show ? mColorPicker.getCenterChild().getLeft() : mColorWidgetContainer.getLeft();
        final float finalY = show ? mColorPicker.getCenterChild().getTop() : mColorWidgetContainer.getTop();

        // approximate control point
        final float controlPointX = mColorPicker.getCenterChild().getLeft();
        final float controlPointY = mColorWidgetContainer.getTop();

        // On show the center child animator is added before the periphery animator, and on hide
        // after it; see the branch below.
        final SequenceAnimator colorPickerAnimator = new SequenceAnimator();

        // Color picker center child bezier
        final ValueAnimator colorPickerCenterChildAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Decelerates when coming in and accelerates when leaving.
        colorPickerCenterChildAnimator.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());
        colorPickerCenterChildAnimator.setDuration(300);
        colorPickerCenterChildAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // t runs from 0 to 1 in both directions; position follows the curve, while scale
                // and alpha use t when showing and 1 - t when hiding, so t = 0.25 on hide gives
                // 0.75.
                final float t = (float) animation.getAnimatedValue();
                final double updateX = MathUtils.quadBezierValue(startX, controlPointX, finalX, t);
                final double updateY = MathUtils.quadBezierValue(startY, controlPointY, finalY, t);

                mColorPicker.getCenterChild().setX((float) updateX);
                mColorPicker.getCenterChild().setY((float) updateY);
                mColorPicker.getCenterChild().setScaleX(show ? t : 1.0f -t);
                mColorPicker.getCenterChild().setScaleY(show ? t : 1.0f - t);
                mColorPicker.getCenterChild().setAlpha(show ? t : 1.0f - t);

            }
        });

        // Color picker periphery animator
        final ValueAnimator colorPickerPeripheryAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorPickerPeripheryAnimator.setDuration(300);
        colorPickerPeripheryAnimator.setInterpolator(show ? new DecelerateInterpolator () : new AccelerateInterpolator());
        colorPickerPeripheryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                final float t = (float) animation.getAnimatedValue();

                // The cast truncates, so with 12 periphery children t = 0.5 gives index 6 and only
                // t = 1 reaches all 12.
                final int index = (int) (mColorPicker.getPeripheryChildrenSize() * t);

                if(show) {
                    // Showing reveals children from the start of the periphery; hiding hides them
                    // working from the end.
                    mColorPicker.setVisibleOfPeripheryFromStartUpto(index);
                }
                else {
                    mColorPicker.setInVisibleOfPeripheryFromEndUpto(index);
                }

            }
        });

        // On show the center child arrives before the periphery fills in; on hide the periphery
        // clears before the center child leaves.
        if(show) {
            colorPickerAnimator.addAnimator(colorPickerCenterChildAnimator);
            colorPickerAnimator.addAnimator(colorPickerPeripheryAnimator);
        }
        else {
            colorPickerAnimator.addAnimator(colorPickerPeripheryAnimator);
            colorPickerAnimator.addAnimator(colorPickerCenterChildAnimator);
        }

        colorPickerAnimator.setAnimationListener(new SequenceAnimator.AnimationListener() {
            @Override
            public void onAnimationSequenceStarted() {

                // The two buttons lose their listeners while the sequence runs, so neither edit
                // event can be posted mid-transition; onAnimationSequenceEnded attaches fresh
                // listeners.
                colorWidgetButton.setOnClickListener(null);
                colorSelectedButton.setOnClickListener(null);

                mColorPicker.setVisibility(View.VISIBLE);
                mColorPicker.getCenterChild().setVisibility(View.VISIBLE);

                // On show the periphery starts hidden so the periphery animator can reveal it bit
                // by bit; on hide it starts fully visible before being cleared.
                if(show)
                    mColorPicker.setVisibilityOfPeriphery(View.INVISIBLE);
                else
                    mColorPicker.setVisibilityOfPeriphery(View.VISIBLE);
            }

            @Override
            public void onAnimationSequenceEnded() {

                // Reset the color widget button listeners
                // after animation is complete to avoid
                // the user from clicking on it right away

                // set color widget button on click
                setColorWidgetButtonOnClick();

                // set the selected color button on click
                setColorSelectedButtonOnClick();

                // Sets the final visibility outright, so the end state matches the direction
                // however the per-frame updates left it.
                if(show) {
                    mColorPicker.setVisibility(View.VISIBLE);
                    mColorPicker.getCenterChild().setVisibility(View.VISIBLE);
                    mColorPicker.setVisibilityOfPeriphery(View.VISIBLE);
                }
                else {
                    mColorPicker.setVisibility(View.INVISIBLE);
                    mColorPicker.getCenterChild().setVisibility(View.INVISIBLE);
                    mColorPicker.setVisibilityOfPeriphery(View.INVISIBLE);
                }
            }
        });

        // start the animation
        colorPickerAnimator.start();



        // Circular reveal needs API 21, so older devices fall back to a ScaleAnimation about the
        // same pivot.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Showing grows from half the palette container's width to the panel's full width, and
            // hiding reverses it; a 100 px container and a 400 px panel give radii 50 to 400.
            int initialRadius = show ? mColorWidgetContainer.getWidth() / 2 : bottomColorContainer.getWidth();
            int finalRadius = show ? bottomColorContainer.getWidth() : mColorWidgetContainer.getWidth()/2;

            Animator anim = ViewAnimationUtils.createCircularReveal(bottomColorContainer, pivotXBottom, pivotYBottom, initialRadius, finalRadius);

            anim.setDuration(300);

            // When showing, the panel must be visible before the reveal starts, or nothing would
            // be drawn. When hiding, it is made invisible only in onAnimationEnd, so the shrinking
            // circle stays on screen.
            if(show) {
                bottomColorContainer.setVisibility(View.VISIBLE);
                anim.start();
            }
            else {
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        bottomColorContainer.setVisibility(View.INVISIBLE);
                    }
                });

                anim.start();
            }
        }
        else {
            // Scales from 0 to 1 or from 1 to 0 on both axes about the same absolute pivot as the
            // reveal.
            ScaleAnimation anim = new ScaleAnimation(fromValue,toValue,
                    fromValue, toValue, Animation.ABSOLUTE, pivotXBottom, Animation.ABSOLUTE, pivotYBottom);

            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);

            // Attaches the animation to the panel, so it runs the next time the panel is drawn.
            bottomColorContainer.setAnimation(anim);

            if(show) {
                bottomColorContainer.setVisibility(View.VISIBLE);
                anim.start();
                mColorPicker.setVisibility(View.VISIBLE);
            }
            else {
                anim.start();
                bottomColorContainer.setVisibility(View.INVISIBLE);
            }
        }

        // Color widget button and text animation
        final ValueAnimator colorWidgetButtonAndTextAnimators =
                ValueAnimator.ofFloat(show ? 1.0f : 0.0f, show ? 0.0f : 1.0f);

        // Runs from 1 to 0 when showing, fading the palette button and label out, and from 0 to 1
        // when hiding, fading them back in.
        colorWidgetButtonAndTextAnimators.setDuration(300);

        colorWidgetButtonAndTextAnimators.setInterpolator(show ? new AccelerateInterpolator() : new DecelerateInterpolator());

        colorWidgetButtonAndTextAnimators.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The values come from ofFloat, so each one is a boxed Float.
                final float alpha = (Float)animation.getAnimatedValue();

                colorWidgetButton.setAlpha(alpha);
                colorTextView.setAlpha(alpha);

            }
        });

        colorWidgetButtonAndTextAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // After the fade, showing removes the button and label from the layout with GONE,
                // and hiding makes them VISIBLE again.
                if(show) {
                    colorWidgetButton.setVisibility(View.GONE);
                    colorTextView.setVisibility(View.GONE);
                }
                else {
                    colorWidgetButton.setVisibility(View.VISIBLE);
                    colorTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        colorWidgetButtonAndTextAnimators.start();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the last posted color; init reads it back under the same key when
        // savedInstanceState is not null.
        outState.putInt(BUNDLE_KEY_SELECTED_COLOR, mSelectedColorData.mSelectedColor);
        super.onSaveInstanceState(outState);
    }

}
