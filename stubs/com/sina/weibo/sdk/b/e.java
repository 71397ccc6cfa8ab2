// Stand-in for the Weibo sign-in SDK's request parameters (obfuscated name as the app calls it; the SDK can't be had).
package com.sina.weibo.sdk.b;

import java.util.LinkedHashMap;

public class e extends LinkedHashMap<String, String> {

	/** Puts a parameter. */
	public void a(String key, String value) {
		put(key, value);
	}
}
