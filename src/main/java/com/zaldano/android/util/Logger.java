package com.zaldano.android.util;

import android.util.Log;

/**
 * Thin front of android.util.Log used by the app code.
 */
public class Logger {

	public static void d(String tag, String msg) {
		// String.valueOf passes a null msg on as the text "null".
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}
}
