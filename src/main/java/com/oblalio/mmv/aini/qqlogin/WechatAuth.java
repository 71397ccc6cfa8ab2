/*
 * Drives WeChat sign-in. requestLogin asks the installed WeChat app for an authorization code, and
 * handleResponse passes the app's reply from WXEntryActivity on as a broadcast. fetchAccessToken
 * trades the code for tokens, and login uses the stored tokens to read the user's profile and pass
 * it to OauthProvider. Tokens are kept in the private preferences file com_wechat_sdk_android,
 * written by saveToken and read by loadToken, so fetchAccessToken must succeed before login can
 * find a usable token. Expiry is stored as an absolute millisecond time, not a duration.
 */
package com.oblalio.mmv.aini.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.oblalio.callback.ErrorListener;
import com.oblalio.device.HttpHelper;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.SplashActivity;
import com.oblalio.mmv.aini.helper.AiniBroadcast;
import com.oblalio.mmv.aini.helper.LoginLauncher;
import com.oblalio.mmv.aini.helper.LoginSuccessSender;
import com.oblalio.mmv.aini.oauth.OauthProvider;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.home.data.HomeNavigator;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;
import com.oblalio.mmv.wxapi.WXEntryActivity;

import org.json.JSONObject;

public class WechatAuth {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	/**
	 * Writes all four token fields in one commit, replacing any earlier set; a null context or
	 * token leaves the stored values as they were.
	 */
	private static void saveToken(Context context, AccessToken accessToken) {

		if (context == null || accessToken == null) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences("com_wechat_sdk_android", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		editor.putString("openid", accessToken.getOpenId());
		editor.putString("access_token", accessToken.getAccessToken());
		editor.putLong("expires_in", accessToken.getExpiresIn());
		editor.putString("refresh_token", accessToken.getRefreshToken());

		editor.commit();
	}

	/**
	 * Builds a token from the preferences, so the result is non-null whenever the context is. With
	 * nothing saved, every string is empty and the expiry is 0, so isValid returns false and login
	 * takes the refresh path.
	 */
	private static AccessToken loadToken(Context context) {

		AccessToken accessToken = null;

		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences("com_wechat_sdk_android", Context.MODE_PRIVATE);

			// AccessToken is a non-static inner class, so a throwaway outer instance is needed to
			// create one.
			accessToken = new WechatAuth().new AccessToken();

			accessToken.setOpenId(sp.getString("openid", ""));
			accessToken.setAccessToken(sp.getString("access_token", ""));
			accessToken.setExpiresIn(sp.getLong("expires_in", 0));
			accessToken.setRefreshToken(sp.getString("refresh_token", ""));

		}

		return accessToken;
	}

	/**
	 * Wipes every key in the token preferences file, so the next login sees an expiry of 0 and an
	 * empty refresh token.
	 */
	public static void clearToken(Context context) {

		if (context != null) {

			SharedPreferences sp = context.getSharedPreferences("com_wechat_sdk_android", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		}

	}

	/**
	 * Returns true only when WeChat is installed and registerApp succeeds; if the app is missing,
	 * it returns false without registering.
	 */
	public static boolean registerWechat(Context context) {
		boolean result = false;
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);

		if (api != null && api.isWXAppInstalled()) {

			result = api.registerApp(APP_ID);

		}
		return result;
	}

	/**
	 * Registers the app and sends an authorization request with user-info scope. True only means
	 * the request was handed to WeChat, not that the user approved; the reply comes back through
	 * WXEntryActivity and handleResponse.
	 */
	public static boolean requestLogin(Context context) {
		boolean result = false;

		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);

