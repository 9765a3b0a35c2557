/*
 * Hosts a collage-editing widget: one button with a label opens a panel holding two seek bars, one
 * for rounding and one for spacing, plus a done button. onCreateView inflates the layout, and init
 * then finds the views, tints them and wires their listeners. The two button clicks post
 * edit-started and edit-ended events on activityBus. Seek bar changes are stored in a fresh data
 * object and passed to a Throttle, whose runnable posts that object with the rounding or spacing
 * event. showWidget animates between the button and the panel, and can only be called once
 * onCreateView has set the view fields.
 */
package com.syrero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.Throttle;
import com.syrero.android.utils.TypefaceUtils;

/*
 * Rounding/spacing widget; user changes are posted as events on the activity bus
 */
public class RoundingSpacingWidgetFragment extends BusableFragment{

    /**
     * getSimpleName gives the bare class name, so the event names below read, for example,
     * "RoundingSpacingWidgetFragment.roundingChanged".
     */
    private static final String TAG = RoundingSpacingWidgetFragment.class.getSimpleName();

    /**
     * The edit-started and edit-ended events carry a null payload. The rounding and spacing events
     * carry a RoundingData or a SpacingData.
     */
    public static final String EVENT_COLLAGE_EDIT_STARTED = TAG + ".collageEditStarted";
    public static final String EVENT_COLLAGE_EDIT_ENDED = TAG + ".collageEditEnded";
    public static final String EVENT_ROUNDING_CHANGED = TAG + ".roundingChanged";
    public static final String EVENT_SPACING_CHANGED = TAG + ".spacingChanged";

    /*
     * Data to send with rounding and spacing events
     * */
    public static final class SpacingData{
        /**
         * Holds the spacing seek bar's progress as it was when the event was created.
         */
        public int mSpacingValue = 0;
    }
    public static final class RoundingData{
        public int mRoundingValue = 0;
    }

    // The 'hosting' view (passed back on onCreateView)
    FrameLayout mRootView;

    // widgets on rounding/spacing widget layout
    ImageButton roundingSpacingWidgetButton = null;
    ImageButton roundingSpacingDoneButton = null;
    TextView roundingSpacingTextView = null;
    FrameLayout roundingSpacingWidgetContainer = null;
    SeekBar roundingSeekBar = null;
    SeekBar spacingSeekBar = null;


    /**
     * Both fields are null until their seek bar first changes. Each change puts a new object here
     * rather than editing the old one, so an object already posted is not altered later.
     */
    private RoundingData mRoundingData;
    private SpacingData mSpacingData;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, and
     * both throttles run their runnables through it.
     */
    private Handler mHandler = new Handler();
    /**
     * The runnable reads mRoundingData when it runs, not when it was scheduled, so it posts the
     * newest value.
     */
    private Runnable mRoundingThrottleRunnable = new Runnable() {
        @Override
        public void run() {
            activityBus.post(EVENT_ROUNDING_CHANGED, mRoundingData);
        }
    };
    /**
     * Each rounding progress change calls onEvent. The bus post happens only when the throttle
     * runs mRoundingThrottleRunnable on mHandler.
     */
    private Throttle mRoundingThrottle = new Throttle("RoundingThrottle", mRoundingThrottleRunnable, mHandler, 20, 100);

    private Runnable mSpacingThrottleRunnable = new Runnable() {
        @Override
        public void run() {
            // The spacing event is posted with the latest SpacingData in the same way as rounding.
            activityBus.post(EVENT_SPACING_CHANGED, mSpacingData);
        }
    };
    private Throttle mSpacingThrottle = new Throttle("RoundingThrottle", mSpacingThrottleRunnable, mHandler, 20, 100);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without a parent. The returned view is attached by the fragment's
        // container.
        mRootView = (FrameLayout)inflater.inflate(R.layout.fragment_rounding_spacing_layout, null, false);

        // init searches mRootView for its views, so mRootView must be assigned before init is
        // called.
        init();

