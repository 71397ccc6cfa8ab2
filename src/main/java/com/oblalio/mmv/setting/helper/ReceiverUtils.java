/*
 * Holds custom broadcast action names and registers one receiver for connectivity changes, device
 * unlock and screen-on. The caller owns the receiver and must unregister it through the same
 * context.
 */
package com.oblalio.mmv.setting.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 广播的动作名和注册
 */
public class ReceiverUtils {

	public static final String ACTION_TOTAL_TREASURE = "com.oblalio.mmv.weme_receiver_action_total_treasure";
	public static final String ACTION_USER_INFO_CHANGED = "com.oblalio.mmv.weme_receiver_action_user_info_changed";

	/** 注册网络变化、解锁、亮屏的监听 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, filter);
	}
}
