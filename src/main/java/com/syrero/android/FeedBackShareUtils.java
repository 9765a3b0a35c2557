/*
 * Launches outside apps for three user actions: a feedback email, a plain-text share, and the
 * app's Play Store page. Each method first logs a Saved Collage analytics event through GAUtils
 * and then builds and starts an intent. The Context is cast to Activity to call
 * startActivityForResult, so a non-Activity context fails with ClassCastException.
 */
package com.syrero.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Class to handle Feedbacks and other forms of share actions
 */
public class FeedBackShareUtils {

	/**
	 * The three request codes let onActivityResult tell these launches apart.
	 */
	private static final int FEEDBACK_REQUEST_CODE = 103;

	private static final int PLAYSTORE_REQUEST_CODE = 104;

	private static final int TELL_A_FRIEND_REQUEST_CODE = 105;

	/**
	 * Entry method to send feedback
	 * 
	 * @param context
	 */
	public static void sendFeedback(Context context) {
		
		// The event is logged before the launch, so it is counted even when no app can take the
		// intent.
		GAUtils.sendSavedCollageFeedbackTapped(context);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message/rfc822 type limits the matching apps to email clients.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Collage Flow Feedback");
		try {
			((Activity) context).startActivityForResult(emailIntent, FEEDBACK_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// Only feedback tells the user when no app matches; the other two methods end
			// silently.
			Toast.makeText(context, context.getString(R.string.email_app_missing), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Entry method for tell a friend functionality
	 * 
	 * @param context
	 */
	public static void tellAFriend(Context context) {

		// Shares the tell_a_friend_msg text with any app that accepts text/plain.
		GAUtils.sendSavedCollageTellAFriendTapped(context);
		Intent tellAFriendIntent = new Intent(Intent.ACTION_SEND);
		tellAFriendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tellAFriendIntent.setType("text/plain");
		tellAFriendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.tell_a_friend_msg));
		try {
			((Activity) context).startActivityForResult(tellAFriendIntent, TELL_A_FRIEND_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Entry method to rate us on playstore
	 * 
	 * @param context
	 */
	public static void rateUsOnPlayStore(Context context) {

		GAUtils.sendSavedCollageRateUsOnPlaystoreTapped(context);
		String appPackageName = context.getPackageName();
		try {
			// The market scheme opens the Play Store app. If it is not installed, the
			// ActivityNotFoundException falls through to the web address below.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) context).startActivityForResult(i, PLAYSTORE_REQUEST_CODE);
		} catch (android.content.ActivityNotFoundException anfe) {
			// If the web address also finds no handler, the action ends with no message.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
						+ appPackageName));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity) context).startActivityForResult(i, PLAYSTORE_REQUEST_CODE);
			} catch (android.content.ActivityNotFoundException e) {
			}
		}
	}
}
