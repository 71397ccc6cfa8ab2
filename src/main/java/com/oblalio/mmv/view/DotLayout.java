/*
 * A horizontal row of page-indicator dots. setupDots builds one ImageView per page, and selectDot
 * moves the selected background from the current dot to another, with currentIndex as the state
 * they share.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblalio.device.CommonUtils;

/**
 * 自定义viewpager小圆点
 */

public class DotLayout extends LinearLayout {
	
	/**
	 * Index of the dot drawn as selected. It may point past the children, and getChildAt then
	 * finds nothing.
	 */
	private int currentIndex = 0;
	private int normalDotRes , selectedDotRes;
	private Context context;
	private ViewPager.OnPageChangeListener pageChangeListener;
	
	public DotLayout(Context context) {
		this(context, null);
	}
	
	public DotLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		this.pageChangeListener = listener;
	}
	
	/**
	 * 初始化小圆点
	 * 
	 * @param count 个数
	 * @param defaultIndex 默认选择第几个
	 * @param normalDotRes 普通的资源
	 * @param selectedDotRes 被选中的资源
	 */
	@Deprecated
	public void setupDots(int count, int defaultIndex, int normalDotRes, int selectedDotRes) {
		
		this.normalDotRes = normalDotRes;
		this.selectedDotRes = selectedDotRes;
		
		removeAllViews();
		// With one page or none there is nothing to indicate, so the row is hidden.
		setVisibility(count <= 1 ? GONE : VISIBLE);

		for (int index = 0; index < count; index++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dotParams.gravity = Gravity.CENTER_VERTICAL;
			// A 6 dp gap before every dot except the first.
			if (index > 0) {
				dotParams.setMargins(CommonUtils.DeviceUtils.dip2px(context, 6), 0, 0, 0);
			}
			dot.setLayoutParams(dotParams);
			dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			if (index == defaultIndex) {
				dot.setBackgroundResource(selectedDotRes);
			} else {
				dot.setBackgroundResource(normalDotRes);
			}
			addView(dot);
		}
		// Stored as given, even when no dot has that index.
		currentIndex = defaultIndex;
	}
	
	@Deprecated
	public void selectDot(int position) {
		// Example: with three dots and dot 0 selected, selectDot(2) gives dot 0 the normal
		// background and dot 2 the selected one. An index with no child only updates currentIndex.
		if(position == currentIndex)
			return;

		View oldDot = getChildAt(currentIndex);
		if (oldDot != null) {
			oldDot.setBackgroundResource(normalDotRes);
		}
		View newDot = getChildAt(position);
		if (newDot != null) {
			newDot.setBackgroundResource(selectedDotRes);
		}
		
		currentIndex = position;
	}

}
