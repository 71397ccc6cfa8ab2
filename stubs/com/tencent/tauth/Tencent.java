// Stand-in for the QQ sign-in SDK (the SDK can't be had): login answers at once, as the QQ app would once the user agrees, with the token of the local test account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

	/** The QQ account signed in on the device; its access token is "qq-token-" + account, its openid "qq-" + account. */
	public static String account = "tester";

	private static final long EXPIRES_IN = 7776000;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Activity and scope are ignored, and no QQ app or authorization page opens, unlike the real
	 * SDK, where scope picks the permissions asked for.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		token.setOpenId("qq-" + account);
		token.setAccessToken("qq-token-" + account, String.valueOf(System.currentTimeMillis() / 1000 + EXPIRES_IN));
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0).put("openid", token.getOpenId()).put("access_token", token.getAccessToken()).put("expires_in", EXPIRES_IN);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public String getAccessToken() {
		return token.getAccessToken();
	}

	public void logout(Context context) {
		token.setOpenId("");
		token.setAccessToken("", "0");
	}
}
