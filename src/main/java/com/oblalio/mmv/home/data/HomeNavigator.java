/*
 * Starts the home screen, optionally with extras, and opens the web page screen with the bean and
 * the origin type as extras.
 */
package com.oblalio.mmv.home.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.hweb.WebViewActivity;
import com.oblalio.mmv.hweb.bean.WebInfoBean;

public class HomeNavigator {

	public static void startHome(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, HomeActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	public static void startHome(Activity activity) {
		startHome(activity, null);
	}

	public static void openWebPage(Context context, WebInfoBean bean, int fromType) {
		Intent intent = new Intent(context, WebViewActivity.class).putExtra("bean", bean).putExtra("from_activity_type", fromType);
		// Starting an activity from a context that is not an activity, such as the application
		// context, needs FLAG_ACTIVITY_NEW_TASK because there is no current task to join.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
