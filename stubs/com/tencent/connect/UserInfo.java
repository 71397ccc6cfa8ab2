// Stand-in for the QQ sign-in SDK's profile request (the SDK can't be had): asks the QQ profile endpoint for the token's user.
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		// Only access_token and openid are sent; the QQ profile API also takes oauth_consumer_key,
		// the app id, which the SDK adds and this stub leaves out.
		final String url = "https://graph.qq.com/user/get_user_info?access_token=" + Uri.encode(token.getAccessToken())
				+ "&openid=" + Uri.encode(token.getOpenId());
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object answer;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					JSONObject json = new JSONObject(body.toString("UTF-8"));
					answer = json.optInt("ret", -1) == 0 ? json : new UiError(json.optInt("ret", -1), json.optString("msg"), json.toString());
				} catch (Exception e) {
					answer = new UiError(-1, e.toString(), url);
				}
				final Object result = answer;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result instanceof UiError) {
							listener.onError((UiError) result);
						} else {
							listener.onComplete(result);
						}
					}
				});
			}
		}).start();
	}
}
