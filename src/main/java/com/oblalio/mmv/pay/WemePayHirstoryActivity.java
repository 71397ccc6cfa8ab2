/*
 * Shows the signed-in user's pay history as a paged list. Rows cached under a per-user key are
 * shown first, then page 1 is requested from PayApi, and later pages are appended when the list
 * asks to load more. fetchOrders is the single path for requests: it changes the orders list the
 * adapter was given, advances pageIndex after each successful response, and uses requesting so
 * that only one request is in flight. updateEmptyState picks what the status view shows, but only
 * while orders is empty, and a connectivity broadcast restarts loading when nothing is listed.
 * onCreate must call loadCache before initList, because initList builds the adapter over orders
 * and reads isEmpty.
 */
package com.oblalio.mmv.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.comm.util.ViewUtils;
import com.oblalio.mmv.pay.list.PayHistoryAdapter;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.request.PayParser;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.view.NewMyListView;
import com.oblalio.mmv.view.StatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付历史页面
 *
 */
public class WemePayHirstoryActivity extends BaseActivity {


    private LinearLayout totalLayout;         //背景

    private NewMyListView listView;     //列表

    private StatusView statusView;      //布局状态(无网,无数据,异常加载)

    private View titleLayout;
    private View backView;            //返回
    private TextView titleView;      //标题
    private View optionsView;        //标题右侧布局
    private SwipeRefreshLayout refreshLayout;

    /**
     * These are the two request modes accepted by loadPage; any other value makes loadPage send
     * nothing.
     */
    private final int modeRefresh = 1;  //刷新
    private final int modeLoadMore = 2; //加载更多

    private boolean isLoading;//请求接口
    private PayHistoryAdapter adapter;

    /**
     * This is the page to ask for next; a refresh resets it to 1 and every successful response
     * raises it by one.
     */
    private int pageIndex = 1;//请求页数
    /**
     * The page size also decides hasMore, because a response with fewer rows than this ends
     * paging.
     */
    private int pageSize = 24;//每页个数

