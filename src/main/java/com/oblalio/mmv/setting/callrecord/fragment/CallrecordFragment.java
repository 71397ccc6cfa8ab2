/*
 * Shows the signed-in user's paged call history with pull-to-refresh and load-more.
 * onActivityCreated fills the list from the cached first-page response, then requests page 1 from
 * the server. requestRecords serves both refresh and paging, and the loading flag lets only one
 * request run at a time. A success replaces or extends the shared records list that the adapter
 * reads, then advances page. A failure changes the status view only when nothing is listed. A
 * connectivity receiver, registered in onActivityCreated and removed in onDestroyView, retries
 * while the list is empty.
 */
package com.oblalio.mmv.setting.callrecord.fragment;

import android.app.Activity;
import android.app.Fragment;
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

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.ViewUtils;
import com.oblalio.mmv.setting.callrecord.adapter.CallrecordAdapter;
import com.oblalio.mmv.setting.callrecord.bean.CallRecord;
import com.oblalio.mmv.setting.callrecord.request.CallRecordRequest;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.mmv.view.StatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录
 */
public class CallrecordFragment extends Fragment {
	private Activity activity;
	private View rootView;
	
	private NewMyListView listView; // 列表
	private SwipeRefreshLayout refreshLayout;
	private StatusView statusView; // 页面运行状态
	
	/**
	 * Set before a request and cleared in both callbacks. While it is true, requestRecords returns
	 * at once.
	 */
	private boolean loading; // 正在加载数据
	private boolean refreshing;
	/**
	 * Becomes false once a page returns fewer than 20 items. Load-more then stays off until a full
	 * page arrives.
	 */
	private boolean hasMore = true;
	
