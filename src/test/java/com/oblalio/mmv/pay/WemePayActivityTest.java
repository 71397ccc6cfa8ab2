/*
 * Tests the recharge screen against the stub server. @Before signs in, builds WemePayActivity with
 * no extras, and waits for the recharge grid, and @After destroys the controller. Paying first
 * checks that the payment app's package is installed, which install() fakes through the shadow
 * PackageManager. After that, the order is created through 400/400. The result that
 * com.alipay.sdk.app.b returns next decides the outcome. A paid result saves the order as status 1
 * under PayParser.currentOrderUuid, credits coins through AVChatCallManager, and opens
 * PayDetailActivity. A result not set to paid leaves status 0 and the coins unchanged.
 */
package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.pay.order.OrderSaver;
import com.oblalio.mmv.pay.request.PayParser;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WemePayActivityTest {

	private Context context;
	private ActivityController<WemePayActivity> controller;
	private WemePayActivity screen;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Opened as PayNavigator.openWemePay opens it: no extras. */
	@Before
	public void open() throws Exception {
		SignIn.as("wx-rich");
		context = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(WemePayActivity.class).setup();
		screen = controller.get();
		// The grid is filled from a server reply, so setup waits until it has items.
		Await.untilDue(() -> grid().getAdapter().getCount() > 0);
	}

	@After
	public void close() {
		controller.destroy();
	}

	private GridView grid() {
		return (GridView) screen.findViewById(R.id.weme_pay_mygridview);
	}

	private View item(int position) {
		// Each call builds a fresh item view with no convertView, so a click on it goes through
		// the adapter's current binding.
		return grid().getAdapter().getView(position, null, grid());
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// The installed package and its application info both carry the package name.
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private void payWithAlipayForItem(int position) {
		// Installing the payment package lets the pay button pass the installed check. The helper
		// then picks the Alipay method and the given item.
		install("com.eg.android.AlipayGphone");
		screen.findViewById(R.id.weme_pay_alipay_relat).performClick();
		item(position).findViewById(R.id.weme_type_select_linear).performClick();
		// Clearing the uuid to an empty string lets later waits tell when the new order's uuid has
		// been set.
		PayParser.currentOrderUuid = "";
		screen.findViewById(R.id.weme_pay_alipypay_btn).performClick();
	}

	@Test
	public void showsBalanceAndRechargeItemsFromServer() {
		// coins, as Mine shows them: total_treasure / 100
		assertEquals(String.valueOf(((Number) SignIn.serverUser("10010").get("total_treasure")).longValue() / 100), text(R.id.weme_pay_coin_tv));
		// The grid holds four items; item 0 is the custom-amount entry and item 1 is 6 coins.
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("6", ((TextView) item(1).findViewById(R.id.weme_guda_coin_item_tv)).getText().toString());
		item(1).findViewById(R.id.weme_type_select_linear).performClick();
		// Choosing item 1 shows its price as 6.00.
		assertEquals("6.00", text(R.id.weme_pay_money_tv));
	}

	@Test
	public void payingNeedsThePaymentAppInstalled() throws Exception {
		int orders = SignIn.sent("400/400").size();
		item(1).findViewById(R.id.weme_type_select_linear).performClick();
		// No payment package is installed here, so the press only shows the no_mechat toast and
		// sends no order request.
		screen.findViewById(R.id.weme_pay_alipypay_btn).performClick();
		assertEquals(SignIn.string(R.string.no_mechat), SignIn.toast());
		assertEquals(orders, SignIn.sent("400/400").size());
	}

	@Test
	public void unpaidAlipayResultLeavesOrderUnpaidAndCoinsUnchanged() throws Exception {
		int coins = AVChatCallManager.getInstance(context).getCustomerCoin();
		// No result status is set beforehand, so the payment result is not the paid one and the
		// fail toast appears.
		payWithAlipayForItem(1);
		Await.untilDue(() -> SignIn.string(R.string.pay_show_fail).equals(SignIn.toast()));
		// Item 1 is ordered at 600, that is 6 coins priced in fen.
		assertEquals("600", SignIn.lastCall("400", "400").get("order_price"));
		Await.untilDue(() -> OrderSaver.getLocalOrder(context, PayParser.currentOrderUuid) != null);
		assertEquals("0", OrderSaver.getLocalOrder(context, PayParser.currentOrderUuid).getOrderStatus());
		assertEquals(coins, AVChatCallManager.getInstance(context).getCustomerCoin());
		// An unpaid result opens no detail screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void paidAlipayResultCreditsCoinsAndMarksOrder() throws Exception {
		int coins = AVChatCallManager.getInstance(context).getCustomerCoin();
		// Sets the next payment result status to 9000, which this test treats as paid.
		com.alipay.sdk.app.b.setNextResultStatus("9000");
		payWithAlipayForItem(1);
		// the order reply first; the result waits in the queue until the order is saved
		long end = System.currentTimeMillis() + 10000;
		// The main looper is stepped one task at a time and not idled, so the order reply is
		// handled and the uuid set before the queued result runs. When the looper is idle the loop
		// sleeps 20 ms, and one 10-second deadline covers both loops.
		while (PayParser.currentOrderUuid.isEmpty() && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// The order is saved off the main thread, so the loop polls until OrderSaver returns it or
		// the deadline passes.
		while (OrderSaver.getLocalOrder(context, PayParser.currentOrderUuid) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Await.untilDue(() -> SignIn.string(R.string.pay_show_success).equals(SignIn.toast()));
		assertEquals("1", OrderSaver.getLocalOrder(context, PayParser.currentOrderUuid).getOrderStatus());
		// Item 1 credits 6 coins.
		assertEquals(coins + 6, AVChatCallManager.getInstance(context).getCustomerCoin());
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(PayDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the order uuid in the orderUuId extra.
		assertEquals(PayParser.currentOrderUuid, detail.getStringExtra("orderUuId"));
	}

	@Test
	public void amountOfTheLastOrderIsChosenAgainOnReopening() throws Exception {
		// the last order was for item 1, 6 coins
		PrefsHelper.saveComm(context, "SELECL_PAY_GOLDCOIN_KEY", "6");
		controller.destroy();
		controller = Robolectric.buildActivity(WemePayActivity.class).setup();
		screen = controller.get();
		Await.untilDue(() -> grid().getAdapter().getCount() > 0);
		// The views for items 0 and 1 are built but not clicked, so the 600 order that follows is
		// chosen by the stored amount alone.
		item(0);
		item(1);
		int orders = SignIn.sent("400/400").size();
		// Installs the other payment package so that the pay button goes ahead with the
		// preselected item.
		install("com.tencent.mm");
		screen.findViewById(R.id.weme_pay_alipypay_btn).performClick();
		Await.untilDue(() -> SignIn.sent("400/400").size() > orders);
		assertEquals("600", SignIn.lastCall("400", "400").get("order_price"));
	}

	@Test
	public void customAmountIsCheckedAndShown() throws Exception {
		item(0).findViewById(R.id.weme_type_select_linear).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		EditText amount = (EditText) dialog.findViewById(R.id.reward_edit_custom_edit);
		// An amount of 0 is rejected with the reward_edit_show toast, and the dialog stays open.
		amount.setText("0");
		dialog.findViewById(R.id.reward_edit_btn).performClick();
		assertEquals(SignIn.string(R.string.reward_edit_show), SignIn.toast());
		assertTrue(dialog.isShowing());

		amount.setText("12");
		dialog.findViewById(R.id.reward_edit_btn).performClick();
		// The looper is idled so that the dialog's dismissal and the screen update are processed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("12.00", text(R.id.weme_pay_money_tv));
		assertEquals("12", ((TextView) item(0).findViewById(R.id.weme_guda_coin_item_tv)).getText().toString());
		// the order is priced in fen, as the listed items are
		install("com.tencent.mm");
		screen.findViewById(R.id.weme_pay_alipypay_btn).performClick();
		// An amount of 12 becomes an order price of 1200, since 12 × 100 = 1200.
		Await.untilDue(() -> SignIn.lastCall("400", "400") != null && "1200".equals(SignIn.lastCall("400", "400").get("order_price")));
	}
}
