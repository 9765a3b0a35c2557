/*
 * Boots the test host on a temporary folder and launches the app. It then checks that the launched
 * activity is PhotoSelectionActivity, that AppPreferences marks the standard templates as seeded,
 * and that each of the five splash-screen views is shown.
 */
package com.syrero.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrero.android.activities.PhotoSelectionActivity;
import com.syrero.android.model.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/**
 * Job 1: the app starts from the launcher, seeds its templates, and the splash screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void startsToTheSplashScreen() throws Exception {
		Host.boot(mFolder.getRoot());
		Activity activity = Host.launch().get();

		assertTrue(activity instanceof PhotoSelectionActivity);
		assertTrue(AppPreferences.getInstance(activity).areStandardTemplatesSeededToDb());
		int[] splashViews = {R.id.fragment_splash_screen_main_logo, R.id.fragment_splash_screen_select_photos,
				R.id.fragment_splash_screen_make_a_template_button, R.id.menuButton, R.id.helpButton};
		for (int id : splashViews) {
			// The resource entry name of the view is the failure message, so a failing run names
			// the view that was not shown.
			assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
		}
	}
}
