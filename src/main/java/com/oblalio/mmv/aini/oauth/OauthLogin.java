/*
 * Contract for completing a third-party sign-in from an account, union id and profile fields; the
 * outcome comes back through the ResultCallback.
 */
package com.oblalio.mmv.aini.oauth;

import android.content.Context;

import com.oblalio.mmv.comm.callback.ResultCallback;

/**
 * 第三方登陆接口
 */
public interface OauthLogin {

    /**
     * Every field is passed as text, sex included.
     */
    void login(Context context, String account, String unionid, String type, String nickname, String sex, String signature,
            String headsculpture, String mobile, String code, boolean isMergeRequest, ResultCallback callback);

}
