// Stand-in for the Weibo sign-in SDK's access token (obfuscated names as the app calls them; the SDK can't be had).
package com.sina.weibo.sdk.b;

import android.text.TextUtils;

public class a_2 {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public a_2() {
	}

	/** A token that expires expiresIn seconds from now. */
	public a_2(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** Sets the uid. */
	public void a(String uid) {
		this.uid = uid;
	}

	/** Sets the token. */
	public void b(String token) {
		this.token = token;
	}

	/** Sets the expiry time (ms). */
	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String b() {
		return uid;
	}

	public String c() {
		return token;
	}

	public long d() {
		return expiresTime;
	}

	/** Whether the session is valid. */
	public boolean a() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
