// Stand-in for the analytics library's GoogleAnalytics, written for this build (the library is not served).
// Hands out Trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	/** The tracker configuration resource is not read. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
