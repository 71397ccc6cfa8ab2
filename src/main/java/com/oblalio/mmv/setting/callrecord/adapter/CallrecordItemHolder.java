/*
 * Fills one call-history row and wires its clicks. The adapter creates one holder per inflated
 * row, and initViews caches that row's views. setData runs on every bind: it writes the name, star
 * count, time, outcome and avatar, then calls setListeners. The click handlers read the record
 * field, so a click acts on the record bound last. Tapping the avatar shows a user dialog or opens
 * an info screen, depending on the local user's type. Tapping the row, when enabled, asks for
 * confirmation and then starts a call.
 */
package com.oblalio.mmv.setting.callrecord.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.util.DurationFormatter;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.TimeSync;
import com.oblalio.mmv.setting.callrecord.bean.CallRecord;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.UserInfoDialog;

public class CallrecordItemHolder {
	private Activity activity;
	private CallRecord record;

	private View itemLayout;
	private TextView nameText;
	private ImageView headImage;
	private TextView markText;
	private TextView callTimeText;
	private TextView recordTimeText;
	private TextView callTypeText;

	public CallrecordItemHolder(Activity activity, View view) {
		this.activity = activity;
		initViews(view);
	}

	public View initViews(final View view) {
		itemLayout = view.findViewById(R.id.callrecord_item_linear);
		headImage = (ImageView) view.findViewById(R.id.callrecord_head_img);
		nameText = (TextView) view.findViewById(R.id.callrecord_name_tv);
		markText = (TextView) view.findViewById(R.id.callrecord_mark_tv);
		callTimeText = (TextView) view.findViewById(R.id.callrecord_calltime_tv);
		recordTimeText = (TextView) view.findViewById(R.id.callrecord_recordtime_tv);
		callTypeText = (TextView) view.findViewById(R.id.callrecord_calltype_tv);
		return view;
	}

	/**
	 * 填充数据是调用
	 * @param record
	 */
	public void setData(CallRecord record) {
		// A null record skips every view update.
		if (record != null) {
			this.record = record;

			nameText.setText(record.getUserInfo().getNickname());
			// A star count of 0 hides the mark. Any other value is shown as its decimal text, so
			// 12 shows "12".
			if(record.getUserInfo().getStarNum() != 0) {
				markText.setVisibility(View.VISIBLE);
				markText.setText(""+record.getUserInfo().getStarNum());
			} else {
				markText.setVisibility(View.GONE);
			}
			
			// The start time is formatted against the current time that TimeSync reports.
			String callTime = CommonUtils.DeviceUtils.formatMessageTime(record.getStartTime(), TimeSync.getInstance(activity).getServerTime());
			callTimeText.setText(callTime);
			
			// Type 3 shows the finished label in green, followed by a direction prefix and the
			// duration. Types 4 and 5 show grey labels and direction text only. Any other type
			// leaves both text views as the previous binding of this recycled row set them.
			switch (record.getType()) {
			case 3:
				callTypeText.setText(R.string.calltype_finish);
				callTypeText.setTextColor(activity.getResources().getColor(R.color.color_11d41d));  
				String waytime = "";
				// Way 2 gives the incoming prefix and way 1 the outgoing prefix. Any other value
				// leaves the prefix empty, so only the duration shows.
				if(record.getWay() == 2){
					waytime = activity.getString(R.string.waytype_in);
				}else if(record.getWay() == 1){
					waytime = activity.getString(R.string.waytype_out);
				}
				
				waytime += new DurationFormatter(record.getTotalTime()).format();
				recordTimeText.setText(waytime);
				break;
			case 4:
			case 5:
				// Types 4 and 5 share the grey color and direction text, and this inner check only
				// picks the label.
				if(record.getType() == 4){
					callTypeText.setText(R.string.calltype_nocall);
				}else if(record.getType() == 5){
					callTypeText.setText(R.string.calltype_cancel);
				}
				callTypeText.setTextColor(activity.getResources().getColor(R.color.color_999999));
				// Here the direction string replaces the duration entirely. A way other than 1 or
				// 2 keeps the text from the previous binding.
				if(record.getWay() == 2){
					recordTimeText.setText(R.string.calltype_in);
				}else if(record.getWay() == 1){
					recordTimeText.setText(R.string.calltype_out);
				}
				break;
			}
			
			// An empty avatar URL skips loading and shows the default head instead.
			if (!TextUtils.isEmpty(record.getUserInfo().getHeadSmallUrl())) {
				ImageLoaderHelper.displayAvatar(headImage, record.getUserInfo().getHeadSmallUrl(), true, 
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The image view's tag is set to the loaded URL once loading
								// completes.
								view.setTag(imageUri);
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
				});
			} else {
				ImageLoaderHelper.displayAvatar(headImage, null, true, null);
			}
		}
		
		setListeners();
	}

	/**
	 * Listeners are replaced on every bind because the same views are reused for different
	 * records.
	 */
	private void setListeners() {
		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the local user's type passes isCamgirl, the tapped user's info appears in a
				// UserInfoDialog created with 1. Otherwise the info screen opens for the record's
				// user id.
				if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
					UserInfoDialog dialog = new UserInfoDialog(activity, 1);
					dialog.setUserInfo(record.getUserInfo());
					dialog.show();
				} else {
					Navigator.openCamgirlInfo(activity, record.getUserInfo().getUserId());
				}
			}
		});
		
		// A row opens the chat prompt when getCamgirlUserInfoStatus is 1 or the record's
		// openCloseStatus is 1. Otherwise it gets a plain white background and no click listener.
		if (UserInfoBean.getCamgirlUserInfoStatus(activity) == 1) {
			enableChat();
		} else if (record.getOpenCloseStatus() == 1) { // 通话记录状态
			enableChat();
		} else {
			// Removing the listener matters on a recycled row that was chat-enabled for an earlier
			// record; otherwise its old handler would still offer a chat.
			itemLayout.setOnClickListener(null);
			itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Sets the row click handler that opens the chat prompt, plus a selector background for the
	 * clickable state.
	 */
	private void enableChat() {
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmChat(record.getUserInfo().getNickname());
			}
		});
		itemLayout.setBackgroundResource(R.drawable.user_info_item_selector_bg);
	}
	
	/**
	 * Builds the prompt text from the nickname and shows a CommonDialog. Only onConfirm starts the
	 * call; cancel does nothing.
	 */
	private void confirmChat(String nickname) {
		String contents="";
		contents="现在与"+nickname+"聊天？";
		CommonDialog dialog = new CommonDialog(activity, 
							contents, 0, Gravity.CENTER, new CommonDialog.CommonDialogListener() {
				@Override
				public void onConfirm() {
					// The caller's own profile is looked up by the stored user id when the user
					// confirms. The call targets the record's user id and channel id.
					UserInfoBean localUserInfo = UserInfoDao.getUserInfo(activity, 
							UserInfoBean.getUserId(activity));
					AVChatCallManager.getInstance(activity.getApplicationContext()).startCall(activity, localUserInfo,
							record.getUserInfo().getUserId(),record.getUserInfo().getChannelId());
				}
				
				@Override
				public void onCancel() {}
			});
		dialog.setOkText(activity.getResources().getString(R.string.chat_tv));
		dialog.setCancelText(activity.getResources().getString(R.string.set_btn_cancelbtn_text));
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
}
