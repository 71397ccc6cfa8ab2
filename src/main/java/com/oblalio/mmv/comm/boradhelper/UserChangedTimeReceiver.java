/*
 * Broadcast receiver that asks TimeSync to sync with server time. A time-set broadcast always
 * triggers a sync. A connectivity change triggers one only when the device is connected and the
 * stored "effective" preference is not the string "true".
 */
package com.oblalio.mmv.comm.boradhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.oblalio.device.CommonUtils.DeviceUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.TimeSync;

public class UserChangedTimeReceiver extends BroadcastReceiver {

	private static boolean enabled = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if (Intent.ACTION_TIME_CHANGED.equals(action)) {
			LogUtils.logInfo("UserChangedTimeReceiver receiver android.intent.action.TIME_SET");
			TimeSync.getInstance(context).syncServerTime();
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (DeviceUtils.isNetworkConnected(context)) {
				String effective = PrefsHelper.getComm(context, "effective");
				// The constant is compared first, so a missing preference value also counts as not
				// effective and leads to a sync.
				if (!"true".equals(effective)) {
					TimeSync.getInstance(context).syncServerTime();
				}
			}
		}
	}
}