    /**
     * Only loadCache sets this, so it tells whether the cache had rows at start, not whether the
     * list is empty now.
     */
    private boolean isEmpty;//空视图
    /**
     * This gates load-more: onLoadMore clears it before loading so repeated scroll triggers start
     * no extra requests, and responses or failures set it again.
     */
    private boolean hasMore;//是否有更多
    /**
     * It is true from the moment a request is sent until its callback ends, and while it is set
     * fetchOrders sends nothing, so at most one request runs at a time.
     */
    private boolean requesting;//正在加载中
    private List<OrderInfoBean> orders = new ArrayList<>();//交易


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payhirstory_activity);
        loadCache();
        initViews();
        bindListeners();
        initList();

        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        if (null != networkReceiver) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cache
     */
    private void loadCache() {
        // The cache key includes the user id, so each account reads only its own cached rows.
        String userId  =  UserInfoBean.getUserId(mActivity);
        String cached =  CacheFileUtils.getCachedValue(mActivity,"weme_pay_history_activity_data_info_KEY"+userId);

        if (!TextUtils.isEmpty(cached)){
            // A null or empty parse result adds nothing, which leaves orders empty.
            List<OrderInfoBean> cachedOrders = PayParser.parseTradeList(cached);
            if (null !=  cachedOrders && cachedOrders.size() > 0){
                orders.addAll(cachedOrders);
            }
        }
        // isEmpty is true when no cached rows were added, and initList then shows the loading
        // state instead of hiding the status view.
        isEmpty = orders.size() > 0 ? false : true;
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        titleLayout= findViewById(R.id.game_download_list_title_layout);
        backView = findViewById(R.id.title_back_iv);
        titleView = (TextView) findViewById(R.id.title_title_tv);
        optionsView = findViewById(R.id.title_options_fl);
        totalLayout = (LinearLayout) findViewById(R.id.all_game_total_linear);
        statusView = (StatusView) findViewById(R.id.gamelist_loading_status_view);
        listView = (NewMyListView) findViewById(R.id.id_lv_game_download_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        refreshLayout.setColorSchemeResources(R.color.color_ff6e53);
        // This moves the spinner's end position down from its default offset by the title bar
        // height plus the status bar height.
        refreshLayout.setProgressViewEndTarget(false, refreshLayout.getProgressViewEndOffset() + getResources().getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + BaseActivity.statusBarHeight);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        titleView.setText(R.string.pay_record_tv);
        optionsView.setVisibility(View.GONE);
        // The adapter is given the orders list, and every later change to orders is followed by
        // notifyDataSetChanged.
        adapter = new PayHistoryAdapter(mActivity, orders);
        listView.setAdapter(adapter);
        // The list's own pull refresh is switched off; pulls go through refreshLayout, which is
        // why the list's onRefresh below is empty.
        listView.setIsRefresh(false);
        listView.setMoreState(3);
        if (listView != null) {
            listView.registerNetworkReceiver(mActivity);
        }
        // With cached rows the list shows at once and the request below replaces them; with none,
        // the loading state stays until the response arrives.
        if (isEmpty) {
            updateEmptyState(0);
        } else {
            statusView.setVisibility(View.GONE);
        }
        loadPage(modeRefresh);
    }

    /**
     * 初始化监听
     */
    private void bindListeners() {
        //回到顶部
        ViewUtils.bindBackToTopClick(mActivity, titleLayout, listView);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statusView.setOnReloadListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload and retry both start a refresh only when the network is up; otherwise the
                // tap does nothing and the current state stays.
                if (UrlUtils.isNetworkAvailable(mActivity)) {
                    loadPage(modeRefresh);
                }
            }
        });

        statusView.setOnRetryListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UrlUtils.isNetworkAvailable(mActivity)) {
                    loadPage(modeRefresh);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    // If a request is already running, fetchOrders drops this one, and the spinner
                    // stops when the running request's callback returns.
                    refreshLayout.setRefreshing(true);
                    loadPage(modeRefresh);
                }
            }
        });

        listView.setOnRefreshListener(new NewMyListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // hasMore is cleared before loading so further scroll events can't start a second
                // load-more; success or failure sets it back.
                if (hasMore) {
                    hasMore = false;
                    listView.setMoreState(1);
                    loadPage(modeLoadMore);
                }
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onListScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        //点击标题栏，列表回到顶部
        titleLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ViewUtils.scrollToTop(mActivity, listView);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 请求数据
     *
     * @param mode
     */
    public void loadPage(int mode) {
        switch (mode) {
            case modeRefresh:
                fetchOrders(true);
                break;
            case modeLoadMore:
                fetchOrders(false);
                break;
        }
    }

    /**
     * 列表
     *
     * @param refresh
     */
    private void fetchOrders(final boolean refresh) {
        // Without network nothing is sent: the no-network state shows only if the cache was empty,
        // both spinners stop, and a load-more started by onLoadMore (state 1) gets hasMore and its
        // footer back so it can be tried again.
        if (!CommUtils.checkNetwork(mActivity)) {
            if (isEmpty) {
                updateEmptyState(3);
            }
            listView.finishRefresh();
            refreshLayout.setRefreshing(false);
            if (listView.getMoreState() == 1) {
                hasMore = true;
                listView.setMoreState(3);
            }

        } else {
            if (refresh && !requesting) {
                // pageIndex goes up after every successful response. After a refresh loads page 1,
                // the next load-more asks for page 2. A refresh dropped below leaves it as it is.
                pageIndex = 1;//从第一页开始
            }
            if (!requesting) {
                requesting = true;
                PayApi.loadTradeList(mActivity, pageIndex, pageSize, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        List<OrderInfoBean> list = (List<OrderInfoBean>) object;

                        // A refresh clears the old rows only now, so they stay visible until the
                        // new page has arrived.
                        if (refresh) {
                            orders.clear();
                        }
                        listView.finishRefresh();
                        refreshLayout.setRefreshing(false);
                        if (null != list && list.size() > 0) {
                            statusView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A full page means more may follow: with pageSize 24, a response of
                            // 24 rows sets hasMore true, while 23 or fewer ends paging.
                            if (list.size() < pageSize) {
                                hasMore = false;
                                listView.setMoreState(2);
                            } else {
                                hasMore = true;
                                listView.setMoreState(3);
                            }
                            orders.addAll(list);
                        } else {
                            hasMore = false;
                            listView.setMoreState(2);
                        }

                        // This is reached after a refresh that returned nothing, or when nothing
                        // was listed before an empty page: the background turns white and the
                        // empty-history image is shown.
                        if (null ==  orders || (null != orders && orders.size() == 0)) {
                            totalLayout.setBackgroundResource(R.color.white);
                            listView.setMoreState(3);
                            updateEmptyState(1);
                        }
                        adapter.notifyDataSetChanged();
                        // pageIndex rises on every success, even for an empty page, and requesting
                        // is cleared last so that another request can start.
                        pageIndex++;
                        requesting = false;
                    }

                    @Override
                    public void onFailure(Object object) {
                        // Connectivity is checked again to pick the failure state.
                        // updateEmptyState shows it only if no rows are listed, so a failed
                        // load-more leaves the list as it is, with its footer and hasMore put back.
                        if (DeviceUtils.isNetworkConnected(mActivity)) {
                            updateEmptyState(2);
                        }else{
                            updateEmptyState(3);//没网
                        }
                        if (!refresh) {
                            hasMore = true;
                            listView.setMoreState(3);
                        }
                        refreshLayout.setRefreshing(false);
                        requesting = false;
                    }
                });
            }
        }
    }


    /**
     * 注销监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registrations made in initList and onCreate.
        if (listView != null) {
            listView.unregisterNetworkReceiver(mActivity);
        }
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * 网络改变监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A connectivity change starts a refresh only while nothing is listed; with rows
                // shown the broadcast is ignored.
                if (null != orders && orders.size() == 0) {
                    loadPage(modeRefresh);
                }
            }
        }
    };

    /**
     * 空视图
     *
     * @param tag
     */
    private void updateEmptyState(int tag) {
        // Tags 0 to 3 choose loading, empty, failed and no network; any other tag makes the status
        // view visible with whatever it showed before.
        if(null != orders && orders.size()>0){
            statusView.setVisibility(View.GONE);
        }else{
            statusView.setVisibility(View.VISIBLE);
            switch (tag) {
                case 0:
                    statusView.showLoading();//默认加载
                    break;
                case 1:
                    statusView.showEmptyWithImage(R.drawable.pay_no_empty, getResources().getString(R.string.loading_empty_payhistory));
                    break;
                case 2:
                    statusView.showFailed();//服务异常
                    break;
                case 3:
                    statusView.showNoNetwork();//无网络
                    break;
                default:
            }
        }
    }
}
