/*
 * Holds process-wide video call state: one shared instance keeps the customer's coin balance and
 * logs in to and out of AVChatKit. startCall asks the server for a call. On success it stores the
 * returned balance and opens VideoCallActivity with the extras that activity reads.
 */
package com.oblalio.mmv.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.avchatkit.AVChatKit;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.video.api.VideoCallApi;
import com.oblalio.mmv.video.model.VideoCallInfo;
import com.oblalio.mmv.view.ToastUtils;

/**
 * 视频通话管理：登录视频服务、发起通话、保存客户金币
 */
public class AVChatCallManager {

	private static AVChatCallManager instance;

	private Context context;
	private int customerCoin;

	public static synchronized AVChatCallManager getInstance(Context context) {
		if (instance == null) {
			instance = new AVChatCallManager();
		}
		// Only the application context is kept, so the singleton holds no activity; each call
		// replaces it.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public int getCustomerCoin() {
		return customerCoin;
	}

	public void setCustomerCoin(int coin) {
		customerCoin = coin;
	}

	public void addCustomerCoin(int coin) {
		customerCoin += coin;
	}

	/** 登录视频服务，帐号和令牌是登录时缓存的 */
	public void login() {
		AVChatKit.login(UserInfoBean.getWyAccidKey(context), UserInfoBean.getWyTokenKey(context));
	}

	public void logout() {
		AVChatKit.logout();
		// The balance belongs to the logged-in user, so it is cleared with the session.
		customerCoin = 0;
	}

	/**
	 * 向服务器申请通话(类型1)，成功后打开通话页面
	 */
	public void startCall(final Activity activity, UserInfoBean self, String targetUserId, String channelId) {
		if (AVChatKit.getAccount() == null) {
			login();
		}
		VideoCallApi.sendCallStatus(context, 1, targetUserId, channelId, null, null, 0, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				VideoCallInfo info = (VideoCallInfo) result;
				setCustomerCoin(info.getSurplusTreasure());
				Intent intent = new Intent(activity, VideoCallActivity.class);
				// These keys must match the ones VideoCallActivity reads in onCreate.
				intent.putExtra("videoCallUuid", info.getUuid());
				intent.putExtra("oppositeUserData", info.getUserData());
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(Object error) {
				// 501.x ids carry no text of their own
				String text = (String) error;
				// Null or empty text also falls back to the generic message.
				if (text == null || text.length() == 0 || text.startsWith("501.")) {
					text = activity.getString(R.string.video_call_failed);
				}
				ToastUtils.showText(activity, text);
			}
		});
	}
}
