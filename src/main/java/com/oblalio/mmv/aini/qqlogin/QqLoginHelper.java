/*
 * Drives QQ sign-in for an Activity. It reuses a QQ token cached in the "com_qq_sdk_android"
 * preferences, or, when that token is missing or must be refreshed, runs the Tencent login UI,
 * saves the new token and fetches the unionid over HTTP. With a usable token it requests the QQ
 * profile and hands openid, unionid, nickname, gender and avatar to OauthProvider for the
 * app-server login. A successful server login caches the profile under oauth_qq_* keys, and those
 * cached values stand in when a later profile request fails. Failures go to the OauthCallback when
 * one is given, otherwise mostly to a toast.
 */
package com.oblalio.mmv.aini.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.oblalio.lib.net.HttpCallback;
import com.oblalio.device.HttpHelper;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.LoginActivity;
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

import org.json.JSONObject;

public class QqLoginHelper {
	
	/**
	 * Shared by every step. getLoadingDialog creates it lazily, and each dismissAndRelease is
	 * followed by setting it to null, so the next step builds a fresh dialog for its own context.
	 */
	private static LoadingDialog progressDialog;
	
	/**
	 * On server success, requestCode 0 opens the home screen and any other value finishes through
	 * LoginLauncher, while isBinding sends the bind broadcast instead. The mobile and code values
	 * are passed unchanged to OauthProvider.login.
	 */
	public static void loginWithQq(final Activity context,final OauthCallback callback,final int requestCode,final boolean isBinding,final String mobile,final String code) {
		if (context == null) {
			Logger.error("Wind", "tencent qq oauth error", "context is null");
			return;
		}
		// Never null here because context was checked above; missing stored values become empty
		// strings and a zero expiry.
		final QQToken token = loadToken(context);
		final QQAuth qqAuth = QQAuth.createInstance("", context);
		if (qqAuth != null) {
			String unionId = PrefsHelper.getComm(context, "oauth_qq_unionid");
			// 非启动页且没有保存 unionid 或授权已过期时需要重新授权
			boolean isNeed = false;
			// The splash screen never forces re-authorisation. Example: on SplashActivity with an
			// expired but non-empty token and openid, isNeed stays false, the Tencent UI is
			// skipped, and the isSessionValid check below fails, so only the callback, if any, is
			// told.
			if ((TextUtils.isEmpty(unionId) || !token.isSessionValid()) && !(context instanceof SplashActivity)) {
				isNeed = true;
			}
			// This branch always returns, so the cached-token path below only runs with a
			// non-empty token and openid.
			if (TextUtils.isEmpty(token.getAccessToken()) || TextUtils.isEmpty(token.getOpenId()) || isNeed) {
				final Tencent tencent = Tencent.createInstance("", context.getApplicationContext());
				tencent.login(context, "", new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						if (callback != null) {
							callback.onFailed();
						} else {
							ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.login_oauth_error_hint));
						}
					}
					
					@Override
					public void onComplete(Object object) {
						// A null response is handled like onError.
						if (object == null || !object.toString().contains("")) {
							if (callback != null) {
								callback.onFailed();
							} else {
								ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.login_oauth_error_hint));
							}
							return;
						}
						
