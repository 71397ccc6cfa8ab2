/*
 * Sends a third-party account login to the app's dispatch endpoint and turns the reply into a
 * callback result. The login method checks its inputs and adds the account fields to the common
 * request parameters. It then optionally shows a loading dialog and posts the request
 * asynchronously. On success the listener logs in the call manager and stores the user info before
 * calling onSuccess(1); an error id of 100.5 instead clears local data and shows the offline
 * screen.
 */
package com.oblalio.mmv.aini.oauth;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.callback.StatusListener;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.DeviceInfo;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.comm.util.UserDataCleaner;
import com.oblalio.mmv.notify.helper.OffLineLauncher;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 具体的第三方登陆执行类
 */
public class OauthLoginImpl implements OauthLogin {

    public static String typeCodeA = "27";

    public static String typeCodeB = "31";

    /**
     * The callback is only called from the network listener or the no-network check; the early
     * returns for a null context or missing key data leave it uncalled.
     */
    @Override
    public void login(final Context context, final String account, final String unionid, final String type, final String nickname,
            final String sex, final String signature, final String headsculpture, final String mobile, final String code, final boolean isMergeRequest,
            final ResultCallback callback) {
        // 空值判断
        if (context == null) {
            Logger.log("Wind", "oauth login 117 error", "context is null");
            return;
        }

        // The app id is checked because it is sent as e_market_signature; this path only shows a
        // toast.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(type) || null == callback
                || TextUtils.isEmpty(DeviceInfo.getDid(context)) || TextUtils.isEmpty(DeviceInfo.getAppId())) {
            // 关键数据为空，提示错误
            ToastUtils.showIconToast(context, 0, 8, context.getString(R.string.comm_error_server));
            return;
        }

        if (!DeviceUtils.isNetworkConnected(context)) {
            // 无网络直接返回
            callback.onFailure(context.getString(R.string.comm_error_no_network));
            return;
        }

        HashMap<String, Object> createParams = SettingHelper.buildCommonParams(context);
        createParams.put("account", account);
        createParams.put("type", type);
        createParams.put("e_market_signature", DeviceInfo.getAppId());
        createParams.put("nickname", nickname);
        // gender, signature and avatar fall back to an empty string when null or empty, while
        // nickname and unionid are put as given.
        createParams.put("gender", TextUtils.isEmpty(sex) ? "" : sex);
        createParams.put("signature", TextUtils.isEmpty(signature) ? "" : signature);
        createParams.put("avatar", TextUtils.isEmpty(headsculpture) ? "" : headsculpture);
        createParams.put("unionid", unionid);

        // 登录的对话框
        final LoadingDialog dialog = new LoadingDialog(context);
        // The dialog is created either way and dismissed in both listener methods, but it is only
        // shown for merge requests.
        if (isMergeRequest) {
            dialog.showWithText(context.getString(R.string.login_oauth_logining));
        }

        // 登录网络请求
        HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 100), createParams, new StatusListener() {
            @Override
            public void onStatus(String statusJson) {
                // 登录完成对话框消失
                dialog.dismissAndRelease();
                try {
                    JSONObject status = new JSONObject(statusJson);
                    // A reply without a status field counts as 0 through the optInt default, so it
                    // goes on to parsing.
                    if (status.optInt("status", 0) == 0) {
                        UserInfoBean oauthInfo = UserInfoBean.getUserInfoBenaJson(context, statusJson, "", true);
                        // On success the order is call manager login, save with flag 1, then
                        // onSuccess(1); SinaWeiboHelper treats only the value 1 as a successful
                        // login.
                        if (null == oauthInfo) {
                            // 解析出错
                            callback.onFailure(context.getString(R.string.comm_error_server));
                        } else {
                            // 登录成功
                            AVChatCallManager.getInstance(context).login();
                            // 保存用户信息
                            UserInfoDao.saveUserInfo(context, oauthInfo, 1);
                            callback.onSuccess(1);
                        }
                    } else {
                        if ("100.5".equals(status.optString("id"))) {
                            // 清除用户数据
                            UserDataCleaner.clearUserData(context, type);
                            // 弹出下线提示
                            OffLineLauncher.startOffLine(context, 3);
                            // Here onFailure gets an empty string rather than a string resource.
                            callback.onFailure("");
                        } else {
                            // 失败
                            callback.onFailure(context.getString(R.string.comm_error_server));
                        }
                    }
                } catch (Exception e) {
                    // A JSON parse error, or any exception thrown while handling the reply
                    // (including one from the callback), ends as a server error failure.
                    e.printStackTrace();
                    callback.onFailure(context.getString(R.string.comm_error_server));
                }
            }

            @Override
            public void onError() {
                dialog.dismissAndRelease();
                // Transport errors reach the caller as a time-out message.
                callback.onFailure(context.getString(R.string.comm_error_time_out));
            }
        });

    }

}
