/*
 * Shows one performer profile: a title bar that fades in as the header scrolls away, a header, and
 * a two-column staggered photo grid with pull-to-refresh and paging. onActivityCreated first fills
 * camgirlInfo and photos from a cached JSON response and then builds the adapter chain, so cached
 * content is on screen while loadData fetches the profile and first page. loadData and loadPhotos
 * share the loading flag, so only one of them runs at a time, and each moves page forward only on
 * success. The options menu reports the user or switches their blacklist status through
 * UserInfoApi.
 */
package com.oblalio.mmv.setting.userinfo.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.c.a.a.b_2;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.setting.bean.CamgirlProfileBean;
import com.oblalio.mmv.setting.bean.EnterScanPicsParamsBean;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.helper.UserInfoApi;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.setting.userinfo.adapter.CamgirlHeadHolder;
import com.oblalio.mmv.setting.userinfo.adapter.CamgirlPhotoAdapter;
import com.oblalio.mmv.setting.userinfo.camgirl.CamgirlApi;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.mmv.view.CamgirlMenuPopup;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.ReportDialog;
import com.oblalio.mmv.view.StatusView;
import com.oblalio.mmv.view.ToastUtils;
import com.oblalio.mmv.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写真女郎(主播)个人资料界面
 */
public class CamgirlFragment extends Fragment {

    private View rootView;
    private FrameLayout optionsLayout;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private ImageButton backButton;
    private TextView titleView,optionsText;
    private StatusView statusView;
    private RecyclerView recyclerView;
    private Activity activity;
    private CamgirlPhotoAdapter adapter;
    private CamgirlProfileBean camgirlInfo;
    /**
     * Shared by reference with the photo adapter and the preview screen: loadData clears and
     * refills it, loadPhotos appends to it, and each change is followed by notifyDataSetChanged.
     */
    private List<CamgirlPhotoBean> photos = new ArrayList<CamgirlPhotoBean>();
    /**
     * Single-flight guard for loadData and loadPhotos; a call made while it is true returns at
     * once, and every success and failure callback clears it.
     */
    private boolean loading;
    /**
     * Next page for loadPhotos; loadData resets it to 1 and its success moves it to 2, because the
     * profile call already returns the first page.
     */
    private int page = 1;
    /**
     * Cleared when a response holds fewer than PAGE_SIZE photos, which stops the footer's
     * load-more callback from calling loadMore.
     */
    private boolean hasMore = true;
    private View footerView,userInfoView;
    private String userId;
    /**
     * Sent with both fetch calls and compared with each response's size to decide whether more
     * pages exist.
     */
    private static final int PAGE_SIZE = 16;

    private CamgirlHeadHolder headHolder;
    /**
     * Set when a pull-to-refresh starts, so further refresh events during the load start nothing;
     * every fetch callback resets it.
     */
    private boolean refreshing = false;

    private StaggeredGridLayoutManager layoutManager;

    private CamgirlMenuPopup menuPopup;

