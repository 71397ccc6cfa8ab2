/*
 * Logcat output at several levels, under the app tag or a caller's own, plus appending lines to a
 * text file in the log directory. The title variants join title and message with a colon.
 */
package com.oblalio.mmv.comm.util;

import android.util.Log;

import com.oblalio.device.CommonUtils;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	private static final String TAG = "weme";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String title, String msg) {
		Log.i(tag, title + ": " + msg);
	}

	public static void logWithTag(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void trace(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String title, String msg) {
		Log.e(tag, title + ": " + msg);
	}

	/**
	 * Appends the text, with the time, to name.txt in the app's log directory.
	 */
	public static void saveLog(String text, String name) {
		FileWriter writer = null;
		try {
			// true opens for appending; the name is joined to getLogDir with no separator added,
			// so that path must end with one.
			writer = new FileWriter(CommonUtils.StorageUtils.getLogDir() + name + ".txt", true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			// Each entry is one line: local time, a space, the text.
			writer.write(time + " " + text + "\n");
		} catch (Exception e) {
			Log.e(TAG, "saveLog", e);
		} finally {
			try {
				if (writer != null) {
					// Close failures are ignored; the write already happened or was logged.
					writer.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
