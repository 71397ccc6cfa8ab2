/*
 * Reports a user as logged in only when the stored "login_flag" preference equals "0"; a null
 * context counts as not logged in.
 */
package com.oblalio.mmv.aini;

import android.content.Context;

import com.oblalio.device.PrefsHelper;

public class LoginFlagChecker {
	public static boolean isLoggedIn(Context context) {
		if (context == null) {
			return false;
		}
		return "0".equals(PrefsHelper.getInit(context, "login_flag"));
	}
}
