/*
 * Runs the collage editing screen. A collage fragment sits among widget fragments for rounding and
 * spacing, color, point moving, shape adding and photo picking. The activity hears their named
 * events through an ActivityBus between onResume and onPause, and onEvent turns each event into
 * calls on the collage fragment or into panel animations. Entering a widget's edit mode slides the
 * action bar and collage by one action-bar height, fades the sibling widgets and hides the done
 * button; leaving reverses this, so enter and leave must be paired with the same fragmentMode.
 * Child activities for photos, stars, polygons and saving report back through onActivityResult,
 * keyed by request code.
 */
package com.syrero.android.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.veldevo.activitybus.ActivityBus;
import com.veldevo.activitybus.Busable;
import com.syrero.android.GAUtils;
import com.syrero.android.R;
import com.syrero.android.fragments.AddShapeControlFragment;
import com.syrero.android.fragments.CollageFragment;
import com.syrero.android.fragments.ColorWidgetFragment;
import com.syrero.android.fragments.MovePointControlFragment;
import com.syrero.android.fragments.RoundingSpacingWidgetFragment;
import com.syrero.android.fragments.SelectedPhotosOnCollageActionsFragment;
import com.syrero.android.logger.Logger;
import com.syrero.android.model.TemplateFilter;
import com.syrero.android.utils.ColorFilterUtils;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularStar;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Busable lets a bus be injected through setActivityBus, and PostEventListener makes onEvent the
 * single entry point for every subscribed fragment event.
 */
public class CollageActionsActivity2 extends Activity implements Busable, ActivityBus.PostEventListener {
    /**
     * Intent extra holding the collage canvas as a JSON string; initFragments passes it to a newly
     * created CollageFragment under the argument key "PolygonCanvasString".
     */
    public static final String EXTRA_INTENT_POLY_CANVAS = "EXTRA_INTENT_POLY_CANVAS";

    /**
     * TAG prefixes each fragment tag below, so each tag names one fragment slot in the
     * FragmentManager.
     */
    private static final String TAG = CollageActionsActivity2.class.getSimpleName();

    /**
     * initFragments looks fragments up by these tags to reuse instances the FragmentManager
     * restored after recreation, instead of adding a second copy to the same container.
     */
    private static final String FRAGMENT_ROUNDING_SPACING_WIDGET = TAG + ".roundingSpacingTag";
    private static final String FRAGMENT_COLOR_WIDGET = TAG + ".colorWidget";
    private static final String FRAGMENT_COLLAGE = TAG + ".collage";
    private static final String FRAGMENT_SELECTED_PHOTOS = TAG + ".selectedPhotos";
    private static final String FRAGMENT_MOVE_POINTS = TAG + ".movePoints";
    private static final String FRAGMENT_TAG_ADD_SHAPES = TAG + ".addShapes";

    /**
     * These values say which action panel is current. The indicator click listeners switch between
     * them once a cross-fade ends.
     */
    private static final int ACTION_PANEL_MODE_ONE = 1;
    private static final int ACTION_PANEL_MODE_TWO = 2;

    /**
     * showActionPanel and showSelectedPhotoContainer read this to decide which panel slides in or
     * out; it starts at panel one, matching the visibility set in initContainers.
     */
    private int actionPanelMode = ACTION_PANEL_MODE_ONE;

    /**
     * Set from outside through setActivityBus; it must be non-null by onResume, because
     * subscribeForEvents calls it directly.
     */
    private ActivityBus mActivityBus;

    /**
     * The activity subscribes only to these names, so a new branch in onEvent also needs its event
     * added here.
     */
    private static final String[] EVENT_SUBSCRIPTIONS = new String[]{
            RoundingSpacingWidgetFragment.EVENT_COLLAGE_EDIT_STARTED,
            RoundingSpacingWidgetFragment.EVENT_COLLAGE_EDIT_ENDED,
            RoundingSpacingWidgetFragment.EVENT_ROUNDING_CHANGED,
            RoundingSpacingWidgetFragment.EVENT_SPACING_CHANGED,
            ColorWidgetFragment.EVENT_COLLAGE_EDIT_STARTED,
            ColorWidgetFragment.EVENT_COLLAGE_EDIT_ENDED,
            ColorWidgetFragment.EVENT_COLOR_CHANGED,
            CollageFragment.EVENT_POLY_TAPPED,
            CollageFragment.EVENT_EMPTY_POLY_TAPPED,
            CollageFragment.EVENT_SHAPE_TAPPED,
            CollageFragment.EVENT_EMPTY_SHAPE_TAPPED,
            CollageFragment.EVENT_SHAPE_LONG_TAPPED,
            SelectedPhotosOnCollageActionsFragment.EVENT_DONE,
            SelectedPhotosOnCollageActionsFragment.EVENT_ADD_MORE_PHOTOS,
            SelectedPhotosOnCollageActionsFragment.EVENT_IMAGE_SELECTED,
            MovePointControlFragment.EVENT_POINT_EDIT_START,
            MovePointControlFragment.EVENT_POINT_EDIT_END,
            AddShapeControlFragment.EVENT_ADD_SHAPE_CLICKED,
            AddShapeControlFragment.EVENT_ADD_SHAPE_DONE,
            AddShapeControlFragment.EVENT_ADD_SHAPE_CIRCLE,
            AddShapeControlFragment.EVENT_ADD_SHAPE_POLYGON,
            AddShapeControlFragment.EVENT_ADD_SHAPE_STAR,
    };

