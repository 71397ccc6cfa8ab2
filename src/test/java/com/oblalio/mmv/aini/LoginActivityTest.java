/*
 * Exercises LoginActivity's WeChat, QQ and Weibo sign-in paths against the stub server. Await is
 * used to assert that Home starts, that the login screen finishes and that the session is saved in
 * preferences. The helpers open the login screen as the splash would, mark provider apps as
 * installed, read the last login request from the server's log and check what was stored;
 * SplashActivityTest reuses finishing and lastServerLogin. Tests that change static SDK fields set
 * them back in finally, so later tests see the usual value.
 */
package com.oblalio.mmv.aini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.hweb.WebViewActivity;
import com.oblalio.mmv.wxapi.WXEntryActivity;
import com.oblalio.stubserver.StubServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** The login screen as LoginLauncher opens it from the splash. Its endless background animation runs only as the clock goes on. */
	static LoginActivity openLogin() {
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_request_code", 0);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Registers a bare PackageInfo with the shadow package manager, so the app sees that
	 * provider's app as installed and takes the in-app path instead of the web page.
	 */
	static void install(String packageName) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/** The params of the last server login (100/100). */
	@SuppressWarnings("unchecked")
	static Map<String, String> lastServerLogin() {
		// Searches from newest to oldest, so when one test makes several logins the latest one
		// wins. It returns null when no login was made, and callers' get then throws a
		// NullPointerException.
		List<Map<String, Object>> requests = StubServer.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if ("100".equals(requests.get(i).get("v_class")) && "100".equals(requests.get(i).get("v_cmd"))) {
				return (Map<String, String>) requests.get(i).get("params");
			}
		}
		return null;
	}

	/** Home opened, the login screen closed, and the session is stored for the provider. */
	static void assertSignedIn(Activity login, String type, String account) throws Exception {
		Await.started(HomeActivity.class);
		Await.until("login screen to close", finishing(login));
		assertEquals(account, lastServerLogin().get("account"));
		assertEquals(type, lastServerLogin().get("type"));
		assertTrue(LoginFlagChecker.isLoggedIn(login));
		assertEquals(type, PrefsHelper.getInit(login, "user_login_type"));
		// type is an index into the array: "1" picks oauth_wechat_idx, "2" picks oauth_qq_idx and
		// "3" picks oauth_weibo_idx. Index 0 is never used.
		assertEquals(account, PrefsHelper.getComm(login, new String[] {"", "oauth_wechat_idx", "oauth_qq_idx", "oauth_weibo_idx"}[Integer.parseInt(type)]));
	}

	/**
	 * Wraps isFinishing as a Callable so Await.until can poll it; SplashActivityTest uses it too.
	 */
	static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	@Test
	public void wechatSignInAnswersThroughWXEntryActivityAndOpensHome() throws Exception {
		install("com.tencent.mm");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_third_wc_relat).performClick();
		// Robolectric only records started intents. The test therefore builds WXEntryActivity from
		// the recorded intent to deliver WeChat's answer.
		Robolectric.buildActivity(WXEntryActivity.class, Await.started(WXEntryActivity.class)).setup();
		assertSignedIn(login, "1", "wx-tester");
		// the token's lifetime (seconds) is kept as a time in milliseconds
		assertTrue(login.getSharedPreferences("com_wechat_sdk_android", 0).getLong("expires_in", 0) > System.currentTimeMillis() + 3600000);
	}

	@Test
	public void qqSignInOpensHome() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_third_qq_relat).performClick();
		assertSignedIn(login, "2", "qq-tester");
		// The unionid and nickname sent with the login come from the QQ profile the stub server
		// answers with.
		assertEquals("union-tester", lastServerLogin().get("unionid"));
		assertEquals("tester", lastServerLogin().get("nickname"));
	}

	@Test
	public void weiboSignInThroughTheWeiboAppOpensHome() throws Exception {
		install("com.sina.weibo");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_third_sw_relat).performClick();
		assertSignedIn(login, "3", "wb-tester");
	}

	@Test
	public void weiboSignInOnTheWebPageWithoutTheWeiboApp() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_third_sw_relat).performClick();
		Intent web = Await.started(SinaWeiboActivity.class);
		// 1002 is the request code under which the login screen later receives the web page's
		// result, as replayed below.
		assertEquals(1002, shadowOf(login).getNextStartedActivityForResult().requestCode);
		SinaWeiboActivity page = Robolectric.buildActivity(SinaWeiboActivity.class, web).setup().get();
		// the user signs in on Weibo's page, which redirects with a code
		WebView webView = page.findViewById(R.id.sina_webview);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://api.weibo.com/oauth2/default.html?code=wb-code-tester");
		Await.until("web sign-in to end", finishing(page));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The page's result is not routed back by itself, so the test hands the result intent to
		// the login screen under 1002.
		shadowOf(login).callOnActivityResult(1002, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		assertSignedIn(login, "3", "wb-tester");
	}

	@Test
	public void weiboAppSignInThatFailsOpensTheWebPageForTheSameRequest() throws Exception {
		install("com.sina.weibo");
		ShadowChoreographer.setPaused(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_request_code", 1003);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		try {
			// Clearing this SDK field makes the Weibo app sign-in fail. finally restores "tester"
			// so other tests sign in normally.
			com.sina.weibo.sdk.b.a.a_2.account = "";
			login.findViewById(R.id.login_third_sw_relat).performClick();
			// The fallback web page must carry the caller's login_request_code, 1003 here, rather
			// than a code of its own.
			assertEquals(1003, Await.started(SinaWeiboActivity.class).getIntExtra("login_request_code", 0));
		} finally {
			com.sina.weibo.sdk.b.a.a_2.account = "tester";
		}
	}

	@Test
	public void weiboResultCarryingTheProfileOpensHome() throws Exception {
		LoginActivity login = openLogin();
		PrefsHelper.saveInit(login, "user_login_type", "3");
		// A result with is_Data that carries oauth_weibo_idx is enough to open Home, and the
		// account is kept under that key.
		shadowOf(login).callOnActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("is_Data", true).putExtra("oauth_weibo_idx", "wb-tester"));
		Await.started(HomeActivity.class);
		Await.until("login screen to close", finishing(login));
		assertEquals("wb-tester", PrefsHelper.getComm(login, "oauth_weibo_idx"));
	}

	/** A QQ token stored by an earlier sign-in, valid until the given time (epoch seconds). */
	static void storeQqToken(Activity activity, String openId, String accessToken, long expiresIn) {
		PrefsHelper.saveComm(activity, "oauth_qq_unionid", "union-tester");
		// The QQ expires_in is in epoch seconds, unlike the WeChat and Weibo entries, which are
		// milliseconds. That is why callers divide currentTimeMillis by 1000.
		activity.getSharedPreferences("com_qq_sdk_android", 0).edit().putString("open_id", openId).putString("access_token", accessToken)
				.putLong("expires_in", expiresIn).commit();
	}

	@Test
	public void qqSignInWithAStoredTokenQqNoLongerAnswersForUsesTheStoredIdAndClosesTheLoadingDialog() throws Exception {
		LoginActivity login = openLogin();
		// The token is still valid but the stub does not know it. Sign-in falls back to the stored
		// open id, so qq-gone is the account sent.
		storeQqToken(login, "qq-gone", "qq-token-other", System.currentTimeMillis() / 1000 + 3600);
		login.findViewById(R.id.login_third_qq_relat).performClick();
		assertSignedIn(login, "2", "qq-gone");
		// Every dialog shown during the test must be dismissed, so the loading dialog must not be
		// left up after the fallback.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void qqSignInWithAnExpiredStoredTokenAsksQqAgain() throws Exception {
		LoginActivity login = openLogin();
		// The token expired a minute ago, so it is ignored and QQ is asked again; the account sent
		// is then qq-tester.
		storeQqToken(login, "qq-tester", "qq-token-tester", System.currentTimeMillis() / 1000 - 60);
		login.findViewById(R.id.login_third_qq_relat).performClick();
		assertSignedIn(login, "2", "qq-tester");
	}

	@Test
	public void closedLoginScreenStopsItsBackgroundAnimation() {
		// the animators of screens that earlier tests left open would hold back this one's frames
		ValueAnimator.clearAllAnimations();
		ShadowChoreographer.setPaused(true);
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		FrameLayout.LayoutParams background = (FrameLayout.LayoutParams) controller.get().findViewById(R.id.bg_layout).getLayoutParams();
		// Half a second of frames moves the background to the left, so a negative start margin
		// shows the animation is running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(background.getMarginStart() < 0);
		controller.pause().stop().destroy();
		int margin = background.getMarginStart();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The margin must stay where it stopped through another 500 ms after destroy, which shows
		// the animation ended with the screen.
		assertEquals(margin, background.getMarginStart());
	}

	@Test
	public void failedSignInStaysOnLoginAndTheNextAttemptWorks() throws Exception {
		install("com.tencent.mm");
		LoginActivity login = openLogin();
		try {
			// Clearing the SDK account makes WeChat's answer fail. finally restores it before the
			// retry below.
			WXAPIFactory.account = "";
			login.findViewById(R.id.login_third_wc_relat).performClick();
			Robolectric.buildActivity(WXEntryActivity.class, Await.started(WXEntryActivity.class)).setup();
			Await.until("the error toast", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowToast.shownToastCount() > 0;
				}
			});
			// A failed sign-in must leave the screen open and signed out, so the retry after
			// finally works on the same screen.
			assertFalse(login.isFinishing());
			assertFalse(LoginFlagChecker.isLoggedIn(login));
		} finally {
			WXAPIFactory.account = "tester";
		}
		login.findViewById(R.id.login_third_wc_relat).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, Await.started(WXEntryActivity.class)).setup();
		assertSignedIn(login, "1", "wx-tester");
	}

	@Test
	public void agreementLinkOpensTheWebPage() throws Exception {
		openLogin().findViewById(R.id.login_agreement_seconde_tv).performClick();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, Await.started(WebViewActivity.class)).setup().get();
		// The page's WebView is the first child of the container, not the container itself.
		WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.gamebanner_webview)).getChildAt(0);
		assertEquals("http://www.licence.example/activity.view/user/licence_agreement.php", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void signedInCheckOpensLoginOnlyWhenSignedOut() {
		// A plain activity with no login state: checkLoginOrRedirect returns false and starts
		// LoginActivity with the request code it was given.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(LoginActivity.checkLoginOrRedirect(activity, 1003));
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1003, login.getIntExtra("login_request_code", 0));
		// A login_flag of "0" counts as signed in, so the check returns true and starts nothing.
		PrefsHelper.saveInit(activity, "login_flag", "0");
		assertTrue(LoginActivity.checkLoginOrRedirect(activity, 0));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
