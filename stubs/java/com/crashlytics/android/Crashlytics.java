// Stand-in for Crashlytics (not served): keeps the log lines and the reported exceptions in memory and
// writes them to logcat, where a real Crashlytics would send them to its servers.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";

	private static final List<String> sLog = new ArrayList<>();

	private static final List<Throwable> sReported = new ArrayList<>();

	public static synchronized void log(String message) {
		sLog.add(message);
	}

	/**
	 * Records a non-fatal report, which carries the log lines kept so far.
	 */
	public static synchronized void logException(Throwable throwable) {
		sReported.add(throwable);
		Log.w(TAG, "Non-fatal report with " + sLog.size() + " log lines", throwable);
	}

	public static synchronized List<Throwable> getReportedExceptions() {
		return new ArrayList<>(sReported);
	}
}