    private View videoViewLinear,videoLinear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.camgirl_fragment, container, false);
        // activity has to be set before initViews, which reads the account type through it; the
        // views are found here but filled only in onActivityCreated.
        activity = getActivity();

        initViews();
        initListeners();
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
        // This must run before setupRecyclerView. It creates headHolder, whose head view
        // setupRecyclerView adds, and it fills camgirlInfo and photos from cache, which decide
        // between the loading state and the video entry.
        loadCachedData();
        setupRecyclerView();
    }


    private void initViews() {
        userInfoView = rootView.findViewById(R.id.user_info_relat);
        backButton = (ImageButton) rootView.findViewById(R.id.title_back_iv);
        titleView = (TextView) rootView.findViewById(R.id.title_title_tv);
        optionsLayout = (FrameLayout) rootView.findViewById(R.id.title_options_fl);
        optionsText = (TextView) rootView.findViewById(R.id.title_options_tv);
        // Only accounts that are not camgirls get the options entry, shown with the report icon.
        if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))){
            optionsLayout.setVisibility(View.GONE);
        } else {
            SettingHelper.setCompoundDrawable(activity,optionsText,R.drawable.title_report_icon,1);
            optionsLayout.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.comm_view_vpswiperefresh);
        // Move the refresh indicator below the title bar and the status bar
        swipeRefreshLayout.setProgressViewEndTarget(false,
                swipeRefreshLayout.getProgressViewEndOffset() +
                        getResources().getDimensionPixelOffset(R.dimen.home_header_titlebar_height) + BaseActivity.statusBarHeight);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_ff6e53);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.comm_recycler_view);
        statusView = (StatusView) rootView.findViewById(R.id.comm_view_more_status);


        videoViewLinear = rootView.findViewById(R.id.camgirl_video_view_linear);
        videoLinear = rootView.findViewById(R.id.camgirl_video_linear);
    }

    private void initListeners() {
        // Reload and retry both end in loadData, whose loading guard drops taps while a request is
        // still running.
        statusView.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        statusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.getOnReloadListener().onClick(v);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refreshing stays true until a fetch callback clears it, so extra swipes during a
                // load are ignored.
                if (!refreshing) {
                    refreshing = true;
                    swipeRefreshLayout.setRefreshing(true);
                    loadData();
                }
            }
        });

        videoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call goes to the profile's user ID. This entry is made visible only by
                // updateVideoViewVisibility, which requires camgirlInfo to be set.
                UserInfoBean userInfoBean = UserInfoDao.getUserInfo(getActivity(), UserInfoBean.getUserId(getActivity()));
                AVChatCallManager.getInstance(getActivity().getApplicationContext()).startCall(getActivity(), userInfoBean, camgirlInfo.getCamgirlInfo().getUserId(), AppConfig.CHANNEL_ID);
                Analytics.recordEvent(getActivity(), "401", userId, "");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }

    private void loadCachedData() {
        // The profile's user ID comes from the "vUserId" argument, so the fragment must be created
        // with arguments that hold it.
        userId = getArguments().getString("vUserId");
        headHolder = new CamgirlHeadHolder(activity, this, userId);

        // The cache key is the fixed prefix plus the user ID, so each profile has its own cached
        // response; an empty or missing value goes straight to loadData.
        String cachedJson = CacheFileUtils
                .getCachedValue(getActivity(), "CAMGIRL_INTO_DATA_KEY" + userId);
        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject jsonObject = new JSONObject(cachedJson);

                // Only the "content" object is used. A parse failure leaves camgirlInfo null, so
                // setupRecyclerView shows the loading state.
                camgirlInfo = new CamgirlProfileBean(jsonObject
                        .optJSONObject("content"));

                if (camgirlInfo != null && camgirlInfo.getPhotoList() != null
                        && camgirlInfo.getPhotoList().size() > 0) {
                    // Cached photos fill the grid's list before the adapter exists; loadData later
                    // replaces them.
                    photos.addAll(camgirlInfo.getPhotoList());
                }

                if (headHolder != null) {
                    headHolder.setData(camgirlInfo);
                    titleView.setText(camgirlInfo.getCamgirlInfo().getNickname());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The network fetch runs even on a cache hit, so the screen shows cached data first and
        // then updates.
        loadData();
    }

    private void setupRecyclerView() {
        // Camgirl accounts never get the video entry; the else branch below can show it only
        // through updateVideoViewVisibility, which checks the account type again.
        if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))){
            videoViewLinear.setVisibility(View.GONE);
        }
        // Nothing came from the cache, so the status view shows its loading state and the video
        // entry stays hidden until loadData succeeds.
        if (camgirlInfo == null) {
            showLoading();
            videoViewLinear.setVisibility(View.GONE);
            statusView.showLoading();
        } else {
            updateVideoViewVisibility();
        }

        // The adapter keeps the photos list itself, so later changes to the list appear after
        // notifyDataSetChanged.
        adapter = new CamgirlPhotoAdapter(getActivity(), R.layout.camgirl_item_adapter, photos);
        adapter.a(new b_2.a_2() {
            @Override
            public void a(View view, RecyclerView.ViewHolder vh, int position) {
                // The header occupies the first position
                EnterScanPicsParamsBean params = new EnterScanPicsParamsBean(
                        UserInfoBean.getUserId(getActivity()),
                        photos,
                        EnterScanPicsParamsBean.ScanPicsType.SCAN_PIC_FROM_NORMAL,
                        true,
                        position - 1,
                        "");
                // These URLs are built the same way as the grid's and index-aligned with photos,
                // so position - 1 selects the same photo in both lists.
                params.setCachedImageUrls(getCachedImageUrls());

                Navigator.openPhotoPreview(getActivity(), params, false);
            }

            @Override
            public boolean b(View view, RecyclerView.ViewHolder vh, int position) {
                return false;
            }
        });


        // Two columns, scrolling vertically.
        layoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The photo adapter is wrapped first by a header layer holding headHolder's view, then by
        // a footer layer holding footerView and the load-more callback.
        com.c.a.a.c.a_2 headerAdapter = new com.c.a.a.c.a_2(adapter);
        // headHolder is dereferenced here without a check, which is why loadCachedData has to
        // run first.
        headerAdapter.a(headHolder.getHeadView());
        com.c.a.a.c.b headerFooterAdapter = new com.c.a.a.c.b(headerAdapter);
        footerView = LayoutInflater.from(activity).inflate(R.layout.more_data, recyclerView, false);
        headerFooterAdapter.a(footerView);


        headerFooterAdapter.a(new com.c.a.a.c.b.a_2() {
            @Override
            public void a() {
                // hasMore gates the callback, so no request is made after a short page has marked
                // the end.
                if (hasMore) {
                    loadMore();
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked cases: once the header's back view is clipped at its top, alpha is 1.
                // When y equals the recorded starting Y (say 200), alpha is 0. At y 0, alpha is 1.
                // Between those values, SettingHelper.ratio of the distance against that starting
                // Y sets the alpha.
                if (headHolder != null && headHolder.getBackView() != null) {
                    float y = headHolder.measureScreenY();

                    boolean topVisible = isViewTopVisible(headHolder.getBackView());
                    // 0 hides the title bar, 1 shows it fully

                    if (!topVisible) {
                        updateTitlebarAlpha(1);
                    } else if (y == headHolder.getScreenY()) {
                        updateTitlebarAlpha(0);
                    } else if (y == 0) {
                        updateTitlebarAlpha(1);
                    } else {
                        float alphaValue;
                        if (y > 0) {
                            alphaValue = 1 - SettingHelper.ratio((long) y, headHolder.getScreenY());
                        } else {
                            alphaValue = SettingHelper.ratio((long) Math.abs(y), headHolder.getScreenY());
                        }
                        updateTitlebarAlpha(alphaValue);
                    }
                }
            }
        });

        recyclerView.setAdapter(headerFooterAdapter);

        // Registered here and unregistered in onDestroyView. While no profile has loaded, each
        // connectivity change calls loadData.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * getLocalVisibleRect gives the visible part in the view's own coordinates, so its top is 0
     * only when nothing at the view's top edge is cut off.
     */
    public static boolean isViewTopVisible(View view) {
        Rect rect = new Rect();
        view.getLocalVisibleRect(rect);
        return rect.top == 0;
    }

    /**
     * Loads the next page of photos when the network is available.
     */
    private void loadMore() {
        // When offline nothing happens and the footer is left as it is. loadPhotos(false) keeps a
        // failure from switching the status view.
        if (DeviceUtils.isNetworkConnected(activity)) {
            SettingHelper.updateFooter(adapter, footerView, 1,
                    SettingHelper.getLoadingAnimation());

            loadPhotos(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws when the receiver isn't registered; the catch keeps such a
        // throw from escaping onDestroyView.
        try {
            activity.unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries only while nothing has loaded from either cache or network; once camgirlInfo
            // is set, network changes are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && camgirlInfo == null) {
                loadData();
            }
        }
    };

    /**
     * Loads the profile and the first page of photos.
     */
    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        // page restarts at 1 because this fetch replaces the whole list with the first page.
        page = 1;
        CamgirlApi.fetchInfo(activity.getApplicationContext(), userId,
                PAGE_SIZE, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        CamgirlProfileBean newCamgirl = (CamgirlProfileBean) result;

                        // size stays 0 for a null profile or a null photo list. With 16 photos
                        // hasMore stays true; with 10 it becomes false.
                        int size = 0;
                        if (newCamgirl != null) {
                            if (newCamgirl.getPhotoList() == null) {
                                size = 0;
                            } else {
                                size = newCamgirl.getPhotoList().size();
                            }
                        }
                        updateMoreStatus(size);

                        // The list is cleared before it is refilled, so a refresh doesn't append a
                        // second copy of the first page.
                        photos.clear();
                        if (size > 0) {
                            photos.addAll(newCamgirl.getPhotoList());
                        }

                        // A null profile shows the empty state but keeps any earlier camgirlInfo,
                        // so the header and title are left as they were.
                        if (newCamgirl == null) {
                            showEmptyState();
                        } else {
                            camgirlInfo = newCamgirl;
                            if (headHolder != null) {
                                headHolder.setData(camgirlInfo);
                                titleView.setText(camgirlInfo.getCamgirlInfo().getNickname());
                            }
                            updateVideoViewVisibility();
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        // Moves page to 2, so the next loadMore asks for the second page.
                        page++;
                        loading = false;
                        refreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Object result) {
                        // A status is shown only when no profile is on screen: code 2 when
                        // connected, 3 when offline. A failed refresh over cached data just stops
                        // the spinner, and page is unchanged.
                        if (DeviceUtils.isNetworkConnected(activity)) {
                            if (camgirlInfo == null) {
                                SettingHelper.showStatus(statusView, 2);
                            }
                        } else {
                            if (camgirlInfo == null) {
                                SettingHelper.showStatus(statusView, 3);
                            }
                        }
                        loading = false;
                        refreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    public void loadPhotos(final boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        CamgirlApi.fetchPhotos(activity.getApplicationContext(), userId, page, PAGE_SIZE,
                new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result) {
                        // New photos are appended without a duplicate check. page moves forward
                        // only here, so a failed page is asked for again on the next load-more.
                        List<CamgirlPhotoBean> newPhotos = (List<CamgirlPhotoBean>) result;
                        int size = newPhotos == null ? 0 : newPhotos.size();

                        if (size > 0) {
                            photos.addAll(newPhotos);
                        }

                        updateMoreStatus(size);

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        page++;
                        loading = false;
                        refreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Object result) {
                        // Only a call marked as a refresh may switch the status view, and only
                        // while the grid is empty; loadMore passes false, so its failures just
                        // stop the spinner.
                        if (isRefresh) {
                            int size = photos == null ? 0 : photos.size();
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

                        loading = false;
                        refreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    private void updateVideoViewVisibility(){
        // Shown only to viewers who aren't camgirls, and only when the profile's open/close status
        // is 1; if any part of the profile is missing, it is hidden.
        if (!UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))
                && camgirlInfo != null
                && camgirlInfo.getCamgirlInfo() != null
                && camgirlInfo.getCamgirlInfo().getOpenCloseStatus() == 1
                ){
            videoViewLinear.setVisibility(View.VISIBLE);
        }else {
            videoViewLinear.setVisibility(View.GONE);
        }
        // A loaded profile hides the status view, including the loading state set in
        // setupRecyclerView.
        if (camgirlInfo != null){
            statusView.setVisibility(View.GONE);
        }
    }

    private void updateMoreStatus(int size){
        // A short page means the end: 10 of 16 sets footer state 2 and clears hasMore. A page of
        // exactly 16 keeps hasMore true, so the last full page is followed by one more request,
        // which returns fewer and then clears it.
        if (size < PAGE_SIZE) {
            SettingHelper.updateFooter(adapter, footerView,
                    2, SettingHelper.getLoadingAnimation());
            hasMore = false;
        } else {
            SettingHelper.updateFooter(adapter, footerView,
                    3, SettingHelper.getLoadingAnimation());
            hasMore = true;
        }
    }

    private void showLoading() {
        statusView.setVisibility(View.VISIBLE);
    }

    public void showEmptyState() {
        // The status view is made visible first, since updateVideoViewVisibility may have hidden
        // it, and is then set to status 1.
        showLoading();
        SettingHelper.showStatus(statusView, 1);
    }

    /**
     * Builds the photo URL scaled to the grid width, keeping the height ratio between 0.25 and 4.
     */
    private String buildPhotoUrl(CamgirlPhotoBean bean) {
        // Without a width the default ImageUtils.aspectRatio is used. Otherwise h is height over
        // width, clamped: a 500x3000 photo gives 6, cut to 4, and a 1000x500 photo gives 0.5, so
        // its target height is half of gridPhotoWidth.
        float h = (float) ImageUtils.aspectRatio;
        if (bean.getPhotoWidth() > 0) {
            h = (bean.getPhotoHeight() * 1.0f) / bean.getPhotoWidth();
            if (h > 4.0f) {
                h = 4.0f;
            }
            if (h < 0.25f) {
                h = 0.25f;
            }
        }

        int targetH = (int) (h * ImageUtils.gridPhotoWidth);
        return ImageUtils.buildPicUrl(bean.getPhotoUrl(), ImageUtils.gridPhotoWidth, targetH, 0);
    }


    /**
     * Returns the URLs of the photos as loaded in the grid.
     */
    public ArrayList<String> getCachedImageUrls() {
        ArrayList<String> cachedImageUrls = new ArrayList<String>();
        // One URL per entry of photos, in the same order, so the indexes match the photos list
        // handed to the preview.
        for (int i = 0; i < photos.size(); i++) {
            cachedImageUrls.add(buildPhotoUrl(photos.get(i)));
        }
        return cachedImageUrls;
    }


    private void updateTitlebarAlpha(float alphaValue) {
        LogUtils.logInfo("changeTitlebarAlpha # " + alphaValue);

        // Below 0.3 the bar is still drawn but not clickable; at alpha 0.2, for example, it won't
        // take taps.
        userInfoView.setAlpha(alphaValue);
        userInfoView.setClickable(alphaValue > 0.3f);

        // Each branch calls updateStatusBarTint exactly once; the early return keeps the visible
        // branch from reaching the second call.
        if (alphaValue > 0) {
            userInfoView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            updateStatusBarTint(alphaValue);
            return;
        } else {
            backButton.setVisibility(View.INVISIBLE);
            userInfoView.setVisibility(View.INVISIBLE);
        }

        updateStatusBarTint(alphaValue);
    }

    /**
     * Holds at most one of the markers "ok" and "notOK", recording whether the title bar was last
     * fully hidden or shown.
     */
    private List<String> tags = new ArrayList<String>();

    private void updateStatusBarTint(float alphaValue) {
        // Does nothing without a status bar height or when tinting is off. Alpha 0 records "ok"
        // and any positive alpha records "notOK", each one replacing the other.
        if (BaseActivity.statusBarHeight == 0) {
            return;
        }

        if (!BaseActivity.isTintStatusbar) {
            return;
        }

        if (alphaValue == 0) {
            if (tags == null || !tags.contains("ok")) {
                tags.add("ok");
                tags.remove("notOK");
            }
        } else if (alphaValue > 0) {
            if (tags == null || !tags.contains("notOK")) {
                tags.add("notOK");
                tags.remove("ok");
            }
        }
    }
    public void showMenu(){
        // The popup is rebuilt on every tap, so it reflects the current blacklist status. Until
        // a profile is cached or fetched there is no status, and the tap does nothing.
        if (camgirlInfo == null) {
            return;
        }
        menuPopup = new CamgirlMenuPopup(activity, R.layout.camgirl_menu_popu,camgirlInfo.getCamgirlInfo().getBlacklistStatus());
        menuPopup.setMenuListener(new CamgirlMenuPopup.MenuListener() {
            @Override
            public void onReport() {
                // Opens the report dialog for this profile's user ID and closes the popup right
                // after.
                ReportDialog dialog = new ReportDialog(activity, userId);
                dialog.show();
                menuPopup.dismiss();
            }

            @Override
            public void onShield() {
                // Ask for confirmation only before shielding
                if (camgirlInfo.getCamgirlInfo().getBlacklistStatus() == 0){
                    CommonDialog dialog = new CommonDialog(activity,
                            activity.getResources().getString(R.string.shield_dialog_show_tx),
                            0, Gravity.CENTER,
                            new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onConfirm() {
                                    toggleBlacklist(camgirlInfo.getCamgirlInfo().getBlacklistStatus());
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                    dialog.setOkText(activity.getResources().getString(R.string.sure_btn));
                    dialog.setCancelText(activity.getResources().getString(R.string.set_btn_cancelbtn_text));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }else {
                    toggleBlacklist(camgirlInfo.getCamgirlInfo().getBlacklistStatus());
                }

            }
        });
        // Anchored to the options text and shifted 45dp to the left.
        menuPopup.showAt(optionsText,-CommUtils.dpToPx(45.0F), 0);
    }

    /**
     * currentStatus is the status before the change and picks the toast text. The request sends 1
     * when the status is 0 and 2 otherwise.
     */
    private void toggleBlacklist(final int currentStatus){

        UserInfoApi.setVUserType(activity, userId, (camgirlInfo.getCamgirlInfo().getBlacklistStatus() == 0?1:2), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                menuPopup.dismiss();
                if (currentStatus == 0){
                    ToastUtils.showText(activity,activity.getString(R.string.camgirl_shield_success));
                }else {
                    ToastUtils.showText(activity,activity.getString(R.string.camgirl_shield_cancel_success));
                }
                // The local status flips between 0 and 1 only after the request succeeds, so the
                // next menu shows the new state; a failure leaves it unchanged.
                int status = camgirlInfo.getCamgirlInfo().getBlacklistStatus() == 0?1:0;
                camgirlInfo.getCamgirlInfo().setBlacklistStatus(status);

            }

            @Override
            public void onFailure(Object result) {
                menuPopup.dismiss();
                if (currentStatus == 0){
                    ToastUtils.showText(activity,activity.getString(R.string.camgirl_shield_fail));
                }else {
                    ToastUtils.showText(activity,activity.getString(R.string.camgirl_shield_cancel_fail));
                }
            }
        });
    }
}
