/*
 * Fills the single settings row from a UserInfoBean and wires the click handlers for its menu
 * entries. The adapter builds one holder per fresh row, calls getView once to inflate and look up
 * the child views, then calls bind on every getView. bind fills text and visibility by account
 * type, restores the do-not-disturb check from prefs and reattaches the listeners. The
 * do-not-disturb state is shared between the disturbOn field and a prefs key. The toggle sends the
 * current flag to the server and saves only what the server returns. On failure it asks the
 * adapter to redraw, so bind restores the check from prefs.
 */
package com.oblalio.mmv.home.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faceunity.fulivedemo.FUSettingActivity;
import com.netease.nim.avchatkit.common.util.OfficialUtil;
import com.netease.nim.avchatkit.common.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.comm.bean.TaggedItem;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.comm.util.UserDataCleaner;
import com.oblalio.mmv.home.data.HomeRequest;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

/*
 * 处理设置界面适配器类
*/
public class UserInfoViewHolder {
	
	/** 头像布局 */
	private RelativeLayout totalLayout;
	// 昵称  和 签名
	private TextView nameText, signatureText;
	// 头像
	private ImageView headImage;
	
	/**关注 和 财富*/
	private View attentLayout, wealthLayout,
				 identityLayout, callRecordLayout, //身份 和 通话记录
				 payLayout, incomeLayout, expenditureLayout, feedbackLayout;
	private View payLine, expenditureLine;
	private TextView attentText, wealthText;
	private TextView chartAttentText, chartWealthText;
	
	/**美颜*/
	private View beautyLayout;
	/**勿扰模式按钮*/
	private ImageButton disturbButton;
	private ImageView disturbCheckbox;
	private TextView disturbText;
	private View exitLayout;
	private View exitEmptyView;
	private View bottomEmptyView;
	
