/*
 * Shows a progress spinner while a collage is written to disk at the requested resolutions on a
 * background thread, then reveals a screen with a preview and actions to edit, share or start
 * over. Two SequenceAnimators drive the screen: the passive one fades gray markers, lines and rows
 * in to 0.2 alpha during the save, and its end counts down a latch that the save thread waits on.
 * After a successful save and media scan, the preview loads, endProgressDrawable runs, and the
 * active sequence brings everything to full alpha, attaching each click listener only once its
 * part has been revealed. Installed share and edit apps are queried asynchronously into icon
 * lists, shown five at a time with a more button. A restored instance skips the animations and
 * sets the views straight to their final state.
 */
package com.syrero.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrero.android.SyreRoApplication;
import com.syrero.android.FeedBackShareUtils;
import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.logger.Logger;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.tasks.QueryPackageManagerTask;
import com.syrero.android.utils.SequenceAnimator;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.polygonmaker.service.SaveResolutionCommand;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The file to save is read from the application object rather than the intent. The result code set
 * before finishing separates the two exits: RESULT_OK from editOnClickHandler and RESULT_CANCELED
 * from cleanUpForRelaunch.
 */
public class SaveCollageActivity extends Activity {

    private static final String TAG = SaveCollageActivity.class.getSimpleName();
    /**
     * String array extra passed unchanged to SaveResolutionCommand.saveResolution as the
     * configurations to save.
     */
    public static final String INTENT_EXTRA_COLLAGE_RESOLUTION_CONFIGS = TAG
            + ".collageResConfigs";
    /**
     * Int array extra whose index 0 scales the preview width and index 1 its height; both must be
     * non-zero, since each is used as a divisor in the preview size arithmetic.
     */
    public static final String INTENT_EXTRA_COLLAGE_RESOLUTION_ASPECT = TAG
            + ".resolutionAspect";
    /**
     * Cap on app icons shown in each row before the more button is added.
     */
    private static final int MAX_ALLOWED_APPS = 5;

    /**
     * These request codes are only compared in onActivityResult, which logs them; no returned data
     * is read.
     */
    private static final int GALLERY_REQUEST_CODE = 100;
    private static final int EDIT_REQUEST_CODE = 102;
    private static final int SHARE_REQUEST_CODE = 101;
    private static final int FEEDBACK_REQUEST_CODE = 103;
    private static final int PLAYSTORE_REQUEST_CODE = 104;
    private static final int TELL_A_FRIEND_REQUEST_CODE = 105;

    /**
     * Bundle keys written by onSaveInstanceState and read back by setUpSavedPassiveScreen.
     */
    private static final String PATH_OF_SAVED_IMAGE = "pathOfSavedImage";
    private static final String ASPECT_RATIO_OF_SAVED_IMAGE = "aspectRatioOfSavedImage";
    private static final String URI_OF_SAVED_IMAGE = "uriOfSavedImage";
    private static final String IS_ACTIVITY_FRESH = "isActivityFresh";

    private TextView shareText, editPhoto, nextText, saveToGallery;
    private Button feedBackButton, tellAFriendButton, rateUsOnPlaystore, makeAnotherCollageButton;

    private ImageView previewImage, animatingImageView;

    private FrameLayout editCollageButton, openInGalleryButton;
    private LinearLayout collageControlContainer, staticTop;
    private FrameLayout whatNextContainer;

    private AnimationDrawable progressAnimation;
    /**
     * Read on the save thread and on the UI thread; its path is what gets saved, scanned,
     * previewed and opened.
     */
    private File mFileToSave;
    private int[] mAspectRatio;
    /**
     * Stays null on a restored instance, because only a fresh instance runs the save.
     */
    private String[] mSaveResolutionConfigs = null;
    /**
     * Set by the media scanner callback on a non-UI thread before the save task returns. It is the
     * content uri that share intents send as EXTRA_STREAM, and it stays null after a failed save.
     */
    private Uri mSavedFileUri;

    /**
     * True only for an instance created without saved state. It decides whether the query
     * callbacks attach icon listeners at once or leave that to the active animation.
     */
    private boolean mIsActivityFresh;

    private ImageView moreEditApps, moreShareApps;
    private View editSpacing, shareSpacing;
    ArrayList<ImageView> sharingApps, editingApps;
    /**
     * True means a row shows at most MAX_ALLOWED_APPS icons plus a more button; tapping more sets
     * it false and the refill appends the remaining icons.
     */
    private boolean hideEditingApps = true, hideSharingApps = true;

    LinearLayout shareActionsScrollerHolder, editActionsScrollerHolder;
    SequenceAnimator passiveScreenSequenceAnimator, activeScreenSequenceAnimator;
    /**
     * Count of 1, created in setUpPassiveScreen and counted down when the passive sequence ends.
     * It must exist before startResolutionSaver runs, because the save thread awaits it.
     */
    private CountDownLatch mPassiveScreenCountdownLatch;

    // View references required to perform animation
    View line1, line1Red, line2, line2Red, line3, line3Red;

