/*
 * Shows the other call party's name and avatar after a video call and lets the user rate the call.
 * A rating the user sets is submitted two seconds after the last change, and the screen then
 * closes. Each new rating restarts the delay and a touch on the bar cancels it, so only the last
 * rating in a burst is sent. Back presses are ignored, so the screen closes only when a score is
 * submitted or when the intent lacks the other user's data.
 */
package com.oblalio.mmv.video;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.nim.avchatkit.model.CallUserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.WemeApplication;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.WeakHandler;
import com.oblalio.mmv.video.api.VideoCallApi;
import com.oblalio.mmv.view.ToastUtils;

/**
 * 
 * 视频通话结束打分的页面
 *
 */
public class CallEndScoreActivity extends BaseActivity{
	
	private final int delayMillis = 2000; // 值ms后提交评分
	private final int initialScore = 0; // 初始分数
	
	private CallUserData userData;
	/**
	 * Set to 0 when the intent has no "neteaseChatId" extra.
	 */
	private long chatId;
	
	// view
	private ImageView avatarView;
	private TextView nicknameView;
	private RatingBar ratingBar;
	private DisplayImageOptions imageOptions = null;
	
	/**
	 * Message code 0 carries the rating, already cut to an int, in obj; any other code is ignored.
	 */
	private WeakHandler<CallEndScoreActivity> handler = new WeakHandler<CallEndScoreActivity>(this) {
		@Override
		protected void onMessageReceived(Message msg, CallEndScoreActivity target) {
			if(msg.what == 0){
				submitScore((int) msg.obj);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call_end_score_activity);
		
		bindViews();
		bindListeners();
		// Must run before bindData, which checks userData.
		readIntentExtras();
		bindData();
		
	}
	
	@Override
	public void onBackPressed() {
		// do nonthing
	}
	
	private void bindViews(){
		avatarView = (ImageView) findViewById(R.id.call_end_score_activity_avatar_imageV);
		nicknameView = (TextView) findViewById(R.id.call_end_score_activity_nickname_textV);
		ratingBar = (RatingBar) findViewById(R.id.call_end_score_activity_ratingBar);
	}
	
	private void bindListeners(){
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Only user changes schedule a submission; rating changes made in code do not.
				if(fromUser){
					LogUtils.logInfo("onRatingChanged rating: " + rating);
					Message msg = new Message();
					msg.what = 0;
					// The cast drops the fraction: a rating of 3.5 is sent as 3.
					msg.obj = (int) rating;
					// Dropping the pending message first means that if the user picks 2 and then 4
					// within two seconds, only 4 is sent, two seconds after the second pick.
					handler.removeMessages(0);
					handler.sendMessageDelayed(msg, delayMillis);
				}
			}
		});
		
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 清除发送的消息
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Pressing the bar cancels a pending send, and only a later rating change
					// schedules a new one; returning false still lets the RatingBar handle the
					// touch.
					handler.removeMessages(0);
				}
				return false;
			}
		});
	}
	
	private void readIntentExtras(){
		userData = (CallUserData) getIntent().getSerializableExtra("oppositeUserData");
		chatId = getIntent().getLongExtra("neteaseChatId", 0);
	}
	
	private void bindData(){
		if(userData == null){
			// The other user's data is needed both to show the screen and to submit, so the screen
			// closes without it.
			finish();
		}else{
			// image option
			imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.head_defualt_icon)
			.showImageForEmptyUri(R.drawable.head_defualt_icon)
			.showImageOnFail(R.drawable.head_defualt_icon)
			.displayer(new RoundedBitmapDisplayer(500))
			.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
			
			nicknameView.setText(userData.getName());
			ImageLoader.getInstance().displayImage(userData.getAvatar(), avatarView, imageOptions);
		}
	}
	
	private void submitScore(int score){
		// 0 when CallUserData.isCamgirl accepts the user type, otherwise 1.
		int targetUserType = CallUserData.isCamgirl(userData.getUserType()) ? 0 : 1;
		VideoCallApi.commitCallScore(getApplicationContext(), chatId, userData.getUserId(), score, targetUserType, new ResultCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				// finish() runs right after the request starts, so this may run after the activity
				// is gone, which is why the application context is used.
				ToastUtils.showText(WemeApplication.appContext, WemeApplication.appContext.getString(R.string.submit_score_success_tips));
			}
			
			@Override
			public void onFailure(Object obj) {
			}
		});
		
		// The screen closes without waiting for the result; a failure shows nothing.
		finish();
	}
}
