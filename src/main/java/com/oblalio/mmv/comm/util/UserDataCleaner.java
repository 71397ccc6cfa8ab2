/*
 * Logs the current user out by wiping stored login state. The thirdpartyType string picks which
 * login's credentials are cleared: "0" the phone password, "1" WeChat, "2" QQ and "3" Sina Weibo.
 * Any other value, including null, skips that step. For every type, the shared account fields, the
 * cached accid and token files and the user id are then reset. The video call manager is logged
 * out last.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.aini.qqlogin.QqLoginHelper;
import com.oblalio.mmv.aini.qqlogin.SinaWeiboHelper;
import com.oblalio.mmv.aini.qqlogin.WechatAuth;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.video.AVChatCallManager;

public class UserDataCleaner {

	public static void clearUserData(Context context, String thirdpartyType) {
		
		if ("0".equals(thirdpartyType)) {
			// 清除手机号登陆的密码
			PrefsHelper.saveComm(context, "user_password", "");
			PrefsHelper.saveComm(context, "user_password_length", "");
		} else if ("3".equals(thirdpartyType)) {
			// 清除新浪微博第三方用户认证信息和用户数据
			SinaWeiboHelper.clearAccessToken(context);
			PrefsHelper.saveComm(context, "oauth_weibo_idx", "");
			PrefsHelper.saveComm(context, "oauth_weibo_gender", "");
			PrefsHelper.saveComm(context, "oauth_weibo_avatar", "");
			PrefsHelper.saveComm(context, "oauth_weibo_signature", "");
		} else if ("2".equals(thirdpartyType)) {
			// 清除QQ第三方用户认证信息和用户数据
			QqLoginHelper.logout(context);
			PrefsHelper.saveComm(context, "oauth_qq_idx", "");
			PrefsHelper.saveComm(context, "oauth_qq_unionid", "");
			PrefsHelper.saveComm(context, "oauth_qq_gender", "");
			PrefsHelper.saveComm(context, "oauth_qq_avatar", "");
			PrefsHelper.saveComm(context, "oauth_qq_signature", "");
		} else if ("1".equals(thirdpartyType)) {
			// 清除微信第三方用户认证信息和用户数据
			WechatAuth.clearToken(context);
			PrefsHelper.saveComm(context, "oauth_wechat_idx", "");
			PrefsHelper.saveComm(context, "oauth_wechat_unionid", "");
			PrefsHelper.saveComm(context, "oauth_wechat_gender", "");
			PrefsHelper.saveComm(context, "oauth_wechat_avatar", "");
			PrefsHelper.saveComm(context, "oauth_wechat_signature", "");
		}
		
		PrefsHelper.saveComm(context, "user_mobile", "");
		PrefsHelper.saveComm(context, "login_user_id", "");
		PrefsHelper.saveComm(context, "user_info_head_url", "");
		// login_flag goes to the init preferences, not the common ones, and is set to "1" rather
		// than cleared.
		PrefsHelper.saveInit(context, "login_flag", "1");
		PrefsHelper.saveComm(context, "user_prohibit_status", "");
		// Putting an empty value deletes these cache files, so later reads of these keys return
		// null.
		CacheFileUtils.putCachedValue(context, "WY_ACCID_KEY", "");
		CacheFileUtils.putCachedValue(context, "WY_TOKEN_KEY", "");
		// The user id gets NA_PLACEHOLDER instead of an empty string.
		PrefsHelper.saveComm(context, AppConfig.USER_ID_KEY, AppConfig.NA_PLACEHOLDER);
		
		MobclickAgent.a();
		
		AVChatCallManager.getInstance(context).logout();
	}
}