    /**
     * Cancelled in onDestroy with this activity as argument.
     */
    private SaveResolutionCommand mSaveCommand;
    /**
     * True between onResume and onPause; the save task reads it to decide whether a failure dialog
     * can be shown.
     */
    private boolean mIsActivityActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.grayish_black));
        }
        setContentView(R.layout.activity_save_collage_layout);
        passiveScreenSequenceAnimator = new SequenceAnimator();
        activeScreenSequenceAnimator = new SequenceAnimator();
        sharingApps = new ArrayList<>();
        editingApps = new ArrayList<>();
        mSaveCommand = new SaveResolutionCommand();

        // Both more buttons are inflated without a parent and reused for every refill. A tap flips
        // the matching hide flag, so the refill takes the append path instead of rebuilding the
        // row.
        moreEditApps = (ImageView) LayoutInflater.from(this).inflate(
                R.layout.more_image_view, null);
        moreEditApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEditingApps = false;
                fillEditScrollerWidget();
            }
        });

        // One spacer per row that always follows the more button, so the expanded path can remove
        // both by reference.
        editSpacing = new View(this);

        moreShareApps = (ImageView) LayoutInflater.from(this).inflate(
                R.layout.more_image_view, null);
        moreShareApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSharingApps = false;
                fillShareScrollerWidget();
            }
        });
        shareSpacing = new View(this);

        staticTop = (LinearLayout) findViewById(R.id.staticTop);

        editActionsScrollerHolder = (LinearLayout) findViewById(R.id.editWidgetScrollerLayout);
        shareActionsScrollerHolder = (LinearLayout) findViewById(R.id.shareWidgetScrollerLayout);
        whatNextContainer = (FrameLayout) findViewById(R.id.whatNextContainer);

        collageControlContainer = (LinearLayout) findViewById(R.id.collageControlContainer);

        previewImage = (ImageView) findViewById(R.id.previewImage);

        // Must run before either branch below, since both set alpha, visibility and text on the
        // views this finds.
        setUpTextViews();
        if (savedInstanceState == null) {
            // Set before the queries start so their callbacks, which run later on the UI thread,
            // leave icon listeners to the active animation.
            mIsActivityFresh = true;
            getSharingApps();
            getEditingApps();

            // The spinner, the passive animation and the latch are all set up before the save
            // starts; endProgressDrawable depends on the spinner fields set here.
            setUpProgressDrawable();

            setUpPassiveScreen();
            SyreRoApplication app = (SyreRoApplication) getApplication();
            mFileToSave = app.getFileToSave();
            Intent launchIntent = getIntent();
            mSaveResolutionConfigs = launchIntent
                    .getStringArrayExtra(INTENT_EXTRA_COLLAGE_RESOLUTION_CONFIGS);
            mAspectRatio = launchIntent.getIntArrayExtra(INTENT_EXTRA_COLLAGE_RESOLUTION_ASPECT);
            // Runs last, after mFileToSave, the configs and the aspect ratio are read, since the
            // save thread uses all of them.
            startResolutionSaver();
        } else {
            setUpSavedPassiveScreen(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the save task's onPostExecute; a dialog shown while the activity is not resumed
        // can fail.
        mIsActivityActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityActive = false;
    }

    /**
     * Rebuilds the finished screen from the bundle with no animations and no save.
     * mIsActivityFresh always reads false here, because onSaveInstanceState writes false, so the
     * app queries restart and attach their listeners directly.
     */
    private void setUpSavedPassiveScreen(Bundle savedInstanceState) {
        mFileToSave = new File(savedInstanceState.getString(PATH_OF_SAVED_IMAGE));
        mAspectRatio = savedInstanceState.getIntArray(ASPECT_RATIO_OF_SAVED_IMAGE);
        mSavedFileUri = savedInstanceState.getParcelable(URI_OF_SAVED_IMAGE);
        mIsActivityFresh = savedInstanceState.getBoolean(IS_ACTIVITY_FRESH);
        // Rows restart collapsed, so a row that had been expanded is rebuilt as the first five
        // icons plus the more button.
        hideSharingApps = true;
        hideEditingApps = true;
        if(!mIsActivityFresh){
            getSharingApps();
            getEditingApps();
        }

        ImageView editGray = (ImageView) findViewById(R.id.grayEdit);
        ImageView shareGray = (ImageView) findViewById(R.id.grayShare);
        ImageView whatNextGray = (ImageView) findViewById(R.id.grayWhatNext);
        ImageView editRed = (ImageView) findViewById(R.id.redEdit);
        ImageView shareRed = (ImageView) findViewById(R.id.redShare);
        ImageView whatNextRed = (ImageView) findViewById(R.id.redWhatNext);
        line1 = findViewById(R.id.line_one);
        line2 = findViewById(R.id.line_two);
        line3 = findViewById(R.id.line_three);

        line1Red = findViewById(R.id.line_one_one);
        line2Red = findViewById(R.id.line_two_one);
        line3Red = findViewById(R.id.line_three_one);

        // Each view that the passive and active sequences would animate is set to its end value
        // here: alpha 1, scale 1 and visible.
        editGray.setAlpha(1.0f);
        editGray.setVisibility(View.VISIBLE);
        editRed.setAlpha(1.0f);
        editRed.setVisibility(View.VISIBLE);
        editPhoto.setAlpha(1.0f);
        editPhoto.setVisibility(View.VISIBLE);
        editActionsScrollerHolder.setAlpha(1.0f);
        editActionsScrollerHolder.setVisibility(View.VISIBLE);

        shareGray.setAlpha(1.0f);
        shareGray.setVisibility(View.VISIBLE);
        shareRed.setAlpha(1.0f);
        shareRed.setVisibility(View.VISIBLE);
        shareText.setAlpha(1.0f);
        shareText.setVisibility(View.VISIBLE);
        shareActionsScrollerHolder.setAlpha(1.0f);
        shareActionsScrollerHolder.setVisibility(View.VISIBLE);

        whatNextGray.setAlpha(1.0f);
        whatNextGray.setVisibility(View.VISIBLE);
        whatNextRed.setAlpha(1.0f);
        whatNextRed.setVisibility(View.VISIBLE);
        nextText.setAlpha(1.0f);
        nextText.setVisibility(View.VISIBLE);
        whatNextContainer.setAlpha(1.0f);
        whatNextContainer.setVisibility(View.VISIBLE);

        staticTop.setAlpha(1.0f);
        staticTop.setVisibility(View.VISIBLE);

        line1.setScaleX(1.0f);
        line1.setScaleY(1.0f);
        line2.setScaleX(1.0f);
        line2.setScaleY(1.0f);
        line3.setScaleX(1.0f);
        line3.setScaleY(1.0f);
        line1Red.setScaleX(1.0f);
        line1Red.setScaleY(1.0f);
        line2Red.setScaleX(1.0f);
        line2Red.setScaleY(1.0f);
        line3Red.setScaleX(1.0f);
        line3Red.setScaleY(1.0f);

        line1.setVisibility(View.VISIBLE);
        line1Red.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line2Red.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        line3Red.setVisibility(View.VISIBLE);

        previewImage.setScaleX(1.0f);
        previewImage.setScaleY(1.0f);
        previewImage.setVisibility(View.VISIBLE);

        collageControlContainer.setScaleX(1.0f);
        collageControlContainer.setScaleY(1.0f);
        collageControlContainer.setVisibility(View.VISIBLE);

        // Listeners that the animations attach on a fresh instance are attached at once, since no
        // animation will run.
        setUpCollageControlOnClick();

        setUpWhatNextButtonOnClick();

        // Fits the aspect ratio inside a square of preview_image_size. If that resolved to 300px,
        // {4,3} keeps width 300 and sets height 3*300/4 = 225, while {2,3} keeps height 300 and
        // sets width 2*300/3 = 200. Equal parts take the else branch and leave both at 300;
        // integer division truncates.
        int maxImageWidth = (int) getResources().getDimension(R.dimen.preview_image_size);
        int actualWidth = maxImageWidth, actualHeight = maxImageWidth;
        if (mAspectRatio[0] > mAspectRatio[1]) {
            actualHeight = (mAspectRatio[1] * actualWidth) / mAspectRatio[0];
        } else {
            actualWidth = (mAspectRatio[0] * actualHeight) / mAspectRatio[1];
        }
            // The saved file can be moved or deleted while the app is in the background. In that
            // case the dialog's OK leaves through the same path as the edit button.
            if (mFileToSave.exists()) {
                Picasso.with(this)
                        .load(mFileToSave)
                        .resize(actualWidth, actualHeight).centerInside()
                        .into(previewImage);
            } else {
                new AlertDialog.Builder(this).setTitle("Error With Preview Image")
                        .setMessage("Image has been moved or deleted")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editOnClickHandler();
                            }
                        }).setIcon(R.drawable.ic_error_red_24dp).show();
            }

    }

    /**
     * Back is handled like the edit button: it logs an event, sets RESULT_OK and finishes.
     */
    @Override
    public void onBackPressed() {
        editOnClickHandler();
    }

    /**
     * Only logs which external app the user returned from; no state changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQUEST_CODE) {
            Logger.d(TAG, "Back from Gallery");
        }
        if (requestCode == EDIT_REQUEST_CODE) {
            Logger.d(TAG, "Back from EDITING");
        }
        if (requestCode == SHARE_REQUEST_CODE) {
            Logger.d(TAG, "Back from Sharing");
        }
        if (requestCode == FEEDBACK_REQUEST_CODE) {
            Logger.d(TAG, "Back from feedback");
        }

        if (requestCode == PLAYSTORE_REQUEST_CODE) {
            Logger.d(TAG, "Back from playstore");
        }

        if (requestCode == TELL_A_FRIEND_REQUEST_CODE) {
            Logger.d(TAG, "Back from tell a friend");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PATH_OF_SAVED_IMAGE, mFileToSave.getAbsolutePath());
        outState.putIntArray(ASPECT_RATIO_OF_SAVED_IMAGE, mAspectRatio);
        outState.putParcelable(URI_OF_SAVED_IMAGE, mSavedFileUri);
        // Always false, so a restored instance wires icon listeners as soon as its queries finish.
        outState.putBoolean(IS_ACTIVITY_FRESH, false);
        // The icon lists stay, since this instance may come back from a stop. A restored
        // instance rebuilds them through getSharingApps and getEditingApps.
    }

    /**
     * The background thread saves, then waits for the passive animation, then, on success, waits
     * for the media scan. onPostExecute on the UI thread shows the preview or an error. The save
     * and the passive animation run in parallel, so results appear after whichever of the two ends
     * later.
     */
    private void startResolutionSaver() {
        AsyncTask<Void, Void, Boolean> saveTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // An interrupt during either call is only logged, and the task goes on with
                // whatever this holds: false if saveResolution had not yet returned.
                boolean isSaveSuccessful = false;
                try {
                    isSaveSuccessful = mSaveCommand.saveResolution(SaveCollageActivity.this,
                            mSaveResolutionConfigs,
                            mFileToSave.getAbsolutePath());
                    Logger.d(TAG, "Saved succeeded ? " + isSaveSuccessful);

                    // Wait for passive screen animation to finish
                    mPassiveScreenCountdownLatch.await();
                } catch (InterruptedException e) {
                    // This can be ignored
                    Logger.e(TAG, "Passive screen animation waiting interrupted");
                }
                Logger.d(TAG, "Waiting finished for passive screen animation");

                if (isSaveSuccessful) {
                    Logger.d(TAG, "Notify save resolution succeeded");
                    // Turns the asynchronous scan callback into a blocking wait, so mSavedFileUri
                    // is set before onPostExecute. Share intents then have a content uri to send.
                    final CountDownLatch mediaScannerSignal = new CountDownLatch(1);
                    MediaScannerConnection.scanFile(SaveCollageActivity.this,
                            new String[] {
                                    mFileToSave.getAbsolutePath()
                            }, new String[] {
                                    "image/jpeg"
                            }, new MediaScannerConnection.MediaScannerConnectionClient() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    mSavedFileUri = uri;
                                    mediaScannerSignal.countDown();
                                    Logger.d(TAG,
                                            "Scanning completed by media scanner:"
                                                    + mSavedFileUri);

                                }

                                @Override
                                public void onMediaScannerConnected() {

                                }
                            });
                    // An interrupt here ends the wait early, and mSavedFileUri may still be null
                    // when the task returns.
                    try {
                        mediaScannerSignal.await();
                    } catch (InterruptedException e) {
                        Logger.e(TAG, "Can be ignored");
                    }
                }
                return isSaveSuccessful;
            }

            @Override
            protected void onPostExecute(Boolean isSaveSuccessful) {
                // While the activity is paused the failure dialog is not shown. The preview load
                // and progress teardown of a successful save run either way.
                if(!isSaveSuccessful && !mIsActivityActive) {
                    Logger.d(TAG, "Activity not active. " +
                            "Skipping showing error dialog as app would crash with a BadTokenException");
                    return;
                }
                // Uses the same size arithmetic as setUpSavedPassiveScreen. Both Picasso outcomes
                // call endProgressDrawable, so the screen moves on to the active reveal even when
                // the preview fails to load.
                if (isSaveSuccessful) {
                    GAUtils.sendSavedCollageSaveSucceededEvent(SaveCollageActivity.this);
                    int maxImageWidth = (int) getResources().getDimension(
                            R.dimen.preview_image_size);
                    int actualWidth = maxImageWidth, actualHeight = maxImageWidth;
                    if (mAspectRatio[0] > mAspectRatio[1]) {
                        actualHeight = (mAspectRatio[1] * actualWidth) / mAspectRatio[0];
                    } else {
                        actualWidth = (mAspectRatio[0] * actualHeight) / mAspectRatio[1];
                    }
                    Picasso.with(SaveCollageActivity.this)
                            .load(mFileToSave)
                            .resize(actualWidth, actualHeight).centerInside()
                            .into(previewImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Logger.d(TAG, "Image loaded");
                                    endProgressDrawable();
                                }

                                @Override
                                public void onError() {
                                    Logger.d(TAG, "Image loading failed");
                                    endProgressDrawable();
                                }
                            });
                } else {
                    GAUtils.sendSavedCollageSaveFailedEvent(SaveCollageActivity.this);
                    Logger.e(TAG, "Failed saving");

                    // The GO BACK button leaves through editOnClickHandler with RESULT_OK.
                    new AlertDialog.Builder(SaveCollageActivity.this).setTitle("Error While Saving")
                            .setMessage("Saving failed due to insufficient storage!")
                            .setNeutralButton("GO BACK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editOnClickHandler();
                                }
                            }).setIcon(R.drawable.ic_error_red_24dp).show();
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets the save run alongside the two package-manager query tasks.
        // AsyncTask's default serial executor would queue it behind them.
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called when the preview load succeeds or fails. The spinner shrinks and fades toward its
     * top-left pivot over 1000ms. The end of the staticTop fade then starts the active-screen
     * reveal.
     */
    private void endProgressDrawable() {
        progressAnimation.stop();
        // Replaces the saving label set in setUpPassiveScreen.
        saveToGallery.setText(R.string.save_info_bar_text);
        animatingImageView.setPivotX(0);
        animatingImageView.setPivotY(0);
        animatingImageView.animate().scaleX(0.0f).setDuration(1000).start();
        animatingImageView.animate().scaleY(0.0f).setDuration(1000).start();
        animatingImageView.animate().alpha(0f).setDuration(1000).start();
        staticTop.animate().alpha(1.0f).setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setUpActiveContainerAnimators();
                    }
                }).start();
    }

    /**
     * Queues the passive sequence in this order: gray line one, edit marker, line two, share
     * marker, line three, what-next marker, what-next container. Each line grows downward over
     * 1000ms, and each marker fades in over 300ms while its label fades to 0.2. The edit and share
     * rows fade to 0.2 alongside lines two and three.
     */
    private void setUpPassiveScreen() {
        // A new latch for each run. It must exist before startResolutionSaver starts the thread
        // that awaits it.
        mPassiveScreenCountdownLatch = new CountDownLatch(1);
        saveToGallery.setText(R.string.saving);
        ImageView editGray = (ImageView) findViewById(R.id.grayEdit);
        ImageView shareGray = (ImageView) findViewById(R.id.grayShare);
        ImageView whatNextGray = (ImageView) findViewById(R.id.grayWhatNext);

        // Starting the label fade in the marker's start listener keeps the two 300ms fades in
        // step.
        final ObjectAnimator editGrayFadeIn = ObjectAnimator.ofFloat(editGray, "alpha", 0.0f, 1.0f);
        editGrayFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                editPhoto.animate().alpha(0.2f).setDuration(300).start();
            }
        });
        editGrayFadeIn.setDuration(300);

        final ObjectAnimator shareGrayFadeIn = ObjectAnimator.ofFloat(shareGray, "alpha", 0.0f, 1.0f);
        shareGrayFadeIn.setDuration(300);
        shareGrayFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                shareText.animate().alpha(0.2f).setDuration(300).start();
            }
        });
        final ObjectAnimator whatNextGrayFadeIn = ObjectAnimator.ofFloat(whatNextGray, "alpha", 0.0f, 1.0f);
        whatNextGrayFadeIn.setDuration(300);
        whatNextGrayFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                nextText.animate().alpha(0.2f).setDuration(300).start();
            }
        });

        // The rows stop at 0.2 here; the active screen animates them from 0.2 to 1.0, so the
        // values meet without a jump.
        final ObjectAnimator editRowFadeIn = ObjectAnimator.ofFloat(editActionsScrollerHolder,
                "alpha",
                0.0f, 0.2f);
        editRowFadeIn.setDuration(1000);

        final ObjectAnimator shareRowFadeIn = ObjectAnimator.ofFloat(shareActionsScrollerHolder,
                "alpha",
                0.0f, 0.2f);
        shareRowFadeIn.setDuration(1000);

        final ObjectAnimator whatNextFadeIn = ObjectAnimator.ofFloat(whatNextContainer, "alpha", 0.0f,
                0.2f);
        whatNextFadeIn.setDuration(1000);

        line1 = findViewById(R.id.line_one);
        line2 = findViewById(R.id.line_two);
        line3 = findViewById(R.id.line_three);

        // Each line is collapsed to zero height with its pivot at the top-left, so scaling Y from
        // 0 to 1 grows it downward from its top edge.
        line1.setScaleY(0.0f);
        line2.setScaleY(0.0f);
        line3.setScaleY(0.0f);
        line1.setPivotX(0.0f);
        line1.setPivotY(0.0f);

        line2.setPivotX(0);
        line2.setPivotY(0);

        line3.setPivotX(0);
        line3.setPivotY(0);

        final ObjectAnimator line1Grow = ObjectAnimator.ofFloat(line1, "scaleY", 0.0f, 1.0f);
        line1Grow.setDuration(1000);

        final ObjectAnimator line2Grow = ObjectAnimator.ofFloat(line2, "scaleY", 0.0f, 1.0f);
        line2Grow.setDuration(1000);
        // Making the row visible in the line's start listener lets the row fade and the line
        // growth run together.
        line2Grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.d(TAG, "Edit actions scroller parallel animation");
                editActionsScrollerHolder.setVisibility(View.VISIBLE);
                editRowFadeIn.start();
            }
        });
        final ObjectAnimator line3Grow = ObjectAnimator.ofFloat(line3, "scaleY", 0.0f, 1.0f);
        line3Grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.d(TAG, "Share actions scroller starting parallel animation");
                shareActionsScrollerHolder.setVisibility(View.VISIBLE);
                shareRowFadeIn.start();
            }
        });
        line3Grow.setDuration(1000);

        passiveScreenSequenceAnimator.addAnimator(line1Grow);
        passiveScreenSequenceAnimator.addAnimator(editGrayFadeIn);
        passiveScreenSequenceAnimator.addAnimator(line2Grow);
        passiveScreenSequenceAnimator.addAnimator(shareGrayFadeIn);
        passiveScreenSequenceAnimator.addAnimator(line3Grow);
        passiveScreenSequenceAnimator.addAnimator(whatNextGrayFadeIn);
        passiveScreenSequenceAnimator.addAnimator(whatNextFadeIn);

        // The sequence's end releases the save thread waiting in doInBackground.
        passiveScreenSequenceAnimator.setAnimationListener(new SequenceAnimator.AnimationListener() {
            @Override
            public void onAnimationSequenceEnded() {
                Logger.d(TAG, "Signaling passive screen animation");
                mPassiveScreenCountdownLatch.countDown();
            }

            @Override
            public void onAnimationSequenceStarted() {
            }
        });

        passiveScreenSequenceAnimator.start();

    }

    /**
     * Sets animatingImageView and progressAnimation, which endProgressDrawable needs; only the
     * fresh path calls this.
     */
    private void setUpProgressDrawable() {
        animatingImageView = (ImageView) findViewById(R.id.animatingSaveProgress);
        animatingImageView.setBackgroundResource(R.drawable.progress_drawable);
        progressAnimation = (AnimationDrawable) animatingImageView.getBackground();
        progressAnimation.start();
    }

    /**
     * Mirrors the passive sequence with red markers and lines, taking labels and rows to full
     * alpha. Listeners are attached as parts finish: collage controls when controlsScaleY ends,
     * edit icons when line two ends, share icons when line three ends, what-next buttons when its
     * container fade ends. Nothing is tappable before it is visible.
     */
    private void setUpActiveContainerAnimators() {
        previewImage.setPivotX(0.0f);
        previewImage.setPivotY(0.0f);
        // The preview first widens as a thin strip over 200ms, then grows from 5% to full height
        // over 800ms; line one's start listener chains the two.
        final ObjectAnimator previewScaleX = ObjectAnimator.ofFloat(previewImage, "scaleX", 0.0f, 1.0f);
        previewScaleX.setDuration(200);

        // Starting Y at 0.05 rather than 0 keeps the strip visible while X scales.
        final ObjectAnimator previewScaleY = ObjectAnimator.ofFloat(previewImage, "scaleY", 0.05f, 1.0f);
        previewScaleY.setDuration(800);

        final ObjectAnimator controlsScaleX = ObjectAnimator.ofFloat(collageControlContainer, "scaleX",
                0.0f, 1.0f);
        controlsScaleX.setDuration(1000);

        final ObjectAnimator controlsScaleY = ObjectAnimator.ofFloat(collageControlContainer, "scaleY",
                0.0f, 1.0f);
        controlsScaleY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUpCollageControlOnClick();
            }
        });
        controlsScaleY.setDuration(1000);

        ImageView editRed = (ImageView) findViewById(R.id.redEdit);
        ImageView shareRed = (ImageView) findViewById(R.id.redShare);
        ImageView whatNextRed = (ImageView) findViewById(R.id.redWhatNext);

        // Unlike the passive sequence, each label brightens to full alpha only after its red
        // marker has finished fading in.
        final ObjectAnimator editRedFadeIn = ObjectAnimator.ofFloat(editRed, "alpha", 0.0f, 1.0f);
        editRedFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                editPhoto.animate().alpha(1.0f).setDuration(300).start();
            }
        });
        editRedFadeIn.setDuration(300);
        final ObjectAnimator shareRedFadeIn = ObjectAnimator.ofFloat(shareRed, "alpha", 0.0f, 1.0f);
        shareRedFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                shareText.animate().alpha(1.0f).setDuration(300).start();
            }
        });
        shareRedFadeIn.setDuration(300);
        final ObjectAnimator whatNextRedFadeIn = ObjectAnimator.ofFloat(whatNextRed, "alpha", 0.0f, 1.0f);
        whatNextRedFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationStart(animation);
                nextText.animate().alpha(1.0f).setDuration(300).start();
            }
        });
        whatNextRedFadeIn.setDuration(300);

        final ObjectAnimator editRowFadeIn = ObjectAnimator.ofFloat(editActionsScrollerHolder,
                "alpha",
                0.2f, 1.0f);
        editRowFadeIn.setDuration(1000);

        final ObjectAnimator shareRowFadeIn = ObjectAnimator.ofFloat(shareActionsScrollerHolder,
                "alpha", 0.2f,
                1.0f);
        shareRowFadeIn.setDuration(1000);

        final ObjectAnimator whatNextFadeIn = ObjectAnimator.ofFloat(whatNextContainer, "alpha", 0.2f,
                1.0f);
        whatNextFadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUpWhatNextButtonOnClick();
            }
        });
        whatNextFadeIn.setDuration(1000);

        // Find red line view references
        line1Red = findViewById(R.id.line_one_one);
        line2Red = findViewById(R.id.line_two_one);
        line3Red = findViewById(R.id.line_three_one);

        line1Red.setScaleY(0.0f);
        line2Red.setScaleY(0.0f);
        line3Red.setScaleY(0.0f);
        line1Red.setPivotX(0.0f);
        line1Red.setPivotY(0.0f);

        line2Red.setPivotX(0);
        line2Red.setPivotY(0);

        line3Red.setPivotX(0);
        line3Red.setPivotY(0);

        // The red lines are made visible here with zero height, so they grow from nothing rather
        // than appearing at full size.
        line1Red.setVisibility(View.VISIBLE);
        line2Red.setVisibility(View.VISIBLE);
        line3Red.setVisibility(View.VISIBLE);

        final ObjectAnimator line1RedGrow = ObjectAnimator.ofFloat(line1Red, "scaleY", 0.0f, 1.0f);
        line1RedGrow.setDuration(1000);
        line1RedGrow.addListener(new AnimatorListenerAdapter() {

            // The preview and the collage controls start together with the first red line, so the
            // main content grows while the markers are drawn.
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                previewScaleX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        previewScaleY.start();
                    }
                });
                previewScaleX.start();
                controlsScaleX.start();
                controlsScaleY.start();
            }
        });
        final ObjectAnimator line2RedGrow = ObjectAnimator.ofFloat(line2Red, "scaleY", 0.0f, 1.0f);
        line2RedGrow.setDuration(1000);
        // The edit row fades from 0.2 to 1.0 alongside line two, and its icons become clickable
        // only when the line finishes.
        line2RedGrow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                editRowFadeIn.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUpEditOnClicks();
            }
        });

        final ObjectAnimator line3RedGrow = ObjectAnimator.ofFloat(line3Red, "scaleY", 0.0f, 1.0f);
        // Same pattern for the share row and line three.
        line3RedGrow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                shareRowFadeIn.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUpShareOnClicks();
            }
        });
        line3RedGrow.setDuration(1000);
        // Queued in the same order as the passive sequence, so each red element covers its gray
        // counterpart.
        activeScreenSequenceAnimator.addAnimator(line1RedGrow);
        activeScreenSequenceAnimator.addAnimator(editRedFadeIn);
        activeScreenSequenceAnimator.addAnimator(line2RedGrow);
        activeScreenSequenceAnimator.addAnimator(shareRedFadeIn);
        activeScreenSequenceAnimator.addAnimator(line3RedGrow);
        activeScreenSequenceAnimator.addAnimator(whatNextRedFadeIn);
        activeScreenSequenceAnimator.addAnimator(whatNextFadeIn);
        activeScreenSequenceAnimator.start();
    }

    /**
     * Attached only after the what-next container is fully shown, or directly on a restored
     * instance.
     */
    private void setUpWhatNextButtonOnClick() {
        makeAnotherCollageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears shared selection state before opening PhotoSelectionActivity, so the new
                // collage starts empty. Finishing here removes this screen from the back stack.
                GAUtils.sendSavedCollageMakeNewTapped(SaveCollageActivity.this);
                cleanUpForRelaunch();
                Intent intent = new Intent(SaveCollageActivity.this, PhotoSelectionActivity.class);
                startActivity(intent);
                finish();
            }
        });

        feedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackShareUtils.sendFeedback(SaveCollageActivity.this);
            }
        });

        tellAFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackShareUtils.tellAFriend(SaveCollageActivity.this);
            }
        });

        rateUsOnPlaystore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackShareUtils.rateUsOnPlayStore(SaveCollageActivity.this);
            }
        });
    }

    /**
     * Resets the shared photo selection and template filter singletons. RESULT_CANCELED separates
     * this exit from the edit exit, which sets RESULT_OK.
     */
    private void cleanUpForRelaunch() {
        setResult(RESULT_CANCELED);
        PhotoSelectionContainer.getInstance(this).clear();
        TemplateFilter.getFilter().reset();
    }

    /**
     * The two collage control buttons are found here, not in onCreate, so these fields stay null
     * until this runs.
     */
    private void setUpCollageControlOnClick() {
        editCollageButton = (FrameLayout) findViewById(R.id.editCollageButton);
        openInGalleryButton = (FrameLayout) findViewById(R.id.openInGalleryButton);

        editCollageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOnClickHandler();
            }
        });

        openInGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAUtils.sendSavedCollageOpenInGalleryEvent(SaveCollageActivity.this);
                    // Views the file through a file uri. A missing handler shows a toast instead
                    // of crashing.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(mFileToSave), "image/*");
                    startActivityForResult(intent, GALLERY_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SaveCollageActivity.this,
                            getString(R.string.gallery_app_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shared exit for the edit button, back press and both error dialogs: logs, sets RESULT_OK and
     * finishes.
     */
    private void editOnClickHandler() {
        GAUtils.sendSavedCollageEditEvent(SaveCollageActivity.this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Every icon in the list gets a listener, including those not yet added to the row by an
     * expand. The tag read on click is the ResolveInfo set when the icon was built.
     */
    private void setUpShareOnClicks() {
        for (ImageView image : sharingApps) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo info = (ResolveInfo) v.getTag();
                    Logger.d(TAG, info.toString());
                    launchResolveInfo(info, true);
                }
            });
        }
    }

    /**
     * @param isShare Set to true to launch into share context, false otherwise
     */
    private void launchResolveInfo(ResolveInfo info, boolean isShare) {
        // Builds an explicit intent for the chosen app's activity from its package and class, so
        // no chooser appears.
        ActivityInfo activity = info.activityInfo;
        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setComponent(name);
        // Sharing sends the content uri from the media scan; editing passes a file uri with
        // ACTION_EDIT. An error starting the editor shows a toast instead of propagating.
        if(isShare) {
            GAUtils.sendSavedCollageShareEvent(this, info.activityInfo.packageName);
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, mSavedFileUri);
            i.setType("image/*");
            startActivityForResult(i, SHARE_REQUEST_CODE);
        } else {
            GAUtils.sendSavedCollageOpenInEditorEvent(this, info.activityInfo.packageName);
            i.setAction(Intent.ACTION_EDIT);
            i.setDataAndType(Uri.fromFile(mFileToSave), "image/*");
            try{
            startActivityForResult(i, EDIT_REQUEST_CODE);
            } catch(Exception e){
                Toast.makeText(SaveCollageActivity.this, "Sorry! Could not open the requested app", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setUpEditOnClicks() {
        for (ImageView image : editingApps) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo info = (ResolveInfo) v.getTag();
                    Logger.d(TAG, info.toString());
                    launchResolveInfo(info, false);
                }
            });
        }
    }

    /**
     * Finds the labels and buttons used by both setup paths and applies the app typeface, so it
     * must run before setUpPassiveScreen or setUpSavedPassiveScreen.
     */
    private void setUpTextViews() {
        saveToGallery = (TextView) findViewById(R.id.savedToGalleryText);
        editPhoto = (TextView) findViewById(R.id.specialEffectTextView);
        shareText = (TextView) findViewById(R.id.shareWidgetTextView);
        nextText = (TextView) findViewById(R.id.whatsNextTextView);
        makeAnotherCollageButton = (Button) findViewById(R.id.newCollageButton);
        rateUsOnPlaystore = (Button) findViewById(R.id.rateOnPlaystore);
        feedBackButton = (Button) findViewById(R.id.feedBackButton);
        tellAFriendButton = (Button) findViewById(R.id.tellOthersButton);

        TextView editButton = (TextView) findViewById(R.id.editCollageButtonText);
        TextView openGalleryText = (TextView) findViewById(R.id.openGalleryText);

        TypefaceUtils.setTypeFace(saveToGallery);
        TypefaceUtils.setTypeFace(editPhoto);
        TypefaceUtils.setTypeFace(shareText);
        TypefaceUtils.setTypeFace(nextText);
        TypefaceUtils.setTypeFace(editButton);
        TypefaceUtils.setTypeFace(openGalleryText);
        TypefaceUtils.setTypeFace(makeAnotherCollageButton);
        TypefaceUtils.setTypeFace(feedBackButton);
        TypefaceUtils.setTypeFace(tellAFriendButton);
        TypefaceUtils.setTypeFace(rateUsOnPlaystore);
    }

    /**
     * Queries apps in edit mode on the thread pool. The callback runs on the UI thread, builds one
     * icon per result with its ResolveInfo as tag, appends it to editingApps and refills the row.
     */
    private void getEditingApps() {
        QueryPackageManagerTask task = new QueryPackageManagerTask(QueryPackageManagerTask.MODE_EDIT) {
            @Override
            protected void onPostExecute(List<ResolveInfo> results) {
                super.onPostExecute(results);
                Logger.d(TAG, "Query Task Complete for editing apps");
                for (ResolveInfo info : results) {
                    ImageView image = (ImageView) LayoutInflater.from(SaveCollageActivity.this)
                            .inflate(R.layout.template_share_edit_imageview, null);
                    image.setImageDrawable(info.loadIcon(getPackageManager()));
                    image.setTag(info);
                    image.setAdjustViewBounds(true);
                    editingApps.add(image);
                }
                fillEditScrollerWidget();
                // A fresh instance leaves listeners to the end of line two in the active
                // animation; a restored one attaches them here.
                if (!mIsActivityFresh) {
                    setUpEditOnClicks();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Fills in the widget with Application icons based on {@link #hideEditingApps}
     */
    private void fillEditScrollerWidget() {

        // The spacer is normal_margin_gap wide and as tall as an icon, centred vertically. Only
        // editSpacing keeps these params; the per-icon spacers share the same params object.
        int width = getResources().getDimensionPixelSize(R.dimen.normal_margin_gap);
        int height = getResources().getDimensionPixelSize(R.dimen.save_screen_share_edit_icon_size);
        LinearLayout.LayoutParams spaceLayout = new LinearLayout.LayoutParams(
                width, height);
        spaceLayout.gravity = Gravity.CENTER_VERTICAL;
        editSpacing.setLayoutParams(spaceLayout);

        if (hideEditingApps) {
            editActionsScrollerHolder.removeAllViews();
            // At most MAX_ALLOWED_APPS icons are shown at first, each followed by a spacer. The
            // more icon appears once there are more than five apps. With 7 apps, indices 0-4 show
            // plus the more icon, and tapping it appends indices 5 and 6.
            int limit = editingApps.size() < MAX_ALLOWED_APPS ? editingApps.size() :
                    MAX_ALLOWED_APPS;
            // True only when there are more than five apps, so exactly five shows no more button.
            boolean showEllipses = editingApps.size() <= MAX_ALLOWED_APPS ? false : true;
            for (int i = 0; i < limit; i++) {
                // Add app image
                ImageView image = editingApps.get(i);
                editActionsScrollerHolder.addView(image);

                // Add spacing between app images
                View spacing = new View(SaveCollageActivity.this);
                spacing.setLayoutParams(spaceLayout);
                editActionsScrollerHolder.addView(spacing);
            }

            if (showEllipses) {
                moreEditApps.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_more_horiz_white_48dp));
                editActionsScrollerHolder.addView(moreEditApps);
                editActionsScrollerHolder.addView(editSpacing);
            }
        } else {
            // The append path relies on the first five icons already being in the row; it only
            // swaps the more button and its spacer for icons 5 onward.
            editActionsScrollerHolder.removeView(moreEditApps);
            editActionsScrollerHolder.removeView(editSpacing);
            // Starts at index MAX_ALLOWED_APPS; with five or fewer apps the loop adds nothing.
            for (int i = MAX_ALLOWED_APPS; i < editingApps.size(); i++) {
                // Add app image
                ImageView image = editingApps.get(i);
                editActionsScrollerHolder.addView(image);

                // Add spacing between app images
                View spacing = new View(SaveCollageActivity.this);
                spacing.setLayoutParams(spaceLayout);
                editActionsScrollerHolder.addView(spacing);
            }
        }

    }

    /**
     * Same as getEditingApps but for share targets.
     */
    private void getSharingApps() {

        QueryPackageManagerTask task = new QueryPackageManagerTask(QueryPackageManagerTask.MODE_SHARE) {
            @Override
            protected void onPostExecute(List<ResolveInfo> results) {
                super.onPostExecute(results);
                // The row is emptied before icons are built; fillShareScrollerWidget then rebuilds
                // it from sharingApps.
                shareActionsScrollerHolder.removeAllViews();
                Logger.d(TAG, "Query Task Complete for share actions");
                for (ResolveInfo info : results) {
                    ImageView image = (ImageView) LayoutInflater.from(SaveCollageActivity.this)
                            .inflate(R.layout.template_share_edit_imageview, null);
                    image.setImageDrawable(info.loadIcon(getPackageManager()));
                    image.setTag(info);
                    image.setAdjustViewBounds(true);
                    sharingApps.add(image);
                }
                fillShareScrollerWidget();
                // A fresh instance leaves listeners to the end of line three in the active
                // animation; a restored one attaches them here.
                if (!mIsActivityFresh) {
                    setUpShareOnClicks();
                }

            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Works like fillEditScrollerWidget on the share row. With 7 apps, the collapsed row shows
     * indices 0 to 4 plus the more button, and expanding appends 5 and 6.
     */
    private void fillShareScrollerWidget() {
        int width = getResources().getDimensionPixelSize(R.dimen.normal_margin_gap);
        int height = getResources().getDimensionPixelSize(R.dimen.save_screen_share_edit_icon_size);
        LinearLayout.LayoutParams spaceLayout = new LinearLayout.LayoutParams(
                width, height);
        spaceLayout.gravity = Gravity.CENTER_VERTICAL;
        shareSpacing.setLayoutParams(spaceLayout);

        // The collapsed path rebuilds the row from scratch, so it gives the same result however
        // many times it runs.
        if (hideSharingApps) {
            shareActionsScrollerHolder.removeAllViews();
            int limit = sharingApps.size() < MAX_ALLOWED_APPS ? sharingApps.size()
                    : MAX_ALLOWED_APPS;
            boolean showEllipses = sharingApps.size() <= MAX_ALLOWED_APPS ? false : true;
            for (int i = 0; i < limit; i++) {
                // Add app image
                ImageView image = sharingApps.get(i);
                shareActionsScrollerHolder.addView(image);

                // Add spacing between app images
                View spacing = new View(SaveCollageActivity.this);
                spacing.setLayoutParams(spaceLayout);
                shareActionsScrollerHolder.addView(spacing);
            }

            if (showEllipses) {
                moreShareApps.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_more_horiz_white_48dp));
                shareActionsScrollerHolder.addView(moreShareApps);
                shareActionsScrollerHolder.addView(shareSpacing);

            }
        } else {
            // Removes only the more button and its spacer, keeping the first five icons in place
            // before appending the rest.
            shareActionsScrollerHolder.removeView(moreShareApps);
            shareActionsScrollerHolder.removeView(shareSpacing);
            for (int i = MAX_ALLOWED_APPS; i < sharingApps.size(); i++) {
                // Add app image
                ImageView image = sharingApps.get(i);
                shareActionsScrollerHolder.addView(image);

                // Add spacing between app images
                View spacing = new View(SaveCollageActivity.this);
                spacing.setLayoutParams(spaceLayout);
                shareActionsScrollerHolder.addView(spacing);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The save command is cancelled and the icon lists are emptied before the activity is
        // torn down.
        mSaveCommand.cancel(this);
        sharingApps.clear();
        editingApps.clear();
        super.onDestroy();
    }
}
