/*
 * Shows one tab of the find page as a paged list of user items. When the activity is created, a
 * background task reads the cached feed into pageData and items, shows it, and then requests page
 * 1 from the network. Later pages are appended when the list asks for more. The loading and
 * refreshing flags keep requests from overlapping, and page counts which page the next request
 * fetches. A StatusView switches between loading, empty, failed, no-network and content. The first
 * tab also registers a receiver that reloads when it holds less than one page of items. Tapping an
 * item opens that user's info page and sends an analytics event.
 */
package com.oblalio.mmv.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.DeviceInfo;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.TimeSync;
import com.oblalio.mmv.comm.util.ViewUtils;
import com.oblalio.mmv.home.adapter.VideoItemAdapter;
import com.oblalio.mmv.home.data.HomeDataUtil;
import com.oblalio.mmv.home.data.HomeRequest;
import com.oblalio.mmv.home.holder.BannerView;
import com.oblalio.mmv.home.listener.TabPage;
import com.oblalio.mmv.home.model.HomeInfo;
import com.oblalio.mmv.home.model.UserItem;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.mmv.view.StatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Feed for one tab of the find page. tabType selects the request type, header layout and broadcast
 * handling. The TabPage methods here return resource ids for this tab's title, icon and
 * colors.
 */
public class FindVideoFragment extends BaseFragment implements TabPage {

    /**
     * Set from getContext() in initViews. loadData, the receiver registration and
     * reportCoverAction all use it, so they need initViews to have run first.
     */
    private Context context;
    private NewMyListView listView;
    private StatusView statusView;
    private VideoItemAdapter adapter;
    private BannerView bannerView;
    private LinearLayout headerContainer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds either the cached response or the latest network response. The second tab's banners
     * are read from it.
     */
    private HomeInfo pageData;//分页数据

    /**
     * The adapter is built over this same list. A page-1 result clears it and later pages append
     * to it, so its order is the order the server returned across pages.
     */
    private List<UserItem> items = new ArrayList<>();

    /**
     * Decides the no-network status (content when true, no-network when false) and whether a
     * refresh shows the loading view. Any successful response sets it true, even when that
     * response has no users.
     */
    private boolean hasCachedData = false;//是否有缓存数据
    /**
     * Set by the two pull paths before calling loadData(true), and cleared on success, on failure
     * or when there is no network.
     */
    private boolean refreshing = false;//是否正在刷新
    /**
     * Blocks a second request while one is in flight. loadData returns at once when this is true.
     */
    private boolean loading = false;//是否正在加载
    private boolean hasMore = true;//是否还有更多数据
    /**
     * The page the next request fetches. A refresh resets it to 1, and only a success increments
     * it, so a failed page is asked for again next time.
     */
    private int page = 1;//当前页数
    /**
     * Also used by refreshReceiver: a first tab holding fewer items than this reloads on
     * broadcast.
     */
    private int pageSize = 10;//每页显示的个数
    /**
     * Read by initViews, loadData and the TabPage methods, so it must be set before
     * onActivityCreated.
     */
    private int tabType = FindFragment.firstTabIndex;//页卡类型：RSS订阅、推荐订阅、最新订阅
    private com.etiennelawlor.quickreturn.library.a.a_2 scrollHelper;//QuickReturnListView滑动控制器
    private com.etiennelawlor.quickreturn.library.a.a_2.a_3 quickReturnBuilder;//用于生成滑动控制器

