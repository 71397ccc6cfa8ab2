/*
 * Holds the child views of one ranking row and fills them from a CamgirlInfo. The constructor
 * looks the views up once. bind is then called each time the row shows an entry: it sets the rank
 * number, the value and icon for the rank type, a medal for the first three positions, the name
 * and the avatar, and finally attaches a click listener. The listener reads the camgirlInfo field
 * when it is clicked, so a recycled row always acts on its latest entry. Rank types 1, 2 and 3
 * select the charm, consume and wealth values. Any other type leaves the value text and star count
 * untouched.
 */
package com.oblalio.mmv.home.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.comm.util.ImageLoaderHelper;
import com.oblalio.mmv.setting.helper.Navigator;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.UserInfoDialog;

public class RankingItemHolder {

	private Activity activity;
	/**
	 * Updated on every bind and read by the click listener at click time.
	 */
	private CamgirlInfo camgirlInfo;
	private int rankType;
	private View itemLayout;
	private View redIcon;
	private TextView rankNumber;
	private ImageView headImage;
	private RelativeLayout headBackground;
	private TextView nameText;
	private TextView wealthText;
	private TextView starNumber;

	public RankingItemHolder(Activity activity, int type, View view) {
		this.activity = activity;
		this.rankType = type;
		bindViews(view);
	}

	/**
	 * The given view must contain all of these ids. The same view is returned.
	 */
	public View bindViews(View view) {
		itemLayout = view.findViewById(R.id.ranking_item_linear);
		redIcon = view.findViewById(R.id.red_item_ranking_icon);
		rankNumber = (TextView) view.findViewById(R.id.red_item_ranking_mark);
		headImage = (ImageView) view.findViewById(R.id.ranking_head_img);
		headBackground = (RelativeLayout) view.findViewById(R.id.ranking_head_bg_relat);
		nameText = (TextView) view.findViewById(R.id.ranking_name_tv);
		wealthText = (TextView) view.findViewById(R.id.ranking_wealth_tv);
		starNumber = (TextView) view.findViewById(R.id.raningk_starnumber_tv);
		return view;
	}

	public void bind(CamgirlInfo camgirlInfo, int position) {
		this.camgirlInfo = camgirlInfo;
		// A null entry skips every view update.
		if (camgirlInfo != null) {
			// The rank number is one-based: position 0 shows "1".
			rankNumber.setText(position + 1 + "");
			if (rankType == 1) {
				// Only the charm ranking shows a star count, and only when it is nonzero. The
				// other types hide it explicitly, so a recycled row never keeps a stale count.
				if (camgirlInfo.getStarNum() != 0.0f) {
					starNumber.setVisibility(View.VISIBLE);
					starNumber.setText(camgirlInfo.getStarNum() + "");
				} else {
					starNumber.setVisibility(View.GONE);
				}
				// Each type passes a different field through SettingHelper.centsToYuan.
				wealthText.setText(SettingHelper.centsToYuan(camgirlInfo.getCharamValue()) + "");
				SettingHelper.setCompoundDrawable(activity, wealthText, R.drawable.ranking_charm_icon, 1);
			} else if (rankType == 2) {
				starNumber.setVisibility(View.GONE);
				wealthText.setText(SettingHelper.centsToYuan(camgirlInfo.getConsumeValue()) + "");
				SettingHelper.setCompoundDrawable(activity, wealthText, R.drawable.ranking_consume_icon, 1);
			} else if (rankType == 3) {
				starNumber.setVisibility(View.GONE);
				wealthText.setText(SettingHelper.centsToYuan(camgirlInfo.getWealth()) + "");
				SettingHelper.setCompoundDrawable(activity, wealthText, R.drawable.ranking_wealth_icon, 1);
			}

			// Positions 0, 1 and 2 get the champion, runner-up and third-place backgrounds. Every
			// other row sets INVISIBLE, which keeps the background's space in the layout and
			// clears a medal left over from a recycled row.
			switch (position) {
			case 0:
				headBackground.setVisibility(View.VISIBLE);
				headBackground.setBackgroundResource(R.drawable.champion_icon);
				break;
			case 1:
				headBackground.setVisibility(View.VISIBLE);
				headBackground.setBackgroundResource(R.drawable.runnerup_icon);
				break;
			case 2:
				headBackground.setVisibility(View.VISIBLE);
				headBackground.setBackgroundResource(R.drawable.third_icon);
				break;
			default:
				headBackground.setVisibility(View.INVISIBLE);
				break;
			}

			nameText.setText(camgirlInfo.getNickname());
			// With an empty URL no load starts, so the image view keeps whatever it showed before.
			if (!TextUtils.isEmpty(camgirlInfo.getHeadSmallUrl())) {
				ImageLoaderHelper.displayAvatar(headImage, camgirlInfo.getHeadSmallUrl(), true, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Only completion does anything: it tags the listener's view with the
						// loaded URI. The other callbacks are empty.
						view.setTag(imageUri);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
			}
			bindClickListener();
		}
	}

	/**
	 * Each bind installs a fresh listener, replacing the one from the previous binding.
	 */
	private void bindClickListener() {
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (rankType == 1) { // 魅力榜
					// The charm ranking opens the user's page by user id. The other types show a
					// UserInfoDialog built with the rank type.
					Navigator.openCamgirlInfo(activity, camgirlInfo.getUserId());
				} else {
					UserInfoDialog userInfoDialog = new UserInfoDialog(activity, rankType);
					userInfoDialog.setUserInfo(camgirlInfo);
					userInfoDialog.show();
				}
			}
		});
	}
}
