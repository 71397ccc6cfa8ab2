// Stand-in for the Weibo sign-in SDK's app information (obfuscated name as the app calls it; the SDK can't be had).
package com.sina.weibo.sdk.b;

import android.content.Context;

public class b {

	final String appKey;
	final String redirectUrl;
	final String scope;

	/**
	 * The context is ignored, unlike the SDK, which takes the package name from it.
	 */
	public b(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
