package com.galdalor.utils;

import android.util.Log;

/**
 * Logging to logcat under one tag.
 */
public class Logger {

	private static final String TAG = "galdalor";
	private static final boolean DEBUG = true;

	/***
	 * Debug-level message, written while DEBUG is on.
	 */
	public static void debug(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	/***
	 * Message at an android.util.Log priority (2 VERBOSE ... 6 ERROR).
	 */
	public static void log(String msg, int level) {
		Log.println(level, TAG, String.valueOf(msg));
	}
}
