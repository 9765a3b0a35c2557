/*
 * Builds a PolygonFillerView3 in a plain Robolectric activity, loads the first template from the
 * one_one raw resource, lays the view out at 400 x 400 and feeds it synthetic touches. A Recorder
 * callback writes a label for each kind of tap into mTaps and keeps the last tapped cell or empty
 * shape, which a test then hands back to the view to place a photo. The tests check that taps are
 * routed by content, that fitting uses the view's own size, that cancelling a shape selection
 * restores the saved state, and that deleting a shape drops its selection.
 */
package com.syrero.polygonmaker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.syrero.android.Pictures;
import com.syrero.android.R;
import com.syrero.polygonmaker.model.Polygon;
import com.syrero.polygonmaker.model.PolygonCanvas;
import com.syrero.polygonmaker.model.shape.RegularShape;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PolygonFillerView3Test {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Labels are kept in callback order and compared as one list string at the end of a test.
	 */
	private final List<String> mTaps = new ArrayList<>();
	/**
	 * This is set by the empty-cell and image-cell callbacks, because setImageToPolygonHit needs
	 * the cell a tap reported.
	 */
	private Polygon mTapped;
	/**
	 * This is set only for an empty-shape tap, and that shape then receives the photo.
	 */
	private RegularShape mShape;

	@Test
	public void aTapOnACellTellsWhetherItHoldsAPhoto() throws Exception {
		PolygonFillerView3 view = layOut(0);
		// These are the bounds of the first cell in the view's resized canvas, so a tap at their
		// centre falls inside the cell in view coordinates.
		RectF cell = view.getResizedPolygonCanvas().getPolygons().get(0).getBounds();

		tap(view, cell.centerX(), cell.centerY());
		File photo = Pictures.write(mFolder.getRoot(), "red.jpg", Color.RED, 100, 200, 1000);
		// The first tap reported the cell as empty. After the photo is set and editing is
		// cancelled, the same spot must report an image.
		assertTrue(view.setImageToPolygonHit(photo.getPath(), photo.getPath(), mTapped));
		view.cancelEditing();
		tap(view, cell.centerX(), cell.centerY());

		assertEquals("[empty, image]", mTaps.toString());
	}

	@Test
	public void theCanvasIsFittedInTheViewItselfWhereverTheViewSits() {
		// Below a 100 px bar, the page is still centred in the view's own 400 x 400.
		RectF page = layOut(100).getResizedPolygonCanvas().getEnclosingRect();

		assertEquals(200, page.centerX(), 0.5f);
		assertEquals(200, page.centerY(), 0.5f);
	}

	@Test
	public void cancelingAShapeSelectionPutsItsPhotoBack() throws Exception {
		PolygonFillerView3 view = layOut(0);
		view.addCircle();
		// The tap at the centre must hit the circle while it is empty, which sets mShape for the
		// next line.
		tap(view, 200, 200);
		File photo = Pictures.write(mFolder.getRoot(), "red.jpg", Color.RED, 100, 200, 1000);
		assertTrue(view.setImageToShapeHit(photo.getPath(), photo.getPath(), mShape));
		view.cancelEditing();
		Bundle before = new Bundle();
		// The state is saved before the photo is tapped and turned, and every key must read the
		// same after the cancel.
		view.saveState(before);

		// The circle's photo is tapped and turned, then the selection is cancelled.
		tap(view, 200, 200);
		view.rotateBy(30);
		view.onSelectionCanceled();

		Bundle after = new Bundle();
		view.saveState(after);
		// Only the keys in the earlier bundle are compared, and each is read with getString.
		for (String key : before.keySet()) {
			assertEquals(before.getString(key), after.getString(key));
		}
	}

	@Test
	public void aDeletedShapeTakesItsSelectionAlong() {
		PolygonFillerView3 view = layOut(0);
		view.addCircle();
		// The long press selects the first circle, and a second circle is then added.
		longPress(view, 200, 200);
		view.addCircle();

		// Deleting twice removes the long-pressed circle only; the one added after it stays.
		view.deleteSelectedShape();
		view.deleteSelectedShape();
		view.cancelEditing();
		longPress(view, 200, 200);

		// Both entries come from long presses, one before the deletes and one after, so a shape is
		// still found at the centre.
		assertEquals("[long shape, long shape]", mTaps.toString());
	}

	/**
	 * The view on the one-cell template, laid out 400 x 400 at the given top within its parent.
	 */
	private PolygonFillerView3 layOut(int top) {
		// setup takes the activity through create, start and resume so that it can serve as the
		// view's context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The \A delimiter makes the scanner return the whole stream as one token.
		String templates = new Scanner(activity.getResources().openRawResource(R.raw.one_one), "UTF-8")
				.useDelimiter("\\A").next();
		// Only the first template in the array is used.
		String template = new JsonParser().parse(templates).getAsJsonArray().get(0).toString();
		PolygonFillerView3 view = new PolygonFillerView3(activity);
		view.setPolyCanvas(new Gson().fromJson(template, PolygonCanvas.class));
		view.setCallbacks(new Recorder());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		// The view is placed at the given top inside its parent, while taps are given in the
		// view's own coordinates.
		view.layout(0, top, 400, top + 400);
		return view;
	}

	/**
	 * The main looper is advanced 1000 ms between down and up, well past Android's long-press
	 * timeout, so the long press fires while the finger is down.
	 */
	private static void longPress(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		view.onTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Up follows down by 50 ms. The looper is then advanced 500 ms, so any callback posted with a
	 * delay up to that time has run before mTaps is read.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * onImageShapeTapped and onShapeLongTapped record a label but keep no shape.
	 */
	private class Recorder implements PolygonFillerView3.Callbacks {
		@Override
		public void onEmptyPolyTapped(Polygon poly) {
			mTaps.add("empty");
			mTapped = poly;
		}

		@Override
		public void onImagePolyTapped(Polygon poly) {
			mTaps.add("image");
			mTapped = poly;
		}

		@Override
		public void onImageShapeTapped(RegularShape shape) {
			mTaps.add("image shape");
		}

		@Override
		public void onEmptyShapeTapped(RegularShape shape) {
			mTaps.add("empty shape");
			mShape = shape;
		}

		@Override
		public void onShapeLongTapped(RegularShape shape) {
			mTaps.add("long shape");
		}
	}
}
