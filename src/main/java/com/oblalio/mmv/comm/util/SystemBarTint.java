/*
 * Reads the window's translucency flags once at construction; only with a translucent status bar
 * does it add a hidden view of status-bar height at the top of the decor view, which
 * setTintEnabled shows and setTintColor paints. Without that flag both setters do nothing.
 * SystemBarConfig measures the bars so layouts can pad their content.
 */
package com.oblalio.mmv.comm.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.oblalio.mmv.comm.CommUtils;

/**
 * Colours the area behind a translucent status bar with a view laid over the top of the window.
 */
public class SystemBarTint {
	private final SystemBarConfig config;
	private View tintView;

	public SystemBarTint(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		// Flags set after construction are not seen.
		boolean translucentStatus = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		boolean translucentNav = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
		config = new SystemBarConfig(activity, translucentNav);
		if (translucentStatus) {
			tintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					config.statusBarHeight, Gravity.TOP);
			tintView.setLayoutParams(params);
			// Hidden until setTintEnabled(true).
			tintView.setVisibility(View.GONE);
			((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
		}
	}

	public void setTintEnabled(boolean enabled) {
		if (tintView != null) {
			tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setTintColor(int color) {
		if (tintView != null) {
			tintView.setBackgroundColor(color);
		}
	}

	public SystemBarConfig getConfig() {
		return config;
	}

	/**
	 * The sizes of the system bars that content must keep clear of.
	 */
	public static class SystemBarConfig {
		private final int statusBarHeight;
		private final int actionBarHeight;
		private final int navigationBarHeight;

		private SystemBarConfig(Activity activity, boolean translucentNav) {
			statusBarHeight = CommUtils.getStatusBarHeight(activity);
			TypedValue tv = new TypedValue();
			// 0 when the theme defines no action bar size.
			actionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
					? TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics()) : 0;
			int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
			// Counted only when the navigation bar is translucent and the system has the dimension
			// resource.
			navigationBarHeight = translucentNav && id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		}

		public int getTopPadding(boolean withActionBar) {
			// e.g. a 72 px status bar and a 168 px action bar give 240, or 72 without the action
			// bar.
			return statusBarHeight + (withActionBar ? actionBarHeight : 0);
		}

		public int getRightPadding() {
			// Always 0: no bar on the right side is measured.
			return 0;
		}

		public int getBottomPadding() {
			return navigationBarHeight;
		}
	}
}
