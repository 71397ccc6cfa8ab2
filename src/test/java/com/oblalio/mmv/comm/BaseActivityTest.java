/*
 * Checks the receivers every BaseActivity registers. One is the WifiUpdateReceiver for finished
 * downloads, which is skipped when autoRegisterWifiUpdateReceiver returns false. The other is the
 * offline-close broadcast, which finishes every live screen. Screen keeps the default, and
 * QuietScreen opts out.
 */
package com.oblalio.mmv.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.oblalio.mmv.setting.update.WifiUpdateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	public static class Screen extends BaseActivity {
	}

	public static class QuietScreen extends BaseActivity {
		@Override
		protected boolean autoRegisterWifiUpdateReceiver() {
			return false;
		}
	}

	/**
	 * Counts only registered WifiUpdateReceivers whose filter includes ACTION_DOWNLOAD_COMPLETE;
	 * other receivers, such as the offline-close one, are not counted.
	 */
	private static int downloadReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof WifiUpdateReceiver && w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void eachScreenListensForTheUpdateDownloadAndTheOfflineCloseWhileItLives() {
		ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
		ActivityController<QuietScreen> quiet = Robolectric.buildActivity(QuietScreen.class).setup();
		// Two screens are up, but only Screen registers the download receiver, so the count is 1.
		assertEquals(1, downloadReceivers());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.oblalio.mmv.weme_receiver_action_kill_offline_background"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		assertTrue(quiet.get().isFinishing());
		screen.destroy();
		// destroy unregisters Screen's receiver, which brings the count back to 0.
		assertEquals(0, downloadReceivers());
	}
}
