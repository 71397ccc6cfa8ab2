/*
 * Wraps four server calls about user data. Each starts from SettingHelper.buildCommonParams, adds
 * fields for that call and posts them to a dispatch URL built from 100 and a call code. The three
 * asynchronous calls turn StatusListener's onStatus and onError into ResultCallback's onSuccess
 * and onFailure. Failures always pass null, and a null callback is skipped. getUserInfoByAccid
 * waits for the response and returns the bean directly, or null. In every call a response counts
 * as successful when its status reads as 0.
 */
package com.oblalio.mmv.setting.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户信息相关的 HTTP API 调用
 */
public class UserInfoApi {

    /** 按类型提交对其他用户的操作，成功时回调返回的用户信息 */
    public static void setOtherUserType(final Context context, String otherUserId, int type, final ResultCallback callback) {
        // The shared params are built first. A call-specific key with the same name as a shared
        // one overwrites it.
        HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
        params.put("other_userid", otherUserId);
        params.put("type", type);
        HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 111), params, new StatusListener() {
            @Override
            public void onStatus(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt falls back to 0, so a response with no status field goes down the
                    // success path. A string "0" also becomes 0.
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            // If "content" is absent, optJSONObject returns null and the next line
                            // throws. The catch below then reports onFailure.
                            JSONObject contentJson = json.optJSONObject("content");
                            JSONObject userInfoJson = contentJson.optJSONObject("user_info");
                            UserInfoBean userInfo = new UserInfoBean(userInfoJson);
                            // A returned user with an empty id counts as failure, so onSuccess
                            // only ever gets a user with an id.
                            if (!TextUtils.isEmpty(userInfo.getUserId())) {
                                callback.onSuccess(userInfo);
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // Transport errors reach the caller the same way as server-side failures:
                // onFailure(null).
                if (callback != null) callback.onFailure(null);
            }
        });
    }

    /** 根据 accid 查询用户信息（同步调用） */
    public static UserInfoBean getUserInfoByAccid(Context context, String accid) {
        // Stays null when the response is empty, the status is non-zero or parsing throws.
        UserInfoBean userInfoBean = null;
        HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
        params.put("wy_accid", accid);
        // Blocking call. The method returns only after the response text has arrived.
        String responseText = HttpRequestHelper.sendRequest(null, UrlUtils.buildDispatchUrl(100, 115), params);
        if (!TextUtils.isEmpty(responseText)) {
            try {
                JSONObject json = new JSONObject(responseText);
                if (json.optInt("status", 0) == 0) {
                    JSONObject contentJson = json.optJSONObject("content");
                    // Unlike setOtherUserType, there is no user-id check here, so a bean built
                    // from an empty user_info is still returned.
                    JSONObject userInfoJson = contentJson.optJSONObject("user_info");
                    userInfoBean = new UserInfoBean(userInfoJson);
                } else {
                    userInfoBean = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
            }
        }
        return userInfoBean;
    }

    /** 提交 vuserid、手机号、类型和内容 */
    public static void submitFeedback(Context context, String vuserid, String mobile, String type, String content, final ResultCallback callback) {
        // Here type is sent as a String, while the other calls send an int.
        HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
        params.put("vuserid", vuserid);
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("content", content);
        HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 122), params, new StatusListener() {
            @Override
            public void onStatus(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status", 0) == 0) {
                        // Success carries no data, so the callback always receives null.
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        if (callback != null) callback.onFailure(null);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) callback.onFailure(null);
            }
        });
    }

    /** 按类型提交对 vuserid 的操作 */
    public static void setVUserType(Context context, String vuserid, int type, final ResultCallback callback) {
        // Same request and callback flow as submitFeedback, using dispatch code 124 and an int
        // type.
        HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
        params.put("vuserid", vuserid);
        params.put("type", type);
        HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 124), params, new StatusListener() {
            @Override
            public void onStatus(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        if (callback != null) callback.onFailure(null);
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) callback.onFailure(null);
            }
        });
    }
}
