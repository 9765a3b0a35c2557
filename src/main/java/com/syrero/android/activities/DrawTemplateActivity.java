/*
 * Runs the template editor: the user splits a canvas into cells, adds circles, regular polygons
 * and stars, picks an aspect ratio, and saves the result as a user template through the content
 * resolver before handing its JSON to CollageActionsActivity2. Buttons wired in onCreate drive
 * PolygonMakerView2, which reports back through the PolygonMakerListener callbacks; these switch
 * the bottom ViewFlipper among children 0, 1 and 2 and fade the done button out while an edit is
 * open. Two fragments in slide-up panels post events through the ActivityBus, which onEvent
 * receives only between onResume and onPause. Aspect changes resize the canvas and its undo stack
 * on a background AsyncTask. Saved state is kept as Gson JSON strings, and both restored state and
 * shapes returned from the maker activities are applied only after the view's first layout pass
 * sets isLayoutDone.
 */
package com.syrero.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.veldevo.activitybus.ActivityBus;
import com.veldevo.activitybus.Busable;
import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants;
import com.syrero.android.fragments.AddShapeFragment;
import com.syrero.android.fragments.AspectRatioSelectionFragment;
import com.syrero.android.logger.Logger;
import com.syrero.android.model.PolygonCanvasDbModel;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.android.utils.TypefaceUtils;
import com.syrero.polygonmaker.model.PolygonBuildException;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.ResolutionConfig;
import com.syrero.polygonmaker.model.SplitNotPossibleException;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.syrero.polygonmaker.view.PolygonMakerView2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Stack;

/**
 * This activity is responsible for the template editing screen
 * 
 */