	/**
	 * The next page to request. It starts at 1, is reset by a refresh, and goes up after each
	 * success.
	 */
	private int page = 1; // 页数
	private CallrecordAdapter adapter; // 通话记录数据适配器
	/**
	 * The adapter holds this same instance, so it is only changed in place with clear and addAll,
	 * never reassigned.
	 */
	private List<CallRecord> records = new ArrayList<CallRecord>(); // 通话记录数据列表
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comm_listview_view, container,
				false);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_container);
		// The spinner stops lower by the header title bar height plus the status bar height.
		refreshLayout.setProgressViewEndTarget(false, 
				refreshLayout.getProgressViewEndOffset() +
				getResources().getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + 
				BaseActivity.statusBarHeight);
		refreshLayout.setColorSchemeResources(R.color.color_ff6e53);
		listView = (NewMyListView) rootView.findViewById(R.id.comm_view_listview);
		statusView = (StatusView) rootView.findViewById(R.id.comm_view_status);
		
		View headerView = inflater.inflate(R.layout.listview_header_empty, listView, false);
		listView.addHeaderView(headerView);
		listView.setAllHeadbackgroud(R.color.color_eaeaea);
		listView.setMoreBackground(R.color.color_f1f1f1);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity is first set here, so loadCache, the adapter and requestRecords depend on this
		// callback having run.
		activity = getActivity();
		
		loadCache();
		
		/*监听网络改变*/
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		activity.registerReceiver(networkReceiver, filter);
	}

	@Override
	public void postponeEnterTransition() {
		super.postponeEnterTransition();
	}

	/**
	 * 读取缓存数据，如果有就不用显示loading过程
	 */
	private void loadCache() {
		// The key is the fixed prefix plus the user id, the same key CallRecordRequest writes
		// after a page-1 success. Each user therefore reads only their own cached page.
		String value = CacheFileUtils.getCachedValue(getActivity().getApplicationContext(), "CALLRECORD_INTO_DATA_KEY"+
				UserInfoBean.getUserId(getActivity().getApplicationContext()));
		if (!TextUtils.isEmpty(value)) {
			List<CallRecord> list = CallRecord.parseList(value);
			if (list != null && list.size() > 0) {
				records.addAll(list);
			}
		}

		// With no cached rows, the status view shows loading until the request returns. With
		// cached rows, the list shows at once and the request then replaces it.
		if(records.size() == 0){
			showStatus();
			statusView.showLoading();
		}else{
			showList();
		}
		listView.setIsRefresh(true);
		listView.setMoreState(3);
		setupViews();
		requestRecords(true);
	}

	private void setupViews() {
		statusView.setOnReloadListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRecords(true);
			}
		});
		statusView.setOnRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry delegates to the reload handler, so both do a full refresh.
				statusView.getOnReloadListener().onClick(v);
			}
		});
		listView.setIsItemBarView(false);
		listView.registerNetworkReceiver(getActivity());

		adapter = new CallrecordAdapter(activity, records);
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
			
			@Override
			public void onListScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onListScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				if (hasMore) {
					loadMore();
				}
			}
		});
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Repeat swipes are ignored while a refresh runs. If a load-more is already in
				// flight, requestRecords returns at once, and the spinner stops when that
				// request's callback clears both flags.
				if (!refreshing) {
					refreshing = true;
					refreshLayout.setRefreshing(true);
					requestRecords(true);
				}
			}
		});
	}

	private void loadMore() {
		// Without a network no request is sent, and the footer state stays as it was.
		if (CommonUtils.DeviceUtils.isNetworkConnected(activity)) {
			listView.setMoreState(1);
			requestRecords(false);
		}
	}

	/**
	 * 请求通话记录列表
	 */
	public void requestRecords(final boolean refresh) {
		if (loading) {
			return;
		}
		loading = true;
		
		// A refresh restarts at page 1. A load-more uses the current page, which is one past the
		// last page loaded.
		if (refresh) {
			page = 1;
		}
		
		CallRecordRequest.loadCallRecords(activity.getApplicationContext(), page, 
				20, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<CallRecord> data = (List<CallRecord>) result;
				int size = (data == null) ? 0 : data.size();
				// A page shorter than the limit of 20 ends paging. For example, 20 items keep
				// load-more on and 7 turn it off.
				if (size < 20) {
					hasMore = false;
					listView.setMoreState(2);
				} else {
					hasMore = true;
					listView.setMoreState(3);
				}
				// Clearing only when the response arrives keeps the old rows visible during the
				// request.
				if (refresh) {
					records.clear();
				}
				if (size > 0) {
					records.addAll(data);
				}
				
				if (records == null || records.size() == 0) {
					showEmpty();
				} else {
					showList();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// After a refresh of page 1 succeeds, page becomes 2, so the next load-more asks
				// for page 2.
				page++;
				loading = false;
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}
			@Override
			public void onFailure(Object result) {
				// Only a failed refresh with an empty list changes the status view: status 2 when
				// a network is connected, 3 when it is not. A failed load-more resets the footer.
				if (refresh) {
					int size = (records == null) ? 0 : records.size();
					if (CommonUtils.DeviceUtils.isNetworkConnected(activity)) {
						if (size == 0) {
							SettingHelper.showStatus(statusView, 2);
						}
					} else {
						if (size == 0) {
							SettingHelper.showStatus(statusView, 3);
						}
					}
				} else {
					listView.setMoreState(3);
				}
				loading = false;
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}
		});
	}
	
	/*
	 * 有数据显示列表
	 */
	private void showList() {
		statusView.setVisibility(View.GONE);
	}
	
	/*
	 * 数据加载前显示
	 */
	private void showStatus(){
		statusView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 列表滚到顶部
	 */
	public void scrollToTop() {
		if (listView != null) {
			ViewUtils.scrollToTop(activity, listView);
		}
	}
	
	/** 显示空数据界面 */
	public void showEmpty() {
		// Clears the shared list and notifies the adapter so no stale rows remain behind the empty
		// status.
		records.clear();
		adapter.notifyDataSetChanged();
		showStatus();
		SettingHelper.showStatus(statusView, 1);
	}
	
	/*
	 * 监听网络改变的
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Retries only when nothing is listed, so a network change does not reload a list
				// that already has rows.
				if ((records == null ? 0 : records.size()) == 0) {
					requestRecords(true);
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Context.unregisterReceiver throws if the receiver is not registered. The catch keeps
		// that from ending onDestroyView.
		try {
			listView.unregisterNetworkReceiver(getActivity());
			activity.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
