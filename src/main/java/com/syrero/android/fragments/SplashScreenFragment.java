/*
 * Runs the splash screen's entry and exit animations and reports its taps and animation phases as
 * string events posted on the inherited activityBus. On first display, onViewCreated grows the
 * logo and plus button and slides the template button up, while the menu and help buttons fade in.
 * When setComingFromBack was called first, setUpActions collapses the views to zero scale and
 * onViewCreated skips that animation. enterAnimationForSplashScreen then grows them back, using
 * SequenceAnimator with a slide-down of the top container. Tapping the plus button or the bottom
 * photo runs the reverse exit sequence, and click listeners are removed while it runs.
 */
package com.syrero.android.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.SequenceAnimator;
import com.syrero.android.utils.TypefaceUtils;

public class SplashScreenFragment extends BusableFragment {

    /**
     * Each event key is this class's simple name plus a suffix, so other posters on the same bus
     * are unlikely to produce the same strings.
     */
    private static final String TAG = SplashScreenFragment.class.getSimpleName();
    public static final String EVENT_SPLASH_EXIT_SEQUENCE_STARTED = TAG + ".splashExitSequenceStarted";
    public static final String EVENT_SPLASH_EXIT_SEQUENCE_ENDED = TAG + ".splashExitSequenceEnded";
    public static final String EVENT_SPLASH_ENTRY_SEQUENCE_ENDED = TAG + ".splashEntrySequenceEnded";
    public static final String EVENT_SPLASH_ENTRY_SEQUENCE_STARTED = TAG + ".splashEntrySequenceStarted";
    public static final String EVENT_EXIT_TRANSLATE_ANIMATION_STARTED = TAG + ".splashExitTranslateStarted";
    public static final String EVENT_TOP_CONTAINER_TAPPED = TAG + ".splasTopContainerTapped";
    public static final String EVENT_HELP_BUTTON_TAPPED = TAG + "helpButtonTapped";

    public static final String EVENT_DRAW_A_TEMPLATE = TAG + ".drawATemplate";

    /**
     * Set in onCreateView; every findViewById below goes through it, so no setup method may run
     * before onCreateView.
     */
    private View mRootView;

    private ImageButton mSelectionPhotosButton = null;

    private Button mStartTemplateButton = null;

    private ImageView mainLogo = null;

    private View mTopContainer = null;
    private View mBottomContainer = null;
    private View transparentPhotoView;
    /**
     * Set only by setComingFromBack and cleared in onViewCreated's else branch; while true,
     * setUpActions leaves the main views at zero scale.
     */
    private boolean mComingFromBack = false;

    private ImageButton mMenuButton = null;
    private ImageButton mHelpButton = null;

