/*
 * Hosts the ranking tabs: a ViewPager of three child fragments, with one TextView tab above it for
 * each page. When the view is created it binds the views, applies the status bar spacer, builds
 * the child list and the adapter, then connects tab clicks and page changes. A tab click moves the
 * pager, and the page change recolors the tabs, so both paths end in highlightTab. The adapter
 * reads tabFragments directly for its count, its items and its titles.
 */
package com.oblalio.mmv.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.home.listener.TabPage;

import java.util.ArrayList;
import java.util.List;

public class FindRankingFragment extends BaseFragment implements ViewPager.OnPageChangeListener,TabPage{
	private ViewPager viewPager;
	private RankingPagerAdapter pagerAdapter;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Child fragments in pager order; index i matches topTabs[i] and that tab's TabClickListener
	 * index.
	 */
	private List<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
	private View blankView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.find_ranking_fragment, container, false);
		// topTabs must be filled here before onViewCreated calls highlightTab and bindTabClicks.
		bindViews(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initContext runs first because highlightTab in setupPager reads resources through
		// mActivity.
		initContext();
		setupPager();
		bindTabClicks();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void bindViews(View rootView) {
		viewPager = (ViewPager) rootView.findViewById(R.id.ranking_fragment_viewpager);
		blankView = rootView.findViewById(R.id.ranking_fragment_blankView);
		// Array position sets the tab index, in the same order as createTabFragments adds the
		// children.
		topTabs[0] = (TextView) rootView.findViewById(R.id.ranking_charm_tv);
		topTabs[1] = (TextView) rootView.findViewById(R.id.ranking_consume_tv);
		topTabs[2] = (TextView) rootView.findViewById(R.id.ranking_wealth_tv);

	}
	private void initContext() {
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
		// Sizes blankView through CommUtils.applyStatusBarView using the application context.
		CommUtils.applyStatusBarView(mContext, blankView);
	}

	private void bindTabClicks(){
		topTabs[0].setOnClickListener(new TabClickListener(0));
		topTabs[1].setOnClickListener(new TabClickListener(1));
		topTabs[2].setOnClickListener(new TabClickListener(2));
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setupPager() {
		createTabFragments();
		// Tab 0 is colored here because the page listener is added only later, in bindTabClicks.
		highlightTab(0);
		// The adapter is created once per view; later calls keep the existing one.
		if(viewPager.getAdapter() == null){
			pagerAdapter = new RankingPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// With the limit equal to the page count (3), every child stays created, so each list
			// loads once and keeps its rows while the user swipes between tabs.
			viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		}else {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void createTabFragments(){
		// Clearing first keeps exactly three entries if setup runs again.
		tabFragments.clear();
		FindRankingCharmFragment findRankingCharmFragment = new FindRankingCharmFragment();
		FindRankingConsumeFragment findRankingConsumeFragment = new FindRankingConsumeFragment();
		FindRankingWealthFragment findRankingWealthFragment = new FindRankingWealthFragment();
		tabFragments.add(findRankingCharmFragment);
		tabFragments.add(findRankingConsumeFragment);
		tabFragments.add(findRankingWealthFragment);
	}
	@Override
	public void onPageSelected(int position) {
		// Fires for swipes and for tab clicks alike, since setCurrentItem also selects the page.
		highlightTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public int getTitleRes() {
		return R.string.tab_find_ranking;
	}

	@Override
	public int getIconRes() {
		return R.drawable.home_tab_icon_home;
	}

	@Override
	public int getTextColorRes() {
		return R.color.home_tab_color;
	}

	@Override
	public int getIndicatorColorRes() {
		return R.color.color_2dbe60;
	}

	@Override
	public int getScrollOffset() {
		return 0;
	}
	/**
	 * Built on getChildFragmentManager, so the pages are nested under this fragment.
	 */
	private class RankingPagerAdapter extends FragmentPagerAdapter {

		private RankingPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Each child returns a string resource ID from getTitleRes, used here as
			// the title.
			return getString(((TabPage) tabFragments.get(position)).getTitleRes());
		}

		@Override
		public int getCount() {
			return tabFragments == null?0:tabFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance from createTabFragments; FragmentPagerAdapter asks for it only
			// when no fragment is stored for that position.
			return tabFragments.get(position);
		}
	}
	private void highlightTab(int position) {
		// The selected tab gets the select drawable and white text; the others get a transparent
		// background and color_999999 text.
		for (int i = 0; i < topTabs.length; i++) {
			if (position == i) {
                topTabs[i].setBackgroundResource(R.drawable.ranking_heaad_select_bg);
                topTabs[i].setTextColor(mActivity.getResources().getColor(R.color.white));
			} else {
                topTabs[i].setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                topTabs[i].setTextColor(mActivity.getResources().getColor(R.color.color_999999));
			}
		}
	}
	class TabClickListener implements View.OnClickListener {

		private int index;

		public TabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			if (viewPager != null) {
				// setCurrentItem leads to onPageSelected, which recolors the tabs.
				viewPager.setCurrentItem(index);
			}
		}
	}
	/**
	 * Initialized with the instance, before any lifecycle method, so bindViews can fill it.
	 */
	private TextView[] topTabs = new TextView[3];

}
