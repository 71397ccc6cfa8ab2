/*
 * Runs an endlessly scrolling banner pager on a fixed pool of BannerItemHolder objects, so it
 * never creates views of its own. A holder counts as free when getPagerPosition returns -1.
 * instantiateItem takes the first free holder, binds it to the item at position modulo the list
 * size, and adds its root view. destroyItem finds the holder bound to a position, calls
 * setPosition(-1) on it and removes its view. The caller supplies both the item list and the pool,
 * and setData replaces them together.
 */
package com.oblalio.mmv.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.home.holder.BannerItemHolder;
import com.oblalio.mmv.home.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	public static int defaultLimit = 10;
	private Context context;
	private List<BannerInfo> items;
	// BannerItemHolder集合
	private List<BannerItemHolder> holders = new ArrayList<BannerItemHolder>();

	public BannerPagerAdapter(Context context, List<BannerInfo> items, List<BannerItemHolder> list) {
		this.context = context;
		this.items = items;
		this.holders = list;
	}

	/**
	 * Neither list is copied, and nothing is notified here, so the caller must trigger any
	 * refresh.
	 */
	public void setData(List<BannerInfo> items, List<BannerItemHolder> list) {
		this.items = items;
		this.holders = list;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no pages. Otherwise the count is Integer.MAX_VALUE so the
		// banner scrolls without end, and instantiateItem wraps the position back onto the real
		// items.
		return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the holder's root view as the page object, so a page matches
		// only its own view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		LogUtils.logInfo("destroyItem position: " + position);
		// If no holder is bound to this position (-1), nothing is removed.
		int holderIndex = findHolderIndex(position);
		if (holderIndex != -1) {
			holders.get(holderIndex).setPosition(-1);
			container.removeView(holders.get(holderIndex).getRootView());
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LogUtils.logInfo("instantiateItem position: " + position);
		View rootView = null;
		// When every holder is in use, no view is added and null is returned, so the pool size
		// caps how many pages can be attached at once.
		int holderIndex = findUnusedHolderIndex();
		if (holderIndex != -1) {
			rootView = holders.get(holderIndex).getRootView();
			// The position wraps onto the real list: with 3 items, position 7 gives 7 % 3 = 1, the
			// second item.
			holders.get(holderIndex).bindAt(items.get(position % items.size()), position);
			container.addView(rootView);
		}
		return rootView;
	}

	/**
	 * Linear scan that returns the first holder whose pager position is -1, or -1 if none is free.
	 */
	public int findUnusedHolderIndex() {
		int i = 0;
		for (i = 0; i < holders.size(); i++) {
			if (holders.get(i).getPagerPosition() == -1) {
				return i;
			}
		}
		LogUtils.logWarn("getUnUsedHolderIndex " + (-1));
		return -1;
	}

	/**
	 * Linear scan that returns the first holder whose pager position equals the given position, or
	 * -1.
	 */
	public int findHolderIndex(int position) {
		int i = 0;
		for (i = 0; i < holders.size(); i++) {
			if (holders.get(i).getPagerPosition() == position) {
				return i;
			}
		}
		LogUtils.logWarn("findHolderIndex " + (-1));
		return -1;
	}
}
