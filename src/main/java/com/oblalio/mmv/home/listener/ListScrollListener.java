package com.oblalio.mmv.home.listener;

import android.widget.AbsListView;

/*
 * 通知ListView的滚动状态
 */

public interface ListScrollListener {

	public void onScrollStateChanged(AbsListView view, int scrollState, int visibleItemCount);

	/**
	 * Mirrors AbsListView.OnScrollListener.onScroll with one extra scroll offset argument.
	 */
	public void onScroll(AbsListView view, int firstVisiblePosition,
						 int visibleItemCount, int totalItemCount, int scrollOffset);
}
