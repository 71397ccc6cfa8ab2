/*
 * A ViewPager whose paging by touch can be turned off with setCanSroll. When paging is off, it
 * neither intercepts nor consumes touches, so they pass on to other views.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义viewpager
 *
 */
public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setCanSroll(boolean isCanScroll) {
		this.scrollEnabled = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// IllegalArgumentException and ArrayIndexOutOfBoundsException from the pager's own
		// handling are swallowed and treated as no intercept.
		try {
			if (scrollEnabled) {
				return super.onInterceptTouchEvent(ev);
			}
		} catch (IllegalArgumentException e) {

		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return false;
	}

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch-down counts as a click, even when scrolling is off.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            performClick();
        }
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
