/*
 * Drives the withdrawal screen as a signed-in user reaches it, and checks both the server side and
 * the screen side of a withdrawal. The setup signs in, opens the recharge screen, reads the coin
 * balance it shows, clicks its withdrawal button and builds the withdrawal screen from the intent
 * that click started. The recharge screen therefore stays alive behind the withdrawal screen for
 * the whole test, and the first test closes the withdrawal screen to see the new balance reach it.
 * Each test compares counts of server calls taken before and after, so earlier calls in the shared
 * stub server don't matter.
 */
package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WithdrawalsPayActivityTest {

	/**
	 * Kept open across each test so the first test can read its balance after the withdrawal
	 * screen is gone; destroyed in close().
	 */
	private ActivityController<WemePayActivity> recharge;
	private ActivityController<WithdrawalsPayActivity> controller;
	private WithdrawalsPayActivity screen;
	/**
	 * The coin count the recharge screen showed at setup; the limits and the expected new balance
	 * are derived from it.
	 */
	private int balance;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Opened from the recharge screen's withdrawal button, with the balance it shows. */
	@Before
	public void open() throws Exception {
		SignIn.as("wx-rich");
		recharge = Robolectric.buildActivity(WemePayActivity.class).setup();
		final TextView coins = (TextView) recharge.get().findViewById(R.id.weme_pay_coin_tv);
		// The balance arrives asynchronously, so parsing an empty text would throw; wait until the
		// view holds digits.
		Await.untilDue(() -> coins.length() > 0);
		balance = Integer.parseInt(coins.getText().toString());
		recharge.get().findViewById(R.id.Withdrawals_pay_btn).performClick();
		// Uses the intent the click actually started, so any extras the recharge screen passes are
		// the same as in the app.
		controller = Robolectric.buildActivity(WithdrawalsPayActivity.class, shadowOf(recharge.get()).getNextStartedActivity()).setup();
		screen = controller.get();
	}

	@After
	public void close() {
		recharge.destroy();
	}

	/**
	 * Fills the amount and both payee fields before pressing confirm, so only the amount decides
	 * whether the input is accepted.
	 */
	private void submit(String money) {
		((EditText) screen.findViewById(R.id.withdrawals_money_edit)).setText(money);
		((EditText) screen.findViewById(R.id.withdrawals_name_edit)).setText("Rich Wang");
		((EditText) screen.findViewById(R.id.withdrawals_appliy_edit)).setText("rich@example.com");
		screen.findViewById(R.id.withdrawals_sure_btn).performClick();
	}

	@Test
	public void withdrawalSendsTokenAndTheNewBalanceReachesRechargeScreen() throws Exception {
		// Counted before submitting because earlier tests may already have sent calls of this kind
		// to the same server.
		int tokens = SignIn.sent("3700/3704").size();
		long hundredths = ((Number) SignIn.serverUser("10010").get("total_treasure")).longValue();
		submit("10");
		Await.untilDue(() -> SignIn.string(R.string.withdrawals_money_success).equals(SignIn.toast()));
		assertEquals(tokens + 1, SignIn.sent("3700/3704").size());
		// 10 coins are 1000 of the server's hundredths
		assertEquals(hundredths - 1000, ((Number) SignIn.serverUser("10010").get("total_treasure")).longValue());
		// With a shown balance of 250, submitting 10 should leave "240" on both screens.
		String now = String.valueOf(balance - 10);
		assertEquals(String.format(SignIn.string(R.string.withdrawals_money), now),
				((TextView) screen.findViewById(R.id.withdrawals_money_tv)).getText().toString());
		// Running the withdrawal screen through pause, stop and destroy is what hands control back
		// to the recharge screen, whose coin text must then already show the reduced balance.
		controller.pause().stop().destroy();
		assertEquals(now, ((TextView) recharge.get().findViewById(R.id.weme_pay_coin_tv)).getText().toString());
	}

	@Test
	public void amountMustBeAboveZeroAndWithinBalance() {
		int sent = SignIn.sent("3700/3704").size();
		submit("0");
		// Zero is refused with the size message, not the over-balance one.
		assertEquals(SignIn.string(R.string.withdrawals_money_edit_size), SignIn.toast());
		// more digits than an int holds
		submit("99999999999");
		assertEquals(SignIn.string(R.string.withdrawals_money_edit_greate), SignIn.toast());
		// One coin above the balance is refused with the same message as the overlong amount.
		submit(String.valueOf(balance + 1));
		assertEquals(SignIn.string(R.string.withdrawals_money_edit_greate), SignIn.toast());
		// None of the three refused amounts may reach the server.
		assertEquals(sent, SignIn.sent("3700/3704").size());
	}
}
