/*
 * Tests the offline dialog under Robolectric. An offline notice is raised either by
 * OffLineBroadcast or by OffLineLauncher, and the intent that was started is then built into an
 * OffLineActivity. The tests check sign-out, the message text, and which screens the OK button
 * starts. The status pairs used select the cases: 3 shows the prohibit message, 4 with 2 shows
 * pass_camgirl and cannot go on to login, and 4 with 0 shows chang_camgirl and leads to login.
 * OffLineActivity.offlineShowing is a static flag shared by every test in the class, so it is
 * cleared after each one.
 */
package com.oblalio.mmv.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.aini.GuidActivity;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.aini.LoginFlagChecker;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.notify.boradcasthelper.OffLineBroadcast;
import com.oblalio.mmv.notify.helper.OffLineLauncher;
import com.oblalio.mmv.setting.SignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OffLineActivityTest {

	@After
	public void closeDialog() {
		// The static flag outlives the test, so it is reset here and the next test starts with no
		// dialog marked as showing.
		OffLineActivity.offlineShowing = false;
	}

	/**
	 * Builds the dialog from the given intent and runs it through setup, so its views are laid out
	 * and clickable.
	 */
	private static OffLineActivity open(Intent intent) {
		return Robolectric.buildActivity(OffLineActivity.class, intent).setup().get();
	}

	@Test
	public void kickedOfflineSignsOutShowsTheTimeAndGoesBackToLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PrefsHelper.saveInit(app, "login_flag", "0");
		// The guide screen is open when the notice arrives, and the test later asserts it was not
		// finished by it.
		GuidActivity screen = Robolectric.buildActivity(GuidActivity.class).setup().get();
		// The broadcast is asynchronous, so Await.started waits for the OffLineActivity intent
		// rather than popping it at once.
		OffLineBroadcast.notifyOffLine(app, 1);
		OffLineActivity dialog = open(Await.started(OffLineActivity.class));
		assertFalse(LoginFlagChecker.isLoggedIn(app));
		assertFalse(screen.isFinishing());
		// The expected message embeds the current local time formatted as HH:mm, for example
		// 09:05.
		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
		assertEquals(app.getString(R.string.offline_msg, time), ((TextView) dialog.findViewById(R.id.msg_tv2)).getText().toString());
		dialog.findViewById(R.id.common_dialog_single_ok).performClick();
		// most recent first: home, then the login check over it
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
		// Clicking OK also clears the static showing flag.
		assertFalse(OffLineActivity.offlineShowing);
	}

	@Test
	public void kickedOfflineWhileHomeIsOnTopShowsTheDialogAndSignsOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SignIn.as("wx-rich");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		OffLineBroadcast.notifyOffLine(app, 1);
		assertNotNull(Await.started(OffLineActivity.class));
		assertFalse(home.isFinishing());
		assertFalse(LoginFlagChecker.isLoggedIn(app));
		// On sign-out the stored user id is replaced by AppConfig.NA_PLACEHOLDER rather than
		// removed.
		assertEquals(AppConfig.NA_PLACEHOLDER, PrefsHelper.getComm(app, AppConfig.USER_ID_KEY));
	}

	@Test
	public void afterOkOnlyTheLoginScreenIsLeft() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Launched from the application context with status 4 and 0; the started intent is popped
		// and built directly.
		OffLineLauncher.startOffLineWithStatus(app, 4, 0);
		OffLineActivity dialog = open(shadowOf(app).getNextStartedActivity());
		dialog.findViewById(R.id.common_dialog_single_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The second started intent is the home screen, and building it from that intent makes
		// home finish itself, leaving only login.
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Await.until("home to close", () -> home.isFinishing());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void kickedOfflineFromTheAppContextShowsTheDialog() {
		Application app = RuntimeEnvironment.getApplication();
		OffLineLauncher.startOffLine(app, 3);
		assertEquals(OffLineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannedOrCamgirlStatusDialogOnlyClosesUnlessLoginMayGoOn() {
		Application app = RuntimeEnvironment.getApplication();
		// This time the dialog is launched from a live activity rather than the application.
		OffLineLauncher.startOffLine(Robolectric.buildActivity(GuidActivity.class).setup().get(), 3);
		OffLineActivity banned = open(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.offline_prohibit_msg), ((TextView) banned.findViewById(R.id.msg_tv)).getText().toString());
		// The second message line, which holds the time, is hidden for the banned status.
		assertEquals(View.GONE, banned.findViewById(R.id.msg_tv2).getVisibility());
		banned.findViewById(R.id.common_dialog_single_ok).performClick();
		assertTrue(banned.isFinishing());
		// A null next intent proves that OK only closed the dialog and started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		OffLineLauncher.startOffLineWithStatus(app, 4, 2);
		OffLineActivity passed = open(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.pass_camgirl), ((TextView) passed.findViewById(R.id.msg_tv)).getText().toString());
		assertFalse(passed.canContinueLogin());

		OffLineLauncher.startOffLineWithStatus(app, 4, 0);
		OffLineActivity changed = open(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.chang_camgirl), ((TextView) changed.findViewById(R.id.msg_tv)).getText().toString());
		changed.findViewById(R.id.common_dialog_single_ok).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