						// The token is persisted before the unionid request, so it stays cached
						// even if that request fails.
						saveToken(context, tencent.getQQToken());
						PrefsHelper.saveComm(context, "oauth_qq_idx", tencent.getOpenId());
						// Creates the shared dialog without showing it, so the failure branch and
						// requestUserInfo dismiss the same instance.
						getLoadingDialog(context);
						// The unionid=1 parameter asks the endpoint to include the unionid in its
						// reply.
						String url = "https://graph.qq.com/oauth2.0/me?access_token=" + tencent.getAccessToken() + "&unionid=1";
						HttpHelper.getTextAsync(url, new HttpCallback() {
							
							@Override
							public void onFailure() {
								// With a callback, the dialog is released and the callback is
								// told; the server-error toast appears in both cases.
								if (callback != null) {
									getLoadingDialog(context).dismissAndRelease();
									progressDialog = null;
									callback.onFailed();
								}
								ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
							}
							
							@Override
							public void onSuccess(String content) {
								try {
									// The reply is wrapped like a function call. Dropping the
									// length of the "callback" prefix and every parenthesis leaves
									// the JSON object. A parse failure is only printed, so the
									// previously stored unionid is kept and login continues.
									String con = content.substring("callback".length(), content.length());
									con = con.replaceAll("\\(", "").replaceAll("\\)", "");
									JSONObject object = new JSONObject(con);
									String unionid = object.optString("unionid");
									PrefsHelper.saveComm(context, "oauth_qq_unionid", unionid);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Copies the fresh openid and token into qqAuth, which UserInfo in
								// requestUserInfo reads.
								qqAuth.setOpenId(context, tencent.getOpenId());
								qqAuth.setAccessToken(tencent.getAccessToken(), String.valueOf(tencent.getQQToken().getExpireTimeInSecond()));
								requestUserInfo(context, qqAuth, callback, requestCode, isBinding, mobile, code);
							}
						});
					}
					
