/*
 * Runs a Sina Weibo login from start to finish. login either reuses a stored token or starts Weibo
 * SSO, falling back to web authorization in SinaWeiboActivity. fetchUserInfo then pulls the
 * profile from the users/show endpoint, and loginWithWeibo hands it to the shared OauthLogin with
 * type "3" and routes the activity. Tokens live in the private preferences file
 * com_weibo_sdk_android: saveAccessToken writes them, readAccessToken reads them, and
 * clearAccessToken wipes them when the profile request errors. After a successful app login, the
 * profile fields are cached in common prefs so that a later failed fetch can log in with the
 * cached values.
 */
package com.oblalio.mmv.aini.qqlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.a.d;
import com.sina.weibo.sdk.b.e;
import com.sina.weibo.sdk.c.g;
import com.sina.weibo.sdk.exception.WeiboException;
import com.oblalio.callback.ErrorListener;
import com.oblalio.device.HttpHelper;
import com.oblalio.device.PrefsHelper;
import com.oblalio.lib.progress.ProgressManager;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.SWEntryActivity;
import com.oblalio.mmv.aini.SinaWeiboActivity;
import com.oblalio.mmv.aini.SplashActivity;
import com.oblalio.mmv.aini.helper.AiniBroadcast;
import com.oblalio.mmv.aini.helper.LoginLauncher;
import com.oblalio.mmv.aini.helper.LoginSuccessSender;
import com.oblalio.mmv.aini.oauth.OauthProvider;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.comm.util.PackageInstallUtils;
import com.oblalio.mmv.home.data.HomeNavigator;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import org.json.JSONObject;

/**
 * @Description: 新浪微博登陆接口
 */
public class SinaWeiboHelper {

    private static String authBase = "";
    /**
     * The URL ends with a question mark, so the encoded parameters are appended straight after it.
     */
    private static String accessTokenUrl = "https://api.weibo.com/oauth2/access_token?";

    /**
     * Asks for an authorization code in mobile display, sent back to the Weibo default redirect
     * page; the result is authBase followed by the query built from these parameters.
     */
    public static String getAuthorizeUrl() {
        e parameters = new e();
        parameters.a("client_id", "");
        parameters.a("response_type", "code");
        parameters.a("redirect_uri", "https://api.weibo.com/oauth2/default.html");
        parameters.a("display", "mobile");
        return authBase + g.a(parameters);
    }

    /**
     * Builds the authorization_code exchange for a code from the authorize step; under OAuth 2.0
     * the redirect_uri must match the one used in getAuthorizeUrl.
     */
    public static String getAccessTokenUrl(String code) {
        e parameters = new e();
        parameters.a("client_id", "");
        parameters.a("client_secret", "");
        parameters.a("grant_type", "authorization_code");
        parameters.a("code", code);
        parameters.a("redirect_uri", "https://api.weibo.com/oauth2/default.html");
        return accessTokenUrl + g.a(parameters);
    }

    /**
     * Writes the token under uid, access_token and expires_in, the same keys readAccessToken reads
     * back; a null context or token is ignored.
     */
    public static void saveAccessToken(Context context, com.sina.weibo.sdk.b.a_2 token) {
        // 如果上下文为null或者accessToken为null，直接返回
        if ((null == context) || (null == token)) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
        // 保存新浪微博的accessToken到本地
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putLong("expires_in", token.d());
        // commit writes synchronously, so in the SSO success path the token is stored before
        // fetchUserInfo starts.
        editor.commit();
    }

    /**
     * Returns null only for a null context; missing entries come back as an empty string or 0,
     * which the checks in login reject.
     */
    private static com.sina.weibo.sdk.b.a_2 readAccessToken(Context context) {
        // 如果上下文为null，直接返回null
        if (null == context) {
            return null;
        }

        // 读取保存在本地的accessToken
        com.sina.weibo.sdk.b.a_2 token = new com.sina.weibo.sdk.b.a_2();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.a(pref.getLong("expires_in", 0L));
        return token;
    }