    /**
     * fragmentFade and setEditableFocus use these modes to choose which widget gets focus and
     * which sibling containers fade away.
     */
    private static final int FRAGMENT_MODE_ROUNDING_SPACING = 1;
    private static final int FRAGMENT_MODE_COLOR = 2;
    private static final int FRAGMENT_MODE_MOVE_POINT = 3;
    private static final int FRAGMENT_MODE_ADD_SHAPE = 4;

    /**
     * The two panels share one slot and are cross-faded; the indicators switch between them, and
     * only one indicator is visible at a time.
     */
    FrameLayout actionPanelOne;
    FrameLayout actionPanelTwo;
    FrameLayout leftIndicator;
    FrameLayout rightIndicator;

    /**
     * Container with done and delete buttons, shown when a shape is long-tapped and hidden again
     * by either button or by back.
     */
    ViewGroup selectedShapeEditContainer;
    ImageButton selectedShapeEditDoneButton;
    ImageButton selectedShapeEditDeleteButton;


    /**
     * Bound in initContainers during onCreate; they are null before then, so no animation method
     * may run earlier.
     */
    FrameLayout actionBarContainer = null;
    FrameLayout collageFragmentContainer = null;
    FrameLayout roundingSpacingWidgetFragmentContainer = null;
    FrameLayout colorsWidgetFragmentContainer = null;
    FrameLayout selectedPhotosFragmentContainer = null;
    FrameLayout movePointsFragmentContainer = null;
    FrameLayout addShapesFragmentContainer = null;

    ImageButton mBackToTemplatesButton = null;
    ImageButton mCollageDoneButton = null;

    private RoundingSpacingWidgetFragment roundingSpacingWidgetFragment;
    private ColorWidgetFragment colorWidgetFragment;
    private CollageFragment collageFragment;
    private SelectedPhotosOnCollageActionsFragment selectedPhotosFragment;
    private MovePointControlFragment movePointsFragment;
    private AddShapeControlFragment addShapesFragment;

    /**
     * onActivityResult tells child results apart by these codes, together with
     * MORE_PHOTOS_REQUEST_CODE; all four must stay distinct.
     */
    private static final int REQUEST_CODE_POLYGON = 3;
    private static final int REQUEST_CODE_STAR = 4;

    private static final int SAVE_REQUEST_CODE = 257;

    /**
     * True while a widget has focus; onBackPressed checks it first, so back leaves edit mode
     * before it does anything else.
     */
    private boolean mWidgetShown;
    /**
     * Action-bar height in pixels, resolved from the theme in onCreate; it is the distance that
     * setEditableFocus moves the action bar and collage.
     */
    private float mActionBarSize;

    /**
     * The last mode set by onEvent or by the shape starters; onBackPressed reuses it to undo the
     * same widget's focus and fade.
     */
    private int fragmentMode;

    /**
     * Set in getMorePhotos from whether the canvas was empty, then read and cleared when the photo
     * selection result arrives.
     */
    private boolean mResizeOnBackFromPhotoSelection;

    /**
     * Launches this screen with the canvas JSON placed under EXTRA_INTENT_POLY_CANVAS, where
     * initFragments reads it.
     */
    public static final void startActivity(final Context context, final String polyCanvasJson) {
        Intent collageActionsIntent = new Intent(context, CollageActionsActivity2.class);
        collageActionsIntent.putExtra(EXTRA_INTENT_POLY_CANVAS, polyCanvasJson);
        context.startActivity(collageActionsIntent);
    }

    /**
     * Parses the RegularStar and RegularPolygon JSON that the maker activities return.
     */
    private Gson mGson = new Gson();

    /**
     * Busable accessors; subscribeForEvents and unsubscribeForEvents use the bus held here.
     */
    public ActivityBus getActivityBus() {
        return mActivityBus;
    }

    public void setActivityBus(ActivityBus activityBus) {
        mActivityBus = activityBus;
    }

    // Each analytics event is sent only once per activity instance.
    private boolean mIsRoundingChangedEventSentAlready = false;
    private boolean mIsSpacingChangedEventSentAlready = false;
    private boolean mIsEmptyPolyTappedEventSentAlready = false;
    private boolean mIsImagePolyTappedEventSentAlready = false;
    private boolean mIsGetMorePhotosEventSentAlready = false;
    private boolean mIsImageSelectedSentAlready = false;
    private boolean mIsColorChangedEventSentAlready = false;

