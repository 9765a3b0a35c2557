// Stand-in for Google Analytics (Play services are not served): one instance per process that makes
// trackers and counts the activities that are started and not yet stopped.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private int mStartedActivities;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(configResId);
	}

	public synchronized void reportActivityStart(Activity activity) {
		mStartedActivities++;
	}

	public synchronized void reportActivityStop(Activity activity) {
		mStartedActivities--;
	}
}
