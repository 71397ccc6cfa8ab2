/*
 * Checks Find's ranking page: the charm, consume and wealth lists load, the charm list comes
 * sorted by falling charm value, and tapping a row opens either the camgirl screen or a dialog. It
 * also checks that the lists recover after failures. Ranking tabs are reached through Find's
 * fourth page (index 3) and its inner ViewPager's adapter. Rows and status views are read with
 * HomeActivityTest's helpers, and Await polls until the background loads land. Tests that swap the
 * server's users put them back in finally, so later tests see the seeded users again.
 */
package com.oblalio.mmv.home;

import static com.oblalio.mmv.home.HomeActivityTest.collect;
import static com.oblalio.mmv.home.HomeActivityTest.findPage;
import static com.oblalio.mmv.home.HomeActivityTest.list;
import static com.oblalio.mmv.home.HomeActivityTest.rows;
import static com.oblalio.mmv.home.HomeActivityTest.shows;
import static com.oblalio.mmv.home.HomeActivityTest.signIn;
import static com.oblalio.mmv.home.HomeActivityTest.signInIntent;
import static com.oblalio.mmv.home.HomeActivityTest.swapUsers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.Await;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.setting.SignIn;
import com.oblalio.mmv.setting.userinfo.CamgirlInfoActivity;
import com.oblalio.mmv.view.UserInfoDialog;
import com.oblalio.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Find's ranking page: charm, consume and wealth lists, 20 a page. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FindRankingTest {

	/**
	 * The server is started once for the class, and every test signs in against it.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Positions as the tests use them: 0 charm, 1 consume, 2 wealth. getItem is asked of the
	 * pager's adapter, so the fragment's view is only there once the pager has laid that page out.
	 */
	static Fragment rankPage(HomeActivity home, int position) {
		ViewPager pager = (ViewPager) findPage(home, 3).getView().findViewById(R.id.ranking_fragment_viewpager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	/**
	 * Condition for Await.until: true once the list's wrapped adapter holds at least one row;
	 * header and footer views don't count.
	 */
	static Callable<Boolean> hasRows(final ListView list) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).size() > 0;
			}
		};
	}

	/** Taps the first row the list shows. */
	static void tapFirstRow(ListView list) {
		// collect walks the list's whole subtree in view order, so index 0 is the topmost laid-out
		// row. This throws IndexOutOfBoundsException if no row view exists yet.
		List<View> rows = new ArrayList<>();
		collect(list, R.id.ranking_item_linear, rows);
		rows.get(0).performClick();
	}

	@Test
	public void charmRowOpensTheCamgirlAndTheOthersADialog() throws Exception {
		HomeActivity home = signIn("home");
		ListView charm = list(rankPage(home, 0), R.id.ranking_charm_listview);
		Await.until("the charm ranking", hasRows(charm));
		// The first recorded ranking request must ask for 20 rows, the page size the class comment
		// names.
		assertEquals("20", SignIn.sent("300/303").get(0).get("limit"));
		List<CamgirlInfo> rows = rows(charm);
		// Starts at 1 so each row is compared with the one before it; equal neighbours pass.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).getCharamValue() >= rows.get(i).getCharamValue());
		}
		tapFirstRow(charm);
		Intent camgirl = Await.started(CamgirlInfoActivity.class);
		assertEquals(rows.get(0).getUserId(), camgirl.getStringExtra("vUserId"));

		// Tapping the wealth tab must move the ranking pager straight to item 2.
		findPage(home, 3).getView().findViewById(R.id.ranking_wealth_tv).performClick();
		assertEquals(2, ((ViewPager) findPage(home, 3).getView().findViewById(R.id.ranking_fragment_viewpager)).getCurrentItem());
		// All three ranking lists use the same list id, so the page fragment, not the id, picks
		// which list is read.
		ListView wealth = list(rankPage(home, 2), R.id.ranking_charm_listview);
		Await.until("the wealth ranking", hasRows(wealth));
		ListView consume = list(rankPage(home, 1), R.id.ranking_charm_listview);
		Await.until("the consume ranking", hasRows(consume));
		tapFirstRow(consume);
		// Unlike a charm row, a consume row starts no activity; it shows a UserInfoDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankingPagesComeBackWhenItsViewIsMadeAgain() throws Exception {
		HomeActivity home = signIn("home");
		Fragment ranking = findPage(home, 3);
		// The ranking fragment outlives its view here, so its tabs must be set up again on the new
		// view.
		HomeActivityTest.recreateView(ranking);
		final ViewPager pager = (ViewPager) ranking.getView().findViewById(R.id.ranking_fragment_viewpager);
		// The adapter can still be null right after the view is rebuilt, so the test waits rather
		// than reading it at once.
		Await.until("the ranking tabs", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		List<View> lists = new ArrayList<>();
		// Lists are searched in the pager's current children; the first one found must fill with
		// rows again.
		collect(pager, R.id.ranking_charm_listview, lists);
		Await.until("a ranking", hasRows((ListView) lists.get(0)));
	}

	@Test
	public void listsShowFailedThenRetryAndEmpty() throws Exception {
		Intent home = signInIntent("home");
		// The returned map is the original users, kept so it can be restored.
		Object users = swapUsers("broken");
		HomeActivity failing;
		try {
			// Opening happens inside try so that a failed wait still restores the users.
			failing = HomeActivityTest.open(home);
			Await.until("the failed charm list", shows(rankPage(failing, 0).getView().findViewById(R.id.ranking_charm_status), "failed"));
			Await.until("the failed recommend list", shows(findPage(failing, 1).getView().findViewById(R.id.find_rss_fragment_status_view), "failed"));
		} finally {
			swapUsers(users);
		}
		// By now the users are back, so tapping the status view's retry must load real rows.
		View status = rankPage(failing, 0).getView().findViewById(R.id.ranking_charm_status);
		status.findViewById(R.id.loading_operation).performClick();
		Await.until("the charm ranking", hasRows(list(rankPage(failing, 0), R.id.ranking_charm_listview)));
		// A successful retry hides the status view entirely.
		assertEquals("hidden", HomeActivityTest.state(status));

		// An empty users map makes each list come back with no rows, which the status view shows
		// as "empty".
		swapUsers(new LinkedHashMap<String, Object>());
		try {
			HomeActivity empty = HomeActivityTest.open(home);
			for (int i = 0; i < 3; i++) {
				// charm, consume, wealth: page 1 comes back with no rows
				Await.until("empty ranking " + i, shows(rankPage(empty, i).getView().findViewById(R.id.ranking_charm_status), "empty"));
			}
		} finally {
			swapUsers(users);
		}
	}
}