    @Override
    public void onEvent(String eventName, Object eventData) {
        // Rounding or spacing edit begins: the other widgets fade out, then this widget gets focus
        // and the bar and collage move up.
        if (RoundingSpacingWidgetFragment.EVENT_COLLAGE_EDIT_STARTED.equals(eventName)) {
            fragmentMode = FRAGMENT_MODE_ROUNDING_SPACING;
            fragmentFade(true, fragmentMode);
            setEditableFocus(true, fragmentMode);
        } else if (RoundingSpacingWidgetFragment.EVENT_COLLAGE_EDIT_ENDED.equals(eventName)) {
            fragmentMode = FRAGMENT_MODE_ROUNDING_SPACING;
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        } else
        if (MovePointControlFragment.EVENT_POINT_EDIT_START.equals(eventName)) {
            fragmentMode = FRAGMENT_MODE_MOVE_POINT;
            setEditableFocus(true, fragmentMode);
            fragmentFade(true, fragmentMode);
        } else if(AddShapeControlFragment.EVENT_ADD_SHAPE_CLICKED.equals(eventName)){
            fragmentMode = FRAGMENT_MODE_ADD_SHAPE;
            setEditableFocus(true, fragmentMode);
            fragmentFade(true, fragmentMode);
        }else if(AddShapeControlFragment.EVENT_ADD_SHAPE_DONE.equals(eventName)){
            fragmentMode = FRAGMENT_MODE_ADD_SHAPE;
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        }else
        if (MovePointControlFragment.EVENT_POINT_EDIT_END.equals(eventName)) {
            fragmentMode = FRAGMENT_MODE_MOVE_POINT;
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        } else
        if (RoundingSpacingWidgetFragment.EVENT_ROUNDING_CHANGED.equals(eventName)) {
            collageFragment.setCornerRadius(((RoundingSpacingWidgetFragment.RoundingData) eventData).mRoundingValue);
            sendRoundingChangedEvent();
        } else if (RoundingSpacingWidgetFragment.EVENT_SPACING_CHANGED.equals(eventName)) {
            collageFragment.setLineWidth(((RoundingSpacingWidgetFragment.SpacingData) eventData).mSpacingValue);
            sendSpacingChangedEvent();
        } else if(ColorWidgetFragment.EVENT_COLLAGE_EDIT_STARTED.equals(eventName)){
            fragmentMode = FRAGMENT_MODE_COLOR;
            fragmentFade(true, fragmentMode);
            setEditableFocus(true, fragmentMode);
        } else if(ColorWidgetFragment.EVENT_COLLAGE_EDIT_ENDED.equals(eventName)){
            fragmentMode = FRAGMENT_MODE_COLOR;
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        }else  if (ColorWidgetFragment.EVENT_COLOR_CHANGED.equals(eventName)) {
            sendColorChangedEvent();
            collageFragment.setLineColor(((ColorWidgetFragment.ColorData) eventData).mSelectedColor);
        } else if (CollageFragment.EVENT_POLY_TAPPED.equals(eventName)) {
            boolean isImagePoly = (Boolean) eventData;
            if (isImagePoly) sendImagePolyTappedEvent(); else sendEmptyPolyTappedEvent();
            showSelectedPhotoContainer(true);
        } else if (CollageFragment.EVENT_SHAPE_TAPPED.equals(eventName)) {
            showSelectedPhotoContainer(true);
        } else if (CollageFragment.EVENT_EMPTY_POLY_TAPPED.equals(eventName)) {
            showSelectedPhotoContainer(true);
        } else if (CollageFragment.EVENT_EMPTY_SHAPE_TAPPED.equals(eventName)) {
            showSelectedPhotoContainer(true);
        } else if (CollageFragment.EVENT_SHAPE_LONG_TAPPED.equals(eventName)) {
            Logger.e(TAG, "Need to handle long tap");
            if (selectedPhotosFragmentContainer.getVisibility() == View.VISIBLE) {
                hideSelectedPhotosContainer();
            }
            showSelectedShapeEditContainer(true);
        } else if (SelectedPhotosOnCollageActionsFragment.EVENT_DONE.equals(eventName)) {
            hideSelectedPhotosContainer();
            collageFragment.cancelEditing();
        } else if (SelectedPhotosOnCollageActionsFragment.EVENT_ADD_MORE_PHOTOS.equals(eventName)) {
            getMorePhotos();
        } else if (SelectedPhotosOnCollageActionsFragment.EVENT_IMAGE_SELECTED.equals(eventName)) {
            sendImageSelectedEvent();
            final SelectedPhotosOnCollageActionsFragment.SelectedImageData selectedImageData = (SelectedPhotosOnCollageActionsFragment.SelectedImageData) eventData;
            collageFragment.setNewImageToPoly(selectedImageData.pathToImage);
        } else if (AddShapeControlFragment.EVENT_ADD_SHAPE_STAR.equals(eventName)) {
            startAddStarActivity();
        } else if (AddShapeControlFragment.EVENT_ADD_SHAPE_POLYGON.equals(eventName)) {
            startAddPolygonActivity();
        }else if(AddShapeControlFragment.EVENT_ADD_SHAPE_CIRCLE.equals(eventName)){
            collageFragment.addCircle();
            fragmentMode = FRAGMENT_MODE_ADD_SHAPE;
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        }

    }

    /**
     * Leaves add-shape mode before launching, so the screen is back in its normal layout when the
     * maker returns; the result arrives under REQUEST_CODE_POLYGON.
     */
    private void startAddPolygonActivity() {
        fragmentMode = FRAGMENT_MODE_ADD_SHAPE;
        setEditableFocus(false, fragmentMode);
        fragmentFade(false, fragmentMode);

        Intent addPolygonIntent = new Intent(this, RegularPolygonMakerActivity.class);
        startActivityForResult(addPolygonIntent, REQUEST_CODE_POLYGON);
    }

    /**
     * Same as the polygon starter, but launches the star maker and uses REQUEST_CODE_STAR.
     */
    private void startAddStarActivity() {
        fragmentMode = FRAGMENT_MODE_ADD_SHAPE;
        setEditableFocus(false, fragmentMode);
        fragmentFade(false, fragmentMode);

        Intent addStarIntent = new Intent(this, StarMakerActivity.class);
        startActivityForResult(addStarIntent, REQUEST_CODE_STAR);
    }

    //--------------------------------------------------------------------------
    // GA Events
    //--------------------------------------------------------------------------

