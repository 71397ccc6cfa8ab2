/*
 * Short info and warning logging under the one app tag.
 */
package com.oblalio.mmv.comm.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "weme";

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarn(String msg) {
		Log.w(TAG, msg);
	}
}
