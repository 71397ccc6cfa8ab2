/*
 * Tests the app-update flow against the stub server's "version" entry, which each test resets to
 * version 139, not forced, with a working download address. check() asks for the latest version
 * and waits until one of the three callbacks has fired; CappUpdate then reads the static
 * versionBean that check left behind, so a check must come before building its screen. The screen
 * is checked for the download with progress and install, the forced case, the failed download and
 * the two ways a download finished over Wi-Fi turns into an install offer.
 */
package com.oblalio.mmv.setting.update;

import static com.oblalio.mmv.aini.Await.untilDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.setting.bean.CversionBean;
import com.oblalio.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CappUpdateTest {

	/**
	 * A plain activity used as context for checks and service calls.
	 */
	private Activity home;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void reset() {
		// Cleared so no bean from an earlier test leaks into this one.
		CappUpdate.versionBean = null;
		version().put("app_version_inner", 139);
		// "0" leaves the update optional; the forced test sets "1".
		version().put("status", "0");
		version().put("apk_url", StubServer.HOST + "apk/mmv-139.apk");
		home = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		Check check = check();
		assertEquals("MMV", check.found.getApp());
		List<Map<String, Object>> requests = StubServer.requests();
		Map<String, Object> last = requests.get(requests.size() - 1);
		// The check must be the newest request, sent as class 100, command 119.
		assertEquals("100/119", last.get("v_class") + "/" + last.get("v_cmd"));

		CappUpdate dialog = Robolectric.buildActivity(CappUpdate.class).setup().get();
		assertEquals("Bug fixes", ((TextView) dialog.findViewById(R.id.c_about_dialog_content)).getText().toString());
		// Starts the download; when it completes the screen starts the install intent awaited
		// next.
		dialog.findViewById(R.id.c_about_btnUpdate).performClick();
		Intent install = nextStarted(dialog);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The package must be offered through the app's file provider authority.
		assertEquals("com.oblalio.mmv.fileprovider", install.getData().getAuthority());
		// Progress shows 100 once the download is complete.
		assertEquals(100, ((android.widget.ProgressBar) dialog.findViewById(R.id.ab_pbProgress)).getProgress());
		assertTrue(new File(CappUpdate.versionBean.getLocalSavedPath()).length() > 0);
	}

	@Test
	public void sameVersionIsNoUpdate() throws Exception {
		version().put("app_version_inner", AppConfig.VERSION_CODE);
		// A server version equal to the app's own build yields onNoUpdate.
		assertTrue(check().none);
		assertFalse(CappUpdate.hasNewVersion(home));
	}

	@Test
	public void forcedUpdateCannotBePutOff() throws Exception {
		version().put("status", "1");
		check();
		CappUpdate dialog = Robolectric.buildActivity(CappUpdate.class).setup().get();
		// The put-off button is hidden for a forced update.
		assertEquals(View.GONE, dialog.findViewById(R.id.c_about_btnMiss).getVisibility());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back sends the user to the home screen instead of closing the dialog.
		assertTrue(nextStarted(dialog).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		version().put("apk_url", StubServer.HOST + "apk/missing");
		check();
		CappUpdate dialog = Robolectric.buildActivity(CappUpdate.class).setup().get();
		dialog.findViewById(R.id.c_about_btnUpdate).performClick();
		// The download fails against a path the server lacks, and the screen shows retry.
		untilDue(() -> dialog.findViewById(R.id.retry_layout).getVisibility() == View.VISIBLE);
		// No partial file is left at the saved path.
		assertFalse(new File(CappUpdate.versionBean.getLocalSavedPath()).exists());
		// No install is started after a failure.
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void wifiDownloadOffersInstallWhenFinished() throws Exception {
		WifiUpdateService service = Robolectric.buildService(WifiUpdateService.class).create().get();
		// Called directly so the check and the download request run in the test thread.
		service.onHandleIntent(new Intent(home, WifiUpdateService.class));
		// The service stores the version reply under this key; it is read back to find the
		// download.
		CversionBean bean = CversionBean.parseJson2VersionBean(home, com.oblalio.device.PrefsHelper.getComm(home, "139_new_version_json"));
		long id = WifiUpdateService.getDownloadId(home, bean);
		// The download manager got a request under that id.
		assertNotNull(shadowOf((DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequest(id));

		BaseActivity front = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Sent from an ordinary app screen to stand in for the system's completion broadcast.
		front.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent finished = null;
		// Scans all sent broadcasts and keeps the last one with the finished action.
		for (Intent sent : shadowOf(front.getApplication()).getBroadcastIntents()) {
			if ("com.oblalio.group.UpdateService.ACTION_DOWNLOAD_FINISHED".equals(sent.getAction())) finished = sent;
		}
		// what WifiUpdateFinishReceiver starts on that broadcast
		Intent offer = new Intent(front, CappUpdate.class).putExtras(finished).putExtra("com.oblalio.group.UpdateService.KEY_ALREADY_DOWNLOAD", true);
		// Built by hand from the finished broadcast's extras, with the flag marking the download
		// as already done.
		CappUpdate dialog = Robolectric.buildActivity(CappUpdate.class, offer).setup().get();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.install_layout).getVisibility());
	}

	@Test
	public void wifiDownloadFinishedWhileHomeIsOpenOffersInstall() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Reports Wi-Fi as the active network, which the home screen needs before it starts the
		// Wi-Fi update service.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		// Static, so it is reset in case an earlier test left it set.
		HomeActivity.isUpdating = false;
		HomeActivity open = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent start;
		// The home screen may start other services first; the loop skips them until the update
		// service, and would throw if none is started.
		do {
			start = shadowOf(open.getApplication()).getNextStartedService();
		} while (!WifiUpdateService.class.getName().equals(start.getComponent().getClassName()));
		// Run with the intent the home screen used, so the download is made as in the app.
		Robolectric.buildService(WifiUpdateService.class, start).create().get().onHandleIntent(start);
		long id = WifiUpdateService.getDownloadId(home, CversionBean.parseJson2VersionBean(home, com.oblalio.device.PrefsHelper.getComm(home, "139_new_version_json")));

		// Android hands a receiver the Activity it was registered on, which may start an activity;
		// Robolectric hands it the base context, which refuses unless the app targets 24-27.
		open.getApplicationInfo().targetSdkVersion = 27;
		open.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Waits until the home screen's receiver starts the update screen.
		Intent offer = Await.started(CappUpdate.class);
		// Set back at once so the raised limit affects nothing else.
		open.getApplicationInfo().targetSdkVersion = 30;
		CappUpdate dialog = Robolectric.buildActivity(CappUpdate.class, offer).setup().get();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.install_layout).getVisibility());
		// After offering the install, the home screen no longer marks an update as running.
		assertFalse(HomeActivity.isUpdating);
	}

	/**
	 * Returns once exactly one of found, none or failed is set; the check may answer on another
	 * thread.
	 */
	private Check check() throws Exception {
		final Check check = new Check();
		CappUpdate.checkLatestVersion(home, check);
		untilDue(() -> check.found != null || check.none || check.failed);
		return check;
	}

	/**
	 * Records which callback fired; the fields are volatile so the polling thread sees writes made
	 * on the thread that calls back.
	 */
	private static class Check implements CappUpdate.UpdateCallback {
		volatile CversionBean found;
		volatile boolean none, failed;

		public void onNoUpdate() {
			none = true;
		}

		public void onUpdateAvailable(CversionBean versionBean) {
			found = versionBean;
		}

		public void onCheckFailed() {
			failed = true;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> version() {
		// The server's live version map; puts change what the next check is told.
		return (Map<String, Object>) StubServer.db().get("version");
	}

	/**
	 * Polls until the activity starts something, since the start may happen after a background
	 * step; fails if none does before the wait runs out.
	 */
	private static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		untilDue(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertNotNull(next[0]);
		return next[0];
	}

}