    private void sendColorChangedEvent() {
        // Each send helper checks its own flag and sets it after the first call, so later calls do
        // nothing.
        if (!mIsColorChangedEventSentAlready) {
            GAUtils.sendCollageActionsColorChangedEvent(this);
            mIsColorChangedEventSentAlready = true;
        }
    }

    /**
     * The poly-tap events are counted apart: an empty-poly tap and an image-poly tap each send
     * once.
     */
    private void sendEmptyPolyTappedEvent() {
        if (!mIsEmptyPolyTappedEventSentAlready) {
            GAUtils.sendCollageActionsEmptyPolyTappedEvent(this);
            mIsEmptyPolyTappedEventSentAlready = true;
        }
    }

    private void sendImagePolyTappedEvent() {
        if (!mIsImagePolyTappedEventSentAlready) {
            GAUtils.sendCollageActionsImagePolyTappedEvent(this);
            mIsImagePolyTappedEventSentAlready = true;
        }
    }

    private void sendSpacingChangedEvent() {
        if (!mIsSpacingChangedEventSentAlready) {
            GAUtils.sendCollageActionsSpacingChangedEvent(this);
            mIsSpacingChangedEventSentAlready = true;
        }
    }

    private void sendImageSelectedEvent() {
        if (!mIsImageSelectedSentAlready) {
            GAUtils.sendCollageActionsImageSelectedEvent(this);
            mIsImageSelectedSentAlready = true;
        }
    }

    private void sendRoundingChangedEvent() {
        if (!mIsRoundingChangedEventSentAlready) {
            GAUtils.sendCollageActionsRoundingChangedEvent(this);
            mIsRoundingChangedEventSentAlready = true;
        }
    }

    /**
     * Opens photo selection with RETURN_TO_COLLAGE_ACTIONS_SCREEN set to true. Deletions made
     * there are applied in onActivityResult, and a collage without photos is filled from the
     * selection.
     */
    private void getMorePhotos() {
        // Whether the canvas is empty must be captured before leaving, because onActivityResult
        // chooses between filling the collage and applying deletions from this flag.
        sendGetMorePhotosEvent();
        mResizeOnBackFromPhotoSelection = collageFragment.isPolyCanvasEmpty();

        final Intent intent = new Intent(this, PhotoSelectionActivity.class);
        // Extra read by PhotoSelectionActivity; its effect lies in that activity.
        intent.putExtra("RETURN_TO_COLLAGE_ACTIONS_SCREEN", true);
        startActivityForResult(intent, MORE_PHOTOS_REQUEST_CODE);
    }

    /**
     * Once-only analytics send for the add-more-photos action, using the same flag pattern as the
     * other helpers.
     */
    private void sendGetMorePhotosEvent() {
        if (!mIsGetMorePhotosEventSentAlready) {
            GAUtils.sendCollageActionsAddMorePhotosEvent(this);
            mIsGetMorePhotosEventSentAlready = true;
        }
    }

    /**
     * Request code for photo selection, checked first in onActivityResult.
     */
    private static final int MORE_PHOTOS_REQUEST_CODE = 258;

    /**
     * Both helpers pass straight to showPanel, which slides the panel by its own height.
     */
    private void showActionPanelOne(boolean show) {
        showPanel(actionPanelOne, show);
    }

    private void showActionPanelTwo(boolean show) {
        showPanel(actionPanelTwo, show);
    }

    /**
     * The early return keeps a repeated show from hiding the done button and the action panel
     * again.
     */
    private void showSelectedPhotoContainer(boolean show) {
        if (show && selectedPhotosFragmentContainer.getVisibility() == View.VISIBLE) return;

        // The done button is hidden for both show and hide; hideSelectedPhotosContainer shows it
        // again after this call.
        showCollageDoneButton(false);

        showPanel(selectedPhotosFragmentContainer, show);

        // Hide action panel, while showing selected photos
        if (show) {
            // Only the current panel, as recorded in actionPanelMode, slides away.
            if (actionPanelMode == ACTION_PANEL_MODE_ONE) {
                showActionPanelOne(false);
            } else {
                showActionPanelTwo(false);
            }
        }
    }

    /**
     * Unlike the photo container, both action panels slide away here whatever actionPanelMode is.
     */
    private void showSelectedShapeEditContainer(boolean show) {
        // A repeated show is skipped so the action panels aren't slid away a second time.
        if (show && selectedShapeEditContainer.getVisibility() == View.VISIBLE) return;

        showPanel(selectedShapeEditContainer, show);

        // Hidden on both show and hide; hideSelectedShapeEditContainer and
        // deleteSelectedShapeEditContainer bring it back afterwards.
        showCollageDoneButton(false);

        if (show) {
            showActionPanelOne(false);
            showActionPanelTwo(false);
        }
    }

    /**
     * Moves the panel relative to its current translation, so a hidden panel sits one height below
     * its shown place, and shows and hides must alternate to return it to the same spot. Only a
     * repeated show is skipped.
     */
    private void showPanel(final ViewGroup panel, final boolean show) {
        if (show && panel.getVisibility() == View.VISIBLE) return;

        // -1 moves up into view and +1 moves down out of it.
        final int sign = show ? -1 : 1;
        // The panel's own measured height, which is 0 before the first layout pass. For example,
        // a 240px panel moves by -240 to show and by +240 to hide.
        int panelHeight = panel.getHeight();

        // translationYBy adds to the current translation rather than setting it, over 300ms with
        // acceleration.
        ViewPropertyAnimator animation = panel.animate().translationYBy(sign * panelHeight)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator());


