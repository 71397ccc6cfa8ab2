package com.oblalio.mmv.home.listener;

/**
 * Only getters, so implementations report the current list state on each call.
 */
public interface ScrollMetrics {
	/** 第一个可见项目的位置 */
	int getFirstVisiblePosition();

	/** 最后一个可见项目的位置 */
	int getLastVisiblePosition();

	/** 正在查询的表头记录的总高度 */
	int getHeaderHeight();

	int getItemCount();

	int getScrollOffset();
}