		if (api.isWXAppInstalled()) {
			api.registerApp(APP_ID);
			SendAuth.Req request = new SendAuth.Req();
			request.scope = "snsapi_userinfo";
			request.state = "weme_mmv_wechat_sdk_oauth";
			api.sendReq(request);
			result = true;
		}
		return result;
	}

	/**
	 * Reads the WeChat reply carried in the activity's intent, and always finishes the activity
	 * afterwards, whether or not the extras were recognised.
	 */
	public static void handleResponse(WXEntryActivity activity) {

		Intent intent = activity.getIntent();

		if (intent != null) {
			Bundle bundle = intent.getExtras();

			// Extras not tagged with the WeChat token key are ignored, so the only thing that
			// happens is the finish call.
			if (bundle != null && "com.tencent.mm.openapi.token".equals(bundle.getString("wx_token_key"))) {

				switch (bundle.getInt("_wxapi_command_type", 0)) {

				// authorization response
				case 1:

					SendAuth.Resp resp = new SendAuth.Resp(bundle);

					Intent msg = new Intent();

					// The error code is always broadcast so the receiver can tell outcomes apart;
					// the code itself is added only when errCode is 0.
					msg.putExtra("oauth_result", resp.errCode);

					if (resp.errCode == 0) {
						msg.putExtra("oauth_code", resp.code);
					}

					AiniBroadcast.sendBroadcast(activity, msg, "com.oblalio.mmv.weme_receiver_action_aini_wechat");

					break;

				// share response
				case 2:

					SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp(bundle);

					// Only shares whose transaction id starts with webpage get a toast. errCode 0
					// and -2 each have their own message, and any other code shows a third one.
					if (!TextUtils.isEmpty(shareResp.transaction) && shareResp.transaction.startsWith("webpage")) {

						if (shareResp.errCode == 0) {
							ToastUtils.showIconToast(activity, 0, 13, "分享成功");
						} else if (shareResp.errCode == -2) {
							ToastUtils.showIconToast(activity, 0, 13, "取消分享");
						} else {
							ToastUtils.showIconToast(activity, 0, 13, "分享失败");
						}
					}

					break;

				}

			}

		}

		activity.finish();
	}

	/**
	 * Exchanges an authorization code for tokens over HTTP; loginResultCode is not read. Success
	 * is reported only after the token has been saved, so a caller can go straight on to login.
	 */
	public static void fetchAccessToken(Activity activity, String code, final ResultCallback resultCallback, int loginResultCode) {
		
		// Taken before the request, so the expiry counts from when it was sent. For example,
		// expires_in 7200 with a start time of 1,000,000 ms stores 7,201,000.
		final long curTimestamp = System.currentTimeMillis();

		String apiUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";

		HttpHelper.getTextAsync(apiUrl, new ErrorListener() {

			@Override
			public void onResponse(String result) {

				Logger.log("Wind", "get wechat access token", TextUtils.isEmpty(result) ? "empty response" : "response received");

				// A reply without an access_token key skips parsing and falls through to
				// onFailure.
				if (!TextUtils.isEmpty(result) && result.contains("\"access_token\":")) {

					JSONObject json;

					try {
						json = new JSONObject(result);

						WechatAuth wechatAuth = new WechatAuth();
						AccessToken accessToken = wechatAuth.new AccessToken();
						accessToken.setAccessToken(json.optString("access_token", ""));
						accessToken.setExpiresIn(json.optLong("expires_in", 0) * 1000 + curTimestamp);
						accessToken.setRefreshToken(json.optString("refresh_token", ""));
						accessToken.setOpenId(json.optString("openid", ""));

						saveToken(activity, accessToken);

						resultCallback.onSuccess(null);

						// Returns so that a parsed reply does not also reach the onFailure call
						// below; a parse exception does fall through to it.
						return;

					} catch (Exception e) {

						Logger.log("Wind", "get wechat access token error", "parse json error");

						e.printStackTrace();
					}

				}

				resultCallback.onFailure(null);

			}

			@Override
			public void onError() {

				resultCallback.onFailure(null);

			}
		});

	}

	/**
	 * Signs in with the stored token: a valid token goes straight to the profile request, and an
	 * expired one is refreshed first. With a null callback, the user sees a loading dialog and
	 * error toasts; with a callback, network errors call onDone instead and no dialog text is
	 * shown. isAiniOauth is not read.
	 */
	public static void login(Activity activity, final DoneCallback callback, final int loginResultCode, Boolean isAiniOauth, String mobile, String code) {

		if (activity == null) {
			Logger.log("Wind", "wechat oauth error", "context is null");
			return;
		}

		final LoadingDialog dialog = new LoadingDialog(activity);

		if (callback == null) {
			dialog.showWithText("\t" + activity.getString(R.string.login_oauth_logining) + "\t");
		}

		final AccessToken token = loadToken(activity);

		// Shared by both branches below and run on the UI thread. It reads the captured token only
		// when it runs, so values written by a refresh are used.
		final Runnable getUserInfo = new Runnable() {

			@Override
			public void run() {

				String apiUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getAccessToken() + "&openid=" + token.getOpenId();

				HttpHelper.getTextAsync(apiUrl, new ErrorListener() {

					@Override
					public void onError() {
						dialog.dismissAndRelease();

						if (callback == null) {
							ToastUtils.showIconToast(activity, 0, 8, activity.getString(R.string.comm_error_server));
						} else {
							callback.onDone();
						}
					}

					@Override
					public void onResponse(String result) {

						try {
							// Re-encodes the reply as ISO8859_1 bytes and decodes them with the
							// default charset; if that throws, the original text is kept.
							result = new String(result.getBytes("ISO8859_1"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						Logger.log("Wind", "wechat get user info", result);

						if (!TextUtils.isEmpty(result) && result.contains("\"openid\":")) {

							JSONObject json;

							try {

								json = new JSONObject(result);

								final String openid = json.optString("openid", "");
								final String unionid = json.optString("unionid", "");
								final String nickname = json.optString("nickname", "unknown");
								final String gender = json.optString("sex", "");

								// Maps the profile's sex field to the flag sent to OauthProvider:
								// 2 becomes 1, and anything else, including a missing value,
								// becomes 0. The raw value is what gets saved on success.
								final String g = gender.equals("2") ? "1" : "0";

								final String avatar = json.optString("headimgurl", "");

								// The cached profile fields and the login type are written only if
								// this call reports success.
								OauthProvider.getInstance().login(activity, openid, unionid, "1", nickname, g, "", avatar, mobile, code, false, new ResultCallback() {

									@Override
									public void onSuccess(Object result) {

										dialog.dismissAndRelease();

										PrefsHelper.saveComm(activity, "oauth_wechat_idx", openid);
										PrefsHelper.saveComm(activity, "oauth_wechat_unionid", unionid);
										PrefsHelper.saveComm(activity, "oauth_wechat_nickname", nickname);
										PrefsHelper.saveComm(activity, "oauth_wechat_gender", gender);
										PrefsHelper.saveComm(activity, "oauth_wechat_signature", "");
										PrefsHelper.saveComm(activity, "oauth_wechat_avatar", avatar);

										PrefsHelper.saveInit(activity, "user_login_type", "1");

										// From the splash screen, opens home and finishes.
										// Elsewhere, loginResultCode 0 opens home and any other
										// value finishes the login flow through LoginLauncher.
										if (activity instanceof SplashActivity) {
											HomeNavigator.startHome(activity);
											activity.finish();
										} else {
											if (loginResultCode == 0) {
												HomeNavigator.startHome(activity);
											} else {
												LoginLauncher.finishWithSuccess(activity);
											}
										}

										// -- Login Success Tips
										if (!(activity instanceof SplashActivity)) {
											ToastUtils.showIconToast(activity, 0, 13, activity.getString(R.string.login_success_tip));
										}

										// 登录成功广播
										LoginSuccessSender.sendLoginSuccess(activity);

										// The boolean extra is true whenever loginResultCode is
										// non-zero.
										AiniBroadcast.sendBroadcast(activity, new Intent().putExtra("activity_finish_ainimation", loginResultCode != 0), "com.oblalio.mmv.weme_receiver_action_aini_finish");

									}

									@Override
									public void onFailure(Object result) {

										// A reply matching the already-bound message clears the
										// stored token and shows that message. On the splash
										// screen, other failures call onError. Elsewhere, the
										// dialog is only dismissed and either the reply text or a
										// generic server error is shown.
										if (result != null && activity.getString(R.string.oauth_account_banded).equals(result.toString())) {
											clearToken(activity);
											dialog.dismissAndRelease();
											ToastUtils.showIconToast(activity, 0, 8, result.toString());
										} else {
											if (activity instanceof SplashActivity) {
												onError();
											} else {
												dialog.dismiss();
												ToastUtils.showIconToast(activity, 0, 0, result == null ? activity.getString(R.string.comm_error_server) : result.toString());
											}
										}

									}
								});

							} catch (Exception e) {

								Logger.log("Wind", "get user info error", "parse json error");

								e.printStackTrace();

								// Parse errors and replies without openid take the same onError
								// path as a network failure.
								onError();
							}

						} else {
							onError();
						}
					}

				});

			}
		};

		// Unboxes the expiry, which is set whenever the token is built or loaded, and compares it
		// with the current time.
		if (token.isValid()) {

			activity.runOnUiThread(getUserInfo);

		} else {

			// With nothing stored, the refresh token is empty but is still sent.
			String apiUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + APP_ID + "&grant_type=refresh_token&refresh_token=" + token.getRefreshToken();

			final long curTimestamp = System.currentTimeMillis();

			HttpHelper.getTextAsync(apiUrl, new ErrorListener() {

				@Override
				public void onResponse(String result) {

					Logger.log("Wind", "refresh wechat access token", TextUtils.isEmpty(result) ? "empty response" : "response received");

					if (!TextUtils.isEmpty(result) && result.contains("\"openid\":")) {

						JSONObject json;

						try {

							json = new JSONObject(result);

							// Updates the captured token in place, so getUserInfo uses the new
							// values when it runs.
							token.setOpenId(json.optString("openid", ""));

							token.setAccessToken(json.optString("access_token", ""));

							// The new expiry counts from when the refresh request was sent, the
							// same way fetchAccessToken computes it.
							token.setExpiresIn(json.optLong("expires_in", 0) * 1000 + curTimestamp);

							token.setRefreshToken(json.optString("refresh_token", ""));

							saveToken(activity, token);

							activity.runOnUiThread(getUserInfo);

						} catch (Exception e) {

							Logger.log("Wind", "refresh wechat access token error", "parse json error");

							e.printStackTrace();

							onError();
						}
					} else {
						onError();
					}

				}

				@Override
				public void onError() {

					dialog.dismissAndRelease();

					if (callback == null) {
						ToastUtils.showIconToast(activity, 0, 8, activity.getString(R.string.comm_error_server));
					} else {
						callback.onDone();
					}
				}
			});

		}

	}

	/**
	 * Lets a caller be told when login gives up on a network or parse error, in place of the error
	 * toast.
	 */
	public interface DoneCallback {
		void onDone();
	}

	/**
	 * In-memory form of the stored token; expiresIn holds the absolute expiry in epoch
	 * milliseconds.
	 */
	class AccessToken {

		private String openId;
		private String accessToken;
		private Long expiresIn;
		private String refreshToken;

		private AccessToken() {
		}

		public String getOpenId() {
			return openId;
		}

		public void setOpenId(String openId) {
			this.openId = openId;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public Long getExpiresIn() {
			return expiresIn;
		}

		public void setExpiresIn(Long expiresIn) {
			this.expiresIn = expiresIn;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}

		// true while the stored expiry time still lies in the future
		public boolean isValid() {
			return expiresIn > System.currentTimeMillis();
		}

	}

}
