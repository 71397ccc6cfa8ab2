/*
 * Tests the profile page of another user, opened as Navigator opens it: its header and follow
 * count, paging through photos and opening the viewer, blocking from the menu, a menu with no
 * profile loaded, a pull-to-refresh during a load-more, and the viewer's loading spinner. Most
 * tests sign in a fan, open a fixed user id from the stub server and wait on the screen's views,
 * since loads finish on other threads. openWithTwentyPhotos grows that user's server photo list to
 * 20 so one page of 16 is not the whole list, and preview builds the photo viewer straight from a
 * list of addresses.
 */
package com.oblalio.mmv.setting.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.home.HomeActivityTest;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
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

import java.util.ArrayList;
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
		// Null when the view isn't in the layout yet, so wait conditions don't throw during
		// loading.
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** Signed in as a fan, 10002's page with 20 photos, its first page of 16 on screen. */
	private static Activity openWithTwentyPhotos() throws Exception {
		SignIn.as("wx-fan");
		@SuppressWarnings("unchecked")
		List<Object> photos = (List<Object>) SignIn.serverUser("10002").get("photos");
		// Pads the server's live list with copies of its first photo until it holds 20, so a
		// second page exists.
		while (photos.size() < 20) {
			photos.add(photos.get(0));
		}
		final Activity page = open("10002");
		final RecyclerView grid = (RecyclerView) page.findViewById(R.id.comm_recycler_view);
		// The adapter counts a header, the 16 photos of the first page and a footer; the child
		// check makes sure rows are laid out.
		Await.until("the first page on screen", () -> grid.getAdapter().getItemCount() == 1 + 16 + 1 && grid.getChildCount() > 2);
		return page;
	}

	@Test
	public void headerShowsTheProfileAndFollowUpdatesTheFans() throws Exception {
		final UserInfoBean me = SignIn.as("wx-fan");
		final Activity page = open("10001");
		Await.until("the profile", () -> "Lily".equals(text(page, R.id.camgirl_head_name_tv)));
		// The header shows this user's 3 photos.
		assertEquals(page.getString(R.string.photo_number_tv, "3"), text(page, R.id.head_photo_number_tv));
		assertEquals(View.VISIBLE, page.findViewById(R.id.camgirl_video_view_linear).getVisibility());

		page.findViewById(R.id.camgirl_detail_header_atten_btn).performClick();
		// The server's follow set holds entries of the form follower>followed.
		final Set<?> follows = (Set<?>) StubServer.db().get("follows");
		// The shown fans count is the number of set entries ending in ">10001": for "[a>10001,
		// b>10001]" the split gives three parts, so "2粉丝".
		Await.until("the new fans count", () -> follows.contains(me.getUserId() + ">10001")
				&& (follows.toString().split(">10001").length - 1 + "粉丝").equals(text(page, R.id.head_photo_fans_tv)));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void photosPageToTheEndAndOpenTheViewer() throws Exception {
		final Activity page = openWithTwentyPhotos();
		final RecyclerView grid = (RecyclerView) page.findViewById(R.id.comm_recycler_view);
		// Scrolling near the end of the first page asks for the next one.
		grid.scrollToPosition(17);
		// All 20 photos are now in, between the header and the footer.
		Await.until("the last page", () -> grid.getAdapter().getItemCount() == 1 + 20 + 1);
		grid.scrollToPosition(21);
		shadowOf(Looper.getMainLooper()).idle();
		// The second page was asked for by number.
		assertEquals("2", SignIn.lastCall("100", "110").get("page"));
		// With no more photos, the list shows its end footer.
		assertEquals(View.VISIBLE, page.findViewById(R.id.more_no_bottom_linear).getVisibility());

		grid.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Adapter position 2 is the second photo, since position 0 is the header.
		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), viewer.getComponent().getClassName());
		EnterScanPicsParamsBean params = (EnterScanPicsParamsBean) viewer.getSerializableExtra("ENTER_SCAN_PICS");
		// The viewer opens on that photo, index 1, with the whole list of 20.
		assertEquals(1, params.getScanIndex());
		assertEquals(20, params.getPhotoList().size());
		PhotoPreviewActivity shown = Robolectric.buildActivity(PhotoPreviewActivity.class, viewer).setup().get();
		ViewPager pager = (ViewPager) shown.findViewById(R.id.HackyViewPager);
		assertEquals(1, pager.getCurrentItem());
		// Each page of the viewer is a PhotoView.
		assertTrue(pager.getChildAt(0) instanceof PhotoView);
	}

	@Test
	public void blockingFromTheMenuIsConfirmedAndSent() throws Exception {
		SignIn.as("wx-blocker");
		final Activity page = open("10003");
		Await.until("the profile", () -> "Rose".equals(text(page, R.id.camgirl_head_name_tv)));
		page.findViewById(R.id.title_options_fl).performClick();
		// The options button opens a popup menu whose content holds the block entry.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.camgirl_menu_shield).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_ok).performClick();
		Await.until("the block answer", () -> page.getString(R.string.camgirl_shield_success).equals(SignIn.toast()));
		// The block call, class 100 command 124, was sent with type "1".
		assertEquals("1", SignIn.lastCall("100", "124").get("type"));
	}

	@Test
	public void theMenuWaitsForAProfile() throws Exception {
		SignIn.as("wx-fan");
		// An id the server has no profile for, so the load fails and the page shows its retry
		// view.
		final Activity page = open("99999");
		Await.until("the failed load", () -> page.findViewById(R.id.loading_operation) != null);
		page.findViewById(R.id.title_options_fl).performClick();
		// With no profile, the options button opens no menu.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void aPullDuringALoadMoreStopsWithIt() throws Exception {
		final Activity page = openWithTwentyPhotos();
		final RecyclerView grid = (RecyclerView) page.findViewById(R.id.comm_recycler_view);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) page.findViewById(R.id.comm_view_vpswiperefresh);
		// the server answers the next page only once the pull has come
		synchronized (StubServer.db()) {
			grid.scrollToPosition(17);
			// The load-more spinner shows once the next page has been asked for.
			Await.until("the next page to be asked", () -> page.findViewById(R.id.more_data_progress) != null
					&& page.findViewById(R.id.more_data_progress).getVisibility() == View.VISIBLE);
			HomeActivityTest.pull(pull);
			// The pull starts while the page request is still waiting.
			assertTrue(pull.isRefreshing());
		}
		// Leaving the lock lets the page through; the pull must stop along with it.
		Await.until("the next page", () -> grid.getAdapter().getItemCount() == 1 + 20 + 1);
		assertFalse(pull.isRefreshing());
	}

	/** A photo viewer of the given kind on the given addresses, opened at the first. */
	static PhotoPreviewActivity preview(EnterScanPicsParamsBean.ScanPicsType type, String... urls) {
		// Wraps each address in a photo bean, keeping the order given.
		List<CamgirlPhotoBean> photos = new ArrayList<CamgirlPhotoBean>();
		for (String url : urls) {
			CamgirlPhotoBean photo = new CamgirlPhotoBean();
			photo.setPhotoUrl(url);
			photos.add(photo);
		}
		EnterScanPicsParamsBean params = new EnterScanPicsParamsBean("", photos, type, false, 0, "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).putExtra("ENTER_SCAN_PICS", params);
		return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
	}

	@Test
	public void aPhotoSwipedToShowsItsOwnLoadingState() throws Exception {
		final String seen = StubServer.HOST + "img/swipe-seen.png";
		preview(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_NORMAL, seen);
		Await.until("the photo in memory", () -> CommUtils.isImageCached(seen));
		// Paused so the new address stays unloaded while the cached one can show at once.
		ImageLoader.getInstance().pause();
		try {
			Activity viewer = preview(EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_NORMAL, StubServer.HOST + "img/swipe-new.png", seen);
			View spinner = viewer.findViewById(R.id.progress);
			// The first page shows an address that isn't loaded, so its spinner is up.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			((ViewPager) viewer.findViewById(R.id.HackyViewPager)).setCurrentItem(1);
			// Swiping to the cached photo hides the spinner, since that page has its image.
			assertEquals(View.GONE, spinner.getVisibility());
		} finally {
			// Resumed in finally so later tests don't find the loader paused.
			ImageLoader.getInstance().resume();
		}
	}
}
