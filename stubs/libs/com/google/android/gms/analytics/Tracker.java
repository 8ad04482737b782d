// Stand-in for the analytics library's Tracker, written for this build (the library is not served).
// Keeps the screen name; the settings are ignored and send() sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private String mScreenName;

	Tracker() {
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
		// nothing leaves the device
	}
}
