/*
 * Shows the current user's profile as a single row in a list. On creation it loads the cached
 * profile for the stored user id. It then fetches fresh data from the server on start, on resume,
 * when tab 2 is selected and when a user-info-changed broadcast arrives, and saves each result
 * back to the cache. SettingItem events and the attention broadcast change fields of the held
 * profile in place and refresh the row. The receiver, the network receiver and the EventBus
 * registration are made in onActivityCreated/onCreateView and removed in onDestroyView.
 */
package com.oblalio.mmv.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.LoginFlagChecker;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.home.HomeActivity;
import com.oblalio.mmv.home.listener.PositionListener;
import com.oblalio.mmv.home.listener.TabPage;
import com.oblalio.mmv.home.adapter2.UserInfoAdapter;
import com.oblalio.mmv.home.model2.SettingItem;
import com.oblalio.mmv.setting.helper.ReceiverUtils;
import com.oblalio.mmv.setting.helper.UserInfoApi;
import com.oblalio.mmv.view.NewMyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends BaseFragment implements TabPage {

    private NewMyListView listView;
    private UserInfoAdapter adapter;
    /**
     * Holds only the current userInfo, because refreshUserView clears it before each add. The
     * adapter reads this same list.
     */
    private List<UserInfoBean> userList = new ArrayList<>();
    /**
     * Read once in loadUserId. While it is empty, fetchUserInfo sends nothing.
     */
    private String userId;
    private Activity activity;
    private UserInfoBean userInfo;
    /**
     * Stops overlapping fetches. onStart and onResume each call fetchUserInfo, so the second call
     * is skipped while the first is still in flight.
     */
    private boolean loadingInfo = false;
    /**
     * Set only when the host activity implements PositionListener, and cleared in onDetach, so
     * notifyTabCallback checks it for null.
     */
    private PositionListener tabCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_mine_fragment, container, false);
        listView = ((NewMyListView) view.findViewById(R.id.id_lv_userinfo_list));
        activity = getActivity();
        listView.registerNetworkReceiver(getActivity());
        listView.setIsLoadMore(false);
        listView.setIsRefresh(false);
        listView.setIsItemBarView(false);
        // Load-more is switched off, and the load-more footer is removed so no footer row appears
        // below the profile.
        listView.setMoreState(3);
        final View moreView = listView.getMoreView();
        if (moreView != null) {
            listView.removeFooterView(moreView);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registrations in onActivityCreated.
        activity.unregisterReceiver(receiver);
        listView.unregisterNetworkReceiver(getActivity());
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created before loadUserId, so the refresh triggered by a cached profile
        // reaches an existing adapter.
        initAdapter();
        loadUserId();
        IntentFilter filter = new IntentFilter(ReceiverUtils.ACTION_USER_INFO_CHANGED);
        filter.addAction("UPDATE_ATTENTION_DATA_INFO_BROADCAST");
        activity.registerReceiver(receiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PositionListener) {
            tabCallback = (PositionListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tabCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
        // Scrolls back to the top each time the fragment becomes visible.
        listView.setSelection(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host activity that position 2 is showing, with offset 0.
        notifyTabCallback();
        refreshData();
    }

    public void onEvent(HomeActivity.PageSelectEvent event) {
        // Fetches only when LoginFlagChecker.isLoggedIn returns true and tab 2 is selected.
        if (event != null && LoginFlagChecker.isLoggedIn(getActivity())) {
            // Position 2 is the value getTabIndex returns for this fragment.
            if (event.position == 2) {
                fetchUserInfo();
            }
        }
    }

    /**
     * Each SettingItem change is applied to the held userInfo without a server call. Index 4 adds
     * the label, parsed as an int, to the current wealth: a label of "50" with wealth 120 gives
     * 170. Other indices are ignored.
     */
    public void onEvent(SettingItem settingItem) {
        if (settingItem != null) {
            switch (settingItem.index) {
                case 1://昵称
                    userInfo.setNickname(settingItem.label);
                    refreshUserView();
                    break;
                case 2://头像
                    userInfo.setHeadSmallUrl(settingItem.label);
                    refreshUserView();
                    break;
                case 3://个性签名
                    userInfo.setSignature(settingItem.label);
                    refreshUserView();
                    break;
                case 4://钻石
                    int wealth = Integer.parseInt(settingItem.label) + userInfo.getWealth();
                    userInfo.setWealth(wealth);
                    refreshUserView();
                    break;
            }
        }
    }

    /**
     * 加载userId
     */
    private void loadUserId() {
        // With no stored id, neither the cache nor the server is read.
        userId = UserInfoBean.getUserId(getActivity());
        if (!TextUtils.isEmpty(userId)) {
            userInfo = UserInfoDao.getUserInfo(getActivity(), userId);
            refreshUserView();
        }
    }

    /**
     * 刷新用户
     */
    private void refreshUserView() {
        userList.clear();
        userList.add(userInfo);
        notifyAdapterChanged();
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        adapter = new UserInfoAdapter(getActivity(), userList, listView);
        listView.setAdapter(adapter);
    }

    private void refreshData() {
        fetchUserInfo();
    }

    /**
     * 刷新adapter
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 从服务器上获取数据
     */
    private void fetchUserInfo() {
        if (!TextUtils.isEmpty(userId) && !loadingInfo) {
            loadingInfo = true;
            // The request uses the user id and info type read fresh from UserInfoBean, while the
            // guard above checks the userId field.
            UserInfoApi.setOtherUserType(getActivity(), UserInfoBean.getUserId(activity),
                    UserInfoBean.getUserInfoType(activity), new ResultCallback() {
                        @Override
                        public void onFailure(Object errorMsg) {
                            // The flag is cleared on both paths, so a later trigger can fetch
                            // again.
                            loadingInfo = false;
                        }

                        @Override
                        public void onSuccess(Object result) {
                            loadingInfo = false;
                            // Exceptions from the cast, the cache save or the row refresh are
                            // printed and dropped. loadingInfo has already been cleared.
                            try {
                                userInfo = (UserInfoBean) result;
                                UserInfoDao.saveUserInfo(activity, userInfo, 1);
                                refreshUserView();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ReceiverUtils.ACTION_USER_INFO_CHANGED.equals(intent.getAction())) {
                fetchUserInfo();
            }else if("UPDATE_ATTENTION_DATA_INFO_BROADCAST".equals(intent.getAction())){
                // fansSum defaults to 0 when absent. userList holds the same userInfo object, so
                // notifying the adapter is enough to show the new count.
                int fanCount = intent.getIntExtra("fansSum", 0);
                if(userInfo != null){
                    userInfo.setFansNumber(fanCount);
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void notifyTabCallback() {
        if(tabCallback != null){
            tabCallback.onPositionChanged(2, 0);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.tab_mine;
    }

    /**
     * Matches the position checked in onEvent and the one reported in notifyTabCallback.
     */
    public int getTabIndex() {
        return 2;
    }

    @Override
    public int getIconRes() {
        return R.drawable.home_tab_icon_me;
    }

    @Override
    public int getTextColorRes() {
        return R.color.home_tab_color;
    }

    @Override
    public int getIndicatorColorRes() {
        return R.color.color_7c7c7c;
    }

    @Override
    public int getScrollOffset() {
        return 0;
    }
}
