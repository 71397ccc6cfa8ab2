// Plain stand-in for the analytics SDK (can't be had): nothing is reported anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

public class MobclickAgent {
	/** Profile sign-off, called at logout. */
	public static void a() {
	}

	/**
	 * Does nothing here, unlike the real SDK, which records the event.
	 */
	public static void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
	}
}
