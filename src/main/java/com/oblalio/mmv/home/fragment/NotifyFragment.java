/*
 * Inflates the in-app message tab layout and keeps its root view in contentView once the activity
 * is created. The TabPage methods return the tab's title, icon and color resources, and a scroll
 * offset of 0.
 */
package com.oblalio.mmv.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseFragment;
import com.oblalio.mmv.home.listener.TabPage;

/**
 * 应用内消息
 */
public class NotifyFragment extends BaseFragment implements TabPage {

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_notify_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view inflated in onCreateView.
        contentView = getView();
        initViews();
        initData();
    }

    private void initViews() {

    }

    private void initData() {
    }

    @Override
    public int getTitleRes() {
        return R.string.tab_notify;
    }

    @Override
    public int getIconRes() {
        return R.drawable.home_tab_icon_notify;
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