    /**
     * Call before the fragment's view is created. The header layout and the broadcast registration
     * are decided only once, in onActivityCreated.
     */
    public void setTabType(int type) {
        tabType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_video_fragment, container, false);
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Only the first tab registers. onDestroyView unregisters under the same condition, so
        // each register has a matching unregister.
        if (tabType == FindFragment.firstTabIndex) {
            context.registerReceiver(refreshReceiver, new IntentFilter("UPDATE_ATTENTION_DATA_INFO_BROADCAST"));
        }
    }

    private void bindViews(View view) {
        listView = (NewMyListView) view.findViewById(R.id.find_video_fragment_listV);
        statusView = (StatusView) view.findViewById(R.id.find_rss_fragment_status_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an index in items by subtracting every header view.
                // For example, the second tab adds two headers, so tapping position 2 maps to
                // items index 0.
                position -= listView.getHeaderViewsCount();
                // A tap on a header gives a negative index and a tap past the data gives an index
                // beyond the end; both are ignored.
                if (position >= 0 && items != null && items.size() > position) {
                    String userId = items.get(position).getCamgirl().getUserId();
                    Navigator.openCamgirlInfo(getActivity(), userId);
                    // Sends the analytics event after navigation starts, using the same user id.
                    reportCoverAction(userId);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while any request runs is ignored. The spinner is only turned on here
                // when a reload really starts.
                if (!refreshing && !loading) {
                    refreshing = true;
                    refreshLayout.setRefreshing(true);
                    loadData(true);
                }
            }
        });
        // The list's own pull-to-refresh is turned off in initViews, so its onRefresh is left
        // empty. This listener supplies load-more and passes scroll events to scrollHelper.
        listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // hasMore comes from the last successful response, so once the server reports no
                // more pages, load-more stops asking.
                if (hasMore && !loading) {
                    loadData(false);
                }
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollHelper != null) {
                    scrollHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onListScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollHelper != null) {
                    scrollHelper.onScrollStateChanged(view, scrollState);
                }
            }
        });
        statusView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload and retry both start over from page 1.
                loadData(true);
            }
        });
        statusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    private void initViews() {
        context = getContext();
        int statusHeight = 0;
        // The status bar height is added to the spacer only when the activity tints the status
        // bar.
        if (BaseActivity.isTintStatusbar) {
            statusHeight = BaseActivity.statusBarHeight;
        }
        // The spacer header is 46dp tall on the second tab and 56dp on the others, plus
        // statusHeight. This keeps the first row below that space.
        int tabHeight = CommUtils.dpToPx(getContext(), tabType == FindFragment.secondTabIndex ? 46.0F : 56.0F);
        listView.addHeaderView(ViewUtils.createDividerView(getContext(), tabHeight + statusHeight, R.color.white));
        listView.setIsRefresh(false);
        listView.setIsLoadMore(true);
        // The second tab adds a banner header. Its height is 10dp plus
        // ImageUtils.homeBannerHeight, with 10dp of top padding on the container.
        if (tabType == FindFragment.secondTabIndex) {
            headerContainer = new LinearLayout(context);
            headerContainer.setOrientation(LinearLayout.VERTICAL);
            headerContainer.setPadding(0, CommUtils.dpToPx(10.0F), 0, 0);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headerContainer.setLayoutParams(params);
            bannerView = new BannerView(getActivity());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommUtils.dpToPx(context, 10.0F) + ImageUtils.homeBannerHeight);
            bannerView.setLayoutParams(params2);
            headerContainer.addView(bannerView);
            listView.addHeaderView(headerContainer);
        }
        // Without a builder set through setQuickReturnBuilder before this point, scrollHelper
        // stays null and the scroll callbacks do nothing.
        if (quickReturnBuilder != null) {
            // Built once here. A builder set after this point has no effect on this view.
            scrollHelper = quickReturnBuilder.a();
        }
        // Moves the refresh spinner's end position down by the header tab height and the full
        // status bar height, whatever isTintStatusbar is.
        refreshLayout.setProgressViewEndTarget(false, refreshLayout.getProgressViewEndOffset() +
                getResources().getDimensionPixelOffset(R.dimen.home_header_tab_height) + BaseActivity.statusBarHeight);
        refreshLayout.setColorSchemeResources(R.color.color_ff6e53);
        // The cache is read first, off the main thread. The network refresh starts only after that
        // read has finished, in onPostExecute.
        new LoadDataTask(context).execute();
    }

    /**
     * doInBackground reads the cache into fields, and onPostExecute shows it and starts the
     * network load. The String result always arrives as null.
     */
    private class LoadDataTask extends AsyncTask<String, Object, String> {
        private LoadDataTask(Context context) {
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return loadCache(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onLoaded(result);
        }

        /**
         * Returns null because the data is passed through pageData and items, not through the task
         * result.
         */
        protected String loadCache(String... params) {
            loadCachedData();
            return null;
        }

        /**
         * Runs on the main thread after the cache read. A null pageData passes null banners.
         * refreshList then shows either the empty view or the cached rows.
         */
        protected void onLoaded(String result) {
            if (tabType == FindFragment.secondTabIndex) {
                bannerView.setBanners(pageData == null ? null : pageData.getBanners(), headerContainer);
            }
            refreshList();
            loadData(true);
        }
    }

    /**
     * Runs on the background thread and writes pageData and items. items is replaced only when the
     * cache holds at least one user, so an empty cache leaves the list untouched.
     */
    private void loadCachedData() {
        pageData = HomeDataUtil.loadFindVideoData();
        hasCachedData = pageData != null && pageData.getUsers() != null
                && pageData.getUsers().size() > 0;
        if (hasCachedData) {
            items.clear();
            items.addAll(pageData.getUsers());
        }
    }

    /**
     * With refresh true it restarts at page 1; with false it requests the page after the last one
     * loaded. Nothing happens while another request runs.
     */
    private void loadData(final boolean refresh) {
        if (loading) {
            return;
        }
        // When offline, no request is sent. loading stays false and page is unchanged, so the next
        // attempt repeats the same request.
        if (!DeviceUtils.isNetworkConnected(context)) {
            refreshing = false;
            refreshLayout.setRefreshing(false);
            if (hasCachedData) {
                showStatus(4);
            } else {
                showStatus(3);
            }
        } else {
            loading = true;
            if (refresh) {
                page = 1;
                // The full-screen loading view appears only when there is nothing cached to show
                // meanwhile.
                if (!hasCachedData) {
                    showStatus(0);
                }
            } else {
                // Sets the load-more footer state while the next page loads. The success path sets
                // it to 3 when more pages remain and to 2 when none do.
                listView.setMoreState(1);
            }
            //RSS订阅
            int requestType = 300;
            if (tabType == FindFragment.secondTabIndex) {//推荐订阅
                requestType = 301;
            } else if (tabType == FindFragment.thirdTabIndex) {//最新订阅
                requestType = 302;
            }
            HomeRequest.fetchFindVideoList(context, requestType, page, pageSize, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    pageData = (HomeInfo) data;
                    showStatus(4);
                    hasCachedData = true;
                    hasMore = pageData.getHasMore();
                    List<UserItem> userList = pageData.getUsers();
                    int dataSize = userList == null ? 0 : userList.size();
                    // Banners are replaced only by the first page of the second tab. Later pages
                    // leave them as they are.
                    if (page == 1 && tabType == FindFragment.secondTabIndex) {
                        bannerView.setBanners(pageData.getBanners(), headerContainer);
                    }
                    if (hasMore) {
                        listView.setMoreState(3);
                    } else {
                        listView.setMoreState(2);
                    }
                    // Page 1 replaces the list and later pages append. For example, a page 1 with
                    // 10 users and a page 2 with 4 users give 14 items, and page becomes 3.
                    if (page == 1) {
                        items.clear();
                    }
                    if (dataSize > 0) {
                        items.addAll(userList);
                    }
                    refreshList();
                    // page is incremented last, so the page == 1 checks above still see the page
                    // that was just requested.
                    loading = false;
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                    page++;
                }

                @Override
                public void onFailure(Object error) {
                    loading = false;
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                    // On failure the existing items stay on screen. The status changes only when
                    // page 1 failed with an empty list: failed if the network is up, no-network if
                    // it is down.
                    int size = items != null ? items.size() : 0;
                    if (page == 1) {
                        if (size == 0) {
                            if (DeviceUtils.isNetworkConnected(context)) {
                                showStatus(2);
                            } else {
                                showStatus(3);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty list shows the empty view. The adapter is created once per list view over items and
     * only notified afterwards.
     */
    private void refreshList() {
        if (items.size() == 0) {
            showStatus(1);
        } else {
            showStatus(4);
            // The adapter is created the first time the list has items. After that the same list
            // is passed in again and the adapter is notified.
            if (listView.getAdapter() == null) {
                adapter = new VideoItemAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            } else {
                adapter.setVideos(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Any state other than 0 to 4 leaves the StatusView unchanged.
     */
    private void showStatus(int state) {
        switch (state) {
            case 0://正在加载中
                statusView.showLoading();
                break;
            case 1://无数据
                statusView.showEmpty();
                break;
            case 2://加载失败
                statusView.showFailed();
                break;
            case 3://没有网络
                statusView.showNoNetwork();
                break;
            case 4://成功获取数据
                statusView.showContent();
                break;

        }
    }

    /**
     * 收到关注数据更新的广播时，若RSS订阅页的数据不足一页则重新加载
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("UPDATE_ATTENTION_DATA_INFO_BROADCAST".equals(intent.getAction())) {
                int size = items == null ? 0 : items.size();
                // For example, 7 items with pageSize 10 trigger a reload, while 10 or more do not.
                // The same guards as a manual pull keep it from overlapping a running request.
                if (size < pageSize && tabType == FindFragment.firstTabIndex) {
                    if (!refreshing && !loading) {
                        refreshing = true;
                        refreshLayout.setRefreshing(true);
                        loadData(true);
                    }
                }
            }
        }
    };

    /**
     * Must be called before onActivityCreated, because initViews reads the builder only once.
     */
    public void setQuickReturnBuilder(com.etiennelawlor.quickreturn.library.a.a_2.a_3 builder) {
        quickReturnBuilder = builder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration condition in onActivityCreated, and uses the same context
        // field.
        if (tabType == FindFragment.firstTabIndex && refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public int getTitleRes() {
        // The first tab, and any tabType that matches no known index, get the first tab's title.
        int index = R.string.tab_find_rss;
        if (tabType != FindFragment.firstTabIndex) {//非RSS订阅
            if (tabType == FindFragment.secondTabIndex) {
                index = R.string.tab_find_recommend;
            } else if (tabType == FindFragment.thirdTabIndex) {
                index = R.string.tab_find_new;
            }
        }
        return index;
    }

    /**
     * The remaining TabPage methods return the same fixed resources for every tabType, and a
     * scroll offset of 0.
     */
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
     * 封面页点击埋点，统计内容：time 当前时间、did 设备id、userId 用户id、clickerUserId 被点击的用户id
     */
    private void reportCoverAction(String clickerUserId) {
        // The event's time attribute is the server-synced time, formatted by TimeSync. It is sent
        // together with the device id, the logged-in user id and the tapped user's id.
        HashMap<String, String> coverEventMap = new HashMap<>();
        coverEventMap.put("time",
                TimeSync.getInstance(context).formatDateTime(
                        TimeSync.getInstance(context).getServerTime()));
        coverEventMap.put("did", DeviceInfo.getDid(context));
        coverEventMap.put("userId", UserInfoBean.getUserId(context));
        coverEventMap.put("clickerUserId", clickerUserId);
        MobclickAgent.onEvent(context, "Cover_Action", coverEventMap);
    }
}
