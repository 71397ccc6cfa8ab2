// Stand-in for the QQ sign-in SDK's token (the SDK can't be had).
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

	final String appId;
	private String accessToken = "";
	private String openId = "";
	private long expireTimeInSecond;

	public QQToken(String appId) {
		this.appId = appId;
	}

	/**
	 * Empty here: the source is not kept, unlike the SDK's token.
	 */
	public void setAuthSource(int source) {
	}

	/** expireTimeInSecond: the time (epoch seconds) the token stops being valid. */
	public void setAccessToken(String accessToken, String expireTimeInSecond) {
		this.accessToken = accessToken;
		this.expireTimeInSecond = TextUtils.isEmpty(expireTimeInSecond) ? 0 : Long.parseLong(expireTimeInSecond);
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public long getExpireTimeInSecond() {
		return expireTimeInSecond;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && expireTimeInSecond * 1000 > System.currentTimeMillis();
	}
}
