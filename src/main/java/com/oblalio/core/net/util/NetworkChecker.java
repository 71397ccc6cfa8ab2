package com.oblalio.core.net.util;

import android.content.Context;

import com.oblalio.device.CommonUtils;

public class NetworkChecker {
	public static boolean isConnected(Context context) {
		return CommonUtils.DeviceUtils.isNetworkConnected(context);
	}
}
