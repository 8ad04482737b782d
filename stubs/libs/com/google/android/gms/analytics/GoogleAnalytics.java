// Stand-in for the analytics library's GoogleAnalytics, written for this build (the library is not served).
// Hands out Trackers and keeps the hits they send (getSentHits), sending nothing.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final List<Map<String, String>> mSent = new ArrayList<Map<String, String>>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** The tracker configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}

	synchronized void record(Map<String, String> hit) {
		mSent.add(hit);
	}

	/** Hits sent so far by this instance's trackers, oldest first. */
	public synchronized List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(mSent);
	}
}
