/*
 * Checks the drawing screen's rules one at a time, on a DrawTemplateActivity that Robolectric
 * builds directly with the splash extra set. setUp keeps the drawing view, the bottom ViewFlipper
 * and the canvas rect, and every test measures from these. The flipper's shown child tells the
 * state: 0 when no line is pending, 1 after a valid line, 2 while the edge warning is up. Tests
 * send synthetic touches through tap, drag, touch and secondFinger, confirm lines with split, and
 * read results back through cells and hasVertex. Time moves only through idle, which advances the
 * main looper.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.syrero.android.R;
import com.syrero.android.fragments.AspectRatioSelectionFragment;
import com.syrero.polygonmaker.model.Point;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.view.PolygonMakerView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Host;

/**
 * The rules that drawing a template rests on: split validation, point moves and undo, the one-cell
 * check on done, the aspect change, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTemplateRulesTest {

	/**
	 * All four are set again in setUp before each test.
	 */
	private DrawTemplateActivity mActivity;
	private PolygonMakerView2 mMaker;
	private ViewFlipper mBar;
	private RectF mRect;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawTemplateActivity.class)
				.putExtra("COMING_FROM_SPLASH_SCREEN", true);
		mActivity = Robolectric.buildActivity(DrawTemplateActivity.class, intent).setup().get();
		// Half a second of looper time runs work posted during setup before the views and the rect
		// are read.
		idle(500);
		mMaker = (PolygonMakerView2) mActivity.findViewById(R.id.polygonMakerCanvasView);
		mBar = (ViewFlipper) mActivity.findViewById(R.id.bottomViewSwitcher);
		mRect = mMaker.getPolygonCanvas().getEnclosingRect();
	}

	@Test
	public void splitLinesAreValidated() {
		// A tap too near the top edge gives no line.
		tap(mRect.centerX(), mRect.top + 5);
		assertEquals(0, mBar.getDisplayedChild());

		// A long press gives a vertical line, and confirming splits the cell left and right.
		touch(MotionEvent.ACTION_DOWN, mRect.centerX(), mRect.centerY());
		// Holding for a second between down and up makes a long press; the following asserts
		// expect a vertical line through the centre, from top to bottom.
		idle(1000);
		touch(MotionEvent.ACTION_UP, mRect.centerX(), mRect.centerY());
		assertEquals(1, mBar.getDisplayedChild());
		split();
		assertEquals(2, cells());
		assertTrue(hasVertex(mRect.centerX(), mRect.top) && hasVertex(mRect.centerX(), mRect.bottom));

		// A line dragged in from outside the canvas that stops next to the edge shows the warning,
		// and its cancel drops the line.
		float y = mRect.centerY() + 40;
		// The stroke starts 15 px left of the canvas and stops 5 px inside its left edge.
		touch(MotionEvent.ACTION_DOWN, mRect.left - 15, y);
		touch(MotionEvent.ACTION_MOVE, mRect.left + 5, y);
		touch(MotionEvent.ACTION_UP, mRect.left + 5, y);
		assertEquals(2, mBar.getDisplayedChild());
		mActivity.findViewById(R.id.warning_cancel).performClick();
		assertEquals(0, mBar.getDisplayedChild());
		// After the cancel, split still leaves two cells, which shows the line was dropped, not
		// kept.
		split();
		assertEquals(2, cells());
	}

	@Test
	public void aLineEndTouchedWithoutADragKeepsTheLinesAngle() {
		float x = mRect.centerX(), y = mRect.centerY();
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(1000);
		touch(MotionEvent.ACTION_UP, x, y);

		// The vertical line's lower end is touched and let go, then the line is slid right.
		tap(x, mRect.bottom - 5);
		// A drag from the centre slides the whole line, so both ends must move to x + 40.
		drag(x, y, x + 40, y);
		split();

		assertTrue(hasVertex(x + 40, mRect.top) && hasVertex(x + 40, mRect.bottom));
	}

	@Test
	public void aSecondFingerAfterATouchBesideTheCanvasChangesNothing() {
		float y = mRect.centerY();
		// The first finger is 10 px left of the canvas and the second is at its centre; neither a
		// pending line nor a new cell may follow.
		touch(MotionEvent.ACTION_DOWN, mRect.left - 10, y);
		secondFinger(MotionEvent.ACTION_POINTER_DOWN, mRect.left - 10, y, mRect.centerX(), y);
		secondFinger(MotionEvent.ACTION_POINTER_UP, mRect.left - 10, y, mRect.centerX(), y);
		touch(MotionEvent.ACTION_UP, mRect.left - 10, y);

		assertEquals(0, mBar.getDisplayedChild());
		assertEquals(1, cells());
	}

	@Test
	public void theCanvasIsFittedInTheViewItselfWhereverTheViewSits() {
		// A separate view with a 300 x 300 canvas is measured at exactly 400 x 400.
		PolygonMakerView2 maker = new PolygonMakerView2(mActivity);
		maker.setPolyCanvas(new PolygonCanvas(300, 300));
		maker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		// Below a 100 px bar, the canvas is still centred in the view's own 400 x 400.
		maker.layout(0, 100, 400, 500);

		RectF rect = maker.getPolygonCanvas().getEnclosingRect();
		// The centre must be (200, 200) in the view's own coordinates; the view's top offset of
		// 100 must not move the canvas down to 300.
		assertEquals(200, rect.centerX(), 0.5f);
		assertEquals(200, rect.centerY(), 0.5f);
	}

	@Test
	public void aPointMoveThatCrossesAnEdgeIsUndoneAndUndoStepsBack() {
		tap(mRect.centerX(), mRect.centerY());
		split();
		float lowerMiddle = mRect.centerY() + mRect.height() / 4;
		// This builds the same three cells as the job test.
		drag(mRect.centerX(), lowerMiddle - 30, mRect.centerX(), lowerMiddle + 30);
		split();
		assertEquals(3, cells());
		float x = mRect.centerX(), y = mRect.centerY();

		// A move of the central vertex above the top edge is refused, and the vertex stays where
		// it was.
		drag(x, y, x + 5, mRect.top - 10);
		assertTrue(hasVertex(x, y));

		// A 60 px move up, inside the canvas, is kept.
		drag(x, y, x + 5, y - 60);
		assertFalse(hasVertex(x, y));
		assertTrue(hasVertex(x + 5, y - 60));

		// Undo puts the vertex back at the centre and keeps three cells.
		mActivity.findViewById(R.id.undoCollageMakingButton).performClick();
		assertTrue(hasVertex(x, y));
		assertEquals(3, cells());
	}

	@Test
	public void doneRejectsACanvasThatWasNeverSplit() {
		mActivity.findViewById(R.id.drawingDone).performClick();
		idle(100);

		// The toast must carry the string resource; the screen neither finishes nor starts
		// anything.
		assertEquals(mActivity.getString(R.string.create_atleast_two_grids), ShadowToast.getTextOfLatestToast());
		assertFalse(mActivity.isFinishing());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void anAspectChangeResizesTheCanvasAndItsUndoStack() {
		tap(mRect.centerX(), mRect.centerY());
		split();
		mActivity.findViewById(R.id.aspectRatioButton).performClick();
		idle(1000);
		AspectRatioSelectionFragment fragment = (AspectRatioSelectionFragment) mActivity.getFragmentManager()
				.findFragmentById(R.id.aspectRatioContainer);
		RecyclerView ratios = (RecyclerView) fragment.getView().findViewById(R.id.fragment_aspect_ratio_selection_recycler_view);

		// A tap on the selected 1:1 (adapter position 6) keeps it.
		ratios.findViewHolderForAdapterPosition(6).itemView.performClick();
		// Two hundred 16 ms steps give about 3.2 s of looper time, so frame-by-frame work finishes
		// before settle.
		for (int frame = 0; frame < 200; frame++) {
			idle(16);
		}
		Host.settle();
		assertEquals(1f, ratio(mMaker.getPolygonCanvas()), 0.01f);

		// Adapter position 4 is the ratio 2:3, left of the selected 1:1.
		ratios.findViewHolderForAdapterPosition(4).itemView.performClick();
		for (int frame = 0; frame < 200; frame++) {
			idle(16);
		}
		Host.settle();

		assertEquals(2f / 3, ratio(mMaker.getPolygonCanvas()), 0.01f);
		// The top of the undo stack is resized too, so undoing back to one cell keeps 2:3.
		assertEquals(2f / 3, ratio(mMaker.getBackstack().peek()), 0.01f);
		assertTrue(mMaker.undo());
		assertEquals(1, cells());
		assertEquals(2f / 3, ratio(mMaker.getPolygonCanvas()), 0.01f);
	}

	@Test
	public void backClosesTheOpenPanelThenAsksToAbandon() {
		View panel = mActivity.findViewById(R.id.addShapesContainer);
		mActivity.findViewById(R.id.addShapesButton).performClick();
		idle(500);
		assertEquals(View.VISIBLE, panel.getVisibility());

		// The first back only hides the open panel and shows no dialog.
		mActivity.onBackPressed();
		idle(500);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second back asks through a dialog; its positive button starts PhotoSelectionActivity
		// and finishes this screen.
		mActivity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(PhotoSelectionActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mActivity.isFinishing());
	}

	/**
	 * Counts the polygons in the view's current canvas, which aspect changes and undo replace.
	 */
	private int cells() {
		return mMaker.getPolygonCanvas().getPolygons().size();
	}

	/**
	 * A vertex matches when it lies within 0.5 px of (x, y) on both axes, in any polygon; the
	 * first match returns true.
	 */
	private boolean hasVertex(float x, float y) {
		for (Polygon polygon : mMaker.getPolygonCanvas().getPolygons()) {
			for (Point vertex : polygon.getVertices()) {
				if (Math.abs(vertex.getX() - x) < 0.5f && Math.abs(vertex.getY() - y) < 0.5f) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Width over height: 1:1 gives 1, and 2:3 gives about 0.667.
	 */
	private static float ratio(PolygonCanvas canvas) {
		RectF rect = canvas.getEnclosingRect();
		return rect.width() / rect.height();
	}

	/**
	 * Clicks split, then gives 500 ms of looper time before the tests count cells.
	 */
	private void split() {
		mActivity.findViewById(R.id.splitLine).performClick();
		idle(500);
	}

	/**
	 * Down and up at one point with no move between them, then 100 ms of looper time.
	 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	/**
	 * A single move jumps straight to the end point, with no steps in between.
	 */
	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, toY);
		touch(MotionEvent.ACTION_UP, toX, toY);
		idle(100);
	}

	private void touch(int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		mMaker.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/**
	 * A second finger at (x2, y2) goes down or up while the first stays at (x1, y1).
	 */
	private void secondFinger(int action, float x1, float y1, float x2, float y2) {
		// Pointer ids 0 and 1 name the two fingers in the event.
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[0].id = 0;
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = x1;
		at[0].y = y1;
		at[1].x = x2;
		at[1].y = y2;
		long time = SystemClock.uptimeMillis();
		// The action is ORed with pointer index 1 shifted into place, so the event is about the
		// second finger: for example, ACTION_POINTER_UP (6) becomes 0x106. The event has two
		// pointers, and its meta, button, device, edge, source and flags values are 0.
		mMaker.dispatchTouchEvent(MotionEvent.obtain(time, time, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void idle(long millis) {
		// Runs every main-looper task due within the given span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
