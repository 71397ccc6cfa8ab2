package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InExpenditureActivityTest {

	private InExpenditureActivity screen;
	private NewMyListView list;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** Rich rewards Mia (a three-letter nickname), then opens the expenditure list as the profile page does. */
	@Before
	public void open() throws Exception {
		SignIn.as("wx-rich");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userid", "10010");
		String token = new JSONObject(SignIn.send(3700, 3704, params)).getJSONObject("content").getJSONObject("base_info").getString("token");
		params.put("token", token);
		params.put("guda_coin", "100");
		params.put("up_userid", "10002");
		params.put("video_id", "v1");
		SignIn.send(3700, 3706, params);

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PayNavigator.openInExpenditure(caller, 2);
		screen = Robolectric.buildActivity(InExpenditureActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		list = (NewMyListView) screen.findViewById(R.id.comm_view_listview);
		Await.untilDue(() -> rows() > 0);
	}

	private int rows() {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void expenditureRowsShowAndTheShortPageEndsTheList() {
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Mia", ((TextView) row.findViewById(R.id.callrecord_name_tv)).getText().toString());
		assertEquals("-100", ((TextView) row.findViewById(R.id.callrecord_calltype_tv)).getText().toString());
		assertEquals("1", String.valueOf(SignIn.lastCall("400", "406").get("page")));
		assertEquals(2, list.getVisiBleState());
	}

	@Test
	public void clearRecordsEmptiesTheList() throws Exception {
		screen.findViewById(R.id.title_options_fl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.common_dialog_ok).performClick();
		Await.untilDue(() -> rows() == 0);
		assertEquals("2", String.valueOf(SignIn.lastCall("400", "412").get("type")));
		assertTrue(screen.findViewById(R.id.comm_view_status).isShown());
	}
}
