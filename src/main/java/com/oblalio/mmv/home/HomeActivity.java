/*
 * Runs the home screen: a tab strip over a pager whose pages are fragments kept in a map keyed by
 * tab index. onCreate finds the views, builds the fragments, wires tabs and pager, registers
 * broadcast receivers and EventBus, then starts an update check. The static flags isUpdating and
 * isForeground are shared with the receivers and callbacks. isUpdating stops a second update check
 * from starting while one is running, and isForeground decides whether a background-finish
 * broadcast closes this screen. The back key must be pressed twice within two seconds before the
 * user is sent home.
 */
package com.oblalio.mmv.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseFragmentActivity;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.bean.TaggedItem;
import com.oblalio.mmv.home.adapter.HomePagerAdapter;
import com.oblalio.mmv.home.fragment.FindFragment;
import com.oblalio.mmv.home.fragment.MineFragment;
import com.oblalio.mmv.home.listener.ListScrollListener;
import com.oblalio.mmv.home.listener.PositionListener;
import com.oblalio.mmv.home.listener.TabPage;
import com.oblalio.mmv.setting.bean.CversionBean;
import com.oblalio.mmv.setting.update.CappUpdate;
import com.oblalio.mmv.setting.update.WifiUpdateFinishReceiver;
import com.oblalio.mmv.setting.update.WifiUpdateService;
import com.oblalio.mmv.view.CustomViewPager;
import com.oblalio.mmv.view.SlidingTabLayout;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

public class HomeActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, PositionListener, ListScrollListener {

    /**
     * Set to true when a WiFi download or a version check starts, and cleared by the WiFi finish
     * listener or by a checkCappUpdate callback. Both check methods return early while it is true.
     * Because it is static, the guard also covers other instances of this activity.
     */
    public static boolean isUpdating = false;
    /** 应用是否是前台 */
    public static boolean isForeground = false;
    private SlidingTabLayout tabLayout;
    private View bottomLayout;
    private CustomViewPager viewPager;
    private View blankView;
    /**
     * SparseArrayCompat keeps its keys sorted in ascending order, so keyAt(i) is the i-th smallest
     * tab index; notifyPageSelected relies on this to turn a pager position into a tab index.
     */
    private SparseArrayCompat<TabPage> fragments = new SparseArrayCompat<TabPage>();
    private HomePagerAdapter pagerAdapter;
    /** 监听首页wifi升级通知 */
    private WifiUpdateFinishReceiver wifiUpdateReceiver = new WifiUpdateFinishReceiver();
    /**
     * Created in registerReceivers and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver;
    /** 上次按下返回键的时间(毫秒) */
    private long lastBackPressTime;

    /**
     * initViews must run first, because initListeners and initData both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.home_header_tab);
        bottomLayout = findViewById(R.id.home_bottom_layout);
        viewPager = (CustomViewPager) findViewById(R.id.home_content_container);
        blankView = findViewById(R.id.home_blank_view);
    }

    private void initListeners() {
        tabLayout.setOnPageChangeListener(this);
    }

    /**
     * Back key presses are handled in onKeyDown, which consumes KEYCODE_BACK without calling
     * super.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * initFragments must run before setupTabsAndPager, because the adapter is built from the
     * fragments map.
     */
    private void initData() {
        CommUtils.applyStatusBarView(getApplicationContext(), blankView);
        initFragments();
        setupTabsAndPager();
        registerReceivers();
        EventBus.getDefault().register(this);
        // 检查客户端版本升级
        checkWifiUpdate();
    }

