/*
 * Base for the app's activities: each listens for the offline broadcasts for its whole life and,
 * unless a subclass opts out, for finished downloads, and records itself as the last resumed
 * activity. The static fields are state shared across screens; getTopActivityName falls back on
 * the recorded name when the system gives none.
 */
package com.oblalio.mmv.comm;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.notify.boradcasthelper.OffLineBroadcast;
import com.oblalio.mmv.setting.update.WifiUpdateReceiver;

public class BaseActivity extends Activity {
	/**
	 * Status bar height in px, looked up once by CommUtils.applyStatusBarView.
	 */
	public static int statusBarHeight = 0;
	/**
	 * True once an activity's status bar has been made translucent and tinted.
	 */
	public static boolean isTintStatusbar = false;
	/**
	 * Master switch for status bar tinting.
	 */
	public static final boolean TINT_STATUS_BAR_ENABLED = true;

	/**
	 * Written in onResume here and in BaseFragmentActivity, so it names the last resumed screen of
	 * either kind.
	 */
	static String resumedActivityName;

	protected Activity mActivity = this;
	private OffLineBroadcast offLineReceiver;
	private WifiUpdateReceiver wifiUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself is bound to the receiver; unregisterOffLine in onDestroy releases
		// it.
		offLineReceiver = OffLineBroadcast.registerOffLine(this, new String[] {
				"com.oblalio.mmv.weme_receiver_action_notify_offline",
				"com.oblalio.mmv.weme_receiver_action_kill_offline_background" }, this);
		if (autoRegisterWifiUpdateReceiver()) {
			wifiUpdateReceiver = new WifiUpdateReceiver();
			// Listens for DownloadManager's completion broadcast.
			registerReceiver(wifiUpdateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedActivityName = getClass().getName();
	}

	@Override
	protected void onDestroy() {
		// Receivers come off before super.onDestroy so none outlives the activity.
		OffLineBroadcast.unregisterOffLine(this, offLineReceiver);
		if (wifiUpdateReceiver != null) {
			// Null when a subclass turned auto-registration off.
			unregisterReceiver(wifiUpdateReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Whether this activity listens for the finished update download while it lives.
	 */
	protected boolean autoRegisterWifiUpdateReceiver() {
		return true;
	}

	/**
	 * Class name of the activity on top, or of the last resumed one when the system doesn't tell.
	 */
	public static String getTopActivityName(Context context) {
		String name = CommonUtils.DeviceUtils.getTopActivityName(context);
		return TextUtils.isEmpty(name) ? resumedActivityName : name;
	}
}
