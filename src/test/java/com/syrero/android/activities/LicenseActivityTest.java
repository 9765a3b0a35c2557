/*
 * Builds the licence activity and the attributions activity with Robolectric. On each it clicks
 * the home (Up) menu item, which must be reported as handled, and then the activity must be
 * finishing.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Up arrow of the licence and attributions screens closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	@Test
	public void upClosesTheLicenceAndAttributionsScreens() {
		Activity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertTrue(shadowOf(licence).clickMenuItem(android.R.id.home));
		assertTrue(licence.isFinishing());

		Activity attributions = Robolectric.buildActivity(AttributionsActivity.class).setup().get();
		assertTrue(shadowOf(attributions).clickMenuItem(android.R.id.home));
		assertTrue(attributions.isFinishing());
	}
}
