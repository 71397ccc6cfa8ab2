/*
 * Runs ViewPager's intercept logic only for touches inside its own bounds and returns false when
 * that logic throws IllegalArgumentException or ArrayIndexOutOfBoundsException, so the page
 * content keeps the gesture.
 */
package com.oblalio.mmv.setting.userinfo.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblalio.device.CommonUtils;

/**
 * 类描述：图片浏览自定义 ViewPager类<br/>
 * 所在包名：com.oblalio.mmv.setting.userinfo.photo<br/>
 */
public class PhotoPreviewViewpager extends ViewPager {
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public PhotoPreviewViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * 构造函数
	 * @param context
	 */
	public PhotoPreviewViewpager(Context context) {
		super(context);
		init();
	}

	private void init() {

	}
	/**
	 * 功能描述：事件拦截
	 * @param ev 事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Stays false for a touch outside the pager or a caught exception, so the event is not
		// intercepted.
		boolean result = false;
		try {
			boolean touchInside = CommonUtils.DeviceUtils.isTouchInsideView(this, ev);
			if (touchInside) {
				result = super.onInterceptTouchEvent(ev);
			}
		} catch (IllegalArgumentException e) {
			// On either caught exception the stack trace is printed and the touch is not
			// intercepted.
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return result;
	}
}
