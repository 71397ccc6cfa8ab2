/*
 * Shows the signed-in user's profile (head picture, nickname, signature and a build version line)
 * and sends edits to separate screens. onCreate binds the views and fixed data once, while
 * onResume reloads the profile from UserInfoDao each time the screen returns, so values saved by
 * the edit screens appear without extra signalling. A new head picture comes back through
 * onActivityResult and is uploaded from here; only after the server accepts it is it written to
 * the cache, the DAO, the view and an EventBus SettingItem. When the user type passes isCamgirl,
 * the rows get no click listeners and their arrows are hidden, so nothing can be edited.
 */
package com.oblalio.mmv.setting.userinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.callback.StatusListener;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.cache.UserInfoDao;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.model2.SettingItem;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的信息
 */
public class MyUserInfoActivity extends BaseActivity implements OnClickListener{
	
	public static String pickedPicPath="";
	
	private ImageButton backButton;
	private TextView titleText;
	private FrameLayout titleOptionsLayout;
	private RelativeLayout userInfoHeadLayout;
	private ImageView headImage;
	private TextView nicknameText;
	private LinearLayout nicknameLayout;
	private LinearLayout singleLayout;
	private TextView singleText;
	private TextView versionText;
	private ImageView headBackImage;
	private ImageView nicknameImage;
	private ImageView singleImage;
	
	/**
	 * Reloaded from UserInfoDao on every onResume; null leaves the views as they are.
	 */
	private UserInfoBean userInfo;
	
