/*
 * UI shortcuts: toasts with short or long duration, and starting an activity for a result with a
 * custom transition, optionally finishing the caller.
 */
package com.oblalio.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UiHelper {
	public static void showToast(Context context, String text, Boolean isLong) {
		int duration = Toast.LENGTH_SHORT;
		if (isLong) {
			duration = Toast.LENGTH_LONG;
		}
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public static void showToast(Context context, String text) {
		showToast(context, text, false);
	}

	public static void startActivityWithTransition(Activity context, Boolean finishCurrent,
			Intent intent, int requestCode, int ani_from, int ani_to) {
		context.startActivityForResult(intent, requestCode);
		if (finishCurrent) {
			context.finish();
		}
		// Called after starting and finishing, so the given enter and exit animations apply to
		// this switch.
		context.overridePendingTransition(ani_from, ani_to);
	}
}
