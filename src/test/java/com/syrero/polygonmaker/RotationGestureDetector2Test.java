/*
 * Feeds a hand-built sequence of touch events to RotationGestureDetector2 and records every angle
 * change it reports. Fingers 0 and 1 start 100 px apart on the x axis. Only the three moves made
 * while both fingers are down count, so the one-finger moves before and after must add nothing.
 */
package com.syrero.polygonmaker;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetector2Test {

	private final List<Float> mTurns = new ArrayList<>();
	private final RotationGestureDetector2 mDetector = new RotationGestureDetector2(
			new RotationGestureDetector2.RotationListener() {
				@Override
				public void onRotate(float deltaAngle) {
					mTurns.add(deltaAngle);
				}
			});

	@Test
	public void reportsTheTurnOfTwoFingersOnly() {
		mDetector.onTouch(event(MotionEvent.ACTION_DOWN, 0, 0, 0));
		// With one finger down, this move must not be reported.
		mDetector.onTouch(event(MotionEvent.ACTION_MOVE, 0, 50, 0));
		// Pointer index 1 goes down, and the index is shifted into the pointer bits of the action.
		mDetector.onTouch(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				0, 0, 0, 1, 100, 0));
		// A quarter turn clockwise on screen, then across the -180/180 seam: 2 degrees, not -358.
		mDetector.onTouch(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 1, 0, 100));
		// Finger 1 is now at 179 degrees from finger 0, an 89 degree step from the 90 degrees of
		// the move before.
		mDetector.onTouch(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 1, -100, (float) Math.tan(Math.toRadians(1)) * 100));
		// Here atan2 gives -179 degrees, so the wrap from 179 is what the third reported turn
		// checks.
		mDetector.onTouch(event(MotionEvent.ACTION_MOVE, 0, 0, 0, 1, -100, -(float) Math.tan(Math.toRadians(1)) * 100));
		mDetector.onTouch(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				0, 0, 0, 1, -100, 0));
		// After pointer 1 lifts, a move of the remaining finger must not be reported, which keeps
		// the count at 3.
		mDetector.onTouch(event(MotionEvent.ACTION_MOVE, 0, 30, 30));

		assertEquals(3, mTurns.size());
		assertEquals(90f, mTurns.get(0), 0.01f);
		assertEquals(89f, mTurns.get(1), 0.01f);
		assertEquals(2f, mTurns.get(2), 0.01f);
	}

	/**
	 * An event with one pointer per (id, x, y) triple.
	 */
	private static MotionEvent event(int action, float... pointers) {
		// Each pointer takes three floats, so integer division by 3 gives the count, and a
		// trailing partial triple is ignored.
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