        return mRootView;
    }

    private void init(){

        roundingSpacingWidgetButton = (ImageButton)mRootView.findViewById(R.id.roundingSpacingButton);
        ColorFilterUtils.applySecondaryColorFilter(getActivity(), R.drawable.ic_border_spacing_white_24dp, roundingSpacingWidgetButton);

        setRoundingSpacingWidgetButtonOnClick();

        roundingSpacingDoneButton = (ImageButton) mRootView.findViewById(R.id.roundingSpacingDoneButton);

        ColorFilterUtils.applyColorFilter(getActivity(), R.color.green, R.drawable.ic_done_white_24dp, roundingSpacingDoneButton);

        setRoundingSpacingDoneButtonOnClick();

        roundingSpacingTextView = (TextView) mRootView.findViewById(R.id.roundingSpacingTextView);
        TypefaceUtils.setTypeFace(roundingSpacingTextView);
        roundingSpacingWidgetContainer = (FrameLayout) mRootView.findViewById(R.id.roundingSpacingWidgetContainer);
        spacingSeekBar = (SeekBar) mRootView.findViewById(R.id.spacingSeekbar);
        // The starting progress is set before the listener is installed, so neither the initial 50
        // nor the initial 20 is posted. The first event comes from a later change.
        spacingSeekBar.setProgress(50);
        setSpacingSeekBarOnProgress();

        roundingSeekBar = (SeekBar) mRootView.findViewById(R.id.roundingSeekbar);
        roundingSeekBar.setProgress(20);
        setRoundingSeekBarOnProgress();

    }

    private void setSpacingSeekBarOnProgress(){
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change creates a new SpacingData holding the current progress and then
                // notifies the throttle.
                mSpacingData = new SpacingData();
                mSpacingData.mSpacingValue = progress;
                mSpacingThrottle.onEvent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void setRoundingSeekBarOnProgress(){
        roundingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mRoundingData = new RoundingData();
                mRoundingData.mRoundingValue = progress;
                mRoundingThrottle.onEvent();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setRoundingSpacingDoneButtonOnClick(){
        roundingSpacingDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button only posts the event. It does not hide the panel, which is left
                // to whoever calls showWidget.
                activityBus.post(EVENT_COLLAGE_EDIT_ENDED, null);
            }
        });
    }

    private void setRoundingSpacingWidgetButtonOnClick(){
        roundingSpacingWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_COLLAGE_EDIT_STARTED, null);
            }
        });
    }

    public void showWidget(boolean show){

        // The reveal centre is the button's centre in its parent's coordinates. For example, left
        // 10 and right 58 give cx 34.
        int cx = (roundingSpacingWidgetButton.getLeft() + roundingSpacingWidgetButton.getRight()) / 2;
        int cy = (roundingSpacingWidgetButton.getTop() + roundingSpacingWidgetButton.getBottom()) / 2;

        float buttonAlpha = show? 0.0f : 1.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Showing grows the circle from half the button's width to the container's width, and
            // hiding reverses this. For example, a button 48 wide and a container 400 wide give 24
            // to 400.
            int startRadius = show? roundingSpacingWidgetButton.getWidth() / 2 : roundingSpacingWidgetContainer.getWidth();
            int finalRadius= show? roundingSpacingWidgetContainer.getWidth() : roundingSpacingWidgetButton.getWidth()  / 2;

            Animator anim = ViewAnimationUtils.createCircularReveal(roundingSpacingWidgetContainer, cx, cy, startRadius, finalRadius);
            anim.setDuration(300);

            if (show) {
                // The container is made visible before the reveal starts, so the growing circle is
                // drawn.
                roundingSpacingWidgetContainer.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                // When hiding, the container stays visible while the circle shrinks and is set
                // INVISIBLE only when the animation ends.
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        roundingSpacingWidgetContainer.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }
        } else {

            // Before Lollipop, a scale from 0 to 1 (or 1 to 0) around the same pixel point stands
            // in for the circular reveal.
            float startScale = show? 0.0f : 1.0f;
            float endScale = show? 1.0f : 0.0f;

            // The pivot types are ABSOLUTE, so cx and cy are used as pixel pivots.
            ScaleAnimation anim = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.ABSOLUTE, cx, Animation.ABSOLUTE, cy);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            roundingSpacingWidgetContainer.setAnimation(anim);

            if (show) {
                roundingSpacingWidgetContainer.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                anim.start();
                roundingSpacingWidgetContainer.setVisibility(View.INVISIBLE);
            }

        }

        // The button and its label fade to alpha 0 when showing and back to 1 when hiding, over
        // 300 ms.
        roundingSpacingWidgetButton.animate().alpha(buttonAlpha).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        roundingSpacingTextView.animate().alpha(buttonAlpha).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();

        // The visibility is changed at once, without waiting for the fade. GONE also removes the
        // button and label from the layout.
        if(show){
            roundingSpacingWidgetButton.setVisibility(View.GONE);
            roundingSpacingTextView.setVisibility(View.GONE);
        }else{
            roundingSpacingWidgetButton.setVisibility(View.VISIBLE);
            roundingSpacingTextView.setVisibility(View.VISIBLE);
        }
    }

}
