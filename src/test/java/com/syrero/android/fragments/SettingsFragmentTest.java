/*
 * Drives the settings screen end to end under Robolectric. Each test boots the host on its own
 * temporary folder, launches the splash activity, presses its menu button and works on the
 * activity that follows. Rows are found by their visible title in the list adapter and clicked
 * through the list's own item-click path. The tests check the order of the rows and what each row
 * does: the logs report, the licence screen, the two summaries, and the mail, share and store
 * intents, including what happens when no store or mail app resolves.
 */
package com.syrero.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syrero.android.R;
import com.syrero.android.activities.LicenseActivity;
import com.syrero.android.activities.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.Host;

/**
 * Job 8: the settings, reached from the splash screen's menu button, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	/**
	 * This is the root passed to Host.boot in openSettings, and JUnit makes a new one for each
	 * test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void menuOpensSettingsThatReportLogsOnceAndOpenTheLicence() throws Exception {
		Activity settings = openSettings();
		assertTrue(settings instanceof SettingsActivity);
		// These are the expected rows in display order. The count check fails if a row is added or
		// removed, and the loop fails if two rows swap places.
		String[] titles = {"Collages are saved in", "Send logs", "Feedback", "Tell a friend", "Rate us", "Licence",
				"Attributions", "Version"};
		ListAdapter adapter = list(settings).getAdapter();
		assertEquals(titles.length, adapter.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((Preference) adapter.getItem(i)).getTitle().toString());
		}

		// The count is read first because the reported list may already hold entries when the test
		// starts. Only the difference is checked: the first click must add exactly one entry and
		// the second click none.
		int reported = Crashlytics.getReportedExceptions().size();
		click(settings, "Send logs");
		assertEquals(reported + 1, Crashlytics.getReportedExceptions().size());
		assertEquals(settings.getString(R.string.logs_reported), ShadowToast.getTextOfLatestToast());
		click(settings, "Send logs");
		assertEquals(reported + 1, Crashlytics.getReportedExceptions().size());
		// This message is compared as a literal rather than a resource, so any change to its
		// wording fails here.
		assertEquals("Logs Already Reported. Thank you!", ShadowToast.getTextOfLatestToast());

		click(settings, "Licence");
		// The licence screen is the activity started after settings, and its text view must hold
		// the licence from its opening heading to its closing line.
		Activity licence = Host.next(settings).get();
		assertTrue(licence instanceof LicenseActivity);
		String text = ((TextView) licence.findViewById(R.id.activity_license_apache)).getText().toString();
		assertTrue(text.contains("TERMS AND CONDITIONS FOR USE, REPRODUCTION, AND DISTRIBUTION"));
		assertTrue(text.contains("END OF TERMS AND CONDITIONS"));
	}

	@Test
	public void summariesShowTheSaveFolderAndTheVersion() throws Exception {
		Activity settings = openSettings();
		// The expected summary is the app name used as a folder under external storage, as an
		// absolute path.
		String folder = new File(Environment.getExternalStorageDirectory(), settings.getString(R.string.app_name))
				.getAbsolutePath();
		assertEquals(folder, preference(settings, "Collages are saved in").getSummary().toString());
		// The version row must read exactly 1.0 ( 1 ), with spaces inside the parentheses.
		assertEquals("1.0 ( 1 )", preference(settings, "Version").getSummary().toString());
	}

	@Test
	public void feedbackTellAFriendAndRateSendTheirIntents() throws Exception {
		Activity settings = openSettings();
		click(settings, "Feedback");
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// Exactly one recipient is required, whatever the address is.
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);

		click(settings, "Tell a friend");
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(settings.getString(R.string.tell_a_friend_msg), share.getStringExtra(Intent.EXTRA_TEXT));

		click(settings, "Rate us");
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.syrero.android"), rate.getData());
	}

	@Test
	public void withoutStoreOrMailAppRateOpensTheWebPageAndFeedbackSaysNoMailApp() throws Exception {
		Activity settings = openSettings();
		// With activity checking on, Robolectric's startActivity requires a resolving activity for
		// the intent. Below, only the web page URI is given a browser, so the store URI has
		// nothing to start and the code must fall back to the web page.
		shadowOf(settings.getApplication()).checkActivities(true);
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.syrero.android");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browser";
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

		click(settings, "Rate us");
		// The started intent carries the web URI, so the store intent was not the one that went
		// out.
		assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());

		// No mail app resolves the send intent, so Feedback must start nothing and show the
		// missing-app toast instead.
		shadowOf(settings.getPackageManager()).clearIntentFilterForActivity(
				new ComponentName("org.example.mail", "org.example.mail.Main"));
		click(settings, "Feedback");
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(settings.getString(R.string.email_app_missing), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each call boots the host again on the test's folder and returns the activity that Host.next
	 * yields after the splash, with Host.settle called between the menu click and that read.
	 */
	private Activity openSettings() throws Exception {
		Host.boot(mFolder.getRoot());
		Activity splash = Host.launch().get();
		splash.findViewById(R.id.menuButton).performClick();
		Host.settle();
		return Host.next(splash).get();
	}

	private static ListView list(Activity settings) {
		return (ListView) settings.findViewById(android.R.id.list);
	}

	/**
	 * Searches linearly by title. An unknown title fails the test with an AssertionError naming
	 * it, rather than returning null.
	 */
	private static Preference preference(Activity settings, String title) {
		ListAdapter adapter = list(settings).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference preference = (Preference) adapter.getItem(i);
			if (title.equals(preference.getTitle().toString())) {
				return preference;
			}
		}
		throw new AssertionError("No preference " + title);
	}

	/**
	 * Taps the row of the preference with the given title, as a finger on the settings list does.
	 */
	private static void click(Activity settings, String title) {
		// The row is matched by identity against the preference found by title. Its view is built
		// from the adapter so the click goes through the list's own listener, as a tap does;
		// without that listener the click would do nothing.
		ListView list = list(settings);
		Preference preference = preference(settings, title);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				assertNotNull(list.getOnItemClickListener());
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		// Host.settle runs before the caller reads the toast, the report count or the started
		// intent.
		Host.settle();
	}
}
