package com.oblalio.mmv.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.home.adapter.RankingAdapter;
import com.oblalio.mmv.home.data.HomeDataUtil;
import com.oblalio.mmv.home.data.HomeRequest;
import com.oblalio.mmv.home.listener.TabPage;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.mmv.view.StatusView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list for the charm ranking. It shows cached data first, then replaces it from the network
 * in pages of 20.
 */
public class FindRankingCharmFragment extends BaseFragment implements TabPage {

    private Activity activity;

    private NewMyListView listView;

    private StatusView statusView;

    private View rootView;

    private boolean loading;

    private boolean refreshing;

    private List<CamgirlInfo> charmList = new ArrayList<CamgirlInfo>();

    private SwipeRefreshLayout refreshLayout;

    private RankingAdapter adapter;

    private int page = 1;

    private boolean hasMore = true;

    private boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.find_ranking_charm_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_container);
        // Moves the spinner's resting position down by the title bar height plus the status bar
        // height.
        refreshLayout.setProgressViewEndTarget(false, refreshLayout.getProgressViewEndOffset() + getResources().getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + BaseActivity.statusBarHeight);
        refreshLayout.setColorSchemeResources(R.color.color_ff6e53);

        listView = (NewMyListView) rootView.findViewById(R.id.ranking_charm_listview);

        statusView = (StatusView) rootView.findViewById(R.id.ranking_charm_status);

        View emptyView = inflater.inflate(R.layout.listview_header_empty, listView, false);
        emptyView.findViewById(R.id.header_empty_10_view).setVisibility(View.GONE);
        emptyView.findViewById(R.id.head_bottom_view).setVisibility(View.VISIBLE);

        listView.addFooterView(emptyView);

        listView.setAllHeadbackgroud(R.color.color_f1f1f1);
        listView.setMoreBackground(R.color.color_f1f1f1);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // Cached rows are shown at once. The refresh that loadCachedData starts clears them when
        // the network answer arrives.
        loadCachedData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, intentFilter);

    }

    private void loadCachedData() {

        String dataInfo = CacheFileUtils.getCachedValue(activity, "RANKING_CHARM_DATA_INFO_KEY");
        // The cache holds the raw JSON with the list under content.user_info. A JSONException is
        // caught and only logged, and the list stays as it was.
        if (!TextUtils.isEmpty(dataInfo)) {

            try {

                JSONObject object = new JSONObject(dataInfo);
                JSONObject contentObj = object.optJSONObject("content");
                JSONArray dataArr = contentObj.optJSONArray("user_info");

                List<CamgirlInfo> list = HomeDataUtil.parseCamgirlList(dataArr);
                if (list != null && list.size() > 0) {
                    charmList.clear();
                    charmList.addAll(list);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // With nothing cached, the status view stays visible with its loading state until the
        // first page arrives.
        if (charmList.size() == 0) {
            showEmptyView();
            statusView.showLoading();
        } else {
            hideEmptyView();
        }

        listView.setIsRefresh(true);
        listView.setMoreState(3);

        // The adapter is created here, after charmList has been filled from the cache, and it
        // shares that same list object.
        initListeners();

        loadPage(true);
    }

    private void initListeners() {

        statusView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(true);
            }
        });

        statusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry behaves exactly like reload, a full refresh from page 1.
                statusView.getOnReloadListener().onClick(v);
            }
        });

        listView.setIsItemBarView(false);
        listView.registerNetworkReceiver(getActivity());
        adapter = new RankingAdapter(activity, charmList, 1);

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
            @Override
            public void onListScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Once a short page has arrived, hasMore is false and load-more does nothing until
                // a refresh succeeds.
                if (hasMore) {
                    loadNextPage();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing flag drops repeated pulls. finishLoading clears it.
                if (!refreshing) {
                    refreshing = true;
                    refreshLayout.setRefreshing(true);
                    loadPage(true);
                }
            }
        });
    }

    private void loadNextPage() {
        //检测网络设置
        if (DeviceUtils.isNetworkConnected(activity)) {
            // Load-more state 1 is set only when a request is actually sent. Offline, the state is
            // left unchanged.
            listView.setMoreState(1);
            loadPage(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            listView.unregisterNetworkReceiver(getActivity());
            // Wrapped in try so an unregister that throws does not crash while the view is torn
            // down.
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                int size = charmList == null ? 0 : charmList.size();
                // Reloads only when the list is empty, so connectivity changes never wipe a list
                // that already has rows.
                if (size == 0) {
                    loadPage(true);
                }
            }
        }
    };


    /**
     * 下拉刷新、加载更多
     *
     * @param refresh
     */
    public void loadPage(final boolean refresh) {

        // Only one request runs at a time. A call made while loading is dropped rather than
        // queued.
        if (loading) {
            return;
        }

        loading = true;

        if (refresh) {
            page = 1;
        }

        // 魅力榜
        HomeRequest.fetchRankingList(activity.getApplicationContext(), 1, page, 20, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<CamgirlInfo> data = (List<CamgirlInfo>) result;
                int size = data == null ? 0 : data.size();
                // A page shorter than 20 means the last page. For example, page 1 returns 20 rows,
                // so hasMore stays true and page becomes 2. Page 2 returns 7 rows, so hasMore
                // turns false.
                if (size < 20) {
                    hasMore = false;
                    listView.setMoreState(2);
                } else {
                    hasMore = true;
                    listView.setMoreState(3);
                }

                // The list is cleared only after a successful answer, so a failed refresh keeps
                // the old rows.
                if (refresh) {
                    charmList.clear();
                }
                if (size > 0) {
                    charmList.addAll(data);
                }

                if (charmList == null || charmList.size() == 0) {
                    showEmptyPlaceholder();
                } else {
                    hideEmptyView();
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // page only advances on success. After a failure, the next call asks for the same
                // page again.
                page++;

                finishLoading();
            }

            @Override
            public void onFailure(Object result) {
                // Failure shows a status only for a refresh into an empty list: status 2 when the
                // network is available, 3 when it is not.
                if (refresh) {
                    int size = charmList == null ? 0 : charmList.size();
                    if (DeviceUtils.isNetworkConnected(activity)) {
                        if (size == 0) {
                            SettingHelper.showStatus(statusView, 2);
                        }
                    } else {
                        if (size == 0) {
                            SettingHelper.showStatus(statusView, 3);
                        }
                    }
                }

                // Called on both success and failure, so loading and refreshing never stay stuck
                // at true.
                finishLoading();
            }
        });
    }

    public void finishLoading() {
        loading = false;
        refreshing = false;
        refreshLayout.setRefreshing(false);
    }

    private void hideEmptyView() {

        statusView.setVisibility(View.GONE);
    }

    private void showEmptyView() {

        statusView.setVisibility(View.VISIBLE);
    }

    public void showEmptyPlaceholder() {

        showEmptyView();
        SettingHelper.showStatus(statusView, 1);
    }

    @Override
    public int getTitleRes() {
        return R.string.tab_find_charm_ranking;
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

}
