// Stand-in for the Weibo sign-in SDK's authorization listener (obfuscated names as the app calls them; the SDK can't be had).
package com.sina.weibo.sdk.b;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {

	/** Authorized: access_token, expires_in, uid. */
	void a(Bundle values);

	/** Cancelled. */
	void a();

	void a(WeiboException exception);
}
