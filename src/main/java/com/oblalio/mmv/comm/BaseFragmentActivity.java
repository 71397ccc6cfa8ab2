/*
 * The FragmentActivity counterpart of BaseActivity: the same receivers and shared resumed-name
 * record, plus a delayed finish when the starting intent asks for it.
 */
package com.oblalio.mmv.comm;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oblalio.mmv.notify.boradcasthelper.OffLineBroadcast;
import com.oblalio.mmv.setting.update.WifiUpdateReceiver;

public class BaseFragmentActivity extends FragmentActivity {
	protected Activity activity = this;
	private OffLineBroadcast offLineReceiver;
	private WifiUpdateReceiver wifiUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same receivers as BaseActivity registers.
		offLineReceiver = OffLineBroadcast.registerOffLine(this, new String[] {
				"com.oblalio.mmv.weme_receiver_action_notify_offline",
				"com.oblalio.mmv.weme_receiver_action_kill_offline_background" }, this);
		// Unlike BaseActivity there is no opt-out here, which is why onDestroy unregisters without
		// a null check.
		wifiUpdateReceiver = new WifiUpdateReceiver();
		registerReceiver(wifiUpdateReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Set by the offline dialog, which opens the login screen over this one.
		if (getIntent().getBooleanExtra("BaseFragmentActivity.ACTION_FINISH_ACTIVITY_DELAYED", false)) {
			// Posted on the decor view, so finish runs on the main thread one second after
			// creation rather than at once.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shares BaseActivity's record, so getTopActivityName can fall back on fragment-based
		// screens too.
		BaseActivity.resumedActivityName = getClass().getName();
	}

	@Override
	protected void onDestroy() {
		OffLineBroadcast.unregisterOffLine(this, offLineReceiver);
		unregisterReceiver(wifiUpdateReceiver);
		super.onDestroy();
	}
}
