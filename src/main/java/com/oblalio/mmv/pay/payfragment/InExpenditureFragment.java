/*
 * Shows a paged list of call records for one user, first from a cached copy and then from PayApi
 * pages of 20. onActivityCreated fills records from the cache, binds the listeners and requests
 * page 1. Pull-to-refresh, the status view's reload and retry, and a connectivity broadcast while
 * the list is empty all call loadData(true), and the list's load-more hook calls loadData(false).
 * The adapter wraps the same records list, so changes reach the screen through
 * notifyDataSetChanged. The receivers registered on creation are unregistered in onDestroyView.
 */
package com.oblalio.mmv.pay.payfragment;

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
import com.oblalio.mmv.pay.bean.CallRecordBean;
import com.oblalio.mmv.pay.list.CallRecordAdapter;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.mmv.view.StatusView;

import java.util.ArrayList;
import java.util.List;

public class InExpenditureFragment extends Fragment {

	private View rootView;
	private Activity activity;
	
	
	private SwipeRefreshLayout refreshLayout;
	private NewMyListView listView;
	private CallRecordAdapter adapter;
	private StatusView statusView;
	
	private int enterFrom;
	
	/**
	 * Handed to the adapter and cleared and refilled in place rather than replaced, so the adapter
	 * keeps seeing it.
	 */
	private List<CallRecordBean> records = new ArrayList<CallRecordBean>();
	/**
	 * loading blocks overlapping requests in loadData, and refreshing stops a second swipe while a
	 * pull-to-refresh is pending; both are reset on success and on failure.
	 */
	private boolean loading,refreshing;
	/**
	 * Next page to request, starting at 1: it is reset to 1 on refresh and advanced only after a
	 * successful response.
	 */
	private int page = 1;
	/**
	 * Set from the size of the last page; while it is false the list's load-more hook does
	 * nothing.
	 */
	private boolean hasMore = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.comm_listview_view, container, false);
	    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_container);
        refreshLayout.setProgressViewEndTarget(false, (refreshLayout.getProgressViewEndOffset() + getResources().
                getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + BaseActivity.statusBarHeight));
        refreshLayout.setColorSchemeResources(R.color.color_ff6e53);
		listView = (NewMyListView) rootView.findViewById(R.id.comm_view_listview);
		statusView = (StatusView) rootView.findViewById(R.id.comm_view_status);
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
		activity = getActivity();
		// The argument key is read as spelled; a missing key gives 1, and the value goes into the
		// cache key, the parser, the adapter and the request.
		enterFrom = getArguments().getInt("enterFrome", 1);
		loadLocalData();
		IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectivityReceiver, filter);
	}

	@Override
	public void postponeEnterTransition() {
		super.postponeEnterTransition();
	}

	private void loadLocalData(){
		// The key combines enterFrom and the user id, so each entry source and user keep separate
		// caches. The rows of an earlier view of this fragment give way to the cached ones.
		records.clear();
		String localData =  CacheFileUtils.getCachedValue(activity, enterFrom+"IN_EXPENDITURE_DATA_INFO"+UserInfoBean.getUserId(activity));
		if(!TextUtils.isEmpty(localData))
		{
			List<CallRecordBean>  list = CallRecordBean.parseList(localData, enterFrom);
			if(list!=null&&list.size()>0)
			    records.addAll(list);
		}
		
		// With no cached rows the status view shows loading until the first response arrives.
		if(records.size() == 0){
			showStatusView();
			statusView.showLoading();
		}else {
			hideStatusView();	
		}
		
		listView.setIsRefresh(true);
		listView.setMoreState(3);
		
		bindListeners();
		// The request runs even when the cache filled the list, so a successful refresh replaces
		// the cached rows.
		loadData(true);
	}
	private void bindListeners() {
		statusView.setOnReloadListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});
		statusView.setOnRetryListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry reuses the reload listener, so both start a full refresh from page 1.
				statusView.getOnReloadListener().onClick(v);
			}
		});
		listView.setIsItemBarView(false);
	    listView.registerNetworkReceiver(getActivity());
		adapter = new CallRecordAdapter(activity, enterFrom, records);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
			
			@Override
			public void onListScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) { }
			
			@Override
			public void onRefresh() { }
			
			@Override
			public void onLoadMore() {
				if(hasMore){
					loadMore();
					
				}
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a pending pull-to-refresh is ignored; refreshing is cleared in
                // both callbacks of loadData.
                if(!refreshing) {
                    refreshing = true;
                    refreshLayout.setRefreshing(true);
                    loadData(true);
                }
            }
        });
	}
	
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Refetches only when nothing is shown, so regaining a connection after an empty
                // or failed first load fills the list, while a list that already has rows is left
                // alone.
                int size = records == null ? 0 : records.size();
                if (size == 0) {
                    loadData(true);
                }
            }
        }
   };
	
	
	private void loadMore(){
		// Without a connection load-more does nothing and the footer state stays as it was.
		if(CommonUtils.DeviceUtils.isNetworkConnected(activity)){
			listView.setMoreState(1);
			loadData(false);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering a receiver that is not registered throws, and the catch lets view teardown
		// finish.
		try {
			listView.unregisterNetworkReceiver(this.getActivity());
			activity.unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void loadData(final boolean refresh){
		// A call made while a request is pending is dropped, not queued.
		if(loading){
			return;
		}
		loading = true;
		if(refresh){
			page = 1;
		}
		PayApi.loadInExpenditure(activity.getApplicationContext(),enterFrom,page,20, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				@SuppressWarnings("unchecked")
				List<CallRecordBean>  list = (List<CallRecordBean>) data;
				int size = list==null?0:list.size();
				// A page shorter than the requested 20 marks the end: 20 rows keep hasMore true so
				// a later load-more asks for the next page, while 7 rows, or none, set hasMore
				// false.
				if(size<20){
					hasMore = false;
					listView.setMoreState(2);
				}else {
					hasMore = true;
					listView.setMoreState(3);
				}
				// A refresh replaces the rows only once the response arrives, so the old list
				// stays visible in the meantime.
				if(refresh){
					records.clear();
				}
				if(size>0){
					records.addAll(list);
				}
				if(records == null || records.size() == 0){
					showEmptyView();
				}else{
					hideStatusView();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// page advances only here, so a failed request asks for the same page next time; a
				// refresh that loads page 1 leaves page at 2.
				page++;
				loading = false;
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onFailure(Object data) {
			    // A failed load-more changes no status; a failed refresh shows status 2 when
			    // connected or 3 when offline, and only if no rows are shown.
			    if (refresh) {
                    int size = records == null ? 0 : records.size();
                    if (CommonUtils.DeviceUtils.isNetworkConnected(activity)) {
                        if(size == 0 ){
                            SettingHelper.showStatus(statusView, 2);
                        }
                    }else {
                        if(size == 0 ){
                            SettingHelper.showStatus(statusView, 3);
                        }
                    }
			    }
				// The flags are reset on failure too; otherwise loading would stay true and every
				// later loadData would return at once.
				loading = false;
				refreshing = false;
				refreshLayout.setRefreshing(false);
			}
		});
	}
	private void hideStatusView() {
		statusView.setVisibility(View.GONE);
	}
	private void showStatusView() {
		statusView.setVisibility(View.VISIBLE);
	}
	
	public void updateList() {
		if (listView != null) {
			ViewUtils.scrollToTop(activity, listView);
		}
	 }
	public void showEmptyView(){
		// Clears the rows before the status view covers the list, so the adapter and the empty
		// status agree.
		records.clear();
		adapter.notifyDataSetChanged();
		showStatusView();
		SettingHelper.showStatus(statusView, 1);
	}
}
