// Stand-in for Google Analytics' Tracker (Play services are not served): writes the hits it is sent to
// logcat, sending nothing over the network.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", "Hit " + hit);
	}
}