	private Resources resources;
	private String userId;
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myuserinfo_activity);
		resources = getResources();
		initViews();
		initData();
	}
	
	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.title_back_iv);
		titleText = (TextView) findViewById(R.id.title_title_tv);
		titleOptionsLayout = (FrameLayout) findViewById(R.id.title_options_fl);
		titleOptionsLayout.setVisibility(View.GONE);
		userInfoHeadLayout = (RelativeLayout) findViewById(R.id.user_info_head_relat);
		headImage = (ImageView) findViewById(R.id.user_infos_head);
		nicknameText = (TextView) findViewById(R.id.user_infos_nickname);
		nicknameLayout = (LinearLayout)findViewById(R.id.user_nickname_linear);
		singleLayout = (LinearLayout) findViewById(R.id.user_single_linear);
		singleText = (TextView) findViewById(R.id.user_infos_single_tv);
		versionText = (TextView)findViewById(R.id.user_info_vserion_txt);
		headBackImage = (ImageView) findViewById(R.id.user_infos_head_back_img);
		nicknameImage= (ImageView) findViewById(R.id.user_infos_nickname_img);
		singleImage = (ImageView) findViewById(R.id.user_infos_single_img);
	}
      		      
	private void initData(){
		userId = UserInfoBean.getUserId(mActivity);
		titleText.setText(R.string.myuserinfo_top);
		// Joins four AppConfig values with dots; for example, name 3.2 and code 7 give 版本:3.2.7.
		// followed by the channel and app ids.
		versionText.setText("版本:" + AppConfig.VERSION_NAME + "." + AppConfig.VERSION_CODE
				+ "." + AppConfig.CHANNEL_ID + "." + AppConfig.APP_ID);
		backButton.setOnClickListener(this);
		// The back button is wired for every user; the three edit rows become clickable only when
		// isCamgirl is false.
		if (!UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(mActivity))) {
			userInfoHeadLayout.setOnClickListener(this);
			nicknameLayout.setOnClickListener(this);
			singleLayout.setOnClickListener(this);
		}else{
			headBackImage.setVisibility(View.INVISIBLE);
			nicknameImage.setVisibility(View.INVISIBLE);
			singleImage.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		// Read here rather than in onCreate so that a nickname or signature saved by
		// UpdateNameActivity through UserInfoDao shows when this screen comes back.
		userInfo = UserInfoDao.getUserInfo(mActivity, userId);
		refreshUserInfo();
		super.onResume();
	}
	
	private void refreshUserInfo(){
		if(userInfo == null){
			return;
		}
		nicknameText.setText(userInfo.getNickname());
		singleText.setText(userInfo.getSignature());
		loadHeadImage(userInfo.getHeadSmallUrl());
	}
	
	private void loadHeadImage(String headSmallUrl){
		// The shown address is the one the head row hands to the edit screen.
		headUrl = headSmallUrl;
        // 已加载的头像地址保存在 tag 中，相同则不重复加载
        if(!headSmallUrl.equals(headImage.getTag())){
       	 ImageLoaderHelper.displayAvatar(headImage, headSmallUrl, true, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
       		@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The tag is written only on completion, so a failed or cancelled load keeps the
                // old tag and the next refresh with the same address tries again.
                view.setTag(imageUri);
            }

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
       	 });
        }
	}		


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_head_relat://头像修改
				// The 1001 passed here is the request code that onActivityResult checks for.
				Navigator.openUpdateHead(this, "0", "1", "0", 0, 1001, false, headUrl);
			break;
		case R.id.user_nickname_linear://名称修改
			// The displayed text becomes the editor's starting value; 1 selects the nickname and
			// the 2 below selects the signature.
			Navigator.openUpdateName(this, nicknameText.getText().toString(), 1, false);
			break;
		case R.id.user_single_linear://签名修改
			Navigator.openUpdateName(this, singleText.getText().toString(), 2, false);
			break;
		case R.id.title_back_iv:
			this.finish();

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning intent for request 1001 is treated as a picked head, and its small address
		// is sent to the server before anything local changes.
		if (data != null && requestCode == 1001) {
			String headUrlSmall = data.getStringExtra("head_url_small");
			uploadHead(headUrlSmall,0);		 
		}
	}
	
	
	/**
	 * Local state changes only after the server reports success, so a failed upload leaves the
	 * cache, the DAO and the view on the old picture.
	 */
	private void uploadHead(final String headUrlSmall,int fromeType){
		HashMap<String, Object> params = SettingHelper.buildCommonParams(this);
		params.put("avatar", headUrlSmall);
		HttpRequestHelper.sendRequestAsync(null,
				UrlUtils.buildDispatchUrl(100, 107), params,
				new StatusListener() {

					@Override
					public void onStatus(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without a status field reads as 0 and counts as success; a
							// body that is not JSON falls to the catch and shows the server error
							// toast.
							int status = jsonObject.optInt("status",0);
							if (status == 0) {//成功
								CacheFileUtils.putCachedValue(mActivity, UserInfoBean.USER_INFO_HEAD_URL, headUrlSmall);
								// Updating the DAO keeps the next onResume from restoring the old
								// address; loadHeadImage then swaps the picture and headUrl
								// together.
								UserInfoDao.updateUserField(mActivity, userId, headUrlSmall, "headSmallUrl");
								loadHeadImage(headUrlSmall);
								// Type 2 marks a head change for subscribers; the name screen
								// posts 1 for the nickname and 3 for the signature.
								EventBus.getDefault().post(new SettingItem(2, headUrlSmall));
								ToastUtils.showIconToast(mActivity, 0, 13, resources
										.getString(R.string.update_head_tip));
							} else {
								ToastUtils.showIconToast(mActivity, 0, 13, resources
										.getString(R.string.comm_error_server));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.showIconToast(MyUserInfoActivity.this, 0, 13, resources
									.getString(R.string.comm_error_server));
						}

					}

					@Override
					public void onError() {
						// With a connection present, a failure is reported as a timeout, otherwise
						// as no network.
						if (DeviceUtils.isNetworkConnected(MyUserInfoActivity.this)) {
							ToastUtils.showIconToast(MyUserInfoActivity.this, 0, 13, resources
									.getString(R.string.comm_error_time_out));
						} else {
							ToastUtils.showIconToast(MyUserInfoActivity.this, 0, 14, resources
									.getString(R.string.comm_error_no_network));
						}
					}
				});
	}
	
	
}