					// Cancelling the QQ login UI ends the flow with no callback and no toast.
					@Override
					public void onCancel() {}
				});
				return;
			}
			// Cached-token path: the openid is re-saved so the error fallback in requestUserInfo
			// can find it.
			if (token.isSessionValid()) {
				qqAuth.setOpenId(context, token.getOpenId());
				qqAuth.setAccessToken(token.getAccessToken(), String.valueOf(token.getExpireTimeInSecond()));
				PrefsHelper.saveComm(context, "oauth_qq_idx", token.getOpenId());
				requestUserInfo(context, qqAuth, callback, requestCode, isBinding, mobile, code);
			} else if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		// 服务器错误(服务器无响应)
		if (callback != null) {
			// Reached only when QQAuth.createInstance returned null.
			callback.onFailed();
		} else {
			ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
		}
	}
	
	/**
	 * 请求用户信息
	 */
	private static void requestUserInfo(final Activity context,final QQAuth qqAuth,final OauthCallback callback,final int requestCode,final boolean isBinding,final String mobile,final String code) {
		// Ensures the shared dialog exists before the runnable's listeners dismiss it.
		getLoadingDialog(context);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				// Built inside the runnable so it reads the token set on qqAuth just before.
				UserInfo info = new UserInfo(context, qqAuth.getQQToken());
				info.getUserInfo(new IUiListener() {
					
					@Override
					public void onError(UiError error) {
						Logger.error("Wind", "tencent qq oauth error", error.errorMessage);
						Logger.saveLog("tencent oauth error--->" + error.errorCode + "\n" + error.errorMessage + "\n" + error.errorDetail, "oauth");
						// Fallback: if an openid was cached, the server login uses the profile
						// from the last successful login. Those fields may be empty if nothing was
						// saved yet. The callback is not invoked on this path.
						String qqidx = PrefsHelper.getComm(context, "oauth_qq_idx");
						if (!TextUtils.isEmpty(qqidx)) {
							getLoadingDialog(context).dismissAndRelease();
							progressDialog = null;
							String nick = PrefsHelper.getComm(context, "oauth_qq_nickname");
							String gender = PrefsHelper.getComm(context, "oauth_qq_gender");
							String signature = PrefsHelper.getComm(context, "oauth_qq_signature");
							String avatar = PrefsHelper.getComm(context, "oauth_qq_avatar");
							loginToServer(context, qqidx, nick, gender, signature, avatar, mobile, requestCode, isBinding, code);
						} else {
							if (callback != null) {
								getLoadingDialog(context).dismissAndRelease();
								progressDialog = null;
								callback.onFailed();
							} else {
								progressDialog.dismissAndRelease();
								progressDialog = null;
								// 服务器错误(服务器无响应)
								ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
							}
						}
					}
					
					@Override
					public void onComplete(Object response) {
						// Dismissed before parsing because loginToServer shows its own dialog.
						getLoadingDialog(context).dismissAndRelease();
						progressDialog = null;
						if (response != null && response.toString().contains("")) {
							try {
								JSONObject object = new JSONObject(response.toString());
								String nick = object.optString("nickname", "unknown");
								String gender = object.optString("gender","");
								// A fresh profile always sends an empty signature. The raw gender
								// string is passed on and mapped in loginToServer.
								String illustration = "";
								String head = object.optString("figureurl_qq_2","");
								loginToServer(context, qqAuth.getQQToken().getOpenId(), nick, gender, illustration, head, mobile, requestCode, isBinding, code);
							} catch (Exception e) {
								e.printStackTrace();
								// Same cached-profile fallback as onError, used when the profile
								// JSON cannot be parsed.
								String qqidx = PrefsHelper.getComm(context, "oauth_qq_idx");
								if (!TextUtils.isEmpty(qqidx)) {
									String nick = PrefsHelper.getComm(context, "oauth_qq_nickname");
									String gender = PrefsHelper.getComm(context, "oauth_qq_gender");
									String signature = PrefsHelper.getComm(context, "oauth_qq_signature");
									String avatar = PrefsHelper.getComm(context, "oauth_qq_avatar");
									loginToServer(context, qqidx, nick, gender, signature, avatar, mobile, requestCode, isBinding, code);
								} else {
									if (callback != null) {
										callback.onFailed();
									} else {
										ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
									}
								}
							}
						} else if (callback != null) {
							callback.onFailed();
						} else {
							ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
						}
					}
					
					@Override
					public void onCancel() {
						getLoadingDialog(context).dismissAndRelease();
						progressDialog = null;
					}
				});
			}
		};
		// Without a callback, the text dialog is shown and the work starts after 800 ms via the
		// dialog's postDelayed. With a callback, it runs at once on the UI thread and the dialog
		// is never shown.
		if (callback == null) {
			LoadingDialog dialog = getLoadingDialog(context);
			dialog.showWithText("\t" + context.getString(R.string.login_oauth_loading) + "\t\t");
			dialog.postDelayed(run, 800L);
		} else {
			context.runOnUiThread(run);
		}
	}
	
	/**
	 * 获取进度窗口
	 */
	private static LoadingDialog getLoadingDialog(Context context) {
		// The context is used only on creation, so one dialog is returned to later callers until
		// some path sets the field to null.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
		}
		return progressDialog;
	}
	
	private static void loginToServer(final Activity context,final String openid,final String nickname,final String gender,final String illustration,final String head,final String mobile,final int requestCode,final boolean isBinding,final String code) {
		// "-1" for null or empty gender, otherwise "0" only when it equals the constant compared
		// below, and "1" in all other cases.
		String userGender = "-1";
		if (!TextUtils.isEmpty(gender)) {
			if ("".equals(gender)) {
				userGender = "0";
			} else {
				userGender = "1";
			}
		}
		final String sex = userGender;
		// A local dialog, independent of the shared progressDialog.
		final LoadingDialog dialog = new LoadingDialog(context);
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				// Read when run executes, so it sees a unionid stored by the HTTP step. The same
				// "2" is saved as user_login_type on success.
				String unionid = PrefsHelper.getComm(context, "oauth_qq_unionid");
				OauthProvider.getInstance().login(context, openid, unionid, "2", nickname, sex, illustration, head, mobile, code, false, new ResultCallback() {
					
					@Override
					public void onFailure(Object object) {
						dialog.dismissAndRelease();
						// On the splash screen a server failure still opens home after 1500 ms and
						// finishes the splash; elsewhere the server's message, or a generic error,
						// is toasted.
						if (context instanceof SplashActivity) {
							Window window = context.getWindow();
							window.getDecorView().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// 跳转到首页
									HomeNavigator.startHome(context);
									context.finish();
								}
							}, 1500L);
						} else {
							ToastUtils.showIconToast(context, 0, 13, object == null ? context.getString(R.string.comm_error_server) : object.toString());
						}
					}
					
					@Override
					public void onSuccess(Object object) {
						dialog.dismissAndRelease();
						// These values feed the cached-profile fallback in requestUserInfo. The
						// raw gender is stored, not the mapped sex.
						PrefsHelper.saveInit(context, "user_login_type", "2");
						PrefsHelper.saveComm(context, "oauth_qq_idx", openid);
						PrefsHelper.saveComm(context, "oauth_qq_nickname", nickname);
						PrefsHelper.saveComm(context, "oauth_qq_gender", gender);
						PrefsHelper.saveComm(context, "oauth_qq_signature", illustration);
						PrefsHelper.saveComm(context, "oauth_qq_avatar", head);
						// Only an Integer result of 1 runs the bind or login completion steps. Any
						// other result, including null, only moves the splash screen on to home.
						if (object != null && (Integer) object == 1) {
							if (isBinding) {
								// 发送请求绑定完成的广播通知
								Intent intent = new Intent().putExtra("oauth_banding_flag", "oauth_banding_qq");
								AiniBroadcast.sendBroadcast(context, intent, "com.oblalio.mmv.weme_receiver_action_aini_band");
								ToastUtils.showIconToast(context, 0, 13, context.getString(R.string.oauth_list_success));
							} else {
								// requestCode 0 opens home; every other code finishes through
								// LoginLauncher.
								switch (requestCode) {
								case 0:
									HomeNavigator.startHome(context);
									break;
								default:
									LoginLauncher.finishWithSuccess(context);
									break;
								}
								// The splash screen gets no success toast.
								if (!(context instanceof SplashActivity)) {
									ToastUtils.showIconToast(context, 0, 13, context.getString(R.string.login_success_tip));
								}
								// 登录成功
								LoginSuccessSender.sendLoginSuccess(context);
								// 发送请求登录完成的广播通知
								Intent intent = new Intent().putExtra("activity_finish_ainimation", requestCode != 0);
								AiniBroadcast.sendBroadcast(context, intent, "com.oblalio.mmv.weme_receiver_action_aini_finish");
							}
						} else {
							if (context instanceof SplashActivity) {
								HomeNavigator.startHome(context);
								context.finish();
							}
						}
					}
				});
			}
		};
		// Only LoginActivity shows the dialog and waits 1000 ms; other activities run immediately
		// on the UI thread with the dialog never shown.
		if (context instanceof LoginActivity) {
			dialog.showWithText("\t" + context.getString(R.string.login_oauth_logining) + "\t");
			dialog.postDelayed(run, 1000L);
		} else {
			context.runOnUiThread(run);
		}
	}
	
	/**
	 * QQ登录回调接口
	 */
	public static interface OauthCallback {
		/**
		 * Called when QQ login cannot complete. When no callback is passed, toasts are shown
		 * instead.
		 */
		void onFailed();
	}
	
	/**
	 * The SDK logout runs only when an openid is stored. The whole token preferences file is then
	 * cleared, so the next loginWithQq sees an empty token and opens the QQ UI. The oauth_qq_*
	 * keys kept by PrefsHelper are not cleared.
	 */
	public static void logout(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences("com_qq_sdk_android", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (!TextUtils.isEmpty(preferences.getString("open_id", ""))) {
			Tencent.createInstance("", context).logout(context);
		}
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Writes the three values loadToken reads back; commit writes synchronously.
	 */
	private static void saveToken(Context context,QQToken accessToken) {
		if (context != null && accessToken != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("com_qq_sdk_android", Context.MODE_APPEND).edit();
			editor.putString("open_id", accessToken.getOpenId());
			editor.putString("access_token", accessToken.getAccessToken());
			editor.putLong("expires_in", accessToken.getExpireTimeInSecond());
			editor.commit();
		}
	}
	
	/**
	 * Returns null only for a null context. On a fresh install it yields an empty access token and
	 * openid, which sends loginWithQq down the interactive path.
	 */
	private static QQToken loadToken(Context context) {
		QQToken token = null;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences("com_qq_sdk_android", Context.MODE_PRIVATE);
			token = new QQToken("");
			token.setAuthSource(1);
			token.setAccessToken(preferences.getString("access_token", ""), String.valueOf(preferences.getLong("expires_in", 0L)));
			token.setOpenId(preferences.getString("open_id", ""));
		}
		return token;
	}
	
}
