// Stand-in for the analytics library's Tracker, written for this build (the library is not served).
// Keeps the screen name and hands each hit, with the screen name as "&cd", to its GoogleAnalytics;
// the settings are ignored and nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics mAnalytics;
	private String mScreenName;

	Tracker(GoogleAnalytics analytics) {
		mAnalytics = analytics;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void setSessionTimeout(long seconds) {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		if (mScreenName != null)
			sent.put("&cd", mScreenName);
		mAnalytics.record(sent);
	}
}
