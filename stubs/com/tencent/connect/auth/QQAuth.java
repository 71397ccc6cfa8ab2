// Stand-in for the QQ sign-in SDK's token holder (the SDK can't be had).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setOpenId(Context context, String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expireTimeInSecond) {
		token.setAccessToken(accessToken, expireTimeInSecond);
	}
}
