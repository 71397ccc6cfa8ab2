package com.oblalio.mmv.home.listener;

import android.widget.AbsListView;

/*
 * 通知ListView的滚动状态
 */

public interface ListScrollListener {

	public void onScrollStateChanged(AbsListView view, int scrollState, int key);

	/**
	 * Mirrors AbsListView.OnScrollListener.onScroll, plus the key the list holds this listener
	 * under.
	 */
	public void onScroll(AbsListView view, int firstVisiblePosition,
						 int visibleItemCount, int totalItemCount, int key);
}
