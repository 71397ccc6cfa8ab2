/*
 * Grid view whose height is measured with a very large AT_MOST bound, so it reports the height of
 * every row instead of scrolling.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// 高度按最大值测量，使GridView完整展开所有条目
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits
		// of the int.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
}
