package com.oblalio.mmv.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.TaggedItem;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.home.listener.TabPage;
import com.oblalio.mmv.view.PagerSlidingTabStrip;
import com.oblalio.mmv.view.StatusView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tabbed pages of the find screen. The tab strip, the title bar and an optional footer
 * are all driven from the pager.
 */
public class FindFragment extends BaseFragment implements ViewPager.OnPageChangeListener, TabPage {

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    private FindPagerAdapter pagerAdapter;

    private StatusView statusView;

    private View titleLayout;//标题布局

    private Activity activity;

    private Context appContext;

    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * These indices are static, so every instance shares them. buildFragmentList shifts them down
     * by one when the first tab is dropped.
     */
    public static int firstTabIndex = 0;
    public static int secondTabIndex = 1;
    public static int thirdTabIndex = 2;
    public static int fourthTabIndex = 3;

    private View footerView;
    /**
     * This is built in initData from the footerView and titleLayout values at that moment. A
     * footer set later is not seen here.
     */
    private com.etiennelawlor.quickreturn.library.a.a_2.a_3 quickReturn;

    private View blankView;
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_find_fragment, container, false);

        initViews(rootView);
        initListeners();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();

        // Registered when the view is created and unregistered in onDestroyView. Keep the pair on
        // the view lifecycle so a recreated view does not register twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // The receiver registered here must be unregistered exactly once, in onDestroyView. A
            // second unregister of the same receiver throws IllegalArgumentException.
            getActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(View rootView) {
        statusView = (StatusView) rootView.findViewById(R.id.loading_status_view);

        viewPager = (ViewPager) rootView.findViewById(R.id.find_fragment_viewpager);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.find_fragment_tabStrip);

        blankView = rootView.findViewById(R.id.find_fragment_blankView);

        titleLayout = rootView.findViewById(R.id.find_fragment_title_layout);
    }

    private void initListeners() {
        statusView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIfConnected();
            }
        });

        statusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshIfConnected();
            }
        });

        /**
         * ViewPage滑动，重置效果
         */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the page changes, the title bar is brought back to its resting place and
                // made visible. The footer is reset the same way, but only if one was set.
                titleLayout.setTranslationY(0);
                titleLayout.setVisibility(View.VISIBLE);
                if (footerView != null) {
                    footerView.setTranslationY(0);
                    footerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {

        activity = getActivity();
        appContext = activity.getApplicationContext();

        CommUtils.applyStatusBarView(appContext, blankView);
        // The title bar is 46dp tall. With a tinted status bar, the status bar height is added on
        // top so the title content sits below it.
        int headerHeight = CommUtils.dpToPx(appContext, 46.0F);
        if (BaseActivity.statusBarHeight != 0 && BaseActivity.isTintStatusbar) {
            headerHeight += BaseActivity.statusBarHeight;

            // getLayoutParams returns the view's own params object, so the height set on the next
            // line changes lp. setLayoutParams then requests a new layout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayout.getLayoutParams().height = headerHeight;
            titleLayout.setLayoutParams(lp);
        }

        quickReturn = new com.etiennelawlor.quickreturn.library.a.a_2.a_3(QuickReturnViewType.TWITTER)
                .b(footerView)
                .b(CommUtils.dpToPx(appContext, 50.0F))
                .a(titleLayout)
                .a(-headerHeight)
                .a(true);

        // onPostExecute runs on the main thread, so setupViewPager may touch views there.
        new LoadDataTask(activity).execute();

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

        // Unregisters through the cached activity field. That field was set in initData from the
        // same activity the receiver was registered on.
        if (getActivity() != null && networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getTitleRes() {
        // getPageTitle passes this value to getString, so it must be a string resource.
        return R.string.tab_find;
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
    public int getScrollOffset() {
        return 0;
    }

    @Override
    public int getIndicatorColorRes() {
        return R.color.color_2dbe60;
    }

    public int getDefaultTabIndex() {
        return 0;
    }

    private class LoadDataTask extends AsyncTask<String, Void, String> {

        private LoadDataTask(Context context) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            loadInBackground();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            setupViewPager();

            refreshIfConnected();
        }
    }

    private void loadInBackground() {

        // By the time onPostExecute runs, dataLoaded is true, so refreshIfConnected leaves the
        // status view as it is.
        dataLoaded = markDataLoaded();

    }

    private void setupViewPager() {

        // The list is rebuilt on every call. The adapter is created once per view and is only
        // told of changes afterwards.
        buildFragmentList();

        if (viewPager.getAdapter() == null) {

            pagerAdapter = new FindPagerAdapter(getChildFragmentManager());

            viewPager.setAdapter(pagerAdapter);

            // The limit equals the page count, so no page is ever destroyed while swiping between
            // tabs.
            viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

            tabStrip.setIndicatorWidth(CommUtils.dpToPx(appContext, 14.0F));
            tabStrip.setIndicatorHeight(CommUtils.dpToPx(appContext, 4.0F));
            tabStrip.setTabPaddingLeftRight(DeviceUtils.dip2px(appContext, 6.0F));
            tabStrip.setIndicatorCornerDp(3);

            tabStrip.setViewPager(viewPager);

            tabStrip.setOnPageChangeListener(this);

            // Normally this opens the second page. For a camgirl user secondTabIndex is 0, so the
            // first remaining page opens.
            viewPager.setCurrentItem(secondTabIndex);
        } else {

            pagerAdapter.notifyDataSetChanged();

            tabStrip.notifyDataSetChanged();

        }
    }

    private void buildFragmentList() {

        fragments.clear();
        // A camgirl user has no first video tab. The other two video tabs take types 0 and 1
        // instead of 1 and 2, so the type still matches the page position.
        boolean isCamgirl = UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(getActivity()));
        if (isCamgirl) {
            firstTabIndex = -1;
            secondTabIndex = 0;
            thirdTabIndex = 1;
            fourthTabIndex = 2;

        } else {
            FindVideoFragment fragment1 = new FindVideoFragment();
            fragment1.setQuickReturnBuilder(quickReturn);
            fragment1.setTabType(firstTabIndex);
            fragments.add(fragment1);
        }

        FindVideoFragment fragment2 = new FindVideoFragment();
        fragment2.setQuickReturnBuilder(quickReturn);
        fragment2.setTabType(secondTabIndex);

        FindVideoFragment fragment3 = new FindVideoFragment();
        fragment3.setQuickReturnBuilder(quickReturn);
        fragment3.setTabType(thirdTabIndex);

        FindRankingFragment fragment4 = new FindRankingFragment();

        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
    }

    private class FindPagerAdapter extends FragmentPagerAdapter {

        private FindPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Every fragment in the list must implement TabPage, or this cast throws
            // ClassCastException.
            final int titleRes = ((TabPage) fragments.get(position)).getTitleRes();
            return getString(titleRes);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * EventBus delivers events by this method name, so renaming it stops delivery. Code 2 jumps to
     * the first tab.
     */
    public void onEvent(TaggedItem taggedItem) {

        switch (taggedItem.code) {
            case 2:
                viewPager.setCurrentItem(firstTabIndex);
                break;

            default:
        }
    }

    private boolean markDataLoaded() {

        dataLoaded = true;

        return dataLoaded;
    }

    private static final int LOADING_STATUS = 0;
    private static final int DATA_SUCCESS_STATUS = 1;
    private static final int DATA_FAILURE_STATUS = 2;
    private static final int NETWORK_FAILURE_STATUS = 3;
    private static final int RELOADING_STATUS = 4;

    /**
     * Status is only shown while no data has loaded. Once dataLoaded is true, this method does
     * nothing.
     */
    private void refreshIfConnected() {

        if (!DeviceUtils.isNetworkConnected(activity)) {
            if (!dataLoaded) {
                showStatusView(NETWORK_FAILURE_STATUS);
            }
        } else {
            if (!dataLoaded) {
                showStatusView(LOADING_STATUS);
            }
        }
    }

    private void showStatusView(int status) {

        switch (status) {
            case LOADING_STATUS:
                statusView.showLoading();
                break;

            case DATA_SUCCESS_STATUS:
                statusView.showContent();
                break;

            case DATA_FAILURE_STATUS:
                statusView.showFailed();
                break;

            case NETWORK_FAILURE_STATUS:
                statusView.showNoNetwork();
                break;

            case RELOADING_STATUS:
                statusView.showLoading();
                break;

            default:
        }
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    || Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                    || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logger.debug("NETWORKCHANGE", Thread.currentThread().getName());
                // The receiver also fires on screen-on and unlock. A refresh happens only if a
                // connection is present at that moment.
                if (CommUtils.isNetworkAvailable(context)) {
                    FindFragment.this.refreshIfConnected();
                }
            }
        }
    };

}