        // A panel becomes visible when its slide-in starts and invisible when its slide-out ends,
        // so the whole movement can be seen in both directions.
        if (show) {
            animation
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            panel.setVisibility(View.VISIBLE);
                        }
                    }).start();
        } else {
            animation
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            panel.setVisibility(View.INVISIBLE);
                        }
                    }).start();
        }
    }

    /**
     * Fades two sibling containers chosen by mode: alpha 0 when fadeOut is true, alpha 1
     * otherwise. The mode must be one of the four FRAGMENT_MODE constants, because both animators
     * are used without a null check. The done button fades along with the first animation.
     */
    private void fragmentFade(final boolean fadeOut, final int mode) {
        final float alpha = fadeOut ? 0f : 1f;

        ViewPropertyAnimator anim = null;
        ViewPropertyAnimator secondAnim = null;
        // Rounding and spacing hide the color and move-point containers; each mode fades the
        // containers of the widgets it does not use.
        if(mode==FRAGMENT_MODE_ROUNDING_SPACING) {
            anim = colorsWidgetFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
            secondAnim = movePointsFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
        } else if(mode==FRAGMENT_MODE_COLOR) {
            anim = roundingSpacingWidgetFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
            secondAnim = movePointsFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }else if( mode == FRAGMENT_MODE_MOVE_POINT) {
            anim = roundingSpacingWidgetFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
            secondAnim = colorsWidgetFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
            toggleLineMode();
        }else
        if( mode == FRAGMENT_MODE_ADD_SHAPE) {
            anim = actionPanelOne.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
            secondAnim = colorsWidgetFragmentContainer.animate().alpha(alpha).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        // During fade-out, the done button fades with the first animation and is set GONE when
        // that animation ends.
        if (fadeOut) {
            anim.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mCollageDoneButton.animate().alpha(alpha).start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mCollageDoneButton.setVisibility(View.GONE);
                }
            }).start();
            secondAnim.start();
            // The siblings become GONE right after their fades start, which also takes them out of
            // layout at once.
            if(mode==FRAGMENT_MODE_ROUNDING_SPACING){
                colorsWidgetFragmentContainer.setVisibility(View.GONE);
                movePointsFragmentContainer.setVisibility(View.GONE);
            }else if(mode==FRAGMENT_MODE_COLOR){
                roundingSpacingWidgetFragmentContainer.setVisibility(View.GONE);
                movePointsFragmentContainer.setVisibility(View.GONE);
            }else if(mode==FRAGMENT_MODE_MOVE_POINT){
                roundingSpacingWidgetFragmentContainer.setVisibility(View.GONE);
                colorsWidgetFragmentContainer.setVisibility(View.GONE);
            }
        } else {
            // The siblings are made VISIBLE before they fade back from the alpha 0 that fade-out
            // left.
            if(mode==FRAGMENT_MODE_ROUNDING_SPACING){
                colorsWidgetFragmentContainer.setVisibility(View.VISIBLE);
                movePointsFragmentContainer.setVisibility(View.VISIBLE);
            }else if(mode==FRAGMENT_MODE_COLOR){
                roundingSpacingWidgetFragmentContainer.setVisibility(View.VISIBLE);
                movePointsFragmentContainer.setVisibility(View.VISIBLE);
            }else if(mode==FRAGMENT_MODE_MOVE_POINT){
                roundingSpacingWidgetFragmentContainer.setVisibility(View.VISIBLE);
                colorsWidgetFragmentContainer.setVisibility(View.VISIBLE);
            }
            // The done button is made visible when the fade-in starts, so its alpha animation back
            // to 1 can be seen.
            anim.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mCollageDoneButton.setVisibility(View.VISIBLE);
                    mCollageDoneButton.animate().alpha(alpha).start();
                }

            }).start();
            secondAnim.start();
        }
    }

    // will set whether the widget of the given fragment mode has focus
    private void setEditableFocus(final boolean editableFocus, final int fragmentMode) {
        // onBackPressed reads this flag to know that a widget still has focus.
        mWidgetShown = editableFocus;

        // With an action bar of 168px, gaining focus moves both views by -168 and losing it by
        // +168; yBy is relative, so true and false calls must alternate.
        final int signOfMovement = editableFocus ? -1 : 1;

        ViewPropertyAnimator collageFragmentAnimation =
                collageFragmentContainer
                        .animate()
                        .yBy(signOfMovement * mActionBarSize)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(150);

        // The bar and collage move together by the same distance over 150ms, so the collage stays
        // flush with the bar.
        ViewPropertyAnimator actionBarAnimation =
                actionBarContainer
                        .animate()
                        .yBy(signOfMovement * mActionBarSize)
                        .setDuration(150);

        // Entering moves the views first and then shows the mode's widget.
        if (editableFocus) {
            actionBarAnimation
                    .setInterpolator(new AccelerateInterpolator())
                    .start();

            collageFragmentAnimation.start();

            if(fragmentMode == FRAGMENT_MODE_ROUNDING_SPACING)
                roundingSpacingWidgetFragment.showWidget(true);
            else if(fragmentMode == FRAGMENT_MODE_COLOR)
                colorWidgetFragment.showWidget(true);
            else if(fragmentMode == FRAGMENT_MODE_MOVE_POINT)
                movePointsFragment.showWidget(true);
            else if(fragmentMode == FRAGMENT_MODE_ADD_SHAPE)
                addShapesFragment.showWidget(true);
        } else {
            // Leaving hides the widget first and then moves the views back, decelerating the bar,
            // in the reverse of the entering order.
            if(fragmentMode == FRAGMENT_MODE_ROUNDING_SPACING)
                roundingSpacingWidgetFragment.showWidget(false);
            else if(fragmentMode == FRAGMENT_MODE_COLOR)
                colorWidgetFragment.showWidget(false);
            else if(fragmentMode == FRAGMENT_MODE_MOVE_POINT)
                movePointsFragment.showWidget(false);
            else if(fragmentMode == FRAGMENT_MODE_ADD_SHAPE)
                addShapesFragment.showWidget(false);
            collageFragmentAnimation.start();
            actionBarAnimation
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue typedValue = new TypedValue();
        // The attribute resolves to a dimension, which getDimension converts to pixels with the
        // display metrics; for example, 56dp at density 3.0 becomes 168px.
        getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true);
        mActionBarSize = typedValue.getDimension(getResources().getDisplayMetrics());

        setContentView(R.layout.activity_collage_actions_two);

        // On LOLLIPOP and newer, change status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.grayish_black));
        }

        initContainers();
        initActionBarButtons();
        initFragments();

    }

    /**
     * Called from fragmentFade in move-point mode, once on each start and once on each end.
     */
    private void toggleLineMode() {
        collageFragment.togglePointMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeForEvents();
    }

    /**
     * Subscribes this activity to each name in EVENT_SUBSCRIPTIONS.
     */
    private void subscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.subscribeForEvent(event, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeForEvents();
    }

    /**
     * Removes the same names added in subscribeForEvents, one by one.
     */
    private void unsubscribeForEvents() {
        for (String event : EVENT_SUBSCRIPTIONS) {
            mActivityBus.unsubscribeForEvent(event, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MORE_PHOTOS_REQUEST_CODE) {
            // A canvas that was empty when photo selection began is rebuilt with the resize task,
            // editing is canceled and the deleted list is cleared, so no deletions are applied.
            if (mResizeOnBackFromPhotoSelection) {
                mResizeOnBackFromPhotoSelection = false;
                collageFragment.startResizingTask();
                collageFragment.cancelEditing();
                selectedPhotosFragment.clearDeletedPhotos();
            } else {
                // A null list means nothing was deleted, so the collage is left as it is.
                ArrayList<String> photosToDelete = selectedPhotosFragment.getDeletedPhotos();
                if (photosToDelete != null) {
                    collageFragment.removeDeletedPhotos(photosToDelete);
                    selectedPhotosFragment.clearDeletedPhotos();
                }
            }
        } else if(requestCode == SAVE_REQUEST_CODE) {
            if(resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode ==REQUEST_CODE_STAR){
            if(resultCode==RESULT_OK){
                String regularStar = data.getStringExtra("regularStart");
                collageFragment.addStar(mGson.fromJson(regularStar, RegularStar.class));
            }
        }else
        if(requestCode == REQUEST_CODE_POLYGON) {
            if (resultCode == RESULT_OK) {
                String regularPolygon = data.getStringExtra("regularPolygon");
                collageFragment.addPolygon(mGson.fromJson(regularPolygon, RegularPolygon.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mWidgetShown) {
            // The stored fragmentMode tells which widget to drop and which siblings to fade back.
            setEditableFocus(false, fragmentMode);
            fragmentFade(false, fragmentMode);
        } else if (selectedPhotosFragmentContainer.getVisibility() == View.VISIBLE) {
            hideSelectedPhotosContainer();
        } else
        if (selectedShapeEditContainer.getVisibility() == View.VISIBLE) {
            hideSelectedShapeEditContainer();
        } else {
            launchTemplateSelectionActivity();
        }
    }

    /**
     * Reverses showSelectedPhotoContainer: slides the container down, cancels the collage edit,
     * brings back the current action panel, then the done button.
     */
    private void hideSelectedPhotosContainer() {
        showSelectedPhotoContainer(false);
        collageFragment.cancelEditing();
        showActionPanel();
        showCollageDoneButton(true);
    }

    /**
     * The panel restored is the one named by actionPanelMode.
     */
    private void showActionPanel() {
        if (actionPanelMode == ACTION_PANEL_MODE_ONE) showActionPanelOne(true); else showActionPanelTwo(true);
    }

    /**
     * Closes shape editing and keeps the shape, canceling only the current edit.
     */
    private void hideSelectedShapeEditContainer(){
        showSelectedShapeEditContainer(false);
        collageFragment.cancelEditing();
        showActionPanel();
        showCollageDoneButton(true);
    }

    /**
     * Same as hiding, but the selected shape is deleted instead of the edit being canceled.
     */
    private void deleteSelectedShapeEditContainer() {
        showSelectedShapeEditContainer(false);
        collageFragment.deleteSelectedShape();
        showActionPanel();
        showCollageDoneButton(true);
    }



    /**
     * Visibility is set to VISIBLE when the fade starts and to its final value when it ends, so a
     * fade-out ends with GONE.
     */
    private void showCollageDoneButton(final boolean show) {
        // View.animate returns the same animator each time, so this listener stays attached; the
        // later button fades in fragmentFade also fire it, with the show value captured here.
        mCollageDoneButton.animate()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mCollageDoneButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCollageDoneButton.setVisibility(
                                show ? View.VISIBLE : View.GONE
                        );
                    }
                })
                .alpha(show ? 1 : 0).start();
    }

    /**
     * Binds every container and sets the starting visibility of each panel; it must run after
     * setContentView.
     */
    private void initContainers() {
        actionBarContainer = (FrameLayout) findViewById(R.id.actionBarContainer);
        collageFragmentContainer = (FrameLayout) findViewById(R.id.collageFragmentContainer);
        roundingSpacingWidgetFragmentContainer = (FrameLayout) findViewById(R.id.roundingSpacingWidgetFragmentContainer);
        colorsWidgetFragmentContainer = (FrameLayout) findViewById(R.id.colorWidgetFragmentContainer);
        selectedPhotosFragmentContainer = (FrameLayout) findViewById(R.id.selectedPhotosFragmentContainer);

        // After the first layout, the photo container is moved down by its own height, so it
        // starts one height below and showPanel can later slide it up by the same amount.
        selectedPhotosFragmentContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the offset is applied only once, even
                        // though layout passes repeat.
                        selectedPhotosFragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        selectedPhotosFragmentContainer.animate().translationYBy(selectedPhotosFragmentContainer.getHeight()).start();
                    }
                });
        // Kept INVISIBLE rather than GONE, so the container is still laid out and its height is
        // known to the listener above.
        selectedPhotosFragmentContainer.setVisibility(View.INVISIBLE);
        movePointsFragmentContainer = (FrameLayout) findViewById(R.id.movePointsFragmentContainer);
        addShapesFragmentContainer = (FrameLayout)findViewById(R.id.addShapesFragmentContainer);

        actionPanelOne = (FrameLayout) findViewById(R.id.actionPanelOne);
        actionPanelTwo = (FrameLayout) findViewById(R.id.actionPanelTwo);

        leftIndicator = (FrameLayout) findViewById(R.id.leftControlIndicator);
        rightIndicator = (FrameLayout) findViewById(R.id.rightControlIndicator);

        // Starting state: panel one is shown, panel two is out of layout, and only the right
        // indicator can be tapped.
        actionPanelTwo.setVisibility(View.GONE);
        leftIndicator.setVisibility(View.INVISIBLE);
        rightIndicator.setVisibility(View.VISIBLE);

        // Cross-fades from panel two to panel one; the animated value f rises from 0 to 1, panel
        // one's alpha follows f and panel two's alpha follows 1 - f.
        leftIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ValueAnimator fader = ValueAnimator.ofFloat(0.0f, 1.0f);
                fader.setInterpolator(new AccelerateDecelerateInterpolator());

                fader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float f = (Float) animation.getAnimatedValue();
                        actionPanelOne.setAlpha(f);

                        // Panel one is made visible on the first frame, so it can fade in from
                        // alpha 0.
                        if (actionPanelOne.getVisibility() != View.VISIBLE) {
                            actionPanelOne.setVisibility(View.VISIBLE);
                        }

                        actionPanelTwo.setAlpha(1 - f);
                    }
                });

                fader.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        actionPanelTwo.setVisibility(View.INVISIBLE);
                        leftIndicator.setVisibility(View.INVISIBLE);
                        rightIndicator.setVisibility(View.VISIBLE);
                        actionPanelOne.setVisibility(View.VISIBLE);
                        actionPanelOne.setTranslationY(0);
                        actionPanelMode = ACTION_PANEL_MODE_ONE;
                    }
                });
                fader.start();
            }
        });

        // Mirrors the left indicator, fading panel two in and panel one out.
        rightIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ValueAnimator fader = ValueAnimator.ofFloat(0.0f, 1.0f);
                fader.setInterpolator(new AccelerateDecelerateInterpolator());

                fader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final float f = (Float) animation.getAnimatedValue();

                        if (actionPanelTwo.getVisibility() != View.VISIBLE) {
                            actionPanelTwo.setVisibility(View.VISIBLE);
                        }

                        actionPanelTwo.setAlpha(f);
                        actionPanelOne.setAlpha(1 - f);
                    }
                });

                fader.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        actionPanelOne.setVisibility(View.INVISIBLE);
                        rightIndicator.setVisibility(View.INVISIBLE);
                        leftIndicator.setVisibility(View.VISIBLE);
                        actionPanelTwo.setVisibility(View.VISIBLE);
                        actionPanelTwo.setTranslationY(0);
                        actionPanelMode = ACTION_PANEL_MODE_TWO;
                    }
                });
                fader.start();
            }
        });

        // Starts GONE and is shown through showSelectedShapeEditContainer on a long tap.
        selectedShapeEditContainer = (ViewGroup) findViewById(R.id.selectedShapeEditContainer);
        selectedShapeEditContainer.setVisibility(View.GONE);

        selectedShapeEditDoneButton = (ImageButton) findViewById(R.id.selectedShapeEditDoneButton);
        selectedShapeEditDeleteButton = (ImageButton) findViewById(R.id.selectedShapeEditDeleteButton);

        // The done button is tinted green and the delete button red, using the drawables given
        // here.
        ColorFilterUtils.applyColorFilter(
                this, R.color.green, R.drawable.ic_done_white_24dp, selectedShapeEditDoneButton);
        ColorFilterUtils.applyColorFilter(
                this, R.color.red, R.drawable.ic_close_white_24dp, selectedShapeEditDeleteButton);

        // Done keeps the shape; delete removes the selected shape. Both then bring back the panels
        // and the done button.
        selectedShapeEditDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectedShapeEditContainer();
            }
        });

        selectedShapeEditDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedShapeEditContainer();
            }
        });
    }

    /**
     * Binds the back and done buttons of the action bar, tints their icons and attaches their
     * click handlers.
     */
    private void initActionBarButtons() {
        mBackToTemplatesButton = (ImageButton) findViewById(R.id.backToTemplatesButton);
        ColorFilterUtils.applySecondaryColorFilter(CollageActionsActivity2.this, R.drawable.ic_arrow_back_white_24dp, mBackToTemplatesButton);
        setBackToTemplateButtonOnClickListener();

        mCollageDoneButton = (ImageButton) findViewById(R.id.collageDoneButton);
        ColorFilterUtils.applySecondaryColorFilter(CollageActionsActivity2.this, R.drawable.ic_done_white_24dp, mCollageDoneButton);
        setCollageDoneButtonOnClickListener();
    }

    private void setCollageDoneButtonOnClickListener() {
        mCollageDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSaveCollageEvent();
                collageFragment.reInitializePolyCanvasWrappers();
                final Intent intent = new Intent(CollageActionsActivity2.this, SaveCollageActivity.class);
                intent.putExtra(SaveCollageActivity.INTENT_EXTRA_COLLAGE_RESOLUTION_CONFIGS, collageFragment.getPolygonSaveResolutionConfigs());
                intent.putExtra(SaveCollageActivity.INTENT_EXTRA_COLLAGE_RESOLUTION_ASPECT, collageFragment.getResolutionAspectRatio());
                startActivityForResult(intent, SAVE_REQUEST_CODE);
            }
        });
    }

    /**
     * Sent on every tap, unlike the once-only send helpers above.
     */
    private void sendSaveCollageEvent() {
        GAUtils.sendCollageActionsSaveTapped(CollageActionsActivity2.this);
    }

    /**
     * The back button shows the same confirmation dialog as back at the top level.
     */
    private void setBackToTemplateButtonOnClickListener() {
        mBackToTemplatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTemplateSelectionActivity();
            }
        });
    }

    /**
     * Each fragment is looked up by its tag and created only when missing, so after recreation the
     * FragmentManager's restored instances are kept. Each commit is scheduled and runs
     * asynchronously, not at once.
     */
    private void initFragments() {
        roundingSpacingWidgetFragment = (RoundingSpacingWidgetFragment) getFragmentManager().findFragmentByTag(FRAGMENT_ROUNDING_SPACING_WIDGET);
        if (roundingSpacingWidgetFragment == null) {
            roundingSpacingWidgetFragment = new RoundingSpacingWidgetFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.roundingSpacingWidgetFragmentContainer,
                            roundingSpacingWidgetFragment,
                            FRAGMENT_ROUNDING_SPACING_WIDGET)
                    .commit();
        }

        colorWidgetFragment = (ColorWidgetFragment) getFragmentManager().findFragmentByTag(FRAGMENT_COLOR_WIDGET);
        if (colorWidgetFragment == null) {
            colorWidgetFragment = new ColorWidgetFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.colorWidgetFragmentContainer,
                            colorWidgetFragment,
                            FRAGMENT_COLOR_WIDGET)
                    .commit();
        }

        movePointsFragment  = (MovePointControlFragment) getFragmentManager().findFragmentByTag(FRAGMENT_MOVE_POINTS);
        if(movePointsFragment==null){
            movePointsFragment = new MovePointControlFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.movePointsFragmentContainer,
                            movePointsFragment,
                            FRAGMENT_MOVE_POINTS)
                    .commit();
        }

        collageFragment = (CollageFragment) getFragmentManager().findFragmentByTag(FRAGMENT_COLLAGE);
        if (collageFragment == null) {
            collageFragment = new CollageFragment();
            Bundle args = new Bundle();
            // Only a newly created collage fragment gets the canvas JSON from the launch intent; a
            // restored one keeps its own arguments.
            args.putString("PolygonCanvasString", getIntent().getStringExtra(EXTRA_INTENT_POLY_CANVAS));
            collageFragment.setArguments(args);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.collageFragmentContainer,
                            collageFragment,
                            FRAGMENT_COLLAGE)
                    .commit();
        }

        /** Selected photo fragment */
        selectedPhotosFragment = (SelectedPhotosOnCollageActionsFragment) getFragmentManager().findFragmentByTag(FRAGMENT_SELECTED_PHOTOS);
        if (selectedPhotosFragment == null) {
            selectedPhotosFragment = new SelectedPhotosOnCollageActionsFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.selectedPhotosFragmentContainer,
                            selectedPhotosFragment,
                            FRAGMENT_SELECTED_PHOTOS)
                    .commit();
        }
        /** ADD shapes */
        addShapesFragment = (AddShapeControlFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_ADD_SHAPES);
        if(addShapesFragment == null){
            addShapesFragment = new AddShapeControlFragment();
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.addShapesFragmentContainer,addShapesFragment, FRAGMENT_TAG_ADD_SHAPES)
                    .commit();
        }
    }

    /**
     * Asks for confirmation before leaving. YES resets the template filter, opens template
     * selection and finishes this screen; NO only closes the dialog.
     */
    private void launchTemplateSelectionActivity() {
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("Are you sure you want abandon your changes and go back?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(CollageActionsActivity2.this, TemplateSelectionActivity.class);
                        // The shared template filter is reset before template selection opens.
                        TemplateFilter.getFilter().reset();
                        startActivity(intent);
                        finish();
                    }

                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(R.drawable.ic_warning_amber_24dp)
                .show();
    }

    //--------------------------------------------------------------------------
    // Save/Restore State.
    //--------------------------------------------------------------------------

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the default state is saved; fields such as actionPanelMode and fragmentMode start
        // from their defaults after recreation.
        super.onSaveInstanceState(outState);
    }

}
