/*
 * Registers a receiver for the given actions and routes two sign-in broadcasts to the object bound
 * at registration: finishing an activity, or passing an OAuth result and code to
 * LoginActivity.onWechatAuthResult. The receiver holds that object, so it must be handed to
 * unregister before the object goes away.
 */
package com.oblalio.mmv.aini.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblalio.mmv.aini.LoginActivity;

/**
 * Receiver of the sign-in broadcasts, bound to the object given at registration.
 */
public class AiniBroadcast extends BroadcastReceiver {

	/**
	 * Only args[0] is read; its type decides which action it can handle.
	 */
	private Object[] args;

	protected AiniBroadcast(Object... objects) {
		this.args = objects;
	}

	public static synchronized AiniBroadcast register(Context context, String[] action, Object... objects) {
		// Any missing or empty argument gives null, and nothing is registered.
		if (null == context || null == action || action.length == 0 || null == objects || objects.length == 0)
			return null;
		IntentFilter intentFilter = new IntentFilter();
		for (String item : action)
			intentFilter.addAction(item);
		AiniBroadcast receiver = new AiniBroadcast(objects);
		context.registerReceiver(receiver, intentFilter);
		return receiver;
	}

	public static synchronized void unregister(Context context, AiniBroadcast receiver) {
		if (null == context || null == receiver)
			return;
		try {
			// Unregistering a receiver that is not registered throws; the catch makes a second
			// call do nothing.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendBroadcast(Context context, Intent intent, String action) {
		// Overwrites any action already on the intent.
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.oblalio.mmv.weme_receiver_action_aini_finish".equals(action) && args[0] instanceof Activity) {
			Activity activity = (Activity) args[0];
			activity.finish();
			// Without the extra the exit animation is suppressed, which needs
			// overridePendingTransition right after finish.
			if (!intent.getBooleanExtra("activity_finish_ainimation", false)) {
				activity.overridePendingTransition(0, 0);
			}
		} else if ("com.oblalio.mmv.weme_receiver_action_aini_wechat".equals(action) && args[0] instanceof LoginActivity) {
			((LoginActivity) args[0]).onWechatAuthResult(intent.getIntExtra("oauth_result", -1), intent.getStringExtra("oauth_code"));
		}
	}
}
