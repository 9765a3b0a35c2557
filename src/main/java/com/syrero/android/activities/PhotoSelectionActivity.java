package com.syrero.android.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevo.activitybus.ActivityBus;
import com.veldevo.activitybus.Busable;
import com.syrero.android.SyreRoApplication;
import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.fragments.AlbumsFragment;
import com.syrero.android.fragments.PhotoSelectionFragment;
import com.syrero.android.fragments.SelectedPhotosContainerFragment;
import com.syrero.android.fragments.SplashScreenFragment;
import com.syrero.android.model.ImageDirectory;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.TypefaceUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Hosts the splash, photo grid, albums and selected photos fragments in four containers and
 * switches screens by container visibility. Fragments report progress through ActivityBus events
 * handled in onEvent.
 */
public class PhotoSelectionActivity extends Activity implements Busable, ActivityBus.PostEventListener {
    private static final String TAG = PhotoSelectionActivity.class.getSimpleName();
    private static final String ALBUM_SELECTION_FRAG_TAG = "albumSelectionFragTag";
    private static final String PHOTO_SELECTION_FRAG_TAG = "photoSelectionFragTag";
    private static final String SELECTED_PHOTOS_FRAG_TAG = "selectedPhotosContainerFragTag";
    private static final String SPLASH_SCREEN_FRAG_TAG = "splashScreenFragTag";

    /**
     * Read in onCreate with a default of true, so the splash is skipped only when a caller passes
     * false explicitly.
     */
    private static final String EXTRA_INTENT_SHOW_SPLASH = TAG + ".showSplash";

    private static final String[] EVENT_SUBSCRIPTIONS = {
            SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_STARTED,
            SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_ENDED,
            SplashScreenFragment.EVENT_DRAW_A_TEMPLATE,
            SplashScreenFragment.EVENT_SPLASH_ENTRY_SEQUENCE_STARTED,
            SplashScreenFragment.EVENT_SPLASH_ENTRY_SEQUENCE_ENDED,
            SplashScreenFragment.EVENT_EXIT_TRANSLATE_ANIMATION_STARTED,
            SplashScreenFragment.EVENT_TOP_CONTAINER_TAPPED,
            SplashScreenFragment.EVENT_HELP_BUTTON_TAPPED,
            AlbumsFragment.EVENT_ALBUM_CHOSEN,
            SelectedPhotosContainerFragment.EVENT_NAME_PHOTO_SELECTION_DONE
    };

    private static final int REQUEST_CODE_SETTINGS = 4097;

    private SplashScreenFragment mSplashScreenFragment = null;
    private PhotoSelectionFragment mPhotoSelectionFragment = null;
    private AlbumsFragment mAlbumsFragment = null;
    private SelectedPhotosContainerFragment mSelectedPhotosContainerFragment = null;

    private ViewGroup mSplashContainer = null;
    private ViewGroup mSelectedPhotosContainer = null;
    private ViewGroup mPhotoSelectionContainer = null;
    private ViewGroup mAlbumsContainer = null;

    private TextView mToolbarTitleView = null;
    private ImageButton mToolbarGridIcon = null;
    private ImageButton mBackToSplashScreenIcon = null;
    private RelativeLayout mToolbar = null;

    private ActivityBus mActivityBus = null;
    private float mPhotoSelectionContainerTopY = 0; // used for animation, photoSelectionContainer might or
                                                    // might not be visible when top base view is animated
                                                    // but we would always want to show it in the animated view
    private boolean showSplashScreen; // this is used to tell whether splash screen needs to be shown or not
    private boolean mIsAlbumsShowing = false; // to store whether the albums are currently on display

    private boolean mGoBackToCollageActionsActivity; // launched to select photos and return to CollageActionsActivity
    private float mActionBarSize;
    private boolean mDeviceSupported;


    /**
     * Skips the splash, so onStart posts the splash events itself to build the photo selection
     * screen.
     */
    public static final void startPhotoSelection(Context context) {
        Intent photoSelectionIntent = new Intent(context, PhotoSelectionActivity.class);
        photoSelectionIntent.putExtra(EXTRA_INTENT_SHOW_SPLASH, false);
        context.startActivity(photoSelectionIntent);
    }

