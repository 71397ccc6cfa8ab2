/*
 * Tests video calls against the stub server: starting a call through AVChatCallManager, the call
 * screen, the status reports the server receives, coin charges for time and gifts, the recharge
 * screen and the score screen. Every test signs in again in signIn and builds a fresh host page.
 * The server records every request, so each check first notes how many requests already exist and
 * reads only the later ones through requests and statuses. Waits use untilDue because replies and
 * screen starts arrive asynchronously.
 */
package com.oblalio.mmv.video;

import static com.oblalio.mmv.aini.Await.untilDue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.db.DbHelper;
import com.oblalio.mmv.pay.WemePayActivity;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

	/**
	 * Host activity rebuilt for each test; it starts calls and serves as the context.
	 */
	private Activity page;

	@BeforeClass
	public static void server() {
		// Starts the stub server once for the whole class, before any sign-in reaches it.
		StubServer.ensureStarted();
	}

	/** Signs in as the seeded customer "Rich" (user 10010) the way the login reply is cached, with 1,300 coins. */
	@Before
	public void signIn() throws Exception {
		// The balance is stored in hundredths, 130000 / 100 = 1,300 coins as serverCoins reads it,
		// and is set before SignIn.as so the cached login carries it.
		SignIn.serverUser("10010").put("total_treasure", 130000L);
		SignIn.as("wx-rich");
		// Logs the call manager in after the sign-in so it works for the signed-in user.
		AVChatCallManager.getInstance(RuntimeEnvironment.getApplication()).login();
		page = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void callIsAnnouncedConnectedEndedAndScored() throws Exception {
		// Requests before this index belong to setup or to earlier tests and are skipped by
		// statuses.
		int before = StubServer.requests().size();
		AVChatCallManager.getInstance(page).startCall(page, null, "10001", AppConfig.CHANNEL_ID);
		Intent call = nextStarted(page);
		VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
		// Waits for both the type 2 status report and the chronometer's first text, because the
		// expected time is read right after.
		untilDue(() -> !statuses(before, "2").isEmpty() && ((android.widget.TextView) screen.findViewById(R.id.time_left_time_chronometer)).length() > 0);
		// 1,300 coins buy 650 minutes of Lily at 2 coins (m_fee 200 hundredths) a minute
		assertEquals("10:50:00", ((android.widget.TextView) screen.findViewById(R.id.time_left_time_chronometer)).getText().toString());

		screen.findViewById(R.id.video_call_hangup_btn).performClick();
		Intent score = nextStarted(screen);
		// The charge is checked only after the type 3 status has reached the server.
		untilDue(() -> !statuses(before, "3").isEmpty());
		// the minute begun costs Lily's price, 2 coins
		assertEquals(130000 - 200, ((Number) SignIn.serverUser("10010").get("total_treasure")).intValue());
		assertEquals(CallEndScoreActivity.class.getName(), score.getComponent().getClassName());
		// The score screen's chat id, a long, must equal the call id sent in the type 2 status
		// once both are turned into strings.
		assertEquals(statuses(before, "2").get(0).get("wy_videocall_uuid"), String.valueOf(score.getLongExtra("neteaseChatId", 0)));
		// The type 1 status is the first report sent and names the callee.
		assertEquals(statuses(before, "1").get(0).get("call_userid"), "10001");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedAnnouncementShowsReasonAndRecordsEvent() throws Exception {
		// Callee 10003 makes the call fail instead of connecting.
		AVChatCallManager.getInstance(page).startCall(page, null, "10003", AppConfig.CHANNEL_ID);
		untilDue(() -> SignIn.toast() != null);
		// A failed call starts no screen; getNextStartedActivity returns null.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(page.getString(R.string.video_call_failed), SignIn.toast());
		Cursor c = DbHelper.getInstance(page).getReadableDatabase().rawQuery("select count(*) from Statistics where actionId = ? and actionObjective = ? and actionResult = ?",
				new String[] {"402", "10003", "501.8"});
		// moveToFirst guards the read, so a query with no row fails the assertion instead of
		// throwing.
		assertTrue(c.moveToFirst() && c.getInt(0) > 0);
		c.close();
	}

	@Test
	public void giftMovesCoinsAndTooFewCoinsOpensRecharge() throws Exception {
		VideoCallActivity screen = openCallScreen();
		screen.findViewById(R.id.video_call_gift_btn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.video_call_gift_layout).getVisibility());
		RecyclerView gifts = screen.findViewById(R.id.send_gift_recyclerView);
		// The gift list loads asynchronously; three gifts are expected.
		untilDue(() -> gifts.getAdapter().getItemCount() == 3);
		final int coins = AVChatCallManager.getInstance(page).getCustomerCoin();
		// The manager's coin count is in whole coins, the same unit as serverCoins.
		assertEquals(serverCoins("10010"), coins);
		gifts.measure(0, 0);
		// RecyclerView creates its item views only in layout, so without this getChildAt would
		// return null.
		gifts.layout(0, 0, 1000, 1000);

		gifts.getChildAt(0).performClick(); // Rose, 100 coins
		// The manager's count drops first; the server is compared right after.
		untilDue(() -> AVChatCallManager.getInstance(page).getCustomerCoin() == coins - 100);
		assertEquals(coins - 100, serverCoins("10010"));
		// Sending a gift hides the gift panel.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.video_call_gift_layout).getVisibility());

		// Lowers only the local count to 400, so the 500-coin gift below cannot be afforded while
		// the server still has coins - 100.
		AVChatCallManager.getInstance(page).setCustomerCoin(400);
		gifts.getChildAt(1).performClick(); // Cake, 500 coins
		assertEquals(WemePayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The recharge path spends nothing on the server.
		assertEquals(coins - 100, serverCoins("10010"));
		screen.findViewById(R.id.video_call_hangup_btn).performClick();
		// Consumes the screen the hangup starts.
		nextStarted(screen);
	}

	/**
	 * Integer division turns hundredths into whole coins, e.g. 130000 / 100 = 1300.
	 */
	private static int serverCoins(String userId) {
		return ((Number) SignIn.serverUser(userId).get("total_treasure")).intValue() / 100;
	}

	@Test
	public void dragAcrossStarsSubmitsTheLastScoreOnce() throws Exception {
		VideoCallActivity screen = openCallScreen();
		screen.findViewById(R.id.video_call_hangup_btn).performClick();
		CallEndScoreActivity scoring = Robolectric.buildActivity(CallEndScoreActivity.class, nextStarted(screen)).setup().get();
		RatingBar bar = scoring.findViewById(R.id.call_end_score_activity_ratingBar);
		int before = StubServer.requests().size();
		// Calling the listener directly with fromUser true acts as a drag passing 2 stars and
		// stopping at 4.
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2, true);
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4, true);
		// Moves the main looper three seconds ahead so the delayed submission runs.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		untilDue(() -> SignIn.toast() != null && SignIn.toast().equals(scoring.getString(R.string.submit_score_success_tips)));
		List<Map<String, Object>> scores = requests(before, "500/500");
		// Only one score request was sent for the two changes, and it carries the last value.
		assertEquals(1, scores.size());
		assertEquals("4", scores.get(0).get("star_number"));
		assertTrue(scoring.isFinishing());
	}

	private VideoCallActivity openCallScreen() throws Exception {
		AVChatCallManager.getInstance(page).startCall(page, null, "10001", AppConfig.CHANNEL_ID);
		VideoCallActivity screen = Robolectric.buildActivity(VideoCallActivity.class, nextStarted(page)).setup().get();
		// Runs the tasks the screen posted while starting so it is ready for taps.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static Intent nextStarted(Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity pops the intent, so the non-null one is kept in the array; a
		// lambda cannot assign a local.
		untilDue(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	private static List<Map<String, Object>> statuses(int from, String type) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		// Status reports are the 500/501 requests; their type parameter separates the stages.
		for (Map<String, Object> p : requests(from, "500/501")) {
			if (type.equals(p.get("type"))) found.add(p);
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> requests(int from, String cmd) {
		List<Map<String, Object>> all = StubServer.requests(), found = new ArrayList<Map<String, Object>>();
		// subList skips everything before from; a request matches when its v_class and v_cmd
		// joined by a slash equal cmd, and only its params are kept.
		for (Map<String, Object> r : all.subList(from, all.size())) {
			if (cmd.equals(r.get("v_class") + "/" + r.get("v_cmd"))) found.add((Map<String, Object>) r.get("params"));
		}
		return found;
	}

}
