/*
 * Tests NewMyListView's pull-to-refresh and load-more. showList puts a two-row list on screen and
 * counts listener calls in the refreshes and loads fields. The first test feeds raw touch events
 * to onTouchEvent, and the second calls onScrollStateChanged directly and switches the footer's
 * states.
 */
package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.oblalio.mmv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewMyListViewTest {

	/**
	 * Listener call counters, fresh for each test because JUnit creates a new instance per test.
	 */
	private int refreshes, loads;

	private NewMyListView showList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewMyListView list = new NewMyListView(activity, Robolectric.buildAttributeSet().build());
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		activity.setContentView(list);
		// Runs the pending layout so the header has a measured height before the tests read it.
		shadowOf(Looper.getMainLooper()).idle();
		list.setOnRefreshListener(new NewMyListView.RefreshListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
			public void onListScrollStateChanged(AbsListView view, int scrollState) {}
			public void onListScroll(AbsListView view, int first, int visible, int total) {}
		});
		return list;
	}

	@Test
	public void pullingPastTwiceTheHeaderRefreshesOnRelease() {
		NewMyListView list = showList();
		// Twice the header height plus 10 pixels, just past the distance the test name gives, e.g.
		// a 60 px header gives 130.
		int far = list.getHeadView().getMeasuredHeight() * 2 + 10;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, far, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, far, 0));
		// A gesture with a single move does not refresh.
		assertEquals(0, refreshes);

		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, far, 0));
		// The same move sent twice lets the release start a refresh, counted exactly once.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, far, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, far, 0));
		assertEquals(1, refreshes);
		list.finishRefresh();
		// finishRefresh leaves the list in state 3.
		assertEquals(3, list.getState());
	}

	@Test
	public void stoppingAtTheFooterLoadsMoreUnlessDisabledAndFooterFollowsMoreState() {
		NewMyListView list = showList();
		// With only two rows the list already shows its end, so going idle counts as stopping at
		// the footer.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
		list.setIsLoadMore(false);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After setIsLoadMore(false), the same idle event no longer loads.
		assertEquals(1, loads);

		View more = list.getMoreView();
		list.setMoreState(1);
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_data_progress).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_no_bottom_linear).getVisibility());
		list.setMoreState(2);
		assertEquals(View.GONE, more.findViewById(R.id.more_data_progress).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_no_bottom_linear).getVisibility());
		list.setMoreState(3);
		// State 3 hides the whole footer, not just its children.
		assertEquals(View.GONE, more.getVisibility());
	}
}
