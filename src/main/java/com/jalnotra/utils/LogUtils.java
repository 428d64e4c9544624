/*
 * Sends info messages to the Android log under the tag AdView.
 */
package com.jalnotra.utils;

import android.util.Log;

public final class LogUtils {

	private LogUtils() {
	}

	public static void logInfo(String message) {
		Log.i("AdView", message);
	}
}
