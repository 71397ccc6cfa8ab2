/*
 * Shows the ranking list for type 3 in a pull-to-refresh container, 20 entries per page.
 * onActivityCreated reads the cached JSON under RANKING_WEALTH_DATA_INFO_KEY into dataList,
 * chooses between the loading status and the rows, wires the listeners, fetches page 1 and
 * registers a connectivity receiver. Each fetch goes through loadData, which is gated by the
 * loading flag; a successful response sets hasMore, merges the rows into dataList and refreshes
 * the adapter. Pulls, status view buttons and network changes on an empty list restart at page 1,
 * and scrolling to the end appends the next page.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

public class FindRankingWealthFragment extends BaseFragment implements TabPage {
    private SwipeRefreshLayout refreshLayout;
	private NewMyListView listView;
	private StatusView statusView;
	private RankingAdapter adapter;
	private Activity activity;
	private View rootView;
	/**
	 * Shared with RankingAdapter by reference; all changes happen in place, and only
	 * notifyDataSetChanged makes them show.
	 */
	private List<CamgirlInfo> dataList = new ArrayList<CamgirlInfo>();
	/**
	 * Set by loadData and cleared by onLoadFinished; while it is true, further loadData calls do
	 * nothing.
	 */
	private boolean loading;
	/**
	 * Blocks extra pulls until the running request completes.
	 */
	private boolean refreshing;
	/**
	 * Next page to request; loadData(true) resets it to 1 and every successful response adds one.
	 */
	private int page = 1;
	/**
	 * Set from the size of the last response: false when it held fewer than 20 entries.
	 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.find_ranking_charm_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_container);
        // Lowers the spinner's end position by the title bar height plus the status bar height, in
        // pixels.
        refreshLayout.setProgressViewEndTarget(false, refreshLayout.getProgressViewEndOffset() + getResources().getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + BaseActivity.statusBarHeight);
        refreshLayout.setColorSchemeResources(R.color.color_ff6e53);

		listView = (NewMyListView) rootView.findViewById(R.id.ranking_charm_listview);
		statusView = (StatusView) rootView.findViewById(R.id.ranking_charm_status);
		View headView = inflater.inflate(R.layout.listview_header_empty, listView, false);
		headView.findViewById(R.id.header_empty_10_view).setVisibility(View.GONE);
		headView.findViewById(R.id.head_bottom_view).setVisibility(View.VISIBLE);
		listView.addFooterView(headView);
		listView.setAllHeadbackgroud(R.color.color_eaeaea);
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
		// Assigned before loadCachedData because the cache read, the adapter and the network
		// checks all use it.
		activity = getActivity();
		loadCachedData();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// onDestroyView removes this registration.
		activity.registerReceiver(networkReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void loadCachedData(){
		// Expects content.user_info in the cached JSON; an empty value skips parsing.
		String cachedValue = CacheFileUtils.getCachedValue(activity, "RANKING_WEALTH_DATA_INFO_KEY");
		if(!TextUtils.isEmpty(cachedValue)){
			try {
				JSONObject cacheObject = new JSONObject(cachedValue);
				List<CamgirlInfo> cachedDataList = HomeDataUtil.parseCamgirlList(cacheObject.optJSONObject("content").optJSONArray("user_info"));
				// A null or empty result leaves dataList untouched.
				if(cachedDataList != null && cachedDataList.size()>0){
					dataList.clear();
					dataList.addAll(cachedDataList);
				}

			} catch (JSONException e) {
				// A parse error is logged and the cache is ignored.
				e.printStackTrace();
			}
		}

		// An empty list shows the loading state until the first response; cached rows are shown at
		// once.
		if(dataList.size() == 0){
			showStatus();
			statusView.showLoading();
		}else {
			hideStatus();
		}
		listView.setIsRefresh(true);
		listView.setMoreState(3);
		// The adapter must exist over dataList before the first response calls
		// notifyDataSetChanged.
		setupViews();
		loadData(true);
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches only while no rows are shown, so a loaded list ignores network changes.
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && (dataList == null ? 0: dataList.size()) == 0){
				loadData(true);
			}
		}
	};


	private void setupViews() {
		statusView.setOnReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
		statusView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same action as reload: a page-1 fetch.
				statusView.getOnReloadListener().onClick(v);
			}
		});
		listView.setIsItemBarView(false);
		listView.registerNetworkReceiver(getActivity());

		// The adapter reads dataList directly, so there is no separate copy to keep in sync.
		adapter = new RankingAdapter(activity,dataList,3);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
			@Override
			public void onRefresh() {}

			@Override
			public void onLoadMore() {
				// hasMore false means the last page was short, so nothing more is fetched.
				if(hasMore){
					loadMore();
				}
			}

			@Override
			public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			@Override
			public void onListScrollStateChanged(AbsListView view, int scrollState) {}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull starts a fetch only when none is running from an earlier pull.
				if(!refreshing){
					refreshing = true;
					refreshLayout.setRefreshing(true);
					loadData(true);
				}
			}
		});

	}

	private void loadMore(){
		// Offline, the end of the list triggers nothing.
		if(DeviceUtils.isNetworkConnected(activity)){
			listView.setMoreState(1);
			loadData(false);
		}
	}
    private boolean needReload = false;

	@Override
	public void onResume() {
		super.onResume();
        if(needReload){
            needReload = false;
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A receiver that is not registered makes unregisterReceiver throw
		// IllegalArgumentException; the catch only logs it.
		try {
			listView.unregisterNetworkReceiver(getActivity());
			activity.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one page of 20 for list type 3; isRefresh starts again at page 1 and replaces the
	 * rows on success, otherwise the rows are appended.
	 */
	public void loadData(final boolean isRefresh) {
        if(loading){
            return;
        }
        loading = true;
        if(isRefresh){
            page = 1;
        }
        HomeRequest.fetchRankingList(activity.getApplicationContext(), 3, page, 20, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<CamgirlInfo> infoList = (List<CamgirlInfo>) result;
                int size = infoList == null ? 0 : infoList.size();
                // Example: a page of 12 entries clears hasMore and sets footer state 2; a full
                // page of 20 keeps hasMore and sets state 3.
                if(size<20){
                    //没有更多了
                    hasMore = false;
                    listView.setMoreState(2);
                }else {
                    hasMore = true;
                    listView.setMoreState(3);
                }
                // Old rows are dropped only once new data has arrived.
                if(isRefresh){
                    dataList.clear();
                }
                if(size > 0){
                    dataList.addAll(infoList);
                }
                // An empty merged list shows status 1; otherwise the status view is hidden.
                if(dataList == null || dataList.size()==0)
	                showEmpty();
                else
	                hideStatus();

                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                // Moves to the next page even after an empty response.
                page++;
                onLoadFinished();
            }

            @Override
            public void onFailure(Object result) {
                // Failed appends leave the status view alone; a failed refresh on an empty list
                // shows status 2 when online and 3 when offline.
                if(isRefresh){
                    int size = dataList == null ? 0:dataList.size();
                    if (DeviceUtils.isNetworkConnected(activity)) {
                        if(size == 0)
                            SettingHelper.showStatus(statusView, 2);
                    } else {
                        if(size == 0)
                            SettingHelper.showStatus(statusView, 3);
                    }
                }
				// Always releases the loading and refreshing flags.
				onLoadFinished();
            }
        });
	}

    /**
     * Called from both callbacks to reopen loadData and stop the swipe spinner.
     */
    public void onLoadFinished() {
        loading = false;
        refreshing = false;
        refreshLayout.setRefreshing(false);
    }
	private void hideStatus(){
		statusView.setVisibility(View.GONE);
	}
	private void showStatus(){
		statusView.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the status view, then sets status 1 through SettingHelper.
	 */
	public void showEmpty() {
		showStatus();
		SettingHelper.showStatus(statusView, 1);
	}

	/**
	 * These return resource IDs; the parent pager uses the string from getTitleRes as
	 * the tab title.
	 */
	@Override
	public int getTitleRes() {
		return R.string.tab_find_wealth_ranking;
	}

	@Override
	public int getIconRes() {
		// Same icon and colors as the parent ranking tab.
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

}
