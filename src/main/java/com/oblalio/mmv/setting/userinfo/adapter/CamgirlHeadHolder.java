/*
 * Builds the header view of a camgirl profile page and binds a CamgirlProfileBean into it. The
 * constructor inflates the layout and caches its child views. setData must come after that: it
 * fills the texts, status badge, photo banner and follow button, then attaches the click
 * listeners. A follow tap goes through a login check to CamgirlApi.setAttention. The attentBusy
 * flag keeps one request in flight at a time, and the reply updates the shared info bean, the fan
 * text and the button look. measureScreenY keeps the back button's first measured on-screen Y, and
 * getScreenY reads it later.
 */
package com.oblalio.mmv.setting.userinfo.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.TimeSync;
import com.oblalio.mmv.home.data.HomeDataUtil;
import com.oblalio.mmv.setting.bean.CamgirlProfileBean;
import com.oblalio.mmv.setting.userinfo.camgirl.CamgirlApi;
import com.oblalio.mmv.setting.userinfo.camgirl.CamgirlStatusUi;
import com.oblalio.mmv.setting.userinfo.fragment.CamgirlFragment;
import com.oblalio.mmv.setting.userinfo.fragment.CamgirlPhotoHeadView;
import com.oblalio.mmv.view.AttentProgressButton;
import com.oblalio.mmv.view.ToastUtils;

/**
 * 
 * 姬友主页头部
 */
public class CamgirlHeadHolder {

	/**
	 * Host activity; it is used for inflation, resources, toasts, the login check, and finish()
	 * when the back image is tapped.
	 */
	private Activity activity;
	private View headView;

	private CamgirlPhotoHeadView photoHeadView;
	private ImageView backImage;
	private TextView emptyText;
	private ImageView menuImage;
	private TextView coinText;
	private TextView nameText;// name
	private TextView markText;
	private View statusLayout;// 状态外层背景
	private View statusCircle;// 状态圆圈
	private TextView statusText;// 状态文字
	private TextView introduceText;// introduce
	private TextView describeText;// describe
	private TextView singleText;// single
	private TextView userShowText;// user_show
	private AttentProgressButton attentButton;// 添加关注按钮
	private String userId;// 女神Id
	/**
	 * Profile last passed to setData, null before that; the follow callbacks read and change its
	 * camgirl info in place, so the bean doubles as the current follow state.
	 */
	private CamgirlProfileBean info;
	private TextView fansText;// 粉丝
	private View photoNumberLayout;
	private TextView photoNumberText;
	/**
	 * True from the moment a follow request starts until either of its callbacks runs; a tap in
	 * that window only shows a wait toast and sends nothing.
	 */
	private boolean attentBusy = false;
	/**
	 * Set from the current follow state just before each request (followed gives 0, not followed
	 * gives 1) and read again in the callbacks to pick the new state and toast.
	 */
	private int attentAction = 0;// 0取消关注 1.已关注
	/**
	 * Zero means not yet recorded; measureScreenY fills it once with a non-zero reading.
	 */
	private int screenY = 0;
	/**
	 * May be null; the menu click checks for that before calling showMenu.
	 */
	CamgirlFragment fragment;

	/**
	 * Views exist as soon as the constructor returns, so getHeadView is usable right away, but the
	 * texts stay empty until setData is called.
	 */
	public CamgirlHeadHolder(Activity activity, CamgirlFragment fragment, String userId) {
		super();
		this.activity = activity;
		this.userId = userId;
		this.fragment = fragment;
		refresh();
		initViews();
	}

	public void refresh() {

	}

