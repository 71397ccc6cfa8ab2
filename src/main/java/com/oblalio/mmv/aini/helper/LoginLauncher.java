/*
 * Starts the login screen for a result and closes it with RESULT_OK, the two ends of a sign-in
 * asked for with a request code.
 */
package com.oblalio.mmv.aini.helper;

import android.app.Activity;
import android.content.Intent;

import com.oblalio.mmv.aini.LoginActivity;

public class LoginLauncher {

	public static void startLogin(Activity activity, int requestCode) {
		// The code travels both as an extra and as the request code returned to the caller.
		activity.startActivityForResult(new Intent(activity, LoginActivity.class).putExtra("login_request_code", requestCode), requestCode);
	}

	/**
	 * Ends a sign-in that was asked for with a request code.
	 */
	public static void finishWithSuccess(Activity activity) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
