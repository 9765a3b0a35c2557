/*
 * Opens the regular-polygon and star makers with Robolectric, sets their seek bars, and reads what
 * each screen returns. On "done", each maker must return RESULT_OK with the shape as Gson JSON
 * under its own extra key. On "back", the star maker must return RESULT_CANCELED with no result
 * intent.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.syrero.android.R;
import com.syrero.polygonmaker.model.shape.RegularPolygon;
import com.syrero.polygonmaker.model.shape.RegularStar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The polygon and star makers return the shape that was set on their bars, or nothing on back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeMakersTest {

	@Test
	public void doneReturnsTheChosenShape() {
		// Both makers are built and clicked first, and their results are read only afterwards; the
		// results are recorded on each activity's shadow.
		Activity polygonMaker = Robolectric.buildActivity(RegularPolygonMakerActivity.class).setup().get();
		((SeekBar) polygonMaker.findViewById(R.id.sidesSeekbar)).setProgress(11);
		// With the sides bar at 11, the test expects 14 sides, so the bar's progress is offset by
		// 3.
		polygonMaker.findViewById(R.id.doneButton).performClick();

		Activity starMaker = Robolectric.buildActivity(StarMakerActivity.class).setup().get();
		((SeekBar) starMaker.findViewById(R.id.pointsSeekbar)).setProgress(4);
		((SeekBar) starMaker.findViewById(R.id.innerRadiusSeekbar)).setProgress(20);
		// The points bar at 4 is expected to give 7 sides, and the inner-radius bar at 20 a factor
		// of 0.3.
		starMaker.findViewById(R.id.doneButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(polygonMaker).getResultCode());
		RegularPolygon polygon = new Gson().fromJson(
				shadowOf(polygonMaker).getResultIntent().getStringExtra("regularPolygon"), RegularPolygon.class);
		assertEquals(14, polygon.sides());
		assertEquals(Activity.RESULT_OK, shadowOf(starMaker).getResultCode());
		RegularStar star = new Gson().fromJson(
				shadowOf(starMaker).getResultIntent().getStringExtra("regularStart"), RegularStar.class);
		assertEquals(7, star.sides());
		assertEquals(0.3f, star.innerRadiusFactor(), 0.001f);
	}

	@Test
	public void backReturnsNothing() {
		Activity starMaker = Robolectric.buildActivity(StarMakerActivity.class).setup().get();
		starMaker.findViewById(R.id.backButton).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(starMaker).getResultCode());
		// Back sets no result intent at all, not an empty one.
		assertNull(shadowOf(starMaker).getResultIntent());
	}
}
