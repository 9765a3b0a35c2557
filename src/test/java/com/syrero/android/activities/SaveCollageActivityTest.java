/*
 * Checks the save screen's behaviour once a save has ended, using Robolectric's recorded intents,
 * result codes and dialogs. Each test boots the host, then starts the screen through start() with
 * a resolution config from SaveResolutionCommandTest.config and a 4:3 aspect. The tests advance
 * the main looper's clock until the screen is revealed or an error dialog appears. The first test
 * presses each button in turn and reads the intent it started. The second test follows a failed
 * save back to the collage. The third test lets a save end while the screen is stopped, then
 * checks that the share row still expands after another stop and resume.
 */
package com.syrero.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syrero.android.R;
import com.syrero.android.model.PhotoSelectionContainer;
import com.syrero.android.model.TemplateFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;

import static com.syrero.polygonmaker.service.SaveResolutionCommandTest.config;

/**
 * The save screen's buttons and the dialog of a failed save.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveCollageActivityTest {

	/**
	 * The folder's root is passed to Host.boot as the picture root in every test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void buttonsSendTheirIntents() throws Exception {
		Host.boot(mFolder.getRoot());
		// The save starts inside setup(), so by the time get() returns, the service work behind
		// the screen is already under way.
		SaveCollageActivity save = start(config(64, 48)).get();
		SaveCollageJobTest.awaitReveal(save);
		// The file is read only after the reveal, when the save has written it to the app-named
		// folder.
		Uri file = savedFile(save);

		save.findViewById(R.id.openInGalleryButton).performClick();
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// intent started by the button just clicked.
		Intent intent = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(file, intent.getData());
		assertEquals("image/*", intent.getType());

		// Six apps share pictures: five are shown, then "more" shows the sixth.
		ViewGroup shareRow = (ViewGroup) save.findViewById(R.id.shareWidgetScrollerLayout);
		assertEquals(5, apps(shareRow).size());
		// The "more" control is taken as the second-to-last child of the row; apps() skips it
		// because its tag is not a ResolveInfo.
		shareRow.getChildAt(shareRow.getChildCount() - 2).performClick();
		assertEquals(6, apps(shareRow).size());
		View sharer = apps(shareRow).get(5);
		sharer.performClick();
		intent = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// Each icon's tag is the ResolveInfo of its app, so the send intent must name that app's
		// package as its component.
		assertEquals(((ResolveInfo) sharer.getTag()).activityInfo.packageName, intent.getComponent().getPackageName());
		assertEquals("content", ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// Two apps edit pictures: both are shown, with no "more".
		ViewGroup editRow = (ViewGroup) save.findViewById(R.id.editWidgetScrollerLayout);
		assertEquals(2, apps(editRow).size());
		// The row has four children but only two apps, so two children carry no ResolveInfo tag.
		assertEquals(4, editRow.getChildCount());
		apps(editRow).get(1).performClick();
		intent = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals(file, intent.getData());
		assertNotNull(intent.getComponent());

		save.findViewById(R.id.feedBackButton).performClick();
		intent = shadowOf(save).getNextStartedActivity();
		assertEquals("message/rfc822", intent.getType());
		// The feedback mail must carry exactly one recipient address.
		assertEquals(1, intent.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		save.findViewById(R.id.tellOthersButton).performClick();
		intent = shadowOf(save).getNextStartedActivity();
		assertEquals("text/plain", intent.getType());
		assertEquals(save.getString(R.string.tell_a_friend_msg), intent.getStringExtra(Intent.EXTRA_TEXT));

		save.findViewById(R.id.rateOnPlaystore).performClick();
		intent = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=com.syrero.android"), intent.getData());

		// A new collage starts from an empty selection and an unfiltered template list.
		PhotoSelectionContainer.getInstance(save).toggleSelection(new File(mFolder.getRoot(), "a.jpg").getAbsolutePath());
		TemplateFilter.getFilter().setAspectRatio(16, 9);
		save.findViewById(R.id.newCollageButton).performClick();
		assertEquals(PhotoSelectionActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
		// Leaving with RESULT_CANCELED, rather than the RESULT_OK that "edit" and the error dialog
		// use, tells the caller this is not a return to the same collage.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
		assertTrue(save.isFinishing());
		assertEquals(0, PhotoSelectionContainer.getInstance(save).size());
		// Resetting the filter brings the aspect ratio back to 1:1.
		assertArrayEquals(new int[] {1, 1}, TemplateFilter.getFilter().getAspectRatio());
	}

	@Test
	public void failedSaveShowsItsErrorDialogAndReturnsToTheCollage() throws Exception {
		Host.boot(mFolder.getRoot());
		// This configuration makes the save fail, as the dialog title asserted below expects.
		SaveCollageActivity save = start(config(0.4f, 0.4f)).get();
		// The loop polls at most 100 times. Each pass moves the looper clock 500 ms, so the dialog
		// has up to 50 s of clock time to appear.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Host.settle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error While Saving", shadowOf(dialog).getTitle().toString());

		// The neutral button is the dialog's only button that this test uses; it must close the
		// screen with RESULT_OK.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
		assertTrue(save.isFinishing());
	}

	@Test
	public void aSaveEndingWithTheScreenOffIsShownAndKeepsItsAppsAcrossAShare() throws Exception {
		Host.boot(mFolder.getRoot());
		ActivityController<SaveCollageActivity> controller = start(config(64, 48));
		SaveCollageActivity save = controller.get();

		// The screen is turned off while saving, and on again once the save has ended.
		controller.pause().saveInstanceState(new Bundle()).stop();
		// The loop gives 20 × 500 ms = 10 s of clock time, all of it while the screen is stopped,
		// so the save ends before restart.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Host.settle();
		}
		controller.restart().resume();
		// The reveal must still complete even though the save ended while nothing was on screen.
		SaveCollageJobTest.awaitReveal(save);

		// A share app is opened and left again; then "more" shows the sixth sharing app.
		controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		ViewGroup shareRow = (ViewGroup) save.findViewById(R.id.shareWidgetScrollerLayout);
		shareRow.getChildAt(shareRow.getChildCount() - 2).performClick();
		assertEquals(6, apps(shareRow).size());
	}

	/**
	 * Starts the save screen as the collage screen does, for a collage of the given configuration.
	 */
	private static ActivityController<SaveCollageActivity> start(String config) {
		// One config and a 4:3 aspect are passed, the same two extras the collage screen sends.
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.putExtra(SaveCollageActivity.INTENT_EXTRA_COLLAGE_RESOLUTION_CONFIGS, new String[] {config})
				.putExtra(SaveCollageActivity.INTENT_EXTRA_COLLAGE_RESOLUTION_ASPECT, new int[] {4, 3});
		// setup() runs create, start, post-create, resume and visible, so the save begins before
		// the controller is returned.
		return Robolectric.buildActivity(SaveCollageActivity.class, intent).setup();
	}

	private static Uri savedFile(Activity save) {
		// The saved collage is looked for in a folder named after the app string, under external
		// storage.
		File folder = new File(android.os.Environment.getExternalStorageDirectory(), save.getString(R.string.app_name));
		// The first file listed is taken, since these tests save a single collage into a fresh
		// folder.
		return Uri.fromFile(folder.listFiles()[0]);
	}

	/**
	 * The app icons of a row (each tagged with its app), without the spacers and "more".
	 */
	private static List<View> apps(ViewGroup row) {
		// Only children tagged with a ResolveInfo count as apps, which is how spacers and "more"
		// are left out.
		List<View> apps = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getTag() instanceof ResolveInfo) {
				apps.add(row.getChildAt(i));
			}
		}
		return apps;
	}
}
