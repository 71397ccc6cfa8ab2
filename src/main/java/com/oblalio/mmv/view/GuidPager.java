/*
 * Adds nothing to CustomViewPager but its two constructors, so all paging behaviour is inherited.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页的viewpager
 */
public class GuidPager extends CustomViewPager {

	public GuidPager(Context context) {
		super(context);
	}

	public GuidPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