    @Override
    public ActivityBus getActivityBus() {
        return mActivityBus;
    }

    @Override
    public void setActivityBus(ActivityBus activityBus) {
        mActivityBus = activityBus;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribes only while resumed, matching onPause. The flag guards the bus work because
        // nothing else is set up when the device is unsupported.
        if (mDeviceSupported)
            subscribeForEvents();
    }

    private void subscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.subscribeForEvent(event, this);
        }
    }

    /**
     * Setting the flag stops the next onStart from posting the faked splash events again over the
     * splash that is now showing.
     */
    public void showSplashScreen() {
        showSplashScreen = true;
        mSplashScreenFragment.setComingFromBack();
        mSplashScreenFragment.enterAnimationForSplashScreen();

        mSelectedPhotosContainer.setVisibility(View.GONE);
        mSplashContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (mGoBackToCollageActionsActivity) {
            // launched for selecting photos and then returning back to CollageActionsActivity
            finish();
            return;
        }

        // The checks run in this order. Splash visible exits, an open album list closes first, and
        // the photo grid returns to the splash.
        if (mSplashContainer.getVisibility() == View.VISIBLE) {
            finish();
        } else if (mAlbumsContainer.getVisibility() == View.VISIBLE) {
            hideOrShowAlbums();
        } else if (mPhotoSelectionContainer.getVisibility() == View.VISIBLE) {
            // If it's already Photo selection then back press should open Splash screen
            showSplashScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDeviceSupported)
            unsubscribeForEvents();
    }

    private void unsubscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.unsubscribeForEvent(event, this);
        }
    }

    @Override
    public void onEvent(String event, Object eventBody) {
        // Each branch handles one event from EVENT_SUBSCRIPTIONS, or one posted directly by
        // onStart. Events not listed here are ignored.
        if (SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_ENDED.equals(event)) {
            mSplashContainer.setVisibility(View.GONE);
            mSelectedPhotosContainer.setVisibility(View.VISIBLE);
        } else if (SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_STARTED.equals(event)) {
            // do nothing
        } else if (SplashScreenFragment.EVENT_EXIT_TRANSLATE_ANIMATION_STARTED.equals(event)) {
            // Slides whichever container was on top when the splash entered, albums or photo grid,
            // using the position saved in the entry branch.
            ViewGroup containerToAnimate = mPhotoSelectionContainer;
            if (mIsAlbumsShowing) {
                containerToAnimate = mAlbumsContainer;
            }
            containerToAnimate.animate()
                    .translationY(mPhotoSelectionContainerTopY)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else if (SplashScreenFragment.EVENT_SPLASH_ENTRY_SEQUENCE_STARTED.equals(event)) {
            // Moves the visible container down to the splash's bottom view. The photo grid ends
            // one action bar height above it, and the albums exactly at it. With a 56px bar and a
            // bottom Y of 800, the grid goes to 744 and the albums to 800.
            float yOffset = mActionBarSize;

            ViewGroup containerToAnimate = mPhotoSelectionContainer;
            mPhotoSelectionContainerTopY = containerToAnimate.getY();
            if (mIsAlbumsShowing) {
                // if the Albums are Displayed then animate over the albums container
                containerToAnimate = mAlbumsContainer;
                mPhotoSelectionContainerTopY = containerToAnimate.getY() - mActionBarSize;
                yOffset = 0;
            }

            containerToAnimate.animate()
                    .y(mSplashScreenFragment.getBottomViewY() - yOffset)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        } else if (SplashScreenFragment.EVENT_SPLASH_ENTRY_SEQUENCE_ENDED.equals(event)) {
            // Fragments survive activity recreation, so each is looked up by tag first. Adding a
            // new one every time would stack a second copy in the same container.
            mPhotoSelectionFragment = (PhotoSelectionFragment) getFragmentManager().findFragmentByTag(PHOTO_SELECTION_FRAG_TAG);
            if (mPhotoSelectionFragment == null) {
                // If the fragment is already created then we don't need to do this
                mPhotoSelectionFragment = new PhotoSelectionFragment();
                getFragmentManager().beginTransaction().add(R.id.activity_photo_selection_photo_container, mPhotoSelectionFragment, PHOTO_SELECTION_FRAG_TAG).commit();
            } else {
                // If the fragment already exists (its been destroyed before and recreated) then call setUpData, this is usually needed
                // when the app is minimised for a long time and then re-launched (like for a day) and user selects the image in gallery
                // that image has a new Uri for showing and hence new data setup
                mPhotoSelectionFragment.setUpData();
            }

            // Setup ActionBar
            mToolbar.setVisibility(View.VISIBLE);
            if (mGoBackToCollageActionsActivity) {
                // We don't show custom backIcon when returning to CollageActionsActivity
                mPhotoSelectionFragment.setCustomActionBar(mToolbar, mToolbarTitleView, mToolbarGridIcon, null);
            } else {
                mPhotoSelectionFragment.setCustomActionBar(mToolbar, mToolbarTitleView, mToolbarGridIcon, mBackToSplashScreenIcon);
            }

            mAlbumsFragment = (AlbumsFragment) getFragmentManager().findFragmentByTag(ALBUM_SELECTION_FRAG_TAG);
            if (mAlbumsFragment == null) {
                // If the fragment is already created then we don't need to do this
                mAlbumsFragment = new AlbumsFragment();
                getFragmentManager().beginTransaction().add(R.id.activity_photo_selection_albums_container, mAlbumsFragment, ALBUM_SELECTION_FRAG_TAG).commit();
            } else {
                // If the fragment already exists (its been destroyed before and recreated) then call setUpData, this is usually needed
                // when the app is minimised for a long time and then re-launched (like for a day) and user selects the image in gallery
                // that image has a new Uri for showing and hence new data setup
                mAlbumsFragment.setUpData();
            }

            mSelectedPhotosContainerFragment = (SelectedPhotosContainerFragment) getFragmentManager().findFragmentByTag(SELECTED_PHOTOS_FRAG_TAG);
            if (mSelectedPhotosContainerFragment == null) {
                // If the fragment is already created then we don't need to do this
                mSelectedPhotosContainerFragment = new SelectedPhotosContainerFragment();
                getFragmentManager().beginTransaction().add(R.id.activity_photo_selection_selected_photos_container, mSelectedPhotosContainerFragment, SELECTED_PHOTOS_FRAG_TAG).commit();
            } else {
                // If the fragment already exists (its been destroyed before and recreated) then call setUpData, this is usually needed
                // when the app is minimised for a long time and then re-launched (like for a day) and user selects the image in gallery
                // that image has a new Uri for showing and hence new data setup
                mSelectedPhotosContainerFragment.setUpData();
            }
        } else if (AlbumsFragment.EVENT_ALBUM_CHOSEN.equals(event)) {
            // when an album is selected! A tap beside the list posts null and only closes the albums.
            if (eventBody != null) {
                mPhotoSelectionFragment.loadAlbum((ImageDirectory) eventBody);
            }
            // Must follow loadAlbum, because hideAlbums puts the photo fragment's current album
            // name in the toolbar.
            hideAlbums();
        } else if (SplashScreenFragment.EVENT_DRAW_A_TEMPLATE.equals(event)) {
            launchDrawTemplate();
        } else if (SelectedPhotosContainerFragment.EVENT_NAME_PHOTO_SELECTION_DONE.equals(event)) {
            GAUtils.sendPhotoSelectionDoneEvent(this);
            onPhotoSelectionCompleted();
        }else if (SplashScreenFragment.EVENT_TOP_CONTAINER_TAPPED.equals(event)) {
            launchSettings();
        } else if (SplashScreenFragment.EVENT_HELP_BUTTON_TAPPED.equals(event)) {
            Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=ixllTdSvanU&spfreload=10"));
            startActivity(helpIntent);
        }
    }

    private void launchSettings() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS);
    }

    private void launchDrawTemplate() {
        Intent launchDrawTemplate = new Intent(this, DrawTemplateActivity.class);
        launchDrawTemplate.putExtra("COMING_FROM_SPLASH_SCREEN", true);
        startActivity(launchDrawTemplate);
        // Finishing means Back from the template editor does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the theme's action bar height to pixels. The splash entry animation uses it as
        // its offset.
        TypedValue tv = new TypedValue();
        this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        mActionBarSize = tv.getDimension(getResources().getDisplayMetrics());

        ((SyreRoApplication) getApplication()).initGoogleAnalytics();

        setContentView(R.layout.activity_photo_selection);

        // When unsupported, no views or fragments are set up. onStart, onResume and onPause check
        // mDeviceSupported before touching them.
        if (!isDeviceSupported()) {
            mDeviceSupported = false;
        } else {
            mDeviceSupported = true;
            mGoBackToCollageActionsActivity = getIntent().getBooleanExtra("RETURN_TO_COLLAGE_ACTIONS_SCREEN", false);

            mSplashContainer = (ViewGroup) findViewById(R.id.activity_photo_selection_splash_container);
            mPhotoSelectionContainer = (ViewGroup) findViewById(R.id.activity_photo_selection_photo_container);
            mAlbumsContainer = (ViewGroup) findViewById(R.id.activity_photo_selection_albums_container);
            mSelectedPhotosContainer = (ViewGroup) findViewById(R.id.activity_photo_selection_selected_photos_container);

            // Returning to CollageActionsActivity always skips the splash, whatever this extra
            // says.
            showSplashScreen = getIntent().getBooleanExtra(EXTRA_INTENT_SHOW_SPLASH, true);
            if (mGoBackToCollageActionsActivity) {
                // don't show splash screen if returning to CollageActionsActivity
                showSplashScreen = false;
            }

            // After recreation the fragment manager has already restored the splash fragment under
            // this tag, so it is only created when missing.
            mSplashScreenFragment = (SplashScreenFragment) getFragmentManager().findFragmentByTag(SPLASH_SCREEN_FRAG_TAG);
            if (mSplashScreenFragment == null) {
                mSplashScreenFragment = new SplashScreenFragment();
                getFragmentManager().beginTransaction().add(R.id.activity_photo_selection_splash_container, mSplashScreenFragment, SPLASH_SCREEN_FRAG_TAG).commit();
            }

            mToolbar = (RelativeLayout) findViewById(R.id.activity_photo_selection_toolbar);
            mToolbarTitleView = (TextView) mToolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_text);
            mToolbarGridIcon = (ImageButton) mToolbar.findViewById(R.id.photo_selection_toolbar_choose_photos_grid);
            mBackToSplashScreenIcon = (ImageButton) mToolbar.findViewById(R.id.back_to_splash_screen);
            TypefaceUtils.setTypeFace(mToolbarTitleView);

            if (mGoBackToCollageActionsActivity) {
                mBackToSplashScreenIcon.setVisibility(View.GONE);
            } else {
                mBackToSplashScreenIcon.setVisibility(View.VISIBLE);
            }

            mToolbarGridIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOrShowAlbums();
                }
            });

            mBackToSplashScreenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSplashScreen();
                }
            });

            ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_apps_white_24dp, mToolbarGridIcon);
            ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_arrow_back_white_24dp, mBackToSplashScreenIcon);

            // Stays hidden until the splash entry sequence ends, where that branch makes it
            // visible.
            mToolbar.setVisibility(View.GONE);
        }
    }

    private boolean isDeviceSupported() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // when the splash is skipped, the splash sequence events are never posted,
        // even though the app enters the photo selection sequence directly, so we're faking them
        if (mDeviceSupported && !showSplashScreen) {
            // these are the 3 events queues normally sent for Splash Screen
            // now they are being sent from Photo Selection screen (because Splash is skipped)
            onEvent(SplashScreenFragment.EVENT_SPLASH_ENTRY_SEQUENCE_ENDED, null);
            // The order matters. Entry-ended creates the fragments and the toolbar before
            // exit-ended swaps the splash container for the selected photos container. These calls
            // go straight to onEvent, not through the bus.
            onEvent(SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_STARTED, null);
            onEvent(SplashScreenFragment.EVENT_SPLASH_EXIT_SEQUENCE_ENDED, null);
        }
    }

    /**
     * The CollageActionsActivity caller only needs this screen closed. Otherwise the flow moves on
     * to template selection, and this activity finishes so Back skips it.
     */
    private void onPhotoSelectionCompleted() {
        if (mGoBackToCollageActionsActivity) {
            finish();
            return;
        }

        // This is called when Photo selection is done!
        // Proceed further to select Template!
        Intent templateIntent = new Intent(this, TemplateSelectionActivity.class);
        startActivity(templateIntent);
        finish();

        // finish only schedules teardown, so getApplication is still usable here.
        sendPhotoSelectionDoneEvent();
    }

    private void sendPhotoSelectionDoneEvent() {
        SyreRoApplication application = (SyreRoApplication) getApplication();
        Tracker tracker = application.getTracker();
        // The tracker can be null, and then the hit is silently dropped.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("UserActions").setAction("PhotoSelectionDone").build());
        }
    }

    private void hideOrShowAlbums() {
        if (mIsAlbumsShowing) {
            hideAlbums();
        } else {
            showAlbums();
        }
    }

    private void showAlbums() {
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_close_white_24dp, mToolbarGridIcon);

        // show albums
        final ValueAnimator albumSlideInAnimator = ValueAnimator.ofFloat(1f, 0);
        albumSlideInAnimator.setDuration(300);
        albumSlideInAnimator.setInterpolator(new DecelerateInterpolator());
        albumSlideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                mPhotoSelectionContainer.setAlpha(Math.min(val, 0.5f));
                mAlbumsContainer.setTranslationY(-val * mAlbumsContainer.getHeight());
                mSelectedPhotosContainer.setAlpha(Math.min(val, 0.5f)); // decrease the alpha for selected photos container too!
            }
        });
        albumSlideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAlbumsContainer.setVisibility(View.VISIBLE);
                mAlbumsContainer.setTranslationY(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the grid once the albums cover it stops it from drawing and taking
                // touches underneath. hideAlbums makes it visible again.
                mPhotoSelectionContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The 100 ms delay plus 300 ms duration makes 400 ms before the albums fully cover the
        // grid.
        albumSlideInAnimator.setStartDelay(100);
        albumSlideInAnimator.start();
        mToolbarTitleView.setText(R.string.choose_album);
        // The flag flips before the animation runs, so a second tap during the slide starts
        // hideAlbums.
        mIsAlbumsShowing = true;
    }

    private void hideAlbums() {
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_apps_white_24dp, mToolbarGridIcon);

        // The value runs from 0 to 1, so the albums slide up to one full height above their
        // position. The grid and selected photos go from 0.7 to fully opaque, and the grid icon
        // fades in from 0.
        final ValueAnimator albumSlideOutAnimator = ValueAnimator.ofFloat(0, 1f);
        albumSlideOutAnimator.setDuration(300);
        albumSlideOutAnimator.setInterpolator(new AccelerateInterpolator());
        albumSlideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (Float) valueAnimator.getAnimatedValue();
                mPhotoSelectionContainer.setAlpha(Math.max(0.7f, val));
                mSelectedPhotosContainer.setAlpha(Math.max(0.7f, val));
                mAlbumsContainer.setTranslationY(-val * mAlbumsContainer.getHeight());
                mToolbarGridIcon.setAlpha(val);
            }
        });
        albumSlideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // showAlbums left the photo grid GONE, so it must be visible again before it can
                // fade back in.
                mAlbumsContainer.setVisibility(View.VISIBLE);
                mPhotoSelectionContainer.setVisibility(View.VISIBLE);
                mSelectedPhotosContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mAlbumsContainer.setVisibility(View.GONE);
                // Resets translation and alpha, so the next showAlbums starts from the resting
                // position and not from one height above it.
                mAlbumsContainer.setTranslationY(0);
                mAlbumsContainer.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        albumSlideOutAnimator.setStartDelay(100);
        albumSlideOutAnimator.start();
        mToolbarTitleView.setText(mPhotoSelectionFragment.getAlbumName());
        // The flag is cleared at once, like in showAlbums, so a tap during the slide reopens the
        // albums.
        mIsAlbumsShowing = false;
    }
}
