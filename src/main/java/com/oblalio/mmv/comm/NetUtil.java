package com.oblalio.mmv.comm;

import android.content.Context;

public class NetUtil {
	public static boolean isNetworkAvailable(Context context) {
		return CommUtils.isNetworkAvailable(context);
	}
}