public class DrawTemplateActivity extends Activity implements Busable, ActivityBus.PostEventListener,
        PolygonMakerView2.PolygonMakerListener {
    private static final String TAG = DrawTemplateActivity.class.getSimpleName();

    /**
     * Fragment tags are prefixed with TAG so findFragmentByTag can find the fragment the framework
     * restored after recreation and reuse it instead of adding a second one.
     */
    private static final String ASPECT_RATIO_FRAG_TAG = TAG + ".aspectRatioFragTag";
    private static final String ADD_SHAPE_FRAG_TAG = TAG + ".addShapreFragTag";

    /**
     * onResume subscribes to each of these names and onPause unsubscribes them, and onEvent has
     * one branch per name; a new event must be added both here and in onEvent.
     */
    public static final String[] EVENT_SUBSCRIPTIONS = { AspectRatioSelectionFragment.EVENT_NAME_ASPECT_RATIO_CHOSEN,
            AspectRatioSelectionFragment.EVENT_NAME_DONE_TAPPED,
            AddShapeFragment.EVENT_NAME_DONE_CLICKED, AddShapeFragment.EVENT_NAME_ADD_CIRCLE,
            AddShapeFragment.EVENT_NAME_ADD_POLYGON, AddShapeFragment.EVENT_NAME_ADD_STAR };

    /**
     * Request codes passed to startActivityForResult in onEvent and matched again in
     * onActivityResult; any other code falls through to the superclass.
     */
    private static final int REQUEST_CODE_POLYGON = 1;
    private static final int REQUEST_CODE_STAR = 2;

    private PolygonMakerView2 mPolygonMakerView2 = null;

    private ImageButton undoButton = null;
    private ImageButton aspectRatioButton = null;

    private ImageButton cancelEditingButton = null;
    private ImageButton splitPolygonButton = null;
    private ImageButton backButton = null;
    private ImageButton drawingDoneButton = null;

    private ViewFlipper bottomViewSwitcher = null;
    /**
     * Only the starting canvas handed to the view; later reads for saving, resizing and instance
     * state go through mPolygonMakerView2.getPolygonCanvas(), not this field.
     */
    private PolygonCanvas polygonCanvas = null;

    private ImageButton mWarningCancel;
    private TextView mWarningTextview;

    /**
     * Used both to write canvases into the Bundle as strings and to make detached copies by a
     * toJson followed by fromJson round trip.
     */
    private Gson mGson = new Gson();
    /**
     * Read from the launching intent; it decides whether a confirmed back goes to
     * PhotoSelectionActivity or to TemplateSelectionActivity.
     */
    private boolean mComingFromSplashScreen = false;

    private ActivityBus mActivityBus;

    private FrameLayout mTopActionBarContainer;
    private FrameLayout drawingCanvasContainer;

    private ImageButton addShapesButton;
    private FrameLayout mAddShapesContainer;
    private AddShapeFragment mAddShapesFragment;

    private AspectRatioSelectionFragment mAspectRatioSelectionFragment;
    private FrameLayout mAspectRatioContainer;
    /**
     * Holds only the latest resize; a newer aspect choice cancels it so an older ratio cannot
     * overwrite a newer one when it finishes.
     */
    private AsyncTask<Void, Void, Pair<PolygonCanvas, Stack<PolygonCanvas>>> mAspectRatioTask = null;

    /**
     * Set by onActivityResult and cleared by handlePolygonAdded once the shape has been added; the
     * pair carries a returned polygon until the view has been laid out.
     */
    private boolean isBackFromRegularPolygon;
    private RegularPolygon regularPolygon;

    /**
     * Same pending-until-layout handling as the polygon pair, for a star from StarMakerActivity.
     */
    private boolean isBackFromRegularStar;
    private RegularStar regularStar;

    private static final String BUNDLE_KEY_RESIZED_POLY_CANVAS = TAG + ".resizedPolyCanvas";
    private static final String BUNDLE_KEY_POLY_CANVAS_STACK = TAG + ".polyCanvasStack";
    private static final Object RESIZE_LOCK = new Object();

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_template);
        // Both panels are set up before the rest of the screen so their fragments exist when the
        // restore in setUpPolygonMaker reads mAspectRatioSelectionFragment.
        initBottomAspectRatioContainer();
        initBottomAddShapeContainer();
        mComingFromSplashScreen = getIntent().getBooleanExtra("COMING_FROM_SPLASH_SCREEN", false);
        mTopActionBarContainer = (FrameLayout) findViewById(R.id.topActionBar);
        drawingCanvasContainer = (FrameLayout) findViewById(R.id.drawingCanvas);
        // Starting canvas of 100 by 100 units, set on the view before it has any size.
        polygonCanvas = new PolygonCanvas(100.0F, 100.0F);
        mPolygonMakerView2 = (PolygonMakerView2) findViewById(R.id.polygonMakerCanvasView);
        mPolygonMakerView2.setPolyCanvas(polygonCanvas);
        bottomViewSwitcher = (ViewFlipper) findViewById(R.id.bottomViewSwitcher);
        // Child 0 is the normal toolbar; the listener callbacks move to child 1 while a split or
        // shape edit is open and to child 2 when onSplitValidStatus reports an invalid line.
        bottomViewSwitcher.setDisplayedChild(0);
        // getLeft and getTop are still 0 here because no layout has run, so this slides in from
        // 200 px below to 0, and the out animation below slides from 0 to 200 px above.
        TranslateAnimation slideUpIn = new TranslateAnimation(bottomViewSwitcher.getLeft(), bottomViewSwitcher.getLeft(),
                bottomViewSwitcher.getTop() + 200, bottomViewSwitcher.getTop());
        slideUpIn.setInterpolator(new DecelerateInterpolator());
        slideUpIn.setDuration(300);
        TranslateAnimation slideUpOut = new TranslateAnimation(bottomViewSwitcher.getLeft(), bottomViewSwitcher.getLeft(),
                bottomViewSwitcher.getTop(), bottomViewSwitcher.getTop() - 200);
        slideUpOut.setInterpolator(new AccelerateInterpolator());
        slideUpOut.setDuration(300);
        bottomViewSwitcher.setInAnimation(slideUpIn);
        bottomViewSwitcher.setOutAnimation(slideUpOut);
        cancelEditingButton = (ImageButton) findViewById(R.id.cancel);
        ColorFilterUtils.applyColorFilter(this, R.color.create_template_screen_enabled_color,
                R.drawable.ic_close_white_24dp, cancelEditingButton);
        cancelEditingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves two modes: with a shape selected it discards the shape edits,
                // otherwise it drops the split line being drawn; both return to toolbar child 0
                // and show the done button again.
                if (mPolygonMakerView2.isShapeSelectionMode()) {
                    doCancelShapeSelection();
                } else {
                    doCancelEditing();
                }
            }
        });
        splitPolygonButton = (ImageButton) findViewById(R.id.splitLine);
        ColorFilterUtils.applyColorFilter(this, R.color.green, R.drawable.ic_done_white_24dp, splitPolygonButton);
        splitPolygonButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm button likewise either commits shape edits or performs the split;
                // the view throws SplitNotPossibleException when the line cannot split, and the
                // dialog then removes the drawn line.
                if (mPolygonMakerView2.isShapeSelectionMode()) {
                    handleShapeEditValidated();
                } else {
                    try {
                        mPolygonMakerView2.split();
                    } catch (SplitNotPossibleException e) {
                        handleSplitNotPossible();
                    }
                }
            }
        });

        backButton = (ImageButton) findViewById(R.id.backButton);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_arrow_back_white_24dp, backButton);
        drawingDoneButton = (ImageButton) findViewById(R.id.drawingDone);
        ColorFilterUtils.applySecondaryColorFilter(this, R.drawable.ic_done_white_24dp, drawingDoneButton);

        undoButton = (ImageButton) findViewById(R.id.undoCollageMakingButton);
        ColorFilterUtils.applyColorFilter(this, R.color.create_template_screen_enabled_color,
                R.drawable.ic_undo_white_24dp, undoButton);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is handled entirely by the view, against the same back stack that
                // onSaveInstanceState writes out.
                mPolygonMakerView2.undo();
            }
        });

        aspectRatioButton = (ImageButton) findViewById(R.id.aspectRatioButton);
        ColorFilterUtils.applyColorFilter(this, R.color.create_template_screen_enabled_color,
                R.drawable.ic_aspect_ratio_white_24dp, aspectRatioButton);

        aspectRatioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAspectRatioContainer(true);
            }
        });

        addShapesButton = (ImageButton) findViewById(R.id.addShapesButton);
        ColorFilterUtils.applyColorFilter(this, R.color.create_template_screen_enabled_color, R.drawable.ic_toys_white_24dp, addShapesButton);

        addShapesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddShapeContainer(true);
            }
        });

        // From here on the view reports split and shape events to this activity through the
        // PolygonMakerListener methods below.
        mPolygonMakerView2.setPolygonMakerListener(this);
        TextView actionBarText = (TextView) findViewById(R.id.actionBarText);
        TypefaceUtils.setTypeFace(actionBarText);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchCallingActivity();
            }
        });
        drawingDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolygonCanvas polyCanvas;
                try {
                    // normalize can throw PolygonBuildException, which skips the insert and keeps
                    // the editor open; the Gson round trip that follows yields a copy built from
                    // JSON, so later changes to the view's canvas do not reach the object that is
                    // stored.
                    polyCanvas = mPolygonMakerView2.getPolygonCanvas().normalize();
                    polyCanvas = mGson.fromJson(mGson.toJson(polyCanvas), PolygonCanvas.class);
                    // A canvas that was never split, with its one cell, is rejected before
                    // anything is written to the database.
                    if (polyCanvas.getPolygons().size() < 2) {
                        Toast.makeText(DrawTemplateActivity.this, getString(R.string.create_atleast_two_grids),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The copy is wrapped as a user-created template and inserted as one row of
                    // the template content provider; the returned Uri is only logged.
                    PolygonCanvasDbModel polyModel = PolygonCanvasDbModel.getUserCreated(polyCanvas);
                    ContentValues values = polyModel.toContentValues();
                    Uri rowUri = getContentResolver().insert(CollatroDBConstants.CollageTemplateContract.CONTENT_URI, values);
                    Log.d(TAG, "Created template at:" + rowUri.toString());
                    GAUtils.sendTemplateCreatedEvent(DrawTemplateActivity.this, polyModel);

                } catch (PolygonBuildException e) {
                    Toast.makeText(DrawTemplateActivity.this, getString(R.string.failed_saving), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, getString(R.string.failed_saving_template), e);
                    return;
                }
                // Reached only when the try block finished without returning, so polyCanvas holds
                // the saved copy with at least two cells.
                String polyJson = mGson.toJson(polyCanvas);
                CollageActionsActivity2.startActivity(DrawTemplateActivity.this, polyJson);
                // Finishing means back from the collage screen does not return to this editor.
                DrawTemplateActivity.this.finish();
            }
        });
        mWarningCancel = (ImageButton) findViewById(R.id.warning_cancel);
        // The warning bar's close button always cancels the split, whatever the selection mode.
        mWarningCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancelEditing();
            }
        });
        ColorFilterUtils.applyColorFilter(this, R.color.create_template_screen_enabled_color, R.drawable.ic_close_white_24dp, mWarningCancel);
        mWarningTextview = (TextView) findViewById(R.id.warning_text);
        TypefaceUtils.setTypeFace(mWarningTextview);
        // The saved Bundle is passed on, but nothing in it is applied until the canvas view has a
        // size.
        setUpPolygonMaker(savedInstanceState);
    }

    /**
     * Commits the selected shape's changes, then returns the bottom bar to its default child and
     * brings back the done button.
     */
    private void handleShapeEditValidated() {
        mPolygonMakerView2.validateShapeChanges();
        bottomViewSwitcher.setDisplayedChild(0);
        fadeOutDoneButton(false);
    }

    /**
     * Mirrors handleShapeEditValidated, but the view drops the pending shape changes instead of
     * applying them.
     */
    private void doCancelShapeSelection() {
        mPolygonMakerView2.cancelShapeSelection();
        bottomViewSwitcher.setDisplayedChild(0);
        fadeOutDoneButton(false);
    }

    /**
     * Turns true once in the maker view's first global layout and never turns false;
     * handlePolygonAdded and handleStarAdded do nothing until then.
     */
    private boolean isLayoutDone = false;

    private void handleSplitNotPossible() {
        // Both the OK button and its doCancelEditing call run on the main thread, so the drawn
        // line is removed only after the user dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("Error: Split Not Possible Here!")
                .setMessage("Split not possible due to possible co-incidence of lines. Removing drawn line. Please draw it again somewhere else.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelEditing();
                    }
                }).setIcon(R.drawable.ic_error_red_24dp).show();
    }

    private void setUpPolygonMaker(final Bundle savedInstanceState) {
        mPolygonMakerView2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        isLayoutDone = true;
                        // The listener removes itself on its first call, so the restore below runs
                        // once even though global layout fires again on every later layout change.
                        mPolygonMakerView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Logger.d(TAG, "On Global layout change on polygon maker");
                        if (savedInstanceState != null) {
                            // Keys match those written in onSaveInstanceState: one JSON string for
                            // the current canvas and a list of JSON strings for the back stack.
                            String polyStr = savedInstanceState.getString(BUNDLE_KEY_RESIZED_POLY_CANVAS);
                            ArrayList<String> polyStack = savedInstanceState.getStringArrayList(BUNDLE_KEY_POLY_CANVAS_STACK);
                            PolygonCanvas resizedCanvas = mGson.fromJson(polyStr, PolygonCanvas.class);
                            Stack<PolygonCanvas> backStack = new Stack<PolygonCanvas>();
                            // Entries are pushed in list order, and the list was written top first
                            // by onSaveInstanceState, so the first saved entry is pushed first.
                            // setResizedAspectRatio pops this stack back, leaving it on top again.
                            for (int i = 0; i < polyStack.size(); i++) {
                                backStack.push(mGson.fromJson(polyStack.get(i), PolygonCanvas.class));
                            }
                            mPolygonMakerView2.setResizedAspectRatio(resizedCanvas, backStack);
                            // The restored ratio is the enclosing rectangle's width over its
                            // height; a 1600 by 900 rectangle gives about 1.78, which is mapped to
                            // the nearest standard aspect to mark the selection in the fragment.
                            RectF enclosingRect = resizedCanvas.getEnclosingRect();
                            mAspectRatioSelectionFragment.setSelectedAspectRatio(ResolutionConfig.Resolution
                                    .getNearestStandardAspect(
                                            enclosingRect.width() / enclosingRect.height()));
                            // A shape returned by a maker activity before this first layout is
                            // only added here, now that isLayoutDone is true.
                            handlePolygonAdded();
                            handleStarAdded();
                        }
                    }
                });
    }

    /**
     * Cancelling a split goes through the same reset as the other edit exits: bottom bar child 0
     * and the done button faded back in.
     */
    private void doCancelEditing() {
        mPolygonMakerView2.cancelSplit();
        bottomViewSwitcher.setDisplayedChild(0);
        fadeOutDoneButton(false);
    }

    private void initBottomAddShapeContainer() {
        mAddShapesContainer = (FrameLayout) findViewById(R.id.addShapesContainer);
        // After its first layout the panel is pushed down by its own height, so it sits just below
        // its laid-out place until showAddShapeContainer slides it up by the same amount.
        mAddShapesContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mAddShapesContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mAddShapesContainer.animate().translationYBy(mAddShapesContainer.getHeight()).start();
            }
        });
        // Kept INVISIBLE whenever hidden; onBackPressed uses this visibility to tell whether the
        // panel is open.
        mAddShapesContainer.setVisibility(View.INVISIBLE);
        // On recreation the framework has already restored the fragment under this tag, so a new
        // one is added only when none is found.
        mAddShapesFragment = (AddShapeFragment) getFragmentManager().findFragmentByTag(ADD_SHAPE_FRAG_TAG);
        if (mAddShapesFragment == null) {
            mAddShapesFragment = new AddShapeFragment();
            getFragmentManager().beginTransaction().add(R.id.addShapesContainer, mAddShapesFragment, ADD_SHAPE_FRAG_TAG)
                    .commit();
        }
    }

    private void initBottomAspectRatioContainer() {
        mAspectRatioContainer = (FrameLayout) findViewById(R.id.aspectRatioContainer);
        // Same off-screen start as the add-shape panel: moved down by its own height once its
        // height is known after the first layout.
        mAspectRatioContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        mAspectRatioContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mAspectRatioContainer.animate().translationYBy(mAspectRatioContainer.getHeight()).start();
                    }
                });
        mAspectRatioContainer.setVisibility(View.INVISIBLE);
        mAspectRatioSelectionFragment = (AspectRatioSelectionFragment) getFragmentManager().findFragmentByTag(
                ASPECT_RATIO_FRAG_TAG);
        if (mAspectRatioSelectionFragment == null) {
            mAspectRatioSelectionFragment = new AspectRatioSelectionFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.aspectRatioContainer, mAspectRatioSelectionFragment, ASPECT_RATIO_FRAG_TAG).commit();
        }
    }

    private void showAspectRatioContainer(boolean show) {
        // Moves are relative (translationYBy), so show and hide must alternate. With a 400 px
        // panel and a 56 px top bar, show moves the panel by -400 and the top bar and canvas by
        // -56, and hide moves them by +400 and +56.
        final int sign = (show) ? -1 : 1;
        final int height = mAspectRatioContainer.getHeight();
        final int topHeight = mTopActionBarContainer.getHeight();
        final ViewPropertyAnimator animator = mAspectRatioContainer.animate().translationYBy(sign * height)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        final ViewPropertyAnimator topBarAnimator = mTopActionBarContainer.animate().translationYBy(sign * topHeight)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        final ViewPropertyAnimator canvasAnimator = drawingCanvasContainer.animate().translationYBy(sign * topHeight)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        // The panel is made visible and canvas touches are blocked as the slide starts; the
        // fragment builds its ratio list only once the panel has finished sliding in.
        if (show) {
            animator.setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mAspectRatioContainer.setVisibility(View.VISIBLE);
                    mPolygonMakerView2.enableTouchEvents(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAspectRatioSelectionFragment.setUpAspectRatio();
                }

            });
            topBarAnimator.start();
            canvasAnimator.start();
            animator.start();
        } else {
            // The fragment resets its list and the panel turns INVISIBLE only after the slide out
            // ends, and canvas touches return at the same moment.
            animator.setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAspectRatioSelectionFragment.resetAspectRatios();
                    mAspectRatioContainer.setVisibility(View.INVISIBLE);
                    mPolygonMakerView2.enableTouchEvents(true);
                }
            }).start();
            canvasAnimator.start();
            topBarAnimator.start();
        }
    }

    /**
     * Same relative slide as showAspectRatioContainer, for the add-shape panel; here a canceled
     * animation also hides the panel and turns canvas touches back on.
     */
    private void showAddShapeContainer(boolean show) {
        final int sign = (show) ? -1 : 1;
        final int height = mAddShapesContainer.getHeight();
        final int topHeight = mTopActionBarContainer.getHeight();
        final ViewPropertyAnimator animator = mAddShapesContainer.animate().translationYBy(sign * height)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        final ViewPropertyAnimator topBarAnimator = mTopActionBarContainer.animate().translationYBy(sign * topHeight)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        final ViewPropertyAnimator canvasAnimator = drawingCanvasContainer.animate().translationYBy(sign * topHeight)
                .setDuration(300).setInterpolator(new AccelerateInterpolator());
        if (show) {
            animator.setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mAddShapesContainer.setVisibility(View.VISIBLE);
                    mPolygonMakerView2.enableTouchEvents(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }

                // If the slide up is canceled the panel is hidden and touches return, so the
                // canvas is not left blocked behind a half-shown panel.
                @Override
                public void onAnimationCancel(Animator animation) {
                    mAddShapesContainer.setVisibility(View.INVISIBLE);
                    mPolygonMakerView2.enableTouchEvents(true);
                }

            });
            topBarAnimator.start();
            canvasAnimator.start();
            animator.start();
        } else {
            // When hiding, the panel goes INVISIBLE and touches return whether the slide ends
            // normally or is canceled.
            animator.setListener(new AnimatorListenerAdapter() {


                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAddShapesContainer.setVisibility(View.INVISIBLE);
                    mPolygonMakerView2.enableTouchEvents(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAddShapesContainer.setVisibility(View.INVISIBLE);
                    mPolygonMakerView2.enableTouchEvents(true);
                }
            }).start();
            canvasAnimator.start();
            topBarAnimator.start();
        }
    }

    /**
     * Asks before leaving; YES opens PhotoSelectionActivity when launched from the splash screen,
     * otherwise TemplateSelectionActivity with its my-designs extra, and then finishes, while NO
     * just closes the dialog.
     */
    private void launchCallingActivity() {
        new AlertDialog.Builder(DrawTemplateActivity.this).setTitle("Warning")
                .setMessage("Are you sure you want abandon your changes and go back?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (mComingFromSplashScreen) {
                            intent = new Intent(DrawTemplateActivity.this, PhotoSelectionActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(DrawTemplateActivity.this, TemplateSelectionActivity.class);
                            intent.putExtra(TemplateSelectionActivity.EXTRA_SHOW_MY_DESIGNS, true);
                            startActivity(intent);
                        }
                        DrawTemplateActivity.this.finish();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(R.drawable.ic_warning_amber_24dp).show();
    }

    @Override
    public void onSplitStart(PolygonMakerView2 view) {
        // The check means the flipper only changes child when the confirm bar is not already
        // shown.
        if (bottomViewSwitcher.getDisplayedChild() != 1) {
            bottomViewSwitcher.setDisplayedChild(1);
        }
        // The done button is hidden while a split is open, so a template cannot be saved while a
        // line is still being drawn.
        fadeOutDoneButton(true);
    }

    @Override
    public void onShapeSelected(PolygonMakerView2 view) {
        Logger.d(TAG, "Should switch views");
        if (bottomViewSwitcher.getDisplayedChild() != 1) {
            bottomViewSwitcher.setDisplayedChild(1);
        }
        fadeOutDoneButton(true);
    }

    @Override
    public void onShapeLongClicked() {
        new AlertDialog.Builder(DrawTemplateActivity.this).setTitle("Remove shape")
                .setMessage("Do you want to remove this shape ?").setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRemoveSelectedShape();

                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(R.drawable.ic_error_red_24dp).show();
    }

    /**
     * After removal there is no selection left, so the bar and the done button go back to their
     * idle state.
     */
    private void doRemoveSelectedShape() {
        mPolygonMakerView2.removeSelectedShape();
        bottomViewSwitcher.setDisplayedChild(0);
        fadeOutDoneButton(false);
    }

    @Override
    public void onSplitValidStatus(PolygonMakerView2 view, boolean valid) {
        if (valid) {
            if (bottomViewSwitcher.getDisplayedChild() != 1) {
                bottomViewSwitcher.setDisplayedChild(1);
            }
        } else {
            if (bottomViewSwitcher.getDisplayedChild() != 2) {
                bottomViewSwitcher.setDisplayedChild(2);
            }
        }
    }

    @Override
    public void onSplitFinished(PolygonMakerView2 view) {
        bottomViewSwitcher.setDisplayedChild(0);
        fadeOutDoneButton(false);
    }

    private void fadeOutDoneButton(boolean fadeOut) {
        float alpha = fadeOut ? 0.0f : 1.0f;
        // Every call builds a 300 ms fade on the button's own ViewPropertyAnimator, which the view
        // reuses across calls.
        ViewPropertyAnimator animator = drawingDoneButton.animate().alpha(alpha).setDuration(300)
                .setInterpolator(new AccelerateInterpolator());
        if (fadeOut) {
            animator.setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE at the end of a fade out stops the invisible button from taking clicks.
                    drawingDoneButton.setVisibility(View.GONE);
                }
            }).start();
        } else {
            // The button must be VISIBLE before it fades in, since an alpha change is not drawn on
            // a GONE view.
            drawingDoneButton.setVisibility(View.VISIBLE);
            // The view's animator keeps its last listener, so it is cleared here; otherwise the
            // GONE listener from the last fade out would hide the button again at the end of this
            // fade in.
            animator.setListener(null);
            animator.start();
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first, aspect panel before add-shape panel, and the leave
        // confirmation is shown only when neither panel is visible.
        if (mAspectRatioContainer.getVisibility() == View.VISIBLE) {
            showAspectRatioContainer(false);
        } else if (mAddShapesContainer.getVisibility() == View.VISIBLE) {
            showAddShapeContainer(false);
        } else {
            launchCallingActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mActivityBus must have been set through setActivityBus before this point. Events are
        // received only while the activity is resumed, so nothing is handled while a maker
        // activity is on top.
        for (String eventName : EVENT_SUBSCRIPTIONS) {
            mActivityBus.subscribeForEvent(eventName, this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.d(TAG, "On restore instance state");
    }

    private void handlePolygonAdded() {
        // Adds the pending polygon only once the view has been laid out, then clears both the flag
        // and the shape so a second call adds nothing.
        if (isBackFromRegularPolygon && isLayoutDone) {
            isBackFromRegularPolygon = false;
            mPolygonMakerView2.addRegularPolygon(regularPolygon);
            regularPolygon = null;
        }
    }

    private void handleStarAdded() {
        // Same pending-until-layout rule as handlePolygonAdded, for a star.
        if (isBackFromRegularStar && isLayoutDone) {
            isBackFromRegularStar = false;
            mPolygonMakerView2.addStar(regularStar);
            regularStar = null;
        }
    }

    @Override
    protected void onPause() {
        // Unsubscribing before super.onPause ends event delivery for this activity before it
        // leaves the foreground.
        for (String eventName : EVENT_SUBSCRIPTIONS) {
            mActivityBus.unsubscribeForEvent(eventName, this);
        }
        super.onPause();
    }

    @Override
    public ActivityBus getActivityBus() {
        return mActivityBus;
    }

    @Override
    public void setActivityBus(ActivityBus bus) {
        this.mActivityBus = bus;
    }

    @Override
    public void onEvent(String name, Object data) {
        if (AspectRatioSelectionFragment.EVENT_NAME_ASPECT_RATIO_CHOSEN.equals(name)) {
            // The payload is an int array whose first two entries form the chosen ratio, for
            // example 16 and 9 for 16:9.
            final int[] aspects = (int[]) data;
            GAUtils.sendDrawTemplateAspectRatioChosenEvent(this, aspects);
            Logger.d(TAG, "Queue :Aspect Ratio:" + aspects[0] + ":" + aspects[1] + " Resizer");
            // Cancelling with interrupt set lets a newer choice replace a resize that is still
            // running, and the isCancelled check below discards its result.
            if (mAspectRatioTask != null) {
                mAspectRatioTask.cancel(true);
            }
            mAspectRatioTask = new AsyncTask<Void, Void, Pair<PolygonCanvas, Stack<PolygonCanvas>>>() {

                @Override
                protected Pair<PolygonCanvas, Stack<PolygonCanvas>> doInBackground(
                        Void... params) {
                    Thread.currentThread().setName("Aspect Ratio:" + aspects[0] + ":" + aspects[1] + " Resizer");
                    // Runs on a worker thread and resizes both the current canvas and every entry
                    // of the undo stack to the chosen ratio, so undo keeps working after the
                    // change.
                    PolygonCanvas polyCanvas = mPolygonMakerView2.resizePolyCanvasForAspectRatio(aspects[0],
                            aspects[1]);
                    Stack<PolygonCanvas> newStack = mPolygonMakerView2.resizePolygonCanvasStack(aspects[0],
                            aspects[1]);
                    return new Pair<PolygonCanvas, Stack<PolygonCanvas>>(polyCanvas, newStack);
                }

                @Override
                protected void onPostExecute(Pair<PolygonCanvas, Stack<PolygonCanvas>> pair) {
                    if (!isCancelled()) {
                        Logger.d(TAG, "Ready to set the result " + aspects[0] + ":" + aspects[1]);
                        // The resized canvas and stack are handed to the view on the main thread
                        // in one call.
                        mPolygonMakerView2.setResizedAspectRatio(pair.first, pair.second);
                    } else {
                        Logger.d(TAG, "Aspect Ratio:" + aspects[0] + ":" + aspects[1] + " Resizer canceled");
                    }
                }
            };
            // The thread pool executor lets this task start at once rather than waiting in the
            // serial AsyncTask queue.
            mAspectRatioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);

        } else if (AspectRatioSelectionFragment.EVENT_NAME_DONE_TAPPED.equals(name)) {
            showAspectRatioContainer(false);
        } else if (AddShapeFragment.EVENT_NAME_DONE_CLICKED.equals(name)) {
            showAddShapeContainer(false);
        } else if (AddShapeFragment.EVENT_NAME_ADD_CIRCLE.equals(name)) {
            // A circle is added directly to the canvas, while stars and polygons are built in
            // their own activities and come back through onActivityResult.
            showAddShapeContainer(false);
            mPolygonMakerView2.addCircle();
        } else if (AddShapeFragment.EVENT_NAME_ADD_STAR.equals(name)) {
            showAddShapeContainer(false);
            Intent intent = new Intent(this, StarMakerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_STAR);
        } else if (AddShapeFragment.EVENT_NAME_ADD_POLYGON.equals(name)) {
            showAddShapeContainer(false);
            Intent intent = new Intent(this, RegularPolygonMakerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_POLYGON);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "Saving instance state");
        // The current canvas and its back stack are written as JSON strings, since the Bundle
        // stores them as a String and an ArrayList of Strings.
        PolygonCanvas resizedPolyCanvas = mPolygonMakerView2.getPolygonCanvas();
        Stack<PolygonCanvas> backstack = mPolygonMakerView2.getBackstack();
        Stack<PolygonCanvas> newStack = new Stack<PolygonCanvas>();
        outState.putString(BUNDLE_KEY_RESIZED_POLY_CANVAS, mGson.toJson(resizedPolyCanvas));
        ArrayList<String> items = new ArrayList<String>();
        // Popping writes the stack top first. For a stack with A at the bottom and C on top, items
        // becomes C, B, A while the temporary stack receives C, B, A.
        while (!backstack.isEmpty()) {
            PolygonCanvas canvas = backstack.pop();
            items.add(mGson.toJson(canvas));
            newStack.push(canvas);
        }
        // Popping the temporary stack pushes A, B, C back, so the stack taken from the view ends
        // up in its original order with C on top.
        while (!newStack.isEmpty()) {
            backstack.push(newStack.pop());
        }
        outState.putStringArrayList(BUNDLE_KEY_POLY_CANVAS_STACK, items);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the shape JSON is read from its extra, parsed and queued, and added now if
        // layout is already done; in every case the add-shape panel is set INVISIBLE, the same
        // state it ends in after a slide out.
        if (requestCode == REQUEST_CODE_POLYGON) {
            if (resultCode == RESULT_OK) {
                isBackFromRegularPolygon = true;
                String regularShapeJson = data.getStringExtra("regularPolygon");
                regularPolygon = mGson.fromJson(regularShapeJson, RegularPolygon.class);
                handlePolygonAdded();
            }
            mAddShapesContainer.setVisibility(View.INVISIBLE);
        } else if (requestCode == REQUEST_CODE_STAR) {
            if (resultCode == RESULT_OK) {
                isBackFromRegularStar = true;
                // The star comes back under the extra key "regularStart", so that key must match
                // what StarMakerActivity writes.
                String regularStarJson = data.getStringExtra("regularStart");
                regularStar = mGson.fromJson(regularStarJson, RegularStar.class);
                handleStarAdded();
            }
            mAddShapesContainer.setVisibility(View.INVISIBLE);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
