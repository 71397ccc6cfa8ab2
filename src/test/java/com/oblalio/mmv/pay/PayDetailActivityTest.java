/*
 * Tests the order detail screen, which is opened with an order uuid through
 * PayNavigator.openPayDetail. An order already saved through OrderSaver is shown straight away,
 * with no 400/409 request sent. An order missing locally is fetched from the stub server, shown,
 * and then saved locally. Results are read from the screen's TextViews and from the clipboard.
 */
package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.order.OrderSaver;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.stubserver.StubServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayDetailActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Opened as the recharge screen and the income list open it: PayNavigator.openPayDetail(act, uuid, 1, null). */
	private PayDetailActivity open(String uuid) {
		// The plain caller's shadow captures the intent, which is then used to build the detail
		// screen.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PayNavigator.openPayDetail(caller, uuid, 1, null);
		return Robolectric.buildActivity(PayDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void localOrderIsShownAndItsNumberCopied() throws Exception {
		SignIn.as("wx-rich");
		Context context = RuntimeEnvironment.getApplication();
		OrderInfoBean order = new OrderInfoBean();
		order.setOrderUuid("OD-local-1");
		order.setOrderStatus("1");
		order.setGoldCoin("6");
		order.setOrderPrice("600");
		order.setOrderPayType(1);
		// The order is saved locally before the screen opens, so the screen can find it without
		// the server.
		OrderSaver.saveOrder(context, order);
		// Counting 400/409 requests now lets the equality check below prove that nothing was
		// fetched.
		int asked = SignIn.sent("400/409").size();

		PayDetailActivity screen = open("OD-local-1");
		assertEquals(SignIn.string(R.string.pay_success), text(screen, R.id.pay_detail_status));
		// With a price of 600 and 6 gold coins, the price is shown as ¥ 6.00, with a no-break
		// space after the sign.
		assertEquals("\u00a5 6.00", text(screen, R.id.pay_deatil_price_tv));
		assertEquals(asked, SignIn.sent("400/409").size());
		// The copy button puts the order uuid on the system clipboard as the first item of the
		// primary clip.
		screen.findViewById(R.id.pay_deatil_copy_tv).performClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("OD-local-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void orderMissingLocallyIsFetchedAndSaved() throws Exception {
		SignIn.as("wx-rich");
		Context context = RuntimeEnvironment.getApplication();
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("order_name", "pepper");
		params.put("order_description", "coins");
		params.put("order_price", "3000");
		params.put("order_pay_type", 2);
		// The order is created on the stub server but never marked paid, so its fetched status
		// shows as pay_close.
		final String uuid = new JSONObject(SignIn.send(400, 400, params)).getJSONObject("content")
				.getJSONObject("order_info").getString("order_uuid");

		final PayDetailActivity screen = open(uuid);
		// The status changes only once the fetch returns, so the test waits for it.
		Await.untilDue(() -> SignIn.string(R.string.pay_close).equals(text(screen, R.id.pay_detail_status)));
		assertEquals(uuid, text(screen, R.id.pay_deatil_orderuuid_tv));
		// Pay type 2 is shown with the pay_type_wechat label.
		assertEquals(SignIn.string(R.string.pay_type_wechat), text(screen, R.id.pay_deatil_type_tv));
		// The fetched order is saved asynchronously, so the test waits until OrderSaver can return
		// it.
		Await.untilDue(() -> OrderSaver.getLocalOrder(context, uuid) != null);
		assertNotNull(OrderSaver.getLocalOrder(context, uuid).getOrderPrice());
	}
}
