package com.oblalio.mmv.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.home.fragment.FindFragment;
import com.oblalio.mmv.home.model.UserItem;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.update.CappUpdate;
import com.oblalio.stubserver.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Home as the app opens it after a sign-in: the tab bar, Find's lists, the update check and the back key. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@After
	public void reset() {
		FindFragment.firstTabIndex = 0;
		FindFragment.secondTabIndex = 1;
		FindFragment.thirdTabIndex = 2;
		FindFragment.fourthTabIndex = 3;
		HomeActivity.isUpdating = false;
	}

	/** Signs in as the given QQ account and opens Home as the login does. */
	static HomeActivity signIn(String account) throws Exception {
		return open(signInIntent(account));
	}

	/** Opens Home and waits for Find's tabs, which Find sets up from a background task. */
	static HomeActivity open(Intent intent) throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		final ViewPager find = (ViewPager) home.findViewById(R.id.find_fragment_viewpager);
		Await.untilDue(() -> {
			if (find.getAdapter() == null) {
				return false;
			}
			for (int i = 0; i < find.getAdapter().getCount(); i++) {
				if (findPage(home, i).getView() == null) {
					return false;
				}
			}
			return true;
		});
		return home;
	}

	/**
	 * Stores the session from the server's login reply (100/100) as the login does; the intent the
	 * login opens Home with.
	 */
	static Intent signInIntent(String account) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.HOST + "dispatch.php?v_class=100&v_cmd=100").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("type=2&account=qq-" + account + "&nickname=" + account).getBytes("UTF-8"));
		java.util.Scanner reply = new java.util.Scanner(new java.util.zip.GZIPInputStream(c.getInputStream()), "UTF-8").useDelimiter("\\A");
		android.content.Context app = RuntimeEnvironment.getApplication();
		com.oblalio.mmv.comm.cache.UserInfoDao.saveUserInfo(app, UserInfoBean.getUserInfoBenaJson(app, reply.next(), "", true), 1);
		com.oblalio.device.PrefsHelper.saveInit(app, "user_login_type", "2");
		return new Intent(app, HomeActivity.class);
	}

	static Fragment findPage(HomeActivity home, int position) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.find_fragment_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	static ListView list(Fragment page, int id) {
		return (ListView) page.getView().findViewById(id);
	}

	/** The rows a list holds (headers and footers left out). */
	static List<CamgirlInfo> rows(ListView list) {
		List<CamgirlInfo> rows = new ArrayList<>();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && adapter.getWrappedAdapter() != null && i < adapter.getWrappedAdapter().getCount(); i++) {
			Object row = adapter.getWrappedAdapter().getItem(i);
			rows.add(row instanceof UserItem ? ((UserItem) row).getCamgirl() : (CamgirlInfo) row);
		}
		return rows;
	}

	static Callable<Boolean> rowCount(final ListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).size() == count;
			}
		};
	}

	/** What a StatusView shows. */
	static String state(View status) {
		if (status.getVisibility() != View.VISIBLE) {
			return "hidden";
		}
		if (status.findViewById(R.id.empty_img) != null) {
			return "empty";
		}
		View operation = status.findViewById(R.id.loading_operation);
		return operation instanceof Button ? "no network" : operation != null ? "failed" : "loading";
	}

	static Callable<Boolean> shows(final View status, final String state) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return state.equals(state(status));
			}
		};
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
		shadowOf(cm).addNetwork(org.robolectric.shadows.ShadowNetwork.newInstance(1), info);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Adds camgirls to the server (copies of the first seeded one, newest first by creation). */
	@SuppressWarnings("unchecked")
	static List<String> addCamgirls(int count) {
		List<String> ids = new ArrayList<>();
		Map<String, Object> db = StubServer.db();
		synchronized (db) {
			Map<String, Object> users = (Map<String, Object>) db.get("users");
			Map<String, Object> lily = (Map<String, Object>) users.get("10001");
			for (int i = 0; i < count; i++) {
				Map<String, Object> u = new LinkedHashMap<>(lily);
				u.put("userid", "3" + users.size());
				u.put("nickname", "Extra" + users.size());
				u.put("created", System.currentTimeMillis() + users.size());
				users.put((String) u.get("userid"), u);
				ids.add((String) u.get("userid"));
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	static void removeUsers(List<String> ids) {
		Map<String, Object> db = StubServer.db();
		synchronized (db) {
			((Map<String, Object>) db.get("users")).keySet().removeAll(ids);
		}
	}

	/** How many camgirls the server lists, at most limit. */
	@SuppressWarnings("unchecked")
	static int camgirls(int limit) {
		int n = 0;
		Map<String, Object> db = StubServer.db();
		synchronized (db) {
			for (Object u : ((Map<String, Object>) db.get("users")).values()) {
				Object type = ((Map<String, Object>) u).get("user_type");
				n += "2".equals(String.valueOf(type)) || "7".equals(String.valueOf(type)) ? 1 : 0;
			}
		}
		return Math.min(n, limit);
	}

	/** Swaps the server's users (a broken value makes every list call answer with an error); gives back the old ones. */
	static Object swapUsers(Object users) {
		Map<String, Object> db = StubServer.db();
		synchronized (db) {
			return db.put("users", users);
		}
	}

	@Test
	public void opensOnRecommendWithBannerAndSwitchesTabs() throws Exception {
		HomeActivity home = signIn("home");
		ViewPager pages = (ViewPager) home.findViewById(R.id.home_content_container);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(home.getString(R.string.tab_find), pages.getAdapter().getPageTitle(0));
		assertEquals(home.getString(R.string.tab_mine), pages.getAdapter().getPageTitle(1));
		ViewPager find = (ViewPager) home.findViewById(R.id.find_fragment_viewpager);
		assertEquals(4, find.getAdapter().getCount());
		assertEquals(home.getString(R.string.tab_find_rss), find.getAdapter().getPageTitle(0));
		assertEquals(1, find.getCurrentItem());
		ListView recommend = list(findPage(home, 1), R.id.find_video_fragment_listV);
		Await.until("recommended camgirls", rowCount(recommend, camgirls(10)));
		assertEquals("10", SignIn.sent("300/301").get(0).get("limit"));
		assertEquals("1", SignIn.sent("300/301").get(0).get("page"));
		assertEquals("hidden", state(findPage(home, 1).getView().findViewById(R.id.find_rss_fragment_status_view)));
		// the banner carousel sits in the list header
		assertNotNull(recommend.findViewById(R.id.banner_item_layout_imageV));
		// the Mine tab: the page switches and Mine refetches the own profile
		final int fetched = SignIn.sent("100/111").size();
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_header_tab)).getChildAt(0)).getChildAt(1).performClick();
		Await.until("Mine's refetch", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SignIn.sent("100/111").size() > fetched;
			}
		});
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void rowAndBannerOpenTheirPages() throws Exception {
		HomeActivity home = signIn("home");
		ListView recommend = list(findPage(home, 1), R.id.find_video_fragment_listV);
		Await.until("recommended camgirls", rowCount(recommend, camgirls(10)));
		int first = recommend.getHeaderViewsCount();
		recommend.performItemClick(recommend.getChildAt(first), first, first);
		Intent camgirl = Await.started(com.oblalio.mmv.setting.userinfo.CamgirlInfoActivity.class);
		assertEquals(rows(recommend).get(0).getUserId(), camgirl.getStringExtra("vUserId"));
		// every banner image on screen is tapped; only "Welcome" (goto_type 1) opens a page
		List<View> banners = new ArrayList<>();
		collect(recommend, R.id.banner_item_layout_imageV, banners);
		assertFalse(banners.isEmpty());
		for (View banner : banners) {
			banner.performClick();
		}
		Intent web = Await.started(com.oblalio.mmv.hweb.WebViewActivity.class);
		assertEquals("Welcome", ((com.oblalio.mmv.hweb.bean.WebInfoBean) web.getSerializableExtra("bean")).getTitle());
	}

	static void collect(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, found);
		}
	}

	@Test
	public void scrollingSlidesTheTitleUpAndTheTabBarDown() throws Exception {
		HomeActivity home = signIn("home");
		ListView recommend = list(findPage(home, 1), R.id.find_video_fragment_listV);
		Await.until("recommended camgirls", rowCount(recommend, camgirls(10)));
		View title = home.findViewById(R.id.find_fragment_title_layout);
		View tabs = home.findViewById(R.id.home_bottom_layout);
		float density = home.getResources().getDisplayMetrics().density;
		recommend.scrollListBy(300);
		assertEquals(-46 * density, title.getTranslationY(), 1);
		assertEquals(50 * density, tabs.getTranslationY(), 1);
		recommend.scrollListBy(-20);
		assertEquals(-46 * density + 20, title.getTranslationY(), 1);
		recommend.scrollListBy(-280);
		assertEquals(0, title.getTranslationY(), 0);
		assertEquals(0, tabs.getTranslationY(), 0);
	}

	@Test
	public void newListLoadsMoreAndRefreshes() throws Exception {
		List<String> added = addCamgirls(12);
		try {
			HomeActivity home = signIn("home");
			ListView latest = list(findPage(home, 2), R.id.find_video_fragment_listV);
			Await.until("first page", rowCount(latest, 10));
			// the list stops scrolling at its end
			latest.setSelection(latest.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			((android.widget.AbsListView.OnScrollListener) latest).onScrollStateChanged(latest, 0);
			Await.until("second page", rowCount(latest, camgirls(20)));
			List<Map<String, String>> asked = SignIn.sent("300/302");
			assertEquals("2", asked.get(asked.size() - 1).get("page"));
			// newest first
			assertEquals("Extra", rows(latest).get(0).getNickname().substring(0, 5));
			// a pull to refresh starts again from page 1 and keeps one page
			removeUsers(added.subList(0, 6));
			SwipeRefreshLayout pull = (SwipeRefreshLayout) findPage(home, 2).getView().findViewById(R.id.refresh_container);
			pull(pull);
			Await.until("the refreshed page", rowCount(latest, 10));
			asked = SignIn.sent("300/302");
			assertEquals("1", asked.get(asked.size() - 1).get("page"));
			assertFalse(pull.isRefreshing());
		} finally {
			removeUsers(added);
		}
	}

	/** The user pulls the list down until it refreshes. */
	public static void pull(SwipeRefreshLayout layout) throws Exception {
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	@Test
	public void followListShowsEmpty() throws Exception {
		HomeActivity home = signIn("home-nofollow");
		View status = findPage(home, 0).getView().findViewById(R.id.find_rss_fragment_status_view);
		Await.until("the empty follow list", shows(status, "empty"));
		assertEquals(0, rows(list(findPage(home, 0), R.id.find_video_fragment_listV)).size());
	}

	/** The nicknames a Find tab lists. */
	static List<String> names(HomeActivity home, int tab) {
		List<String> names = new ArrayList<>();
		for (CamgirlInfo row : rows(list(findPage(home, tab), R.id.find_video_fragment_listV))) {
			names.add(row.getNickname());
		}
		return names;
	}

	static String tabState(HomeActivity home, int tab) {
		return state(findPage(home, tab).getView().findViewById(R.id.find_rss_fragment_status_view));
	}

	@Test
	public void cachedFirstPageShowsOffline() throws Exception {
		final HomeActivity home = signIn("home");
		// Follow, Recommend and New each cache their first page under one key as their reply comes
		// in, so the cache is complete only once all three are in; the last one holds it.
		Await.until("every tab's first page", () -> "empty".equals(tabState(home, 0))
				&& names(home, 1).size() == camgirls(10) && names(home, 2).size() == camgirls(10));
		List<List<String>> seen = new ArrayList<>();
		for (int tab = 0; tab < 3; tab++) {
			seen.add(names(home, tab));
		}
		offline();
		final HomeActivity again = open(null);
		Await.until("the cached page", () -> !"loading".equals(tabState(again, 0))
				&& !"loading".equals(tabState(again, 1)) && !"loading".equals(tabState(again, 2)));
		List<String> cached = names(again, 0);
		assertTrue(cached + " was not seen online", seen.contains(cached));
		for (int tab = 0; tab < 3; tab++) {
			assertEquals(cached, names(again, tab));
			assertEquals(cached.isEmpty() ? "no network" : "hidden", tabState(again, tab));
		}
	}

	@Test
	public void noCacheOfflineShowsNoNetworkAndAPullWorksOnceOnline() throws Exception {
		offline();
		HomeActivity home = open(null);
		Await.until("the no-network view", shows(findPage(home, 1).getView().findViewById(R.id.find_rss_fragment_status_view), "no network"));
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) findPage(home, 1).getView().findViewById(R.id.refresh_container);
		pull(refresh);
		assertFalse(refresh.isRefreshing());
		online();
		pull(refresh);
		Await.until("recommended camgirls", rowCount(list(findPage(home, 1), R.id.find_video_fragment_listV), camgirls(10)));
	}

	@Test
	public void camgirlHasNoFollowTabAndOpensOnRecommend() throws Exception {
		HomeActivity home = signIn("mia");
		ViewPager find = (ViewPager) home.findViewById(R.id.find_fragment_viewpager);
		assertEquals(3, find.getAdapter().getCount());
		assertEquals(home.getString(R.string.tab_find_recommend), find.getAdapter().getPageTitle(0));
		assertEquals(home.getString(R.string.tab_find_new), find.getAdapter().getPageTitle(1));
		assertEquals(0, find.getCurrentItem());
		Await.until("recommended camgirls", rowCount(list(findPage(home, 0), R.id.find_video_fragment_listV), camgirls(10)));
		assertEquals("1", SignIn.lastCall("300", "301").get("page"));
	}

	@Test
	public void backTwiceGoesToTheLauncher() throws Exception {
		HomeActivity home = signIn("home");
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home.getString(R.string.back_home_show), SignIn.toast());
		Intent next;
		while ((next = shadowOf(home).getNextStartedActivity()) != null) {
			assertFalse(next.hasCategory(Intent.CATEGORY_HOME));
		}
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next = shadowOf(home).getNextStartedActivity();
		assertTrue(next.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(home.isFinishing());
	}

	@Test
	public void updateCheckAtStartOpensTheUpdateScreen() throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		HomeActivity home = signIn("home");
		Await.started(CappUpdate.class);
		// the hourly check's broadcast opens it again, unless it is showing already
		com.oblalio.device.PrefsHelper.saveHome(home, "cappupdate_visible", "ok");
		home.sendBroadcast(new Intent("update_app_broadcast"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null;) {
			assertFalse(next.getComponent() != null && CappUpdate.class.getName().equals(next.getComponent().getClassName()));
		}
		com.oblalio.device.PrefsHelper.saveHome(home, "cappupdate_visible", "");
		home.sendBroadcast(new Intent("update_app_broadcast"));
		Await.started(CappUpdate.class);
	}

}