    public static void clearAccessToken(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // clear removes every entry in the com_weibo_sdk_android file, not just the three
            // token keys.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * The activity is finished in every case, whether the intent has no extras or reading them
     * throws.
     */
    public static void handleEntryIntent(final SWEntryActivity activity) {
        Intent intent = activity.getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                try {
                    d object = new d(bundle);
                    switch (object.b) {
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 本Activity已经没有存在的必要了，直接关闭
        activity.finish();
    }

    /**
     * Passing a LoginCallback to login turns it into a check only: an unusable stored token leads
     * to onCancel instead of a new authorization.
     */
    public interface LoginCallback {
        void onCancel();
    }

    /**
     * 判断手机是否安装新浪微博客户端
     * 
     * @param context 上下文
     */
    private static boolean isWeiboInstalled(Context context) {
        // Detects the Weibo client by its package name, com.sina.weibo.
        return PackageInstallUtils.isPackageInstalled(context, "com.sina.weibo");
    }

    /**
     * 新浪微博登录逻辑
     * 
     * @param activity 上下文
     */
    public static final synchronized com.sina.weibo.sdk.b.a.a_2 login(final Activity activity, final LoginCallback callback, final int requestCode, final boolean bindFlag,
            final String mobile, final String code) {
        // login and fetchUserInfo are static synchronized and share the class lock, which covers
        // only starting the asynchronous work, not its completion. The SSO handler is returned
        // only when SSO is started; every other path returns null.
        if (null == activity && null == callback) {
            Logger.log("", "sina weibo login error", "method params error");
            return null;
        }
        // 读已存储的AccessToken，判断AccessToken是否有效
        com.sina.weibo.sdk.b.a_2 token = readAccessToken(activity);
        // If any one of these four checks fails, the stored token is treated as unusable.
        if (TextUtils.isEmpty(token.b()) || TextUtils.isEmpty(token.c()) || token.d() == 0 || !token.a()) {
            // accessToken为null，无效或者已经过期了
            if (null != callback) {
                // With a callback, the method stops here and starts no authorization.
                callback.onCancel();
                return null;
            }

            // If the Weibo client is installed, SSO is tried first. Without it, web authorization
            // in SinaWeiboActivity starts directly with request code 1002, carrying bindFlag,
            // mobile and requestCode.
            if (isWeiboInstalled(activity)) {
                // 没有回调，说明是要重新调用登录，授权登录
                String appkey = "";
                String redirectUrl = "https://api.weibo.com/oauth2/default.html";
                String scope = "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," + "friendships_groups_write,"
                        + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";
                com.sina.weibo.sdk.b.b authInfo = new com.sina.weibo.sdk.b.b(activity, appkey, redirectUrl, scope);

                // 启动微博SDK的登陆入口
                com.sina.weibo.sdk.b.a.a_2 ssoHandler = new com.sina.weibo.sdk.b.a.a_2(activity, authInfo);
                // In this listener, the Bundle override handles a granted authorization, the
                // no-argument override does nothing, and the WeiboException override falls back to
                // web authorization.
                ssoHandler.a(new com.sina.weibo.sdk.b.c() {
                    @Override
                    public void a(Bundle values) {
                        // 解析登录成功的值
                        // Get the uid, access_token and expires_in values from the bundle.
                        com.sina.weibo.sdk.b.a_2 token = new com.sina.weibo.sdk.b.a_2(values.getString("access_token"), values.getString("expires_in"));
                        token.a(values.getString("uid"));
                        // 保存accessToken
                        SinaWeiboHelper.saveAccessToken(activity, token);
                        // 开始拉取新浪微博用户信息
                        fetchUserInfo(activity, token, true, new ResultCallback() {

                            @Override
                            public void onFailure(Object fail) {
                                // Unlike the stored-token path, a profile failure after a fresh
                                // authorization shows a server error and does not fall back to
                                // cached profile values.
                                ProgressManager.getInstance().dismiss();
                                ToastUtils.showIconToast(activity, 0, 8, activity.getString(R.string.comm_error_server));
                            }

                            @Override
                            public void onSuccess(Object success) {
                                // The array order idstr, screen_name, gender, description,
                                // avatar_hd maps to uid, nickname, sex, signature and head
                                // picture.
                                String[] userInfo = (String[]) success;
                                loginWithWeibo(activity, userInfo[0], userInfo[1], userInfo[2], userInfo[3], userInfo[4], bindFlag, requestCode, mobile, code);
                            }
                        });
                    }

                    @Override
                    public void a() {
                        // 授权登录取消
                    }

                    @Override
                    public void a(WeiboException exception) {
                        // 使用微博自带客户端授权登录，授权登录失败，拉起微博webView授权
                        activity.startActivityForResult(new Intent(activity, SinaWeiboActivity.class).putExtra("oauth_banding_flag", bindFlag).putExtra("user_mobile", mobile)
                                .putExtra("login_request_code", requestCode), 1002);
                    }
                });

                return ssoHandler;
            } else {
                // 使用微博webView授权登录
                activity.startActivityForResult(new Intent(activity, SinaWeiboActivity.class).putExtra("oauth_banding_flag", bindFlag).putExtra("user_mobile", mobile)
                        .putExtra("login_request_code", requestCode), 1002);
                return null;
            }
        } else {
            // 直接拉取新浪微博用户信息
            fetchUserInfo(activity, token, !(activity instanceof SplashActivity), new ResultCallback() {

                @Override
                public void onFailure(Object fail) {
                    // If the profile fetch fails, login falls back to the values loginWithWeibo
                    // cached after an earlier successful login. On a request error fetchUserInfo
                    // has already cleared the stored token, so the next login check finds no
                    // usable token.
                    loginWithWeibo(activity, PrefsHelper.getComm(activity, "oauth_weibo_idx"), PrefsHelper.getComm(activity, "oauth_weibo_nickname"),
                            PrefsHelper.getComm(activity, "oauth_weibo_gender"), PrefsHelper.getComm(activity, "oauth_weibo_signature"),
                            PrefsHelper.getComm(activity, "oauth_weibo_avatar"), bindFlag, requestCode, mobile, code);
                }

                @Override
                public void onSuccess(Object success) {
                    String[] userInfo = (String[]) success;
                    loginWithWeibo(activity, userInfo[0], userInfo[1], userInfo[2], userInfo[3], userInfo[4], bindFlag, requestCode, mobile, code);
                }
            });
        }

        return null;
    }

    /**
     * 拉取新浪微博用户信息
     * 
     * <p>
     * 使用新浪提供的http接口来获取用户信息
     * </p>
     * 
     * @param context 上下文
     */
    public static final synchronized void fetchUserInfo(final Context context, com.sina.weibo.sdk.b.a_2 aToken, boolean showLoading, final ResultCallback callback) {
        // Only uid is in the URL when it is logged; access_token is appended after the log call,
        // so moving the log below that append would write the token to the log.
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://api.weibo.com/2/users/show.json?");
        urlBuilder.append("uid=" + aToken.b());
        // 日志中不输出access_token
        Logger.log("Wind", "sina get user info url", urlBuilder.toString());
        urlBuilder.append("&access_token=" + aToken.c());
        final LoadingDialog dialog = new LoadingDialog(context);
        if (showLoading) {
            // Inside SinaWeiboActivity the dialog says the profile is being fetched, elsewhere
            // that login is in progress; the text is padded with tabs.
            if (context instanceof SinaWeiboActivity)
                dialog.showWithText("\t" + context.getString(R.string.login_oauth_weibo_info) + "\t");
            else
                dialog.showWithText("\t" + context.getString(R.string.login_oauth_logining) + "\t");
        }
        // 使用HttpHelper，异步请求
        HttpHelper.getTextAsync(urlBuilder.toString(), new ErrorListener() {

            @Override
            public void onResponse(String userInfoJson) {
                Logger.log("Wind", "sina get user info", userInfoJson);
                dialog.dismissAndRelease();
                try {
                    JSONObject object = new JSONObject(userInfoJson);
                    // Missing fields take defaults: nickname becomes "unknown" and the rest are
                    // empty. A reply without idstr still reaches onSuccess with an empty uid,
                    // which OauthLoginImpl then rejects with a toast and no callback.
                    String idstr = object.optString("idstr", "");
                    String nickname = object.optString("screen_name", "unknown");
                    String sex = object.optString("gender", "");
                    String signature = object.optString("description", "");
                    String avatar = object.optString("avatar_hd", "");
                    callback.onSuccess(new String[] { idstr, nickname, sex, signature, avatar });
                } catch (Exception e) {
                    // A parse failure keeps the stored token, unlike onError.
                    e.printStackTrace();
                    callback.onFailure(null);
                }
            }

            @Override
            public void onError() {
                dialog.dismissAndRelease();
                // 请求失败时，清除本地存储的token
                clearAccessToken(context);
                callback.onFailure(null);
            }
        });
    }

    /**
     * 使用新浪微博用户信息登录
     * 
     * @param activity 上下文
     */
    public static void loginWithWeibo(final Activity activity, final String uid, final String nickname, final String sex, final String signature, final String headPic,
            final boolean bindFlag, final int requestCode, final String mobile, final String code) {
        String tmpSex = sex;
        if (!TextUtils.isEmpty(tmpSex) && !"".equals(tmpSex)) {
            if ("".equals(tmpSex)) {
                tmpSex = "0";
            } else {
                tmpSex = "1";
            }

        } else {
            // 未知
            tmpSex = "-1";
        }

        // Sent as type "3" with an empty unionid and isMergeRequest false, so OauthLoginImpl shows
        // no dialog of its own.
        OauthProvider.getInstance().login(activity, uid, "", "3", nickname, tmpSex, signature, headPic, mobile, code, false, new ResultCallback() {
            @Override
            public void onFailure(Object fail) {
                // From the splash screen, a failed login still goes home and finishes splash,
                // after a 1000 ms delay posted on the decor view.
                if (activity instanceof SplashActivity) {
                    // 从闪屏页面启动，登录失败，正常跳转到首页
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeNavigator.startHome(activity);
                            activity.finish();
                        }
                    }, 1000);

                } else {
                    // 从其他地方启动登录，提示失败信息
                    ToastUtils.showIconToast(activity, 0, 8, fail == null ? activity.getString(R.string.comm_error_server) : fail.toString());
                    // In bind mode the web activity is closed after the failure toast; other hosts
                    // stay open.
                    if (bindFlag && activity instanceof SinaWeiboActivity) {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onSuccess(Object success) {
                // Only the value 1, as sent by OauthLoginImpl, counts as success. null is checked
                // first because the cast unboxes and would throw on null.
                if (null == success || (int) success != 1) {
                    // 登录失败
                    if (activity instanceof SplashActivity) {
                        // 从SplashActivity上面启动，直接跳转首页即可
                        HomeNavigator.startHome(activity);
                        activity.finish();
                    }
                    return;
                }
                // 保存用户信息
                PrefsHelper.saveComm(activity, "oauth_weibo_idx", uid);
                PrefsHelper.saveComm(activity, "oauth_weibo_nickname", nickname);
                PrefsHelper.saveComm(activity, "oauth_weibo_gender", sex);
                PrefsHelper.saveComm(activity, "oauth_weibo_signature", signature);
                PrefsHelper.saveComm(activity, "oauth_weibo_avatar", headPic);
                // The stored login type 3 matches the type sent to OauthLoginImpl.
                PrefsHelper.saveInit(activity, "user_login_type", "3");
                // 登录绑定流程
                if (bindFlag) {
                    // The bind path only broadcasts the bound-account flag and shows a success
                    // toast; it neither goes home nor sends the login success broadcast.
                    AiniBroadcast.sendBroadcast(activity, new Intent().putExtra("oauth_banding_flag", "oauth_banding_weibo"), "com.oblalio.mmv.weme_receiver_action_aini_band");
                    ToastUtils.showIconToast(activity, 0, 13, activity.getString(R.string.oauth_list_success));
                    // 绑定时关闭新浪微博WebView
                    if (activity instanceof SinaWeiboActivity) {
                        activity.finish();
                    }
                } else {
                    // 登录流程
                    if (activity instanceof SinaWeiboActivity) {
                        // 从微博WebView启动登录流程
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("is_Data", false));
                        // The web activity returns RESULT_OK with is_Data false to the activity
                        // that started it with request code 1002, then closes.
                        activity.finish();
                    } else {
                        // 非新浪微博WebView的登录流程
                        if (requestCode != 0) {
                            // 从登录界面启动，登录成功finish当前界面
                            LoginLauncher.finishWithSuccess(activity);
                        } else {
                            // 其他地方启动，登录成功，跳转到首页
                            HomeNavigator.startHome(activity);
                        }

                        // By this point a non-zero requestCode has finished the activity through
                        // LoginLauncher, and a zero one has opened home; the finish broadcast
                        // below carries whether requestCode was non-zero.
                        if (!(activity instanceof SplashActivity)) {
                            // 闪屏页面不需要弹出"登录成功"这句话
                            ToastUtils.showIconToast(activity, 0, 13, activity.getString(R.string.login_success_tip));
                        }

                        // 登录成功广播通知所有界面
                        LoginSuccessSender.sendLoginSuccess(activity);

                        // 发送关闭界面的广播
                        AiniBroadcast.sendBroadcast(activity, new Intent().putExtra("activity_finish_ainimation", requestCode != 0),
                                "com.oblalio.mmv.weme_receiver_action_aini_finish");

                    }
                }
            }

        });
    }

}
