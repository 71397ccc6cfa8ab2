/*
 * Bottom-styled, full-width dialog showing one user's profile card: nickname, online status,
 * signature, spending and earnings amounts and avatar. setUserInfo stores the bean and binds every
 * field at once, so it can be called before or after show. Tapping the outer root view or pressing
 * back closes the dialog; taps on the inner item view do nothing.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.setting.userinfo.camgirl.CamgirlStatusUi;

public class UserInfoDialog extends Dialog {
	
	private Activity activity;
	private View rootLayout;
	private View itemView;
	private ImageView headImage;
	private TextView nameText;
	private TextView statusText;
	private LinearLayout statusLayout;
	private TextView signatureText;
	private LinearLayout consumptionLayout;
	private TextView consumptionText;
	private TextView wealthText;
	private LinearLayout wealthLayout;
	private UserInfoBean userInfo;
	private int state = 0;
	private View onlineStatusCircle;
	
	public UserInfoDialog(Activity context,int status) {
		super(context,R.style.MyDialogStyleBottom);
		this.activity = context;
		initViews();
		this.state = 1;
		// Applied after initViews has set the content view, widening the window to full screen
		// width.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		View view = LayoutInflater.from(activity).inflate(R.layout.userinfo_dialog, null);
		setContentView(view);
		rootLayout = view.findViewById(R.id.user_info_dialog);
		itemView = view.findViewById(R.id.user_info_item_dialog);
		headImage = (ImageView) view.findViewById(R.id.user_info_head_img);
		nameText = (TextView) view.findViewById(R.id.user_info_name_tv);
		statusText = (TextView) view.findViewById(R.id.user_info_statue_tv);
		statusLayout = (LinearLayout) view.findViewById(R.id.user_info_statue_linear);
		onlineStatusCircle = view.findViewById(R.id.online_status_circle);
		signatureText = (TextView) view.findViewById(R.id.user_info_single_tv);
		consumptionLayout = (LinearLayout) view.findViewById(R.id.user_info_consumption_linar);
		consumptionText = (TextView) view.findViewById(R.id.user_info_consumption_tx);
		wealthLayout = (LinearLayout) view.findViewById(R.id.user_info_wealth_linar);
		wealthText = (TextView) view.findViewById(R.id.user_info_wealth_tv);
		
		rootLayout.setOnClickListener(clickListener);
		// Both views share one listener; only the root id dismisses, so item view taps fall into
		// the default branch and are handled there without effect.
		itemView.setOnClickListener(clickListener);
	}
	
	public void setUserInfo(UserInfoBean userInfo){
		// Replaces any earlier bean and rebinds immediately; a null bean leaves the previously
		// shown values in place.
		this.userInfo = userInfo;
		bindUserInfo();
	}

	private void bindUserInfo() {
		if(userInfo != null){
			
			nameText.setText(userInfo.getNickname());
			
			// Do-not-disturb overrides online status: a nodisturb value of 1 passes status 3
			// whatever getOnlineStatus returns, otherwise the online status passes unchanged.
			int status = userInfo.getNodisturbStatus() == 1 ? 3 :userInfo.getOnlineStatus();
			
			CamgirlStatusUi.setOnlineStatus(activity, statusLayout, statusText,onlineStatusCircle, status);
			
			signatureText.setText(userInfo.getSignature());
			
			//用户支出
			String str = ""+SettingHelper.centsToYuan(userInfo.getConsume());
			String preStr = activity.getResources().getString(R.string.user_gold_tx);
			String txt = String.format(preStr, str);
			consumptionText.setText(txt);
			
			//用户收益
			String str2 = ""+SettingHelper.centsToYuan(userInfo.getWealth());
			String txt2 = String.format(preStr, str2);
			wealthText.setText(txt2);
			
			// All callbacks are empty, so loading success or failure changes nothing else in the
			// dialog.
			ImageLoaderHelper.displayAvatar(headImage,userInfo.getHeadSmallUrl(), true, new ImageLoadingListener() {

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}
			});
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_dialog:
				dismissDialog();
				break;

			default:
				break;
			}
		}
	};

	private void dismissDialog(){
		dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses here and the event is still passed on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dismissDialog();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
