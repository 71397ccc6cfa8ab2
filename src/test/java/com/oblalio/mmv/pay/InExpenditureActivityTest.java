/*
 * Tests the income and expenditure record list against the stub server. The @Before signs in as
 * Rich, records a gift through request 400/408, and opens the screen the way PayNavigator does.
 * The test then waits for data rows, counted without header and footer views. The enterFrom value
 * picks the list: 2 shows the expenditure rows (the gift as -100) and 1 shows the income rows (a
 * paid recharge as +6). Tests that need other records create them first and then call open again,
 * which replaces the screen and list fields.
 */
package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.stubserver.StubServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InExpenditureActivityTest {

	/**
	 * Both fields are reassigned by every call to open(int), so they always refer to the most
	 * recently opened screen.
	 */
	private InExpenditureActivity screen;
	private NewMyListView list;

	@BeforeClass
	public static void server() {
		// Starts the stub server before any test in the class.
		StubServer.ensureStarted();
	}

	/** Rich gives Mia (a three-letter nickname) a Rose, then opens the expenditure list as the profile page does. */
	@Before
	public void open() throws Exception {
		SignIn.as("wx-rich");
		HashMap<String, Object> params = SettingHelper.buildCommonParams(RuntimeEnvironment.getApplication());
		// The gift goes to user 10002, whose nickname Mia later appears on the expenditure row.
		params.put("vuserid", "10002");
		params.put("gift_id", "1");
		SignIn.send(400, 408, params);
		open(2);
	}

	private void open(int enterFrom) throws Exception {
		// A plain activity is used as the caller so that its shadow records the intent
		// PayNavigator starts.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PayNavigator.openInExpenditure(caller, enterFrom);
		screen = Robolectric.buildActivity(InExpenditureActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		list = (NewMyListView) screen.findViewById(R.id.comm_view_listview);
		// Rows arrive asynchronously from the server, so the test waits until at least one data
		// row exists.
		Await.untilDue(() -> rows() > 0);
	}

	private int rows() {
		ListAdapter adapter = list.getAdapter();
		// For example, an adapter count of 3 with one header and one footer gives 1 data row.
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void expenditureRowsShowAndTheShortPageEndsTheList() {
		// The first data row sits just after the header views, so its position is the header
		// count.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Mia", ((TextView) row.findViewById(R.id.callrecord_name_tv)).getText().toString());
		assertEquals("-100", ((TextView) row.findViewById(R.id.callrecord_calltype_tv)).getText().toString());
		assertEquals("1", String.valueOf(SignIn.lastCall("400", "406").get("page")));
		// The first page returned fewer rows than a full page, and the list then reports state 2,
		// the ended state this test expects.
		assertEquals(2, list.getMoreState());
	}

	@Test
	public void paidRechargeShowsInIncomeInCoins() throws Exception {
		HashMap<String, Object> params = SettingHelper.buildCommonParams(RuntimeEnvironment.getApplication());
		params.put("order_price", "600");
		params.put("order_pay_type", 2);
		// Creates a 600-price order of pay type 2 via 400/400 and marks it paid on the stub
		// server, using the uuid found at content.order_info.order_uuid.
		StubServer.markPaid(new JSONObject(SignIn.send(400, 400, params)).getJSONObject("content").getJSONObject("order_info").getString("order_uuid"));
		open(1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// A price of 600 appears as 6 coins after the pay-type label.
		assertEquals(SignIn.string(R.string.wemechat_type_tv) + "6", ((TextView) row.findViewById(R.id.callrecord_name_tv)).getText().toString());
		assertEquals("+6", ((TextView) row.findViewById(R.id.callrecord_calltype_tv)).getText().toString());
	}

	@Test
	public void aRecycledRowFollowsItsNewRecordOnClick() throws Exception {
		// A second user with plenty of treasure gives a gift to 10010, so Rich's income list holds
		// both that gift and a recharge.
		String giver = SignIn.as("wx-giver").getUserId();
		SignIn.serverUser(giver).put("total_treasure", 100000L);
		HashMap<String, Object> params = SettingHelper.buildCommonParams(RuntimeEnvironment.getApplication());
		params.put("vuserid", "10010");
		params.put("gift_id", "1");
		SignIn.send(400, 408, params);
		SignIn.as("wx-rich");
		params = SettingHelper.buildCommonParams(RuntimeEnvironment.getApplication());
		params.put("order_price", "600");
		params.put("order_pay_type", 2);
		StubServer.markPaid(new JSONObject(SignIn.send(400, 400, params)).getJSONObject("content").getJSONObject("order_info").getString("order_uuid"));
		open(1);
		// newest first: the recharge, then the gift
		int recharge = list.getHeaderViewsCount();
		// The gift row's view is built first and then passed back as the convertView for the
		// recharge position. The clicks therefore test that a recycled view is rebound to its new
		// record.
		View row = list.getAdapter().getView(recharge + 1, null, list);
		list.getAdapter().getView(recharge, row, list).findViewById(R.id.callrecord_head_img).performClick();
		// Clicking the head image on the recharge row opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		list.getAdapter().getView(recharge + 1, row, list).findViewById(R.id.callrecord_item_linear).performClick();
		// Clicking the rebound row starts no activity from the screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void clearRecordsEmptiesTheList() throws Exception {
		// The title options button asks for confirmation in a dialog, and its OK clears the
		// records.
		screen.findViewById(R.id.title_options_fl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.common_dialog_ok).performClick();
		Await.untilDue(() -> rows() == 0);
		// The clear request 400/412 carries type 2, the same value used to open the expenditure
		// list.
		assertEquals("2", String.valueOf(SignIn.lastCall("400", "412").get("type")));
		// Once no rows are left, the empty-status view is shown.
		assertTrue(screen.findViewById(R.id.comm_view_status).isShown());
	}
}
