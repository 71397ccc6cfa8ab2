/*
 * Reads and writes long values in the private preferences file "weme.c_profile", fetching the
 * preferences from the given context on each call. putLongValue commits synchronously and returns
 * whether the write succeeded.
 */
package com.oblalio.mmv.setting.prefs;

import android.content.Context;

public final class ProfilePrefs {
	
	private static android.content.SharedPreferences getProfilePrefs(
			Context applicationContext) {
		return applicationContext.getSharedPreferences("weme.c_profile",
				Context.MODE_PRIVATE);
	}
	
	public static boolean putLongValue(Context applicationContext ,String key, long value) {
		android.content.SharedPreferences.Editor editor;

		editor = getProfilePrefs(applicationContext).edit();
		editor.putLong(key, value);

		return editor.commit();
	}
	
	public static long getLongValue(Context applicationContext, final String key, final long defaultValue) {

		// Returns defaultValue when the key is absent. Android throws ClassCastException if the
		// key holds a value that is not a long.
		return getProfilePrefs(applicationContext).getLong(key, defaultValue);
	}
}
