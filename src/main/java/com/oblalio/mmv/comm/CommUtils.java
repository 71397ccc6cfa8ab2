/*
 * Static UI and network helpers shared by screens. The status-bar pieces cooperate through
 * BaseActivity fields: setStatusBarTint makes the bar translucent and sets isTintStatusbar, then
 * applyStatusBarView sizes a placeholder view to the cached statusBarHeight. The tint call must
 * therefore come first, or the placeholder stays hidden. Other helpers convert dp to pixels, read
 * screen size, check connectivity, forward uploads to HttpRequestHelper and search the Universal
 * Image Loader memory cache.
 */
package com.oblalio.mmv.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.oblalio.callback.EventListener;
import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.SystemBarTint;
import com.oblalio.mmv.view.ToastUtils;

import java.lang.reflect.Field;
import java.util.List;

public class CommUtils {

	public static void applyStatusBarView(Context context, View view) {
		// The empty params object must match the layout type of the view's parent; the
		// LinearLayout variant below is for views inside a LinearLayout.
		applyStatusBarView(context, view, new RelativeLayout.LayoutParams(0, 0));
	}

	public static void applyStatusBarViewInLinearLayout(Context context, View view) {
		applyStatusBarView(context, view, new LinearLayout.LayoutParams(0, 0));
	}

	public static int dpToPx(float dp) {
		// Uses the application context, so it returns 0 while WemeApplication.appContext is still
		// null.
		return dpToPx(WemeApplication.appContext, dp);
	}

	public static int dpToPx(Context context,float dp) {
		if (context == null) {
			return 0;
		}
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to nearest, e.g. 10dp at density 2.75 is 27.5, plus
		// 0.5 gives 28.
		return (int) (dp * scale +  0.5f);
	}

	public static void applyStatusBarView(Context context, View view, ViewGroup.LayoutParams layout) {
		if (view == null) {
			return;
		}
		// The height is looked up once and cached in BaseActivity; a lookup that yields 0 is
		// retried on the next call.
		if (BaseActivity.statusBarHeight == 0) {
			BaseActivity.statusBarHeight = getStatusBarHeight(context);
		}
		LogUtils.logInfo("statusBarHeight:" + BaseActivity.statusBarHeight);
		// Hidden when the height is unknown or no translucent bar was set up, since content then
		// does not draw under the status bar.
		if (BaseActivity.statusBarHeight == 0 || BaseActivity.isTintStatusbar == false) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layout.height = BaseActivity.statusBarHeight;
			view.setLayoutParams(layout);
		}
	}

	/**
	 * get Screen Widthpx
	 */
	public static int getScreenWidth(Context appCtx) {
		return appCtx.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * get Screen Heightpx
	 */
	public static int getScreenHeight(Context appCtx) {
		return appCtx.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 图片,视频等文件上传
	 * @param tag 回调时原样带回
	 * @param localPath 上传的本地文件路径
	 * @param l 通知
	 */
	public static void uploadFile(Context ctx,String localPath, EventListener l, Object tag) {
		HttpRequestHelper.uploadFile(ctx, localPath, tag, false, l);
	}

	/**
	 * 设置沉浸式状态栏
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setStatusBarTint(Activity act, boolean underStatusBar) {
		setStatusBarTint(act, underStatusBar, R.color.transparent);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setStatusBarTint(Activity act, boolean underStatusBar, int color) {
		if (BaseActivity.TINT_STATUS_BAR_ENABLED == false) {
			return;
		}
		WindowManager.LayoutParams localLayoutParams = act.getWindow().getAttributes();
		// Full-screen windows show no status bar, so they are left untouched and isTintStatusbar
		// keeps its value.
		boolean isFullScreen = (WindowManager.LayoutParams.FLAG_FULLSCREEN & localLayoutParams.flags) != 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT & isFullScreen == false) {
			act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTint tintManager = new SystemBarTint(act);
			tintManager.setTintEnabled(true);
			tintManager.setTintColor(act.getResources().getColor(color));
			SystemBarTint.SystemBarConfig myconfig = tintManager.getConfig();
			// With underStatusBar true the content gets no top padding and draws under the translucent
			// bar; otherwise it is pushed down by the bar height.
			act.findViewById(android.R.id.content).setPadding(0, underStatusBar ? 0 : myconfig.getTopPadding(false), myconfig.getRightPadding(), myconfig.getBottomPadding());
			BaseActivity.isTintStatusbar = true;
		}
	}

	public static void tintStatusBar(Activity act) {
		tintStatusBar(act, R.color.color_33000000);
	}

	/**
	 * 设置沉浸式状态栏的背景颜色
	 * 
	 */
	private static void tintStatusBar(Activity act, int color) {
		if (BaseActivity.TINT_STATUS_BAR_ENABLED == false) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTint tintManager = new SystemBarTint(act);
			tintManager.setTintEnabled(true);
			tintManager.setTintColor(act.getResources().getColor(color));
			// Clears all padding on the content view, including any top padding setStatusBarTint
			// may have set.
			act.findViewById(android.R.id.content).setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 按系统版本获取Drawable
	 */
	@SuppressLint("NewApi")
	public static Drawable getDrawableCompat(Context context, int resId) {
		// Lollipop and later use the themed overload so theme attributes referenced by the
		// drawable resolve.
		Drawable dr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getResources().getDrawable(resId, context.getTheme())
				: context.getResources().getDrawable(resId);
		return dr;
	}

	/**
	 * 获取状态栏的高度
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			// Looks up the platform dimen by name; a resource id of 0 means it was not found.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			} else {
				statusBarHeight = 0;
			}
			if (statusBarHeight == 0) {
				// Fallback through reflection on the internal resource class; any failure is
				// printed and the height found so far, usually 0, is returned.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Field field = c.getField("status_bar_height");
				Object obj = c.newInstance();
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 判断网络状态，若无网络弹出提示
	 */
	public static boolean checkNetwork(Context c) {
		// A null context returns false with no toast; otherwise a toast is shown only when
		// offline.
		if (c != null) {
			if (!CommonUtils.DeviceUtils.isNetworkConnected(c)) {
				ToastUtils.showText(c, c.getString(R.string.comm_error_no_network));
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			// Both checks must pass, so a network that is connecting but not available counts as
			// offline.
			if (info.isConnectedOrConnecting() && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	public static boolean sTintEnabled = false;

	/*
	 * 判断图片是不是已缓存图片
	 */
	public static boolean isImageCached(String url) {
		boolean flag = false;
		// Only the in-memory cache is searched, so an image held only on disk returns false.
		List<String> files = MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		if (files != null && files.size() > 0) {
			for (String file : files) {
				// Memory-cache keys begin with the image URI, so a prefix match finds any cached
				// size of this URL.
				if (file.startsWith(url)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