    /**
     * Two actions finish this activity: the class-name action always finishes it, and the second
     * one finishes it only after onStop has cleared isForeground. updateReceiver is a field
     * initializer, so it already exists when it is registered here.
     */
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter(HomeActivity.class.getName());
        filter.addAction("com.oblalio.mmv.home.finish.backgroup.HomeActivity");
        finishReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (HomeActivity.class.getName().equals(action)) {
                    finish();
                } else if ("com.oblalio.mmv.home.finish.backgroup.HomeActivity".equals(action)) {
                    // 当程序关闭时 处于后天的 HomeActivity finish
                    if (!isForeground) {
                        finish();
                    }

                }
            }
        };
        registerReceiver(finishReceiver, filter);
        // 版本跟新监听
        IntentFilter filters = new IntentFilter("update_app_broadcast");
        registerReceiver(updateReceiver, filters);
    }

    /**
     * position carries the tab-index key taken from the fragments map, not the raw pager position.
     */
    public static class PageSelectEvent {
        public int position;
    }

    /**
     * The offscreen limit equals the page count, so the pager keeps every page alive instead of
     * recreating pages as the user moves between tabs.
     */
    private void setupTabsAndPager() {
        pagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), fragments);
        tabLayout.setTabStyle(R.layout.activity_home_tab_item, R.id.tab_label, R.id.tab_icon, R.id.tab_dot);
        tabLayout.setIcons(pagerAdapter.getIconValues());
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The colour is looked up by tab position, so getIndicatorColorValues must have an
                // entry for every tab.
                return getResources().getColor(pagerAdapter.getIndicatorColorValues()[position]);
            }
        });
        tabLayout.setTextColor(pagerAdapter.getTextColorValues());
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCanSroll(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setViewPager(viewPager);

    }

    /**
     * Clearing first means a repeated call rebuilds the map instead of adding to it. If both
     * fragments report the same index, the second put replaces the first.
     */
    private void initFragments() {
        fragments.clear();
        FindFragment fg = new FindFragment();
        // Gives the fragment the bottom layout, which notifyPageSelected also resets.
        fg.setFooterView(bottomLayout);
        fragments.put(fg.getDefaultTabIndex(), fg);
        MineFragment mg = new MineFragment();
        fragments.put(mg.getTabIndex(), mg);
    }

    /**
     * The finish listener is added on every resume and removed in onPause, so isUpdating is
     * cleared by a finished WiFi update only while this screen is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        wifiUpdateReceiver.registerFinishListener(this, new WifiUpdateFinishReceiver.OnFinishListener() {

            @Override
            public void onFinished() {
                isUpdating = false;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exceptions from unregistering are ignored, so onPause always completes.
        try {
            if (wifiUpdateReceiver != null) {
                wifiUpdateReceiver.unregisterFinishListener(this);
            }
        } catch (Exception e) {
        }

    }

    /**
     * isForeground is cleared here rather than in onPause, so the background-finish broadcast only
     * closes a stopped instance.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    /**
     * Undoes the two receiver registrations and the EventBus registration made in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        unregisterReceiver(updateReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 版本跟新
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 当接收到升级提示广播时,准备更新
            if (intent != null && CappUpdate.hasNewVersion(HomeActivity.this)) {
                if (!PrefsHelper.getHome(HomeActivity.this, "tobeupdatedlater").equals("ok")
                        && TextUtils.isEmpty(PrefsHelper.getComm(HomeActivity.this,
                                "now_page_findfragment"))) {
                    if (TextUtils.isEmpty(PrefsHelper.getHome(context, "cappupdate_visible"))) {
                        // CLEAR_TOP together with REORDER_TO_FRONT brings an existing update
                        // screen forward rather than stacking a second copy.
                        startActivity(new Intent(HomeActivity.this, CappUpdate.class).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } else {
                        PrefsHelper.saveHome(context, "check_cappupdate_flag", "");
                    }
                }
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        notifyPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPositionChanged(int dx, int dy) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int key) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState, int key) {
    }

    /**
     * Posts the tab index of the selected page over EventBus. The bottom-layout condition reads
     * getCurrentItem() rather than the position argument. For example, with two fragments the
     * layout is reset only while item 1 is current.
     */
    private void notifyPageSelected(int position) {
        PageSelectEvent event = new PageSelectEvent();
        event.position = fragments.keyAt(position);
        // The bottom layout is moved back to its resting offset and shown only when the current
        // item is one less than fragments.size().
        if (viewPager.getCurrentItem() == fragments.size() - 1) {
            if (bottomLayout != null) {
                bottomLayout.setTranslationY(0);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Example: lastBackPressTime starts at 0, so the first press shows the toast and records the
     * current time. A second press within 2000 ms calls exitApp, while a later one shows the toast
     * again. A non-empty "exist_keycode_back_statue" preference skips the toast and exits at once.
     * KEYCODE_BACK is always consumed by returning true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!TextUtils.isEmpty(PrefsHelper.getHome(getApplicationContext(),
                        "exist_keycode_back_statue"))) {
                    exitApp();
                } else {
                    if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                        ToastUtils.showText(this,
                                getResources().getString(R.string.back_home_show));
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        exitApp();
                    }
                }
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * EventBus delivers posts to this method by its onEvent name. Code 1 sets the blank view
     * background to transparent or grey depending on the label, code 2 jumps to the first page,
     * and any other code is ignored.
     */
    public void onEvent(TaggedItem event) {
        switch (event.code) {
            case 1:
                if (blankView != null) {
                    if ("transparent".equals(event.label)) {
                        blankView
                                .setBackgroundResource(R.color.transparent);
                    } else {
                        blankView
                                .setBackgroundResource(R.color.color_e5e5e5);
                    }
                }
                break;
            case 2:
                viewPager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user home without finishing this activity. It also clears the preference, so the
     * next back press needs the double press again.
     */
    private void exitApp() {
        DeviceUtils.goHome(this);
        PrefsHelper.saveHome(getApplicationContext(), "exist_keycode_back_statue", "");
    }

    /**
     * 判断该activity是否最顶层activity
     * 
     * @param context
     * @return 如果是，返回true，否则返回false
     */
    private static boolean isTopActivity(Context context) {
        String topActivityName = DeviceUtils.getTopActivityName(context);
        String currentActivityName = HomeActivity.class.getName();
        
        return topActivityName.equals(currentActivityName);
    }

    /**
     * 检查更新
     */
    private void checkWifiUpdate() {
        if (isUpdating) {
            return;
        }
        // 在WiFi环境下,自动下载并更新新版本
        String netType = DeviceUtils.getNetworkType(getApplicationContext());
        if ("1".equals(netType)) {
            String cancelFlag = PrefsHelper.getHome(this, "tobeupdatedlater");
            if (!"ok".equals(cancelFlag)) {
                isUpdating = true;
                WifiUpdateService.startUpdateService(this);
            }
            return;
        }
        // 检查版本升级
        checkCappUpdate();
    }

    /**
     * isUpdating is set before the asynchronous check starts, and each of the three callbacks
     * clears it. A result that arrives while another activity is on top is dropped. Status "1"
     * opens the update screen even if the user deferred; any other status needs hasNewVersion and
     * no deferral.
     */
    private void checkCappUpdate() {
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        CappUpdate.checkLatestVersion(this, new CappUpdate.UpdateCallback() {
            
            @Override
            public void onUpdateAvailable(CversionBean cversionBean) {
                isUpdating = false;
                if (!isTopActivity(HomeActivity.this)) {
                    return;
                }
                //弹提示
                if (cversionBean.getStatus().equals("1")) {
                    startActivity(new Intent(HomeActivity.this, CappUpdate.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else {
                    if (CappUpdate.hasNewVersion(HomeActivity.this)
                            && !PrefsHelper.getHome(HomeActivity.this,
                                    "tobeupdatedlater").equals("ok")) {
                            startActivity(new Intent(HomeActivity.this,
                                    CappUpdate.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                        }
                }
            }
            
            @Override
            public void onNoUpdate() {
                isUpdating = false;
            }
            
            @Override
            public void onCheckFailed() {
                isUpdating = false;
            }
        });
    }
}
