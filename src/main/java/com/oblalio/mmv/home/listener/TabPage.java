/*
 * A getters-only interface: implementers return resource ids for the tab's look plus a scroll
 * offset.
 */
package com.oblalio.mmv.home.listener;

/**
 * A page shown under a tab: the pager adapters read the tab's title, icon and colours from it as
 * resource ids.
 */
public interface TabPage {
	/** 标题的字符串资源 */
	int getTitleRes();

	/** 图标的图片资源 */
	int getIconRes();

	/** 指示条的颜色资源 */
	int getIndicatorColorRes();

	int getTextColorRes();

	int getScrollOffset();
}
