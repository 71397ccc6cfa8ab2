/*
 * Covers the call-record screen: a call added to the server's call list shows as a row, its avatar
 * opens the other user's profile, the row starts a video call after confirmation, and the clear
 * option empties the list and sends the delete call. The second test checks that a row view reused
 * for a different record is rebuilt fully: a new name, no click handler and no leftover avatar.
 * Each test signs in a new caller and appends calls directly to the server's list through addCall,
 * then lets the screen load them.
 */
package com.oblalio.mmv.setting.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.userinfo.CamgirlInfoActivity;
import com.oblalio.mmv.video.VideoCallActivity;
import com.oblalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallRecordActivityTest {

	/**
	 * Counts record rows only, so a header or footer view the list adds is left out.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void recordsShowOpenTheCamgirlStartACallAndClear() throws Exception {
		UserInfoBean me = SignIn.as("wx-caller");
		// Gives the caller a large balance so starting a call from the record isn't refused for
		// funds.
		SignIn.serverUser(me.getUserId()).put("total_treasure", 100000L);
		addCall(me, "10002");

		final Activity screen = Robolectric.buildActivity(CallRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallRecordActivity.class)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.comm_view_listview);
		Await.until("the record", () -> rows(list) == 1);
		// Lays out the list's rows so the finds below reach views inside the first row.
		shadowOf(list).populateItems();
		TextView name = (TextView) list.findViewById(R.id.callrecord_name_tv);
		assertEquals("Mia", name.getText().toString());
		assertEquals(screen.getString(R.string.calltype_finish), ((TextView) list.findViewById(R.id.callrecord_calltype_tv)).getText().toString());

		list.findViewById(R.id.callrecord_head_img).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(CamgirlInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("10002", page.getStringExtra("vUserId"));

		list.findViewById(R.id.callrecord_item_linear).performClick();
		// The video call starts only after the confirmation dialog's OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		assertNotNull(Await.started(VideoCallActivity.class));

		screen.findViewById(R.id.title_options_fl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		// The list empties asynchronously after the clear is confirmed.
		Await.until("the list to empty", () -> rows(list) == 0);
		// Class 500, command 503 is the call the screen sends for clearing.
		assertNotNull(SignIn.lastCall("500", "503"));
		assertEquals(0, rows(list));
	}

	@Test
	public void aRowReusedForAClosedUserWithoutAvatarOffersNoChatAndNoOldAvatar() throws Exception {
		UserInfoBean bare = SignIn.as("wx-bare");
		// An empty avatar leaves this user with nothing to show, so any image seen afterwards
		// would be left over from the row's earlier use.
		SignIn.serverUser(bare.getUserId()).put("avatar", "");
		UserInfoBean me = SignIn.as("wx-reuser");
		addCall(me, "10002");
		final Activity screen = Robolectric.buildActivity(CallRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallRecordActivity.class)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.comm_view_listview);
		Await.until("the record", () -> rows(list) == 1);
		shadowOf(list).populateItems();
		// The first child after the headers is the row for the only record.
		View row = list.getChildAt(list.getHeaderViewsCount());
		final ImageView head = (ImageView) row.findViewById(R.id.callrecord_head_img);
		// The tag is set when the avatar has been bound, so the drawable read next is the
		// avatar's.
		Await.until("Mia's avatar", () -> head.getTag() != null);
		Drawable avatar = head.getDrawable();

		screen.findViewById(R.id.title_options_fl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		Await.until("the list to empty", () -> rows(list) == 0);
		addCall(me, bare.getUserId());
		// A connectivity change makes the screen load its records again, bringing in the new call.
		screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Await.until("bare's record", () -> rows(list) == 1);
		// the list hands its scrapped row back to the adapter
		assertSame(row, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, row, list));
		assertEquals("bare", ((TextView) row.findViewById(R.id.callrecord_name_tv)).getText().toString());
		// The reused row must offer no chat for the closed user.
		assertFalse(row.findViewById(R.id.callrecord_item_linear).hasOnClickListeners());
		// The drawable must no longer be the earlier avatar.
		assertNotSame(avatar, head.getDrawable());
	}

	/**
	 * Appends a finished call from me to callee; it started 200 s ago, connected 10 s later and
	 * ended 100 s ago, so it was connected for 90 s.
	 */
	private static void addCall(UserInfoBean me, String callee) {
		long now = System.currentTimeMillis();
		Map<String, Object> call = new HashMap<String, Object>();
		call.put("videocall_uuid", "77001");
		call.put("caller", me.getUserId());
		call.put("callee", callee);
		call.put("type", 3L);
		call.put("start_time", now - 200000);
		call.put("connect_time", now - 190000);
		call.put("end_time", now - 100000);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> calls = (List<Map<String, Object>>) StubServer.db().get("calls");
		calls.add(call);
	}
}
