/*
 * Runs one video call. It reads the call uuid and the other user's data passed by
 * AVChatCallManager, then starts the call with itself as listener. Each stage is reported to the
 * server through sendCallStatus: 2 on connect, and 3 on hang up or failure. Hanging up from the
 * button or the back key goes through AVChatKit, and only onHangUp or onCallFailed finishes the
 * page.
 */
package com.oblalio.mmv.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.model.CallUserData;
import com.netease.nim.avchatkit.model.GiftInfo;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.video.api.VideoCallApi;
import com.oblalio.mmv.video.panel.GiftPanel;
import com.oblalio.mmv.video.panel.RechargeTimerView;

/**
 * 视频通话页面：计时、礼物面板，挂断后打分
 */
public class VideoCallActivity extends BaseActivity implements AVChatKit.CallListener, GiftPanel.GiftListener {

	private String uuid;
	private CallUserData userData;
	private RechargeTimerView timerView;
	private GiftPanel giftPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call_activity);

		uuid = getIntent().getStringExtra("videoCallUuid");
		userData = (CallUserData) getIntent().getSerializableExtra("oppositeUserData");

		timerView = new RechargeTimerView(this, (ViewGroup) findViewById(R.id.video_call_time_layout));
		giftPanel = new GiftPanel(this, (ViewGroup) findViewById(R.id.video_call_gift_layout), userData, uuid, this);

		findViewById(R.id.video_call_gift_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giftPanel.show();
			}
		});
		findViewById(R.id.video_call_hangup_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AVChatKit.hangUp();
			}
		});

		// userData must be present in the intent, since it is dereferenced here and in every
		// callback.
		AVChatKit.call(userData.getAccount(), this);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly; the page closes once the hang up comes back through
		// onHangUp.
		AVChatKit.hangUp();
	}

	@Override
	public void onConnected(long chatId) {
		// The cached user index is sent as 0 when none is stored.
		String idx = CacheFileUtils.getCachedValue(this, UserInfoBean.USER_INFO_IDX_KEY);
		VideoCallApi.sendCallStatus(this, 2, userData.getUserId(), null, uuid, String.valueOf(chatId),
				TextUtils.isEmpty(idx) ? 0 : Long.parseLong(idx), null);
		// 剩余可通话的分钟数
		VideoCallApi.fetchCallTimeLimit(this, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				// Minutes become seconds as a long, e.g. 5 gives 300; on failure the timer never
				// starts.
				timerView.start((Integer) result * 60L);
			}

			@Override
			public void onFailure(Object error) {
			}
		});
	}

	@Override
	public void onHangUp(long id) {
		// Stops the timer and gift panel before leaving, then hands the chat id to the scoring
		// page.
		timerView.stopTimer();
		giftPanel.release();
		VideoCallApi.sendCallStatus(this, 3, userData.getUserId(), null, uuid, String.valueOf(id), 0, null);
		Intent intent = new Intent(this, CallEndScoreActivity.class);
		intent.putExtra("oppositeUserData", userData);
		intent.putExtra("neteaseChatId", id);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCallFailed() {
		VideoCallApi.sendCallStatus(this, 3, userData.getUserId(), null, uuid, null, 0, null);
		finish();
	}

	@Override
	public void onNotEnoughCoins() {
		PayNavigator.openWemePay(this);
	}

	@Override
	public void onGiftSent(GiftInfo giftInfo, int coin) {
		// coin is stored as the new balance in the shared manager before the panel redraws its
		// coin text.
		AVChatCallManager.getInstance(this).setCustomerCoin(coin);
		giftPanel.refreshCoinText();
	}
}