    /**
     * Stays 0 until the layout listener registered in positionCenterButton first fires.
     */
    private int mTopContainerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and not attached; the system adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_splash_screen, null, false);
        return mRootView;
    }

    /**
     * Reports the top container's height, which is the y offset where the bottom section begins.
     * Returns 0 if called before the first layout pass after positionCenterButton.
     */
    public float getBottomViewY() {
        return mTopContainerHeight;
    }

    /**
     * Called from onViewCreated and again from enterAnimationForSplashScreen, so each call
     * re-finds the views and re-attaches every click listener.
     */
    public void setUpActions() {
        //Set the logo
        mainLogo = (ImageView) mRootView.findViewById(R.id.fragment_splash_screen_main_logo);

        //Set up the plus button
        mSelectionPhotosButton = (ImageButton) mRootView.findViewById(R.id.fragment_splash_screen_select_photos);

        // set up the top container outlet
        mTopContainer = mRootView.findViewById(R.id.fragment_splash_screen_top_container);

        // set up the bottom container outlet
        mBottomContainer = mRootView.findViewById(R.id.fragment_splash_screen_bottom_photos_container);

        //Set up the color filter
        ColorFilterUtils.applyPrimaryColorFilter(getActivity(), R.drawable.ic_add_white_24dp, mSelectionPhotosButton);

        //Set up the button
        mStartTemplateButton = (Button) mRootView.findViewById(R.id.fragment_splash_screen_make_a_template_button);
        // Applies the shared typeface to the template button's text.
        TypefaceUtils.setTypeFace(mStartTemplateButton);

        //Set up the menu item
        mMenuButton = (ImageButton) mRootView.findViewById(R.id.menuButton);
        mHelpButton = (ImageButton) mRootView.findViewById(R.id.helpButton);


        // Needs the button fields found above, because it dereferences each of them.
        setUpClickListeners();

        // Zero scale on the logo, containers and buttons, plus zero alpha on the two buttons, give
        // enterAnimationForSplashScreen a starting point to grow them from.
        if (mComingFromBack) {
            mainLogo.setScaleX(0.0f);
            mainLogo.setScaleY(0.0f);

            mTopContainer.setScaleX(0.0f);
            mTopContainer.setScaleY(0.0f);

            mBottomContainer.setScaleX(0.0f);
            mBottomContainer.setScaleY(0.0f);

            mSelectionPhotosButton.setScaleX(0.0f);
            mSelectionPhotosButton.setScaleY(0.0f);

            mStartTemplateButton.setScaleX(0.0f);
            mStartTemplateButton.setScaleY(0.0f);

            mStartTemplateButton.setAlpha(0.0f);
            mSelectionPhotosButton.setAlpha(0.0f);
        }
    }

    /**
     * Wires five views. The bottom photo and the plus button both start the exit sequence, and the
     * other three only post an event. The exit sequence calls this again at its end to restore the
     * listeners it cleared.
     */
    private void setUpClickListeners() {
        // This is the same view that positionCenterButton fades to alpha 0 after a second; a
        // zero-alpha view still receives taps.
        transparentPhotoView = mRootView.findViewById(R.id.bottomPhoto);
        // set up the photo selection button's click actions
        transparentPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit animation is started before the analytics event is sent.
                exitAnimationForSelectedPhotos();
                GAUtils.sendPhotoSelectionPhotosContainerTappedEvent(getActivity());
            }
        });

        // Set on click listener on the add button
        mSelectionPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimationForSelectedPhotos();
                GAUtils.sendPhotoSelectionPlusButtonTappedEvent(getActivity());
            }
        });

        // Set on click listener on the start template button
        mStartTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAUtils.sendPhotoSelectionDrawTemplateTappedEvent(getActivity());
                // Events carry no payload; the receiver tells them apart only by the key.
                activityBus.post(EVENT_DRAW_A_TEMPLATE, null);
            }
        });

        // Click actions for help button in the top container
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_HELP_BUTTON_TAPPED, null);
            }
        });

        // Click actions for the menu item in the top container
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityBus.post(EVENT_TOP_CONTAINER_TAPPED, null);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the animation block, which reads the view fields this fills.
        setUpActions();

        if (!mComingFromBack) {

            // Returns at once; the photo fade and the margin fix both happen later, on the main
            // thread.
            positionCenterButton();

            // Menu and help start invisible and are faded in by the logo animation's start
            // callback.
            mHelpButton.setAlpha(0.0f);
            mMenuButton.setAlpha(0.0f);

            // Animations for the plus button
            final ScaleAnimation plusScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            // All three entry animations last 350 ms, so the logo's listener also marks when the
            // group starts and ends.
            plusScaleAnimation.setInterpolator(new DecelerateInterpolator());
            plusScaleAnimation.setDuration(350);

            if (!mComingFromBack)
                mSelectionPhotosButton.setAnimation(plusScaleAnimation);

            // animations for the make a template button
            final TranslateAnimation makeATemplateAnimation = new TranslateAnimation(
                    mStartTemplateButton.getLeft(),
                    mStartTemplateButton.getLeft(),
                    mStartTemplateButton.getBottom() + 500,
                    mStartTemplateButton.getBottom()
            );

            // The offsets come from the button's current left and bottom. For example, with left 0
            // and bottom 0 it moves from 500 px below to its laid-out place, with no horizontal
            // shift.
            makeATemplateAnimation.setInterpolator(new DecelerateInterpolator());
            makeATemplateAnimation.setDuration(350);

            if (!mComingFromBack)
                mStartTemplateButton.setAnimation(makeATemplateAnimation);

            // Animations for the main logo
            final ScaleAnimation mainLogoScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            // Keeps the logo at its final scale of 1 after the animation ends, instead of
            // reverting to the unanimated state.
            mainLogoScaleAnimation.setFillAfter(true);
            mainLogoScaleAnimation.setInterpolator(new DecelerateInterpolator());
            mainLogoScaleAnimation.setDuration(350);

            mainLogoScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    // Post an event that will tell the activity that the animation has started
                    activityBus.post(EVENT_SPLASH_ENTRY_SEQUENCE_STARTED, null);

                    // Both fades take 300 ms, so they finish slightly before the 350 ms logo
                    // scale.
                    mMenuButton.animate().alpha(1.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    mHelpButton.animate().alpha(1.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fires when the logo reaches full size, which is also when the other two
                    // animations end.
                    activityBus.post(EVENT_SPLASH_ENTRY_SEQUENCE_ENDED, null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (!mComingFromBack)
                mainLogo.setAnimation(mainLogoScaleAnimation);

            // Each animation was attached with setAnimation above; start() marks it to begin on
            // its view's next drawn frame, so all three begin together.
            plusScaleAnimation.start();
            makeATemplateAnimation.start();
            mainLogoScaleAnimation.start();

        } else {
            // Clearing the flag means a later view creation plays the normal entry unless
            // setComingFromBack is called again.
            mComingFromBack = false;
        }

    }

    /**
     * Does two separate things. It fades out the bottom photo after a 1000 ms delay. It then waits
     * for one layout pass and sets the plus button's top margin so the button's center sits on the
     * bottom edge of the top container. For example, with a top container 600 px tall and a button
     * 112 px tall, the margin is 600 - 56 = 544.
     */
    public void positionCenterButton() {

        final RelativeLayout enclosingDiv = (RelativeLayout) mRootView.findViewById(R.id.fragment_splash_screen_enclosing_container);
        final View bottomPhoto = mRootView.findViewById(R.id.bottomPhoto);
        // Created on the calling thread's looper, so the delayed fade runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomPhoto.animate().alpha(0.0f).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator()).start();
            }
        }, 1000);

        enclosingDiv.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed before the margin change, because setLayoutParams triggers
                        // another layout and would otherwise call this listener again.
                        enclosingDiv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Same view id as mTopContainer, looked up here as a RelativeLayout.
                        RelativeLayout topDiv = (RelativeLayout) mRootView.findViewById(R.id.fragment_splash_screen_top_container);

                        // save the top container height
                        mTopContainerHeight = topDiv.getHeight();

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSelectionPhotosButton.getLayoutParams();
                        // Integer division rounds an odd button height down, e.g. 113 / 2 = 56.
                        layoutParams.topMargin = topDiv.getHeight() - mSelectionPhotosButton.getHeight()/2;
                        mSelectionPhotosButton.setLayoutParams(layoutParams);
                    }
                });

    }

    /**
     * Public entry used when returning to the splash screen; call it only after onViewCreated,
     * since it dereferences the view fields. It re-runs positioning and view setup, zeroes the
     * menu and help scale, then animates everything back in.
     */
    public void enterAnimationForSplashScreen() {

        positionCenterButton();
        setUpActions();

        setUpMenuItems();

        // Gets the slide-in and the button growth, plus one listener for the whole run.
        SequenceAnimator sequenceAnimator = new SequenceAnimator();

        // Scale up animation
        ValueAnimator buttonAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // One 0 to 1 value drives both scale and alpha of all four buttons, so they appear
        // together.
        buttonAlphaAnimator.setDuration(350);
        buttonAlphaAnimator.setInterpolator(new DecelerateInterpolator());
        buttonAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mSelectionPhotosButton.setScaleX(scale);
                mSelectionPhotosButton.setScaleY(scale);
                mStartTemplateButton.setScaleX(scale);
                mStartTemplateButton.setScaleY(scale);

                mSelectionPhotosButton.setAlpha(scale);
                mStartTemplateButton.setAlpha(scale);

                mMenuButton.setScaleX(scale);
                mMenuButton.setScaleY(scale);

                mHelpButton.setScaleX(scale);
                mHelpButton.setScaleY(scale);

                mMenuButton.setAlpha(scale);
                mHelpButton.setAlpha(scale);

            }
        });

        // Translate the top container back to its original position
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Slides the top container from one full height above its place down to rest, while fading
        // both containers in.
        translateAnimator.setDuration(350);
        translateAnimator.setInterpolator(new DecelerateInterpolator());
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationPercentage = (float) animation.getAnimatedValue();


                // translationY is -h + h·p. For h = 400, p = 0.25 gives -300, and p = 1 gives 0,
                // the laid-out position.
                mTopContainer.setTranslationY(-mTopContainer.getHeight() + mTopContainer.getHeight() * translationPercentage);
                mTopContainer.setAlpha(translationPercentage);
                mBottomContainer.setAlpha(translationPercentage);
            }
        });

        // add both the animators
        sequenceAnimator.addAnimator(translateAnimator);
        // The slide-in is added before the button growth.
        sequenceAnimator.addAnimator(buttonAlphaAnimator);

        // set up the sequence animator listener
        sequenceAnimator.setAnimationListener(new SequenceAnimator.AnimationListener() {
            @Override
            public void onAnimationSequenceStarted() {
                // setUpActions may have left the logo and containers at zero scale; resetting them
                // to 1 here lets the slide and fade be seen.
                activityBus.post(EVENT_SPLASH_ENTRY_SEQUENCE_STARTED, null);

                // set all the views to 1.0f scale
                mainLogo.setScaleX(1.0f);
                mainLogo.setScaleY(1.0f);

                mTopContainer.setScaleX(1.0f);
                mTopContainer.setScaleY(1.0f);

                mBottomContainer.setScaleX(1.0f);
                mBottomContainer.setScaleY(1.0f);
            }

            @Override
            public void onAnimationSequenceEnded() {
                // Pairs with the started event above, so the receiver sees both the start and the
                // end of the entry.
                activityBus.post(EVENT_SPLASH_ENTRY_SEQUENCE_ENDED, null);
            }
        });

        // start the animation
        sequenceAnimator.start();
    }

    /**
     * Zeroes only scale; the alpha animator in enterAnimationForSplashScreen grows scale and alpha
     * together from 0.
     */
    private void setUpMenuItems() {
        // set up menu items scale
        mHelpButton.setScaleX(0.0f);
        mHelpButton.setScaleY(0.0f);

        mMenuButton.setScaleX(0.0f);
        mMenuButton.setScaleY(0.0f);
    }

    /**
     * Reverses the entry. Buttons shrink and fade from 1 to 0, and the top container slides up by
     * its own height while both containers fade out. AccelerateInterpolator makes the motion speed
     * up as it leaves.
     */
    private void exitAnimationForSelectedPhotos() {

        SequenceAnimator sequenceAnimator = new SequenceAnimator();

        // Scale down animation
        ValueAnimator buttonAlphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        buttonAlphaAnimator.setDuration(350);
        buttonAlphaAnimator.setInterpolator(new AccelerateInterpolator());
        buttonAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                mSelectionPhotosButton.setScaleX(scale);
                mSelectionPhotosButton.setScaleY(scale);
                mStartTemplateButton.setScaleX(scale);
                mStartTemplateButton.setScaleY(scale);

                mSelectionPhotosButton.setAlpha(scale);
                mStartTemplateButton.setAlpha(scale);
                mMenuButton.setScaleX(scale);
                mMenuButton.setScaleY(scale);

                mHelpButton.setScaleX(scale);
                mHelpButton.setScaleY(scale);

                mMenuButton.setAlpha(scale);
                mHelpButton.setAlpha(scale);
            }
        });
        // Here the button shrink is added first and the slide second, the reverse of the entry's
        // order.
        sequenceAnimator.addAnimator(buttonAlphaAnimator);

        // Translate the top container
        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        translateAnimator.setDuration(350);
        translateAnimator.setInterpolator(new AccelerateInterpolator());
        // Only the start callback is used, to tell the receiver the upward slide has begun.
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // tell the activity that the exit translation has started
                activityBus.post(EVENT_EXIT_TRANSLATE_ANIMATION_STARTED, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationPercentage = (float) animation.getAnimatedValue();

                // translationY is -p·h and alpha is 1 - p. For h = 400 and p = 0.5, the container
                // sits 200 px up at half opacity.
                mTopContainer.setTranslationY(-translationPercentage * mTopContainer.getHeight());
                mTopContainer.setAlpha(1.0f - translationPercentage);
                mBottomContainer.setAlpha(1.0f - translationPercentage);
            }
        });

        sequenceAnimator.addAnimator(translateAnimator);

        // set up the sequence animator listener
        sequenceAnimator.setAnimationListener(new SequenceAnimator.AnimationListener() {
            @Override
            public void onAnimationSequenceStarted() {

                // Listeners are cleared right after this event, so taps during the sequence cannot
                // start a second exit or post other events.
                activityBus.post(EVENT_SPLASH_EXIT_SEQUENCE_STARTED, null);

                // remove on click listeners
                removeOnClickListeners();


            }

            @Override
            public void onAnimationSequenceEnded() {
                // Reattaching the listeners here makes the views respond again once the sequence
                // has finished.
                activityBus.post(EVENT_SPLASH_EXIT_SEQUENCE_ENDED, null);

                // restore the on click listeners
                setUpClickListeners();
            }
        });

        sequenceAnimator.start();
    }

    /**
     * Clears the same five listeners that setUpClickListeners sets; setUpClickListeners must run
     * first, because transparentPhotoView is assigned there.
     */
    private void removeOnClickListeners() {
        mSelectionPhotosButton.setOnClickListener(null);
        mStartTemplateButton.setOnClickListener(null);
        transparentPhotoView.setOnClickListener(null);
        mMenuButton.setOnClickListener(null);
        mHelpButton.setOnClickListener(null);

    }

    /**
     * Takes effect only if called before onViewCreated, which reads the flag and then clears it.
     */
    public void setComingFromBack() {
        mComingFromBack = true;
    }


}
