/*
 * Pages through the order history list against the stub server. The test creates 49 orders and
 * opens the screen. It then fetches each next page by scrolling to the end and reporting an idle
 * scroll state. One page request is made to fail by removing the user from the stub database, and
 * a pull-to-refresh is started while a page is still loading. Paging must still reach every order,
 * with the third request asking for page 3.
 */
package com.oblalio.mmv.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.home.HomeActivityTest;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.stubserver.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WemePayHirstoryActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static int rows(NewMyListView list) {
		// Counts data rows only, leaving out header and footer views.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list stops scrolling at its end. */
	private static void scrollToEnd(NewMyListView list) {
		// Selects the last position and idles the looper so that the layout catches up. It then
		// reports an idle scroll state directly, which is what makes the list ask for the next
		// page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 49 orders: two full pages of 24 and one of 1. */
	@SuppressWarnings("unchecked")
	@Test
	public void pagesGoOnAfterAFailedPageAndAPullWhileOneIsLoading() throws Exception {
		String me = SignIn.as("wx-history").getUserId();
		HashMap<String, Object> params = SettingHelper.buildCommonParams(RuntimeEnvironment.getApplication());
		params.put("order_price", "600");
		params.put("order_pay_type", 2);
		for (int i = 0; i < 49; i++) {
			SignIn.send(400, 400, params);
		}
		WemePayHirstoryActivity screen = Robolectric.buildActivity(WemePayHirstoryActivity.class).setup().get();
		final NewMyListView list = (NewMyListView) screen.findViewById(R.id.id_lv_game_download_list);
		// A full page is 24 orders.
		Await.until("the first page", () -> rows(list) == 24);

		// the server fails the second page; the footer comes back for another try
		Map<String, Object> users = (Map<String, Object>) StubServer.db().get("users");
		// The user entry is kept so that it can be put back once the failure has been seen.
		Object user = users.remove(me);
		scrollToEnd(list);
		// After the failed page the list reports state 3, the footer offering another try.
		Await.until("the footer back", () -> list.getMoreState() == 3);
		users.put(me, user);

		// a pull while the second page is on its way
		scrollToEnd(list);
		// HomeActivityTest.pull starts a refresh while the second page is still on its way.
		HomeActivityTest.pull((SwipeRefreshLayout) screen.findViewById(R.id.refresh_container));
		// Despite the refresh, the list reaches exactly two full pages.
		Await.until("the second page", () -> rows(list) == 48);
		scrollToEnd(list);
		Await.until("the third page", () -> rows(list) > 48);
		// 24 + 24 + 1 = 49, so the last page needed was page 3 of request 3700/3705.
		assertEquals("3", String.valueOf(SignIn.lastCall("3700", "3705").get("page")));
		assertEquals(49, rows(list));
	}
}
