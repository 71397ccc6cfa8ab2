// Stand-in for the Weibo sign-in SDK's single sign-on through the Weibo app (obfuscated names as the app calls them; the SDK can't be had): authorizing answers at once, as the Weibo app would once the user agrees, with the token of the local test account.
package com.sina.weibo.sdk.b.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.b.c;
import com.sina.weibo.sdk.exception.WeiboAuthException;

public class a_2 {

	/** The Weibo account signed in on the device; its access token is "wb-token-" + account, its uid "wb-" + account. Empty: none, so authorizing fails. */
	public static String account = "tester";

	public a_2(Activity activity, b authInfo) {
	}

	/** Authorizes. */
	public void a(final c listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", "wb-token-" + account);
		values.putString("expires_in", "7776000");
		values.putString("uid", "wb-" + account);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only success or an error reaches the listener: unlike the SDK, the cancel
				// callback is never called.
				if (account.isEmpty()) {
					listener.a(new WeiboAuthException("auth failed", "000", "no account"));
				} else {
					listener.a(values);
				}
			}
		});
	}

	/** Hands on the Weibo app's activity result; this stand-in answered in a(c) already, so there is none. */
	public void a(int requestCode, int resultCode, Intent data) {
	}
}