	/**
	 * 
	 * 初始化View
	 */
	private void initViews() {
		// Inflated with the application context and no parent, so the caller has to add the
		// returned header view to its own container.
		headView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.camgirl_detail_head_view, null);
		photoHeadView = (CamgirlPhotoHeadView) headView.findViewById(R.id.camgirlphotohead_view);
		emptyText = (TextView) headView.findViewById(R.id.camgirl_detail_emtpy_tv);
		backImage = (ImageView) headView.findViewById(R.id.camgirl_back_img);
		menuImage = (ImageView) headView.findViewById(R.id.camgirl_menu_img);
		coinText = (TextView) headView.findViewById(R.id.camgirl_coin_tv);
		nameText = (TextView) headView.findViewById(R.id.camgirl_head_name_tv);
		markText = (TextView) headView.findViewById(R.id.camgirl_head_mark_tv);
		statusLayout = headView.findViewById(R.id.user_info_statue_linear);
		statusCircle = headView.findViewById(R.id.online_status_circle);
		statusText = (TextView) headView.findViewById(R.id.user_info_statue_tv);
		introduceText = (TextView) headView.findViewById(R.id.camgirl_head_introduce_tv);
		describeText = (TextView) headView.findViewById(R.id.camgirl_head_describe_tv);
		singleText = (TextView) headView.findViewById(R.id.camgirl_head_single_tv);
		userShowText = (TextView) headView.findViewById(R.id.camgirl_head_user_show_tv);
		attentButton = (AttentProgressButton) headView.findViewById(R.id.camgirl_detail_header_atten_btn);
		fansText = (TextView) headView.findViewById(R.id.head_photo_fans_tv);
		photoNumberLayout = headView.findViewById(R.id.camgirl_head_photo_number_linear);
		photoNumberText = (TextView) headView.findViewById(R.id.head_photo_number_tv);
		// Only when the status bar is tinted and its height is known does the spacer text view
		// become visible with exactly that height, pushing the header content below the status
		// bar.
		if (BaseActivity.statusBarHeight != 0 && BaseActivity.isTintStatusbar) {
			emptyText.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, BaseActivity.statusBarHeight);
			emptyText.setLayoutParams(params);
		}
		// The banner fills the width, and its height comes from the shared
		// ImageUtils.headPhotoHeight, which the view pager adapter also uses when requesting photo
		// URLs.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ImageUtils.headPhotoHeight);
		photoHeadView.setLayoutParams(params);
		// A viewer whose own user type is camgirl never gets the follow button; bindInfo applies
		// the same check again on every setData.
		if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
			attentButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(CamgirlProfileBean data) {
		// Each call replaces info, rebinds every field and sets fresh click listeners, which
		// replace the earlier ones.
		info = data;
		bindInfo();
		bindListeners();
	}

	/**
	 * 
	 * 绑定数据
	 */
	private void bindInfo() {

		// A null profile or null inner info returns early and leaves the views showing whatever
		// they had before.
		if (info == null || info.getCamgirlInfo() == null) {
			return;
		}
		// coin
		String s_coin = info.getCamgirlInfo().getPrice() + " ";
		coinText.setText(s_coin);
		// name
		String s_name = info.getCamgirlInfo().getNickname() + "";
		nameText.setText(s_name);
		// mark
		String s_mark = info.getCamgirlInfo().getStarNum() + "";
		markText.setText(s_mark);
		// A do-not-disturb flag of 1 overrides the online status with code 3, the do-not-disturb
		// case in CamgirlStatusUi.setOnlineStatus; otherwise the raw online status is passed
		// through unchanged.
		int status = info.getCamgirlInfo().getNodisturbStatus() == 1 ? 3 : info.getCamgirlInfo().getOnlineStatus();
		CamgirlStatusUi.setOnlineStatus(activity, statusLayout, statusText, statusCircle, status);
		// introduce
		String s_introduce = info.getCamgirlInfo().getIntroduction();
		introduceText.setText(s_introduce);
		// describe
		String age = info.getCamgirlInfo().getAge() + "岁";
		String height = info.getCamgirlInfo().getHeight();
		String weight = info.getCamgirlInfo().getWeight();
		String city = info.getCamgirlInfo().getCity();
		String constellation = info.getCamgirlInfo().getConstellation();
		String s_describe = age + " " + height + " " + weight + " " + city + " " + constellation;
		describeText.setText(s_describe);
		// single
		String s_single = info.getCamgirlInfo().getSignature();
		singleText.setText(s_single);
		// user_show 最后登录时间
		String lastTime = DeviceUtils.getRelativeTime(info.getCamgirlInfo().getLastLoginTime(), TimeSync.getInstance(activity).getServerTime());
		String s_user_show;
		if (TextUtils.isEmpty(lastTime)) {
			s_user_show = "当前在线活跃";
		} else {
			s_user_show = lastTime + "活跃";
		}
		// Both branches then get a comma, the answer rate and the 活跃率 suffix appended.
		s_user_show += "," + info.getCamgirlInfo().getAnswerRate() + "活跃率";
		userShowText.setText(s_user_show);
		// fans
		String s_fans = info.getCamgirlInfo().getFansNumber() + "粉丝";
		fansText.setText(s_fans);
		// 照片总数
		String s_photo_number = info.getPhotoSum() + "";
		// The photo total is inserted into the photo_number_tv format string as text, so the
		// resource's placeholder must accept a string.
		s_photo_number = String.format(activity.getResources().getString(R.string.photo_number_tv), s_photo_number);
		photoNumberText.setText(s_photo_number);
		// 是否关注
		updateAttentButton(info.getCamgirlInfo().isAttention());
		// 图片
		photoHeadView.setBannerInfos(CamgirlStatusUi.parsePhotos(info.getCamgirlInfo().getCovers()));
		

		// The follow button appears only for viewers who are not camgirls and only when the
		// open/close status is 1; every other case hides it, even if it was shown before.
		if (!UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity)) //
				&& info != null && info.getCamgirlInfo() != null && info.getCamgirlInfo().getOpenCloseStatus() == 1) {// 通道开启着才显示关注按钮
			attentButton.setVisibility(View.VISIBLE);
		} else {
			attentButton.setVisibility(View.GONE);
		}
		// 隐藏menu按钮
		if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
			menuImage.setVisibility(View.GONE);
		}

	}

	private void bindListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		attentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The follow request is sent only when the user is logged in; otherwise
				// LoginActivity handles the redirect with request code 1003 and the tap is
				// dropped.
				if (LoginActivity.checkLoginOrRedirect(activity, 1003)) {
					onAttentClick(attentButton);
				}

			}
		});

		menuImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the menu does nothing when the holder was built without a fragment.
				if (fragment != null) {
					fragment.showMenu();
				}
			}
		});
	}

	public View getHeadView() {
		return headView;
	}

	/**
	 * 关注或取消关注
	 */
	private void onAttentClick(View v) {
		// The busy check runs before anything else, so a repeat tap while a request is pending
		// neither starts progress nor flips attentAction.
		if (attentBusy) {
			ToastUtils.showText(activity, activity.getString(R.string.commiting_wait_tips));
		} else {
			if (info != null && info.getCamgirlInfo() != null) {
				attentBusy = true;
				// The requested action is the inverse of the current state: a followed profile
				// sends 0 (unfollow), and an unfollowed one sends 1 (follow).
				attentAction = (info.getCamgirlInfo().isAttention() ? 0 : 1);
				attentButton.startProgress();
				CamgirlApi.setAttention(activity, userId, attentAction, new ResultCallback() {
					@Override
					public void onSuccess(Object t) {
						attentBusy = false;
						// setAttention delivers the fan count as an Integer.
						int sum = (Integer) t;
						// The server's fan count replaces the local number instead of adding or
						// subtracting one; the same value is then broadcast through HomeDataUtil
						// so other screens can update.
						info.getCamgirlInfo().setFansNumber(sum);
						fansText.setText(info.getCamgirlInfo().getFansNumber() + "粉丝");
						if (attentAction == 1) {
							info.getCamgirlInfo().setAttention(true);
							ToastUtils.showText(activity, activity.getString(R.string.attention_success));
						} else {
							info.getCamgirlInfo().setAttention(false);
						}
						updateAttentButton(info.getCamgirlInfo().isAttention());
						HomeDataUtil.sendFansSumBroadcast(activity, info.getCamgirlInfo().getFansNumber());
					}

					@Override
					public void onFailure(Object t) {
						attentBusy = false;
						// On failure the state is set back to what it was before the tap; for
						// example, a failed follow (action 1) leaves attention false and shows the
						// follow-failed toast.
						if (attentAction == 1) {
							info.getCamgirlInfo().setAttention(false);
							ToastUtils.showText(activity, activity.getString(R.string.attention_fail));
						} else {
							info.getCamgirlInfo().setAttention(true);
							ToastUtils.showText(activity, activity.getString(R.string.attention_cancel_fail));
						}
						updateAttentButton(info.getCamgirlInfo().isAttention());
					}

				});
			}
		}
	}

	/**
	 * 
	 * @param isAttention
	 *            是否关注
	 */
	private void updateAttentButton(boolean isAttention) {
		// Followed shows the "already followed" label on its own background with a 999999-named
		// color; not followed shows the follow label with an add icon, white text and the normal
		// background.
		if (isAttention) {
			attentButton.setInitialLabel(R.string.user_attention_already_txt);
			attentButton.setBackgroundResource(R.drawable.atten_already_normal_bg);
			attentButton.setLabelColor(activity.getResources().getColor(R.color.color_999999));
			attentButton.applyDefaultTextStyle();
			attentButton.setState(true);
		} else {
			attentButton.setInitialLabel(R.string.user_attention_txt);
			attentButton.applyTextStyle(R.drawable.attention_add_icon, 1);
			attentButton.setLabelColor(activity.getResources().getColor(R.color.white));
			attentButton.setBackgroundResource(R.drawable.atten_normal_bg);
			attentButton.setState(false);
		}

	}

	/**
	 * Exposes the back button for callers that track its position alongside measureScreenY.
	 */
	public View getBackView() {
		if (backImage != null) {
			return backImage;
		}
		return null;
	}

	/**
	 * 测量返回按钮在屏幕上的Y坐标
	 */
	public int measureScreenY() {
		// Every call returns the current Y, but only the first non-zero reading is stored; for
		// example, a first reading of 75 followed by -20 after scrolling returns -20 while screenY
		// stays 75.
		int location[] = new int[2];
		backImage.getLocationOnScreen(location);
		if (screenY == 0) {// 只取一次值
			screenY = location[1];
		}
		return location[1];
	}

	/**
	 * Returns 0 until measureScreenY has recorded a non-zero Y.
	 */
	public int getScreenY() {
		return screenY;
	}

}