	private DisplayImageOptions imageOptions;
	private UserInfoBean userInfo;	
	/**
	 * Mirrors the stored do-not-disturb flag: true when the prefs value is "not_ok". It is set
	 * only by bind or by a successful server reply, and it is sent to the server on each toggle.
	 */
	private boolean disturbOn = false;
	/**
	 * Url of the last avatar that finished loading. It starts empty, so the first accepted url
	 * always loads, and it is left unchanged after a failed load, so the next bind tries that url
	 * again.
	 */
	private String lastHeadUrl = "";
	private View rootView, disturbLayout;
	private View parentView;
	private UserInfoAdapter adapter;
	private Activity activity;
	// 用户ID
	String userIndex = "";
	public UserInfoViewHolder(Activity activity, View parentView,
			UserInfoAdapter adapter) {
		this.activity = activity;
		this.parentView = parentView;
		this.adapter = adapter;
		
		imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.weme_app_icon)
			.showImageForEmptyUri(R.mipmap.weme_app_icon)
			.showImageOnFail(R.mipmap.weme_app_icon)
			.imageScaleType(ImageScaleType.NONE_SAFE)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		// Read once per holder. The identity row's click copies this value to the clipboard, so a
		// later change to the cached id is not seen until a new holder is built.
		userIndex = CacheFileUtils.getCachedValue(activity, "USER_INFO_IDX_KEY");
	}
	
	@SuppressLint("InflateParams")
	public View getView(Context context) {
		// Inflates and looks up the child views only on the first call. Later calls return the
		// same root, so bindViews runs once per holder.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.user_info_list_item_view, null);
			bindViews();
		}
		return rootView;
	}
	
	/**
	 * Must run after rootView is inflated. bind, bindHeader and bindListeners all use the fields
	 * filled here.
	 */
	private void bindViews() {
		headImage = (ImageView)rootView.findViewById(R.id.user_info_head_img);
		nameText = (TextView)rootView.findViewById(R.id.user_info_name_tv);
		signatureText = (TextView)rootView.findViewById(R.id.user_info_show_tv);
		totalLayout = (RelativeLayout)rootView.findViewById(R.id.user_info_total_relat);
		
		attentLayout = rootView.findViewById(R.id.user_info_attent_linear);
		chartAttentText = (TextView)rootView.findViewById(R.id.user_info_chart_attent_tv);
		attentText = (TextView)rootView.findViewById(R.id.user_info_attent_txt);
		wealthLayout = rootView.findViewById(R.id.user_info_wealth_linear);
		chartWealthText = (TextView)rootView.findViewById(R.id.user_info_chart_wealth_tv);
		wealthText = (TextView)rootView.findViewById(R.id.user_info_wealth_txt);
		
		identityLayout = rootView.findViewById(R.id.user_info_call_identity_relat);
		callRecordLayout = rootView.findViewById(R.id.user_info_call_record_relat);
		
		payLayout = rootView.findViewById(R.id.user_info_pay_relat);
		payLine = rootView.findViewById(R.id.user_info_pay_line);
		
		feedbackLayout = rootView.findViewById(R.id.id_rl_user_feedback_item);
		incomeLayout = rootView.findViewById(R.id.user_info_income_relat);
		expenditureLayout = rootView.findViewById(R.id.user_info_expenditure_relat);
		expenditureLine = rootView.findViewById(R.id.user_info_expenditure_line);
		
		beautyLayout = rootView.findViewById(R.id.user_info_beauty_relat);
		disturbLayout = rootView.findViewById(R.id.user_info_disturb_relat);
		disturbButton = (ImageButton)rootView.findViewById(R.id.user_info_disturb_imgbtn);
		disturbCheckbox = (ImageView)rootView.findViewById(R.id.user_info_disturb_chekbox);
		disturbText = (TextView)rootView.findViewById(R.id.user_info_disturb_show_tv);
		
		exitLayout = rootView.findViewById(R.id.user_info_exit_relat);
		exitEmptyView = rootView.findViewById(R.id.user_info_exit_empty_view);
		bottomEmptyView = rootView.findViewById(R.id.user_info_bottom_empty_view);
	}
	
	/**
	 * Fills the row from userInfo, or resets it to empty defaults when it is null. It then
	 * restores the do-not-disturb check and attaches every click listener. Because the adapter
	 * calls this on each getView, setOnClickListener replaces the listeners each time instead of
	 * adding more.
	 */
	public void bind(UserInfoBean userInfo) {
		this.userInfo = userInfo;
		// 页头
		if (userInfo != null) {
			bindHeader();
			exitLayout.setVisibility(View.VISIBLE);
			exitEmptyView.setVisibility(View.VISIBLE);
			// 女神
			if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
				// 总收益
				chartAttentText.setText(R.string.total_in_tv);
				// Integer.parseInt throws NumberFormatException unless centsToYuan returns a
				// plain integer string; the weekly value below has the same rule.
				String totalWealth = SettingHelper.formatNumber(
						Integer.parseInt(SettingHelper.centsToYuan(userInfo.getWealth())));
				// The branch is chosen by UserInfoBean.getUserInfoType(activity), not by any field
				// of the bound userInfo.
				attentText.setText(totalWealth);
				// 收益
				chartWealthText.setText(R.string.week_in_tv);
				String weekWealth = SettingHelper.formatNumber(
						Integer.parseInt(SettingHelper.centsToYuan(userInfo.getWeekTreasureWealth())));
				wealthText.setText(weekWealth);
				// Camgirl accounts see total and weekly income in the two counters, so the pay and
				// expenditure rows, their divider lines and the bottom spacer are hidden.
				expenditureLayout.setVisibility(View.GONE);
				expenditureLine.setVisibility(View.GONE);
				payLayout.setVisibility(View.GONE);
				payLine.setVisibility(View.GONE);
				bottomEmptyView.setVisibility(View.GONE);
			} else {
				// Other accounts keep the layout's labels, hide the disturb hint and show the
				// attention count and the formatted total wealth.
				disturbText.setVisibility(View.GONE);
				bottomEmptyView.setVisibility(View.VISIBLE);
				String totalWealth = SettingHelper.formatNumber(
						Integer.parseInt(SettingHelper.centsToYuan(userInfo.getWealth())));
				attentText.setText("" + SettingHelper.formatNumber(userInfo.getAttentionSum()));
				wealthText.setText("" + totalWealth);
			}
		} else {
			// With no user, the header is cleared, the exit row is hidden and both counters show
			// "0".
			signatureText.setVisibility(View.GONE);
			headImage.setImageResource(R.drawable.head_defualt_icon);
			nameText.setText("");
			exitLayout.setVisibility(View.GONE);
			exitEmptyView.setVisibility(View.GONE);
			attentText.setText("0");
			wealthText.setText("0");
		}
		
		// 勿扰模式
		String disturbStatue = PrefsHelper.getComm(activity, "DISTURBCHECKBOX_STATUE_KEY");
		// Only the exact value "not_ok" counts as enabled; a missing or any other value shows the
		// on image and clears disturbOn. The enabled flag pairs with the off image, the same
		// pairing that toggleDisturb saves.
		if("not_ok".equals(disturbStatue)) {
			disturbCheckbox.setImageResource(R.drawable.setting_select_status_off);
			disturbOn = true;
		}else{
			disturbCheckbox.setImageResource(R.drawable.setting_select_status_on);
			disturbOn = false;
		}
		
		bindListeners();
	}
	
	/**
	 * Reads userInfo without a null check; bind calls this only when userInfo is non-null.
	 */
	private void bindHeader() {
		// 头像
		loadHeadImage(userInfo.getHeadSmallUrl());
		// The official logo is added beside the nickname only for the official account type, with
		// 6dp of padding.
		if(UserInfoBean.isOfficial(UserInfoBean.getUserInfoType(activity))) {
			nameText.setCompoundDrawablePadding(ScreenUtil.dip2px(6.0f));
			nameText.setCompoundDrawables(null, null, OfficialUtil.getOfficialLogoBitmap(activity), null);
		}
		nameText.setText(userInfo.getNickname());
		signatureText.setVisibility(View.VISIBLE);
		// String concatenation turns a null signature into the text "null".
		signatureText.setText(""+userInfo.getSignature());
	}
	
	/**
	 * Each handler reads the account type or the login state when it is clicked, not when bind
	 * runs.
	 */
	private void bindListeners() {
		totalLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Proceeds only when checkLoginOrRedirect returns true; otherwise the click does
				// nothing here.
				if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
					// 头像
					Navigator.openUserInfo(activity);
				}
			}
		});
		
		// 关注
		attentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 女神
				if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
					if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
						// 收益明细
						PayNavigator.openInExpenditure(activity, 1);
					}	
				} else {
					// For non-camgirl accounts the attention tap opens nothing here. It posts a
					// TaggedItem with tag 2 on the default EventBus for a subscriber to handle.
					EventBus.getDefault().post(new TaggedItem(2));
				}
			}
		});
		
		// 财富
		wealthLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 女神
				if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
					if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
						// 收益明细
						PayNavigator.openInExpenditure(activity, 1);
					}	
				} else {
					if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
						// 财富
						Navigator.openWemePay(activity);
					}
				}
			}
		});
		
		// 身份
		identityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the id cached at construction. There is no login check, so this also runs
				// when userIndex is empty.
				DeviceUtils.copyToClipboard(activity, userIndex);
				ToastUtils.showIconToast(activity, 0,
						13, activity.getResources().getString(R.string.copy_to_sucess));
			}
		});
		
		// 通话记录
		callRecordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
					Navigator.openCallRecord(activity);
				}
			}
		});
		
		// 充值记录
		payLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
					Navigator.openWemePay(activity);
				}
			}
		});
		
		// 收益明细
		incomeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
					// 收益明细
					PayNavigator.openInExpenditure(activity, 1);
				}
			}
		});
		
		// 支出明细
		expenditureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginActivity.checkLoginOrRedirect(activity, 0)) {
					// 支出明细
					PayNavigator.openInExpenditure(activity, 2);
				}
			}
		});
		
		// 美颜设置
		beautyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FUSettingActivity.class);
				activity.startActivity(intent);
			}
		});
		// 勿扰模式
		disturbButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the current flag. The server's reply, not this value, decides the new
				// state.
				toggleDisturb(disturbOn);
			}
		});
		// 意见反馈
		feedbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.openFeedback(activity, false);
			}
		});
		
		exitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
	}
	
	/**
	 * Loads only urls that UrlUtils.isHttpUrl accepts and that differ from the last completed
	 * load. Otherwise the image already in headImage stays.
	 */
	private void loadHeadImage(String headImagePath) {
		if(UrlUtils.isHttpUrl(headImagePath) && !lastHeadUrl.equals(headImagePath)) {
			ImageLoaderHelper.displayAvatar(headImage, headImagePath, true, new ImageLoadingListener() {
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Recorded only on success, so a failed or cancelled load is tried again on
					// the next bind.
					lastHeadUrl = imageUri;
				}
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	
	private void showExitDialog() {
		CommonDialog dialog = new CommonDialog(activity,
				activity.getResources().getString(R.string.exit_text_show_tx), 
				Gravity.NO_GRAVITY, Gravity.CENTER,
				new CommonDialog.CommonDialogListener() {
			@Override
			public void onConfirm() {
				// On confirm, the steps run in this order: request the home config, clear the
				// stored user data for the saved login type, run the login check, then finish this
				// activity.
				HomeRequest.requestHomeConfig(activity);
				UserDataCleaner.clearUserData(activity,
						PrefsHelper.getInit(activity, "user_login_type"));
				LoginActivity.checkLoginOrRedirect(activity, 0);
				activity.finish();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.setOkText(activity.getResources().getString(R.string.exit_account_ok));
		dialog.setCancelText(activity.getResources().getString(R.string.set_btn_cancelbtn_text));
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Without a network connection nothing is sent or saved, and onDisturbFailed runs.
	 */
	private void toggleDisturb(final boolean disturb) {
		if (DeviceUtils.isNetworkConnected(activity)) {
			HomeRequest.setNotifyEnabled(activity, disturb, new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					// The reply is cast to Boolean. True stores "not_ok" with the off image, and
					// false stores an empty value with the on image, which is what bind reads
					// back.
					boolean enabled = (Boolean)result;
					if(enabled){
						disturbOn = true;
						disturbCheckbox.setImageResource(R.drawable.setting_select_status_off);
						PrefsHelper.saveComm(activity, "DISTURBCHECKBOX_STATUE_KEY", "not_ok");
					} else {
						disturbOn = false;
						PrefsHelper.saveComm(activity, "DISTURBCHECKBOX_STATUE_KEY", "");
						disturbCheckbox.setImageResource(R.drawable.setting_select_status_on);
					}
				}
				
				@Override
				public void onFailure(Object result) {
					onDisturbFailed(disturb);
				}
			});
		}else{
			onDisturbFailed(disturb);
		}
	}
	
	/**
	 * Redraws the list through the adapter so getView calls bind again, which restores the check
	 * from prefs because nothing was saved. It then shows a failure toast.
	 */
	public void onDisturbFailed(boolean disturb) {
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		ToastUtils.showIconToast(activity, 0,
				13, activity.getResources().getString(R.string.setting_disturb_fail));
	}
}
