package com.oblalio.mmv.setting.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.userinfo.photo.PhotoPreviewActivity;
import com.oblalio.mmv.setting.userinfo.photo.photoview.PhotoView;
import com.oblalio.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CamgirlInfoActivityTest {

	/** As Navigator.openCamgirlInfo opens it. */
	static Activity open(String camgirlId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamgirlInfoActivity.class).putExtra("vUserId", camgirlId);
		return Robolectric.buildActivity(CamgirlInfoActivity.class, intent).setup().get();
	}

	private static String text(Activity page, int id) {
		View view = page.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	@Test
	public void headerShowsTheProfileAndFollowUpdatesTheFans() throws Exception {
		final UserInfoBean me = SignIn.as("wx-fan");
		final Activity page = open("10001");
		Await.until("the profile", () -> "Lily".equals(text(page, R.id.camgirl_head_name_tv)));
		assertEquals(page.getString(R.string.photo_number_tv, "3"), text(page, R.id.head_photo_number_tv));
		assertEquals(View.VISIBLE, page.findViewById(R.id.camgirl_video_view_linear).getVisibility());

		page.findViewById(R.id.camgirl_detail_header_atten_btn).performClick();
		final Set<?> follows = (Set<?>) StubServer.db().get("follows");
		Await.until("the new fans count", () -> follows.contains(me.getUserId() + ">10001")
				&& (follows.toString().split(">10001").length - 1 + "粉丝").equals(text(page, R.id.head_photo_fans_tv)));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void photosPageToTheEndAndOpenTheViewer() throws Exception {
		SignIn.as("wx-fan");
		@SuppressWarnings("unchecked")
		List<Object> photos = (List<Object>) SignIn.serverUser("10002").get("photos");
		while (photos.size() < 20) {
			photos.add(photos.get(0));
		}
		final Activity page = open("10002");
		final RecyclerView grid = (RecyclerView) page.findViewById(R.id.comm_recycler_view);
		Await.until("the first page on screen", () -> grid.getAdapter().getItemCount() == 1 + 16 + 1 && grid.getChildCount() > 2);
		grid.scrollToPosition(17);
		Await.until("the last page", () -> grid.getAdapter().getItemCount() == 1 + 20 + 1);
		grid.scrollToPosition(21);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", SignIn.lastCall("100", "110").get("page"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.more_no_bottom_linear).getVisibility());

		grid.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), viewer.getComponent().getClassName());
		EnterScanPicsParamsBean params = (EnterScanPicsParamsBean) viewer.getSerializableExtra("ENTER_SCAN_PICS");
		assertEquals(1, params.getScanIndex());
		assertEquals(20, params.getPhotoUrlList().size());
		PhotoPreviewActivity shown = Robolectric.buildActivity(PhotoPreviewActivity.class, viewer).setup().get();
		ViewPager pager = (ViewPager) shown.findViewById(R.id.HackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getChildAt(0) instanceof PhotoView);
	}

	@Test
	public void blockingFromTheMenuIsConfirmedAndSent() throws Exception {
		SignIn.as("wx-blocker");
		final Activity page = open("10003");
		Await.until("the profile", () -> "Rose".equals(text(page, R.id.camgirl_head_name_tv)));
		page.findViewById(R.id.title_options_fl).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.camgirl_menu_shield).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		Await.until("the block answer", () -> page.getString(R.string.camgirl_shield_success).equals(SignIn.toast()));
		assertEquals("1", SignIn.lastCall("100", "124").get("type"));
	}
}
