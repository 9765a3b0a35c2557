/*
 * Drives one full path through the app under Robolectric: Host.boot on a temporary folder, a click
 * from the splash screen into the drawing screen, two splits made with synthetic touches, a shape
 * added from a second screen, and done. It then checks two things: the row stored in the
 * collage-template content provider, and the canvas shown by the collage screen that follows.
 * Host.settle follows each click, so the next lookup sees the screen that the click produced. The
 * touch helper sends single-pointer events straight to the drawing view.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.syrero.android.R;
import com.syrero.android.database.CollatroDBConstants.CollageTemplateContract;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.view.PolygonFillerView3;
import com.syrero.polygonmaker.view.PolygonMakerView2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/**
 * Job 6: a template drawn from the splash screen is stored as a user template and opened in the
 * collage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawTemplateJobTest {

	/**
	 * The folder's root is passed to Host.boot, so each run starts from an empty directory, which
	 * JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void drawsStoresAndOpensATemplate() throws Exception {
		Host.boot(mFolder.getRoot());
		Activity splash = Host.launch().get();
		splash.findViewById(R.id.fragment_splash_screen_make_a_template_button).performClick();
		Host.settle();
		Activity draw = Host.next(splash).get();
		PolygonMakerView2 maker = (PolygonMakerView2) draw.findViewById(R.id.polygonMakerCanvasView);
		// The rect is read once, and every later touch coordinate is computed from it.
		RectF rect = maker.getPolygonCanvas().getEnclosingRect();

		// A tap splits the cell across, then a downward stroke splits the lower cell along it.
		touch(maker, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
		touch(maker, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
		// The split button confirms the pending line; the second split below works on the lower of
		// the two cells this one makes.
		draw.findViewById(R.id.splitLine).performClick();
		Host.settle();
		// Halfway between the centre and the bottom edge: for a rect with top 0 and height 400,
		// the centre is 200 and lowerMiddle is 300, so the stroke runs from 270 to 330, inside the
		// lower cell.
		float lowerMiddle = rect.centerY() + rect.height() / 4;
		touch(maker, MotionEvent.ACTION_DOWN, rect.centerX(), lowerMiddle - 30);
		touch(maker, MotionEvent.ACTION_MOVE, rect.centerX(), lowerMiddle + 30);
		touch(maker, MotionEvent.ACTION_UP, rect.centerX(), lowerMiddle + 30);
		draw.findViewById(R.id.splitLine).performClick();
		Host.settle();

		draw.findViewById(R.id.addShapesButton).performClick();
		Host.settle();
		draw.findViewById(R.id.regular_polygon_panel).performClick();
		Host.settle();
		// The regular-polygon entry opens another activity, which Host.next takes from the drawing
		// screen.
		Activity polygonMaker = Host.next(draw).get();
		((SeekBar) polygonMaker.findViewById(R.id.sidesSeekbar)).setProgress(3);
		polygonMaker.findViewById(R.id.doneButton).performClick();
		// The maker's result is handed back to the drawing screen; this is the one shape the
		// collage screen is expected to show.
		Host.returnResult(polygonMaker, draw);

		draw.findViewById(R.id.drawingDone).performClick();
		Host.settle();
		// Only user-created templates are selected, so a count of 1 means done stored exactly one
		// such template on the newly booted data.
		Cursor cursor = draw.getContentResolver().query(CollageTemplateContract.CONTENT_URI, null,
				CollageTemplateContract.COLUMNS.TYPE + " = ?",
				new String[]{String.valueOf(CollageTemplateContract.TYPE_TEMPLATE_USER_CREATED)}, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// NUM_POLY must equal the three cells from the two splits.
		assertEquals(3, cursor.getInt(cursor.getColumnIndex(CollageTemplateContract.COLUMNS.NUM_POLY)));
		cursor.close();

		Activity collage = Host.next(draw).get();
		assertTrue(collage instanceof CollageActionsActivity2);
		PolygonCanvas shown = ((PolygonFillerView3) collage.findViewById(R.id.fragment_collage_maker_poly_filler_view))
				.getResizedPolygonCanvas();
		assertEquals(3, shown.getPolygons().size());
		assertEquals(1, shown.getShapes().size());
		// The drawing screen finishes once the collage screen has opened.
		assertTrue(draw.isFinishing());
	}

	/**
	 * Down time and event time are both now and the meta state is 0; dispatchTouchEvent runs the
	 * view's own touch handling.
	 */
	private static void touch(PolygonMakerView2 view, int action, float x, float y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}
}
