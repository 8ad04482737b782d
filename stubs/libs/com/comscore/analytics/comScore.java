// Stand-in for the comScore 2.x/3.x analytics API, written for this build (that API is not served).
// Static no-ops: nothing is measured or sent.
package com.comscore.analytics;

public final class comScore {

	private comScore() {
	}

	public static void onEnterForeground() {
	}

	public static void onExitForeground() {
	}

	public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
	}
}
