/*
 * Builds dispatch URLs on the configured HTTPS base, checks connectivity and shows a toast when
 * offline, and switches URLs between the http and https schemes by prefix.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.device.CommonUtils.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.view.ToastUtils;

public class UrlUtils {

	public static String buildDispatchUrl(int vClass, int vCmd) {

		// Example: (100, 104) gives HTTPS_BASE_URL + "dispatch.php?v_class=100&v_cmd=104"; the
		// base is used as a prefix with no separator added.
		return new StringBuilder()
			.append(AppConfig.HTTPS_BASE_URL)
			.append("dispatch.php?v_class=")
			.append(String.valueOf(vClass))
			.append("&v_cmd=")
			.append(String.valueOf(vCmd))
			.toString();
	}
	
	/**
	 * 检查当前网络状态是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (DeviceUtils.isNetworkConnected(context)) {
			return true;
		}
		// isNetworkAvailable shows an icon toast and notifyIfOffline a centered one; both use the
		// same no-network message.
		ToastUtils.showIconToast(context, 0, 7, context.getResources().getString(R.string.comm_error_no_network));
		return false;
	}
	
	public static void notifyIfOffline(Context context) {
	    if (!DeviceUtils.isNetworkConnected(context)) {
	        ToastUtils.showCenteredToast(context, 0, 7, context.getResources().getString(R.string.comm_error_no_network));
	    }
	}
	
	public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"));
    }
	
	public static String toHttpsUrl(String url) {
		return url.startsWith("http:") ? "https" + url.substring("http".length(), url.length()) : url;
	}
	
	public static String toHttpUrl(String url) {
		return url.startsWith("https:") ? "http" + url.substring("https".length(), url.length()) : url;
	}
}
