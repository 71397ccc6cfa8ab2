/*
 * Shows one ranking list, fetched from HomeRequest.fetchRankingList with list type 2 and 20
 * entries per page, inside a pull-to-refresh container. On activity creation it fills dataList
 * from a cached JSON value, then shows either the loading status or the rows, wires the listeners
 * and starts a page-1 fetch. Swipe refresh, the status view's reload and retry, and a connectivity
 * broadcast while the list is empty all restart at page 1. Reaching the list end fetches the next
 * page while hasMore is set. The loading flag allows one request at a time, and onLoadFinished
 * clears it in both callbacks.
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

public class FindRankingConsumeFragment extends BaseFragment implements TabPage {
    private SwipeRefreshLayout refreshLayout;
	private NewMyListView listView;
	private StatusView statusView;
	private RankingAdapter adapter;
	private Activity activity;
	private View rootView;
	/**
	 * Backing list handed to RankingAdapter; it is only cleared and refilled in place and never
	 * reassigned, so the adapter always sees this same instance.
	 */
	private List<CamgirlInfo> dataList = new ArrayList<CamgirlInfo>();
	/**
	 * True while a fetch is in flight; loadData returns at once while it is set, so overlapping
	 * triggers are dropped, not queued.
	 */
	private boolean loading;
	/**
	 * Guards the swipe gesture so repeated pulls during one refresh start only one request;
	 * onLoadFinished resets it.
	 */
	private boolean refreshing;
	/**
	 * Page number for the next request, starting at 1: reset to 1 on refresh and incremented after
	 * each successful response, so a successful refresh leaves it at 2.
	 */
	private int page = 1;
	/**
	 * Cleared when a response holds fewer than 20 entries; onLoadMore stops fetching until a full
	 * page sets it again.
	 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.find_ranking_charm_fragment, container, false);

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refresh_container);
        // Moves the spinner's resting position down by the title bar height plus
        // BaseActivity.statusBarHeight, both in pixels.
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
		// Captured before loadCachedData, because the cache read, the adapter and the network
		// checks all use this activity.
		activity = getActivity();
		loadCachedData();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroyView.
		activity.registerReceiver(networkReceiver, filter);
	}

	private void loadCachedData(){
		// An empty or missing cached value skips parsing and leaves dataList as it was.
		String cachedValue = CacheFileUtils.getCachedValue(activity, "RANKING_CONSUME_DATA_INFO_KEY");
		if(!TextUtils.isEmpty(cachedValue)){
			try {
				JSONObject cacheObject = new JSONObject(cachedValue);
				List<CamgirlInfo> cachedDataList = HomeDataUtil.parseCamgirlList(cacheObject.optJSONObject("content").optJSONArray("user_info"));
				// An empty or null parse result keeps the current rows instead of clearing them.
				if(cachedDataList != null && cachedDataList.size()>0){
					dataList.clear();
					dataList.addAll(cachedDataList);
				}

			} catch (JSONException e) {
				// Malformed JSON is only logged, so the code continues as if nothing was cached.
				e.printStackTrace();
			}
		}

		// With no rows the status view shows loading until the first response arrives; with cached
		// rows the list stays visible while fresh data loads.
		if(dataList.size() == 0){
			showStatus();
			statusView.showLoading();
		}else {
			hideStatus();
		}
		listView.setIsRefresh(true);
		listView.setMoreState(3);
		// setupViews creates the adapter over dataList before the first fetch is started.
		setupViews();
		loadData(true);
	}
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A connectivity change refetches page 1 only while the list is still empty, so a
			// filled list is not reloaded on every network switch.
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
				// Retry delegates to the reload listener, so both buttons end in loadData(true).
				statusView.getOnReloadListener().onClick(v);
			}
		});
		listView.setIsItemBarView(false);
		listView.registerNetworkReceiver(getActivity());

		adapter = new RankingAdapter(activity,dataList,2);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
			@Override
			public void onRefresh() {}

			@Override
			public void onLoadMore() {
				// Once a short page has cleared hasMore, reaching the end requests nothing.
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
				// refreshing stays true until onLoadFinished, so a second pull in the meantime is
				// ignored.
				if(!refreshing){
					refreshing = true;
					refreshLayout.setRefreshing(true);
					loadData(true);
				}
			}
		});

	}

	private void loadMore(){
		// Without a network connection nothing is requested and the footer state is left as it is.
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
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch logs that instead of crashing.
		try {
			listView.unregisterNetworkReceiver(getActivity());
			activity.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one page of 20 entries for list type 2; isRefresh restarts at page 1 and, on
	 * success, replaces dataList, while false appends the next page.
	 */
	public void loadData(final boolean isRefresh) {
        if(loading){
            return;
        }
        loading = true;
        if(isRefresh){
            page = 1;
        }
        HomeRequest.fetchRankingList(activity.getApplicationContext(), 2, page, 20, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<CamgirlInfo> infoList = (List<CamgirlInfo>) result;
                int size = infoList == null ? 0 : infoList.size();
                // Example: 20 entries keep hasMore true and set footer state 3; 7 entries clear
                // hasMore and set state 2.
                if(size<20){
                    //没有更多了
                    hasMore = false;
                    listView.setMoreState(2);
                }else {
                    hasMore = true;
                    listView.setMoreState(3);
                }
                // Clearing waits for the response, so the old rows stay visible during a refresh.
                if(isRefresh){
                    dataList.clear();
                }
                if(size > 0){
                    dataList.addAll(infoList);
                }
                // No rows after the merge shows the empty status; any rows hide the status view.
                if(dataList == null || dataList.size()==0)
                    showEmpty();
                else
                    hideStatus();

                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                // page advances even on an empty response, so a refresh that returns 0 rows still
                // leaves page at 2.
                page++;
                onLoadFinished();
            }

            @Override
            public void onFailure(Object result) {
                // Only a refresh with an empty list changes the status view: status 2 when the
                // device has a connection, 3 when it has none.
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
				// Runs on every failure, so later loads and pulls are not blocked.
				onLoadFinished();
            }
        });
	}

    /**
     * Ends a request cycle: loadData accepts calls again, the swipe guard resets and the spinner
     * stops.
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
	 * Makes the status view visible before setting status 1.
	 */
	public void showEmpty() {
		showStatus();
		SettingHelper.showStatus(statusView, 1);
	}

	/**
	 * These return resource IDs; FindRankingFragment uses the string from getTitleRes
	 * as this tab's title.
	 */
	@Override
	public int getTitleRes() {
		return R.string.tab_find_consume_ranking;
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
