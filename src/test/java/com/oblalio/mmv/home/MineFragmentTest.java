/*
 * Tests Home's Mine tab: profile fields, counters, rows that open screens, the id copy,
 * do-not-disturb and logout. Each test signs in with its own account, so it can find and edit its
 * own record on the server by account. Tests wait until the profile name shows, which means Mine's
 * fetch has landed, before tapping rows or posting EventBus SettingItem events. They then run the
 * main looper so that posted work is done before checking.
 */
package com.oblalio.mmv.home;

import static com.oblalio.mmv.home.HomeActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.faceunity.fulivedemo.FUSettingActivity;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.aini.LoginFlagChecker;
import com.oblalio.mmv.home.model2.SettingItem;
import com.oblalio.mmv.pay.InExpenditureActivity;
import com.oblalio.mmv.pay.WemePayActivity;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.callrecord.CallRecordActivity;
import com.oblalio.mmv.setting.helper.ReceiverUtils;
import com.oblalio.mmv.setting.userinfo.FeedbackActivity;
import com.oblalio.mmv.setting.userinfo.MyUserInfoActivity;
import com.oblalio.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/** The Mine tab of Home: the profile row, counters, the rows that open screens, do-not-disturb and logout. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MineFragmentTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@After
	public void reset() {
		// Restores the same statics HomeActivityTest resets, since these tests open Home in the
		// same way.
		new HomeActivityTest().reset();
	}

	/**
	 * Condition for Await.until: true once the view with that id shows exactly the given text.
	 */
	static Callable<Boolean> text(final HomeActivity home, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) home.findViewById(id)).getText().toString());
			}
		};
	}

	/** The server's record of the user signed in with this QQ account. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> serverUser(String account) {
		// Scans every user for the account stored as "2:qq-" plus the sign-in name. Returns null
		// if none matches.
		for (Object u : ((Map<String, Object>) StubServer.db().get("users")).values()) {
			if (("2:qq-" + account).equals(((Map<String, Object>) u).get("account"))) {
				return (Map<String, Object>) u;
			}
		}
		return null;
	}

	static Intent next(HomeActivity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensAndTheIdIsCopied() throws Exception {
		HomeActivity home = signIn("mine-rows");
		Await.until("the profile", text(home, R.id.user_info_name_tv, "mine-rows"));
		// Drains the starts from opening Home, so each later next(home) returns only what the tap
		// just started.
		while (next(home) != null) {
		}
		// rows and opens are parallel arrays: tapping rows[i] must start opens[i].
		int[] rows = {R.id.user_info_total_relat, R.id.user_info_call_record_relat, R.id.user_info_pay_relat, R.id.user_info_income_relat,
				R.id.user_info_expenditure_relat, R.id.user_info_beauty_relat, R.id.id_rl_user_feedback_item, R.id.user_info_wealth_linear};
		Class<?>[] opens = {MyUserInfoActivity.class, CallRecordActivity.class, WemePayActivity.class, InExpenditureActivity.class,
				InExpenditureActivity.class, FUSettingActivity.class, FeedbackActivity.class, WemePayActivity.class};
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			Intent opened = next(home);
			assertEquals(opens[i].getName(), opened.getComponent().getClassName());
			if (opens[i] == InExpenditureActivity.class) {
				// InExpenditureActivity is told which list to show: 1 from the income row, 2 from
				// the expenditure row. A missing extra would read as 0 and fail.
				assertEquals(rows[i] == R.id.user_info_income_relat ? 1 : 2, opened.getIntExtra("enteryFrom", 0));
			}
		}
		// Tapping the identity row copies the user's idx field, as the server stores it, to the
		// clipboard as text.
		home.findViewById(R.id.user_info_call_identity_relat).performClick();
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(serverUser("mine-rows").get("idx"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(home.getString(R.string.copy_to_sucess), SignIn.toast());
	}

	@Test
	public void profileFollowsServerChangesAndSettingEvents() throws Exception {
		HomeActivity home = signIn("mine-events");
		Await.until("the profile", text(home, R.id.user_info_name_tv, "mine-events"));
		// The name is changed under the db lock, because the server reads the map from its own
		// threads.
		synchronized (StubServer.db()) {
			serverUser("mine-events").put("nickname", "Renamed");
		}
		// The broadcast makes Mine fetch the profile again, which is how the new server name
		// reaches the screen.
		home.sendBroadcast(new Intent(ReceiverUtils.ACTION_USER_INFO_CHANGED));
		Await.until("the refetched profile", text(home, R.id.user_info_name_tv, "Renamed"));
		// A SettingItem of type 1 replaces the shown name directly, without another server round
		// trip.
		EventBus.getDefault().post(new SettingItem(1, "Local"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Local", ((TextView) home.findViewById(R.id.user_info_name_tv)).getText().toString());
		// coins arrive in cents: 250000 more shows as 2,500
		EventBus.getDefault().post(new SettingItem(4, "250000"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2,500", ((TextView) home.findViewById(R.id.user_info_wealth_txt)).getText().toString());
		// the Following counter goes to Find's follow list
		home.findViewById(R.id.user_info_attent_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewPager) home.findViewById(R.id.home_content_container)).getCurrentItem());
		assertEquals(0, ((ViewPager) home.findViewById(R.id.find_fragment_viewpager)).getCurrentItem());
	}

	@Test
	public void profileFollowsEventsAfterItsViewIsMadeAgain() throws Exception {
		HomeActivity home = signIn("mine-again");
		Await.until("the profile", text(home, R.id.user_info_name_tv, "mine-again"));
		synchronized (StubServer.db()) {
			serverUser("mine-again").put("nickname", "Renamed");
		}
		// Item 1 of Home's outer pager is Mine. After its view is rebuilt, it must fetch again and
		// still receive EventBus events.
		HomeActivityTest.recreateView(((FragmentStatePagerAdapter) ((ViewPager) home.findViewById(R.id.home_content_container)).getAdapter()).getItem(1));
		Await.until("the refetched profile", text(home, R.id.user_info_name_tv, "Renamed"));
		EventBus.getDefault().post(new SettingItem(1, "Local"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Local", ((TextView) home.findViewById(R.id.user_info_name_tv)).getText().toString());
	}

	@Test
	public void camgirlSeesIncomeCounters() throws Exception {
		HomeActivity home = signIn("mia");
		// For a camgirl, the counter label switches to total income.
		Await.until("the income counters", text(home, R.id.user_info_chart_attent_tv, home.getString(R.string.total_in_tv)));
		long total = ((Number) serverUser("mia").get("total_treasure")).longValue();
		// total_treasure is kept in cents and shown whole after integer division: 123456 shows as
		// "1234".
		Await.until("the total income", text(home, R.id.user_info_attent_txt, String.valueOf(total / 100)));
		// Camgirls get no pay row.
		assertEquals(View.GONE, home.findViewById(R.id.user_info_pay_relat).getVisibility());
		while (next(home) != null) {
		}
		home.findViewById(R.id.user_info_attent_linear).performClick();
		// The income counter opens the income list, enteryFrom 1.
		assertEquals(1, next(home).getIntExtra("enteryFrom", 0));
	}

	@Test
	public void doNotDisturbToggleTellsTheServer() throws Exception {
		final HomeActivity home = signIn("mine-dnd");
		Await.until("the profile", text(home, R.id.user_info_name_tv, "mine-dnd"));
		ImageView box = (ImageView) home.findViewById(R.id.user_info_disturb_chekbox);
		// The box starts in the on state before the first toggle.
		assertEquals(R.drawable.setting_select_status_on, shadowOf(box.getDrawable()).getCreatedFromResId());
		home.findViewById(R.id.user_info_disturb_imgbtn).performClick();
		Await.until("do-not-disturb on", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "not_ok".equals(PrefsHelper.getComm(home, "DISTURBCHECKBOX_STATUE_KEY"));
			}
		});
		// The server must get status "1", and the stored key must read "not_ok", before the box
		// shows off.
		assertEquals("1", SignIn.lastCall("100", "114").get("status"));
		assertEquals(R.drawable.setting_select_status_off, shadowOf(box.getDrawable()).getCreatedFromResId());
		// offline the toggle fails and nothing changes
		HomeActivityTest.offline();
		home.findViewById(R.id.user_info_disturb_imgbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.setting_disturb_fail), SignIn.toast());
		// The failed request leaves the stored state at "not_ok".
		assertEquals("not_ok", PrefsHelper.getComm(home, "DISTURBCHECKBOX_STATUE_KEY"));
	}

	@Test
	public void logoutAsksFirstThenSignsOut() throws Exception {
		HomeActivity home = signIn("mine-logout");
		Await.until("the profile", text(home, R.id.user_info_name_tv, "mine-logout"));
		// Counts config requests before logout, so a new one afterwards proves logout sent it.
		final int configs = SignIn.sent("100/101").size();
		home.findViewById(R.id.user_info_exit_relat).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Logout waits for the dialog's OK: only then does the login screen start, Home finish and
		// the login flag clear.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		Await.started(LoginActivity.class);
		assertTrue(home.isFinishing());
		assertFalse(LoginFlagChecker.isLoggedIn(home));
		Await.until("the config request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SignIn.sent("100/101").size() > configs;
			}
		});
	}
}
