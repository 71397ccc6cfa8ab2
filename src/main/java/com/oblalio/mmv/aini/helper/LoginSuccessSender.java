/*
 * Announces a completed sign-in as a broadcast with no extras.
 */
package com.oblalio.mmv.aini.helper;

import android.content.Context;
import android.content.Intent;

public class LoginSuccessSender {

	public static void sendLoginSuccess(Context context) {
		context.sendBroadcast(new Intent("com.oblalio.mmv.weme_receiver_action_login_success"));
	}
}
