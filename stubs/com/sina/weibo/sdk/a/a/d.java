// Stand-in for the Weibo SDK's share response (obfuscated name as the app calls it; the SDK can't be had).
package com.sina.weibo.sdk.a.a;

import android.os.Bundle;

public class d {

	/** The error code. */
	public int b;

	public d(Bundle bundle) {
		b = bundle.getInt("_weibo_resp_errcode");
	}
}
