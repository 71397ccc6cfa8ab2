package com.oblalio.mmv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.mmv.R;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment}
 * call {@link #setViewPager(ViewPager)} providing it the ViewPager this layout
 * is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to
 * provide an array of colors via {@link #setSelectedIndicatorColors(int...)}.
 * The alternative is via the {@link TabColorizer} interface which provides you
 * complete control over which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling
 * {@link #setTabStyle(int, int, int, int)}, providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	
	/**
	 * Icon resource ids indexed by page position. populateTabs reads icons[i] for every adapter
	 * page, so this must hold at least that many entries before setViewPager is called.
	 */
	private int[] icons = null;
	private int tabLayoutResId = 0;
	private int tabTitleId = 0;
	private int iconViewId = 0;
	private SparseArray<String> contentDescriptions = new SparseArray<>();
	private ViewPager viewPager;
	private final InternalPageListener pageListener = new InternalPageListener();
	private SlidingTabStrip tabStrip = null;
	private int badgeViewId = 0;
	private boolean dividersEnabled = false;
	private boolean indicatorEnabled = false;
	private Drawable dividerDrawable = null;
	
	private boolean distributeEvenly;
	
	
	private int titleOffset;

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * Get the indicator color for the tab at {@code position}.
		 * 
		 * @param position
		 *            Position of the tab we want the color for.
		 * @return Return an int color.
		 */
		int getIndicatorColor(int position);

	}

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor the constructor stops here, so no tab strip is created or added.
		if (isInEditMode()) {
			return;
		}
		
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

        // Attributes are read by index, so 0 to 3 must stay in the order declared in
        // R.styleable.SlidingTabLayoutView: dividers flag, indicator flag, divider drawable, divider
        // position.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SlidingTabLayoutView);
        dividersEnabled = typedArray.getBoolean(0,false);
        indicatorEnabled = typedArray.getBoolean(1,false);
        dividerDrawable = typedArray.getDrawable(2);
        int dividerPosition = typedArray.getInt(3, 0);
        typedArray.recycle();

		// 24dp in pixels, e.g. 48px at density 2.0. scrollToTab leaves this much room to the left
		// of the selected tab.
		titleOffset = (int)(24 * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
        tabStrip.setDividerPosition(dividerPosition);
        tabStrip.setIndicatorEnabled(indicatorEnabled);
        // Dividers are drawn only between tabs, never before the first or after the last.
        if(dividersEnabled){
        	tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        	tabStrip.setDividerDrawable(dividerDrawable);
        }
		// With fillViewport the strip is at least as wide as this view, so weighted tabs share the
		// full width.
		addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * 
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Read by addTab when each tab is built, so it must be set before setViewPager.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab. These colors
	 * are treated as a circular array. Providing one color will mean that all
	 * tabs are indicated with the same color.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout}
	 * you are required to set any {@link ViewPager.OnPageChangeListener} through this
	 * method. This is so that the layout can update it's scroll position
	 * correctly.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * Set the custom layout to be inflated for the tab views.
	 * 
	 * @param layoutResId
	 *            Layout id to be inflated
	 * @param textViewId
	 *            id of the {@link TextView} in the inflated view
	 */
	public void setTabStyle(int layoutResId, int textViewId,int iconId,int badgeId) {
		// The icon and badge ids are looked up inside the inflated layout, so a positive icon or
		// badge id also needs a positive layout id. An id of 0 turns that lookup off.
		this.tabLayoutResId = layoutResId;
		this.tabTitleId = textViewId;
		this.iconViewId = iconId;
		this.badgeViewId = badgeId;
	}
	
	public void setIcons(int[] icons){
		this.icons = icons;
	}
	private int[] textColors;
	
	public void setTextColor(int[] textColor){
		this.textColors = textColor;
	}

	/**
	 * Sets the associated view pager. Note that the assumption here is that the
	 * pager content (number of tabs and tab titles) does not change after this
	 * call has been made.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Clears old tabs and the old pager's listener first, so calling this again rebuilds the tabs
		// instead of adding more.
		tabStrip.removeAllViews();
		
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			populateTabs();
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private TextView createDefaultTabView(Context context) {
		// Fallback tab used when no custom layout is set: a bold 12sp label with 16dp padding on
		// every side (48px at density 3.0).
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(
				android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(outValue.resourceId);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(true);
		}

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/**
	 * Builds one tab per adapter page, all with the same badge tint. The pager must already have
	 * an adapter.
	 */
	private void populateTabs() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			int color = getResources().getColor(R.color.color_ff4641);
			addTab(adapter.getPageTitle(i), icons[i],tabClickListener,i,adapter.getCount(),color);
		}
	}
	
	/**
	 * position picks the text color and content description, and the tab whose position matches
	 * the pager's current item starts selected. tabTitleView must end up non-null, either through
	 * tabTitleId or the default TextView.
	 */
	public void addTab(CharSequence title,int icon,OnClickListener tabClickListener,int position,int count,int color){
		View tabView = null;
		TextView tabTitleView = null;
		ImageView imgIcon = null;
		ImageView imgBadge = null;
		if (tabLayoutResId>0) {
			tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip,
					false);
			tabTitleView = (TextView) tabView.findViewById(tabTitleId);
		}

		if (iconViewId>0) {
			imgIcon = (ImageView) tabView.findViewById(iconViewId);
		}
		
		if (badgeViewId>0) {
			imgBadge = (ImageView) tabView.findViewById(badgeViewId);
		}
		
		if (tabView == null) {
			tabView = createDefaultTabView(getContext());
		}

		if (tabTitleView == null && TextView.class.isInstance(tabView)) {
			tabTitleView = (TextView) tabView;
		}

		// Zero width with weight 1 gives every tab an equal share. This relies on LinearLayout
		// params, which inflating against tabStrip and the default view both provide.
		if (distributeEvenly) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView
					.getLayoutParams();
			lp.width = 0;
			lp.weight = 1;
		}

		// The title is always hidden, so tabs show only their icon and badge.
		tabTitleView.setVisibility(View.GONE);
		
		// Set Text Color
		if( textColors!=null && textColors.length > position && textColors[position] > 0 ) {
			tabTitleView.setTextColor(getResources().getColorStateList( textColors[position]));
		}

		// Show Icon
		if( imgIcon!=null ){
			imgIcon.setImageResource(icon);
		}
		
		// Set Badge Color
		if (badgeViewId>0 && imgBadge!=null) {
			Drawable background = imgBadge.getBackground();
			background.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
			imgBadge.setBackgroundDrawable(background);
		}
		
		tabView.setOnClickListener(tabClickListener);
		String desc = contentDescriptions.get(position, null);
		if (desc != null) {
			tabView.setContentDescription(desc);
		}

		tabStrip.addView(tabView);
		if (position == viewPager.getCurrentItem()) {
			tabView.setSelected(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Marks the title and icon of tab tabIndex as selected and clears the others. It then scrolls
	 * so that tab's left edge sits titleOffset from the view's left edge. Example: left = 300px,
	 * titleOffset = 48px gives scrollX 252. The first tab with no offset scrolls to 0.
	 * Out-of-range indexes are ignored.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		int size = tabStrip.getChildCount();
		for (int i = 0; i < size; i++) {
			View selectedChild = tabStrip.getChildAt(i);
			if (tabTitleId != -1) {
				TextView tabTitle = (TextView) selectedChild
						.findViewById(tabTitleId);
				if (tabTitle != null) {
					
					tabTitle.setSelected(i == tabIndex);
				}
			}
			if (iconViewId != -1) {
				ImageView imgIcon = (ImageView) selectedChild.findViewById(iconViewId);
				if (imgIcon != null) {
					imgIcon.setSelected(i == tabIndex);
				}
			}
		}
		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure
				// we obey the offset
				targetScrollX -= titleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
		
	}

	private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Moves the strip indicator and then forwards each event to the listener set with
	 * setOnPageChangeListener.
	 */
	private class InternalPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			// Scroll callbacks for positions without a tab are dropped and not forwarded either.
			final int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			// Only the indicator follows the drag; the scroll view itself moves when a page is
			// selected.
			tabStrip.setScrollPosition(position, positionOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.setScrollPosition(position, 0f);
			scrollToTab(position, 0);

			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

	/**
	 * Separate from the per-tab TabClickListener built in populateTabs. This one is called only
	 * when the first tab is tapped while page 0 is already current.
	 */
	private OnClickListener tabClickListener;

	/**
	 * Finds the tapped tab by identity and switches the pager to that index.
	 */
	private class TabClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				if (v == tabStrip.getChildAt(i)) {
					if (i==0 && viewPager.getCurrentItem()==0 && tabClickListener != null) {
						tabClickListener.onClick(v);
					}
					// Set before the page change so code reacting to it can tell a tap from a
					// swipe through getIsClicker(). It is never cleared here, only through
					// setIsClicker.
					isClicker = true;
					viewPager.setCurrentItem(i,true);
					break;
				}
			}
			
		}
	}
	
	private boolean isClicker = false;
	private ImageView myselfImgIcon;

	public ImageView getMyselfImgIcon() {
		return myselfImgIcon;
	}

	public boolean getIsClicker() {
		return this.isClicker;
	}
	
	public void setIsClicker(boolean flag) {
		this.isClicker = flag;
	}

}
