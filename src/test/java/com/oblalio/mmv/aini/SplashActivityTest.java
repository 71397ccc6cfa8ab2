/*
 * Launches SplashActivity as the launcher would and follows where it goes. The route depends on
 * first_ini_app and login_flag in the init preferences. A first run shows the guide and the
 * permission dialog before LoginActivity. Later runs go to login when signed out, or sign in
 * silently with the provider in user_login_type and go on to Home. Provider tokens are written
 * straight into the SDKs' shared preferences, so no provider app is needed.
 */
package com.oblalio.mmv.aini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.view.GuidPager;
import com.oblalio.mmv.view.PermissionRequireDialog;
import com.oblalio.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Starts the app as the launcher does. */
	static SplashActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Fails if the manifest's launcher entry is not SplashActivity, since every test here
		// assumes that starting point.
		assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void firstRunShowsTheGuideAsksForPermissionsThenOpensLogin() throws Exception {
		launch();
		// The splash only records that the guide was started, so the test builds GuidActivity from
		// that intent.
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, Await.started(GuidActivity.class)).setup().get();
		assertEquals(3, ((GuidPager) guide.findViewById(R.id.guid_pager)).getAdapter().getCount());
		((GuidPager) guide.findViewById(R.id.guid_pager)).setCurrentItem(2);
		guide.findViewById(R.id.guid_immediately_btn).performClick();
		// Without the permissions, the first click only shows PermissionRequireDialog. Once they
		// are granted, the second click moves on to login.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionRequireDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		guide.findViewById(R.id.guid_immediately_btn).performClick();
		Await.started(LoginActivity.class);
		assertTrue(guide.isFinishing());
		// first_ini_app becomes "1", the value the later-run tests set in advance to skip the
		// guide.
		assertEquals("1", PrefsHelper.getInit(guide, "first_ini_app"));
	}

	@Test
	public void laterRunSignedOutOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// first_ini_app "1" skips the guide, and login_flag "1" means signed out.
		PrefsHelper.saveInit(app, "first_ini_app", "1");
		PrefsHelper.saveInit(app, "login_flag", "1");
		SplashActivity splash = launch();
		Await.started(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunSignsInSilentlyWithTheLastProviderAndOpensHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrefsHelper.saveInit(app, "first_ini_app", "1");
		PrefsHelper.saveInit(app, "login_flag", "0");
		// Type 2 selects QQ. Its token below expires an hour from now in epoch seconds, so the
		// silent sign-in reuses it.
		PrefsHelper.saveInit(app, "user_login_type", "2");
		app.getSharedPreferences("com_qq_sdk_android", 0).edit().putString("open_id", "qq-tester").putString("access_token", "qq-token-tester")
				.putLong("expires_in", System.currentTimeMillis() / 1000 + 3600).commit();
		SplashActivity splash = launch();
		Await.started(HomeActivity.class);
		Await.until("splash to close", LoginActivityTest.finishing(splash));
		// The account sent to the server is the stored open_id, which shows the silent sign-in
		// used the stored token.
		assertEquals("qq-tester", LoginActivityTest.lastServerLogin().get("account"));
	}

	@Test
	public void laterRunWhoseSilentSignInFailsStillLeavesTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrefsHelper.saveInit(app, "first_ini_app", "1");
		PrefsHelper.saveInit(app, "login_flag", "0");
		PrefsHelper.saveInit(app, "user_login_type", "3");
		// a Weibo token the provider no longer answers for: no profile, so the one the last Weibo
		// sign-in stored is sent
		app.getSharedPreferences("com_weibo_sdk_android", 0).edit().putString("uid", "wb-gone").putString("access_token", "wb-token-other")
				.putLong("expires_in", System.currentTimeMillis() + 3600000).commit();
		PrefsHelper.saveComm(app, "oauth_weibo_idx", "wb-gone");
		PrefsHelper.saveComm(app, "oauth_weibo_nickname", "gone");
		SplashActivity splash = launch();
		// Even when the silent sign-in cannot fetch a profile, the splash still goes on to Home
		// and closes.
		Await.started(HomeActivity.class);
		Await.until("splash to close", LoginActivityTest.finishing(splash));
		assertEquals("wb-gone", LoginActivityTest.lastServerLogin().get("account"));
	}
}
