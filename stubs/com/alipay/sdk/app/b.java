// Stand-in for the Alipay SDK's pay task (the obfuscated name the app calls): pays nothing; answers "6001" (cancelled) unless a test sets the next status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class b {

	private static String nextStatus = "6001";

	public b(Activity activity) {
	}

	/** For tests only: the status the next pay call answers, e.g. "9000" for paid. */
	public static void setNextResultStatus(String status) {
		nextStatus = status;
	}

	public Map<String, String> b(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", nextStatus);
		result.put("result", "");
		result.put("memo", "");
		nextStatus = "6001";
		return result;
	}
}
