/*
 * Stores and reads string settings in three private SharedPreferences files, one each for common,
 * init and home values. The file is chosen by the public profile names below. Getters return an
 * empty string for a null context or a missing key, and setters go through savePref, which commits
 * before returning.
 */
package com.oblalio.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	/**
	 * These names are public and mutable; reassigning one sends later reads and writes to a
	 * different file.
	 */
	public static String commProfileName = "weme_comm_profile";
	public static String initProfileName = "weme_init_profile";
	public static String homeProfileName = "weme_home_profile";
	public static String videoProfileName = "weme_video_profile";

	public static void saveComm(Context context, String key, String value) {
		savePref(context, commProfileName, key, value);
	}

	public static String getComm(Context context, String key) {
		String result = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(commProfileName, Context.MODE_PRIVATE);
			result = pref.getString(key, "");
		}
		return result;
	}

	public static String getInit(Context context, String key) {
		String result = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(initProfileName, Context.MODE_PRIVATE);
			result = pref.getString(key, "");
		}
		return result;
	}

	public static void saveInit(Context context, String key, String value) {
		savePref(context, initProfileName, key, value);
	}

	public static String getHome(Context context, String key) {
		String result = "";
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(homeProfileName, Context.MODE_PRIVATE);
			result = pref.getString(key, "");
		}
		return result;

	}

	public static void saveHome(Context context, String key, String value) {
		savePref(context, homeProfileName, key, value);
	}

	private static void savePref(Context context, String profileName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(profileName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to storage before returning; unlike the getters, savePref has no
		// null-context check.
		editor.commit();
	}
}
