// Stand-in for Google Analytics' Tracker (Play services are not served): keeps the hits it is sent,
// sending nothing over the network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final int mConfigResId;

	private boolean mAdvertisingIdCollection;

	private final List<Map<String, String>> mHits = new ArrayList<>();

	Tracker(int configResId) {
		mConfigResId = configResId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		mAdvertisingIdCollection = enabled;
	}

	public synchronized void send(Map<String, String> hit) {
		mHits.add(hit);
	}
}
