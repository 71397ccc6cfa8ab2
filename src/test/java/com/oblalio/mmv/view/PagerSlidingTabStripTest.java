package com.oblalio.mmv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

	@Test
	public void showsPageTitlesAndTappingATabOpensItsPage() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "page" + position;
			}
		});
		PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity);
		LinearLayout root = new LinearLayout(activity);
		root.addView(strip);
		root.addView(pager);
		activity.setContentView(root);
		strip.setViewPager(pager);

		LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
		TextView first = (TextView) tabs.getChildAt(0);
		TextView third = (TextView) tabs.getChildAt(2);
		assertEquals("page2", third.getText().toString());
		third.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertNotEquals(first.getCurrentTextColor(), third.getCurrentTextColor());
	}
}
