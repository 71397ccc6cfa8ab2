/*
 * Builds one equal-width text tab per page of a ViewPager and draws an indicator bar under them.
 * setViewPager attaches a page listener that keeps currentPosition and currentOffset in step with
 * scrolling. onDraw uses these to slide the indicator between tab centres. Every event is
 * forwarded to the listener given by setOnPageChangeListener. notifyDataSetChanged rebuilds the
 * tabs from the adapter and needs setViewPager to have run first.
 */
package com.oblalio.mmv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.mmv.R;

/**
 * 文字tab条：每页一个标题(getPageTitle)，当前页标题高亮，下方圆角指示条随滑动移动
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;

	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF indicatorRect = new RectF();

	private int currentPosition;
	private float currentOffset;
	private int indicatorWidth;
	private int indicatorHeight;
	private float indicatorCorner;
	private int tabPadding;
	private int selectedColor;
	private int normalColor;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the container to the strip's width so the weighted tabs fill it.
		setFillViewport(true);
		// Makes sure onDraw runs, which the indicator depends on.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		// Defaults are given in dp and turned into pixels; the setters below take pixels, except
		// the corner, which takes dp.
		indicatorWidth = (int) (14 * density);
		indicatorHeight = (int) (4 * density);
		indicatorCorner = 3 * density;
		tabPadding = (int) (6 * density);
		selectedColor = getResources().getColor(R.color.color_ff4641);
		normalColor = getResources().getColor(R.color.color_666666);
		indicatorPaint.setColor(selectedColor);
	}

	public void setIndicatorWidth(int px) {
		indicatorWidth = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorCornerDp(int dp) {
		indicatorCorner = dp * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setTabPaddingLeftRight(int px) {
		tabPadding = px;
		// Applies to existing tabs now and, through tabPadding, to tabs built later.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setPadding(px, 0, px, 0);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the strip.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// The indicator restarts at the pager's page with no offset, and that tab takes the
		// selected colour.
		currentPosition = pager.getCurrentItem();
		currentOffset = 0;
		updateTabColors(currentPosition);
		invalidate();
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before tabs exist or while the position is past the last tab.
		if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float center = (tab.getLeft() + tab.getRight()) / 2f;
		if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Moves the centre part way to the next tab: centres 90 and 270 at offset 0.5 give
			// 180.
			center += ((next.getLeft() + next.getRight()) / 2f - center) * currentOffset;
		}
		int height = getHeight();
		// The bar sits at the bottom edge, centred on that point.
		indicatorRect.set(center - indicatorWidth / 2f, height - indicatorHeight, center + indicatorWidth / 2f, height);
		canvas.drawRoundRect(indicatorRect, indicatorCorner, indicatorCorner, indicatorPaint);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a swipe position is the page at the left edge, so the offset always points
			// towards the next tab.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentOffset = 0;
			invalidate();
			updateTabColors(position);
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab sits in the middle: tab left 540, width 180 and strip 1080
				// give 90.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When scrolling settles, the indicator is resynced to the pager so no partial
				// offset is left.
				currentPosition = pager.getCurrentItem();
				currentOffset = 0;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};
}
