/*
 * Shows the call-record screen. onCreate sets the layout, binds the title-bar views, places a
 * CallrecordFragment in its container, sets the title texts and then wires the click handlers. For
 * camgirl users the options area is hidden. A tap on the user-info area scrolls the list to the
 * top. A tap on the options area opens a confirmation dialog whose confirm button sends a clear
 * request. On success the cached records are blanked and the fragment shows its empty state; on
 * failure a toast appears.
 */
package com.oblalio.mmv.setting.callrecord;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseFragmentActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.setting.callrecord.request.CallRecordRequest;
import com.oblalio.mmv.setting.callrecord.fragment.CallrecordFragment;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.ToastUtils;

public class CallRecordActivity extends BaseFragmentActivity {
	private ImageButton backButton;

	private TextView titleView;
	
	// 用户信息
	private View userInfoView;

	private FrameLayout optionsLayout;

	private TextView optionsView;
	
	private CallrecordFragment callRecordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_fragment_activity);
		initViews();
		initTitles();
		// Must run after initViews, which assigns the views and the fragment these listeners
		// use.
		setListeners();
	}

	/**
	 * The annotation covers getFragmentManager and the platform FragmentTransaction used below,
	 * which exist from Honeycomb onward.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.title_back_iv);
		titleView = (TextView) findViewById(R.id.title_title_tv);
		userInfoView = findViewById(R.id.user_infos_relat);
		optionsLayout = (FrameLayout) findViewById(R.id.title_options_fl);
		optionsView = (TextView) findViewById(R.id.title_options_tv);

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		callRecordFragment = new CallrecordFragment();
		// replace removes any fragment already in the container, so the container holds a single
		// CallrecordFragment.
		transaction.replace(R.id.callrecord_fragment, callRecordFragment);
		transaction.commit();
		
		int userType = UserInfoBean.getUserInfoType(activity);
		// A GONE view takes no taps, so camgirl accounts cannot reach the clear-records dialog
		// even though its listener is still set.
		if(UserInfoBean.isCamgirl(userType)){
			optionsLayout.setVisibility(View.GONE);
		}
	}

	private void initTitles() {
		titleView.setText(R.string.call_record_tv);
		// Relies on titleView and optionsView having been bound in initViews.
		optionsView.setText(R.string.clear_data_tx);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		userInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//通知刷新
				if (callRecordFragment != null) {
					callRecordFragment.scrollToTop();
				}
			}
		});

		optionsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap of the options area.
				CommonDialog commonDialog = new CommonDialog(activity,
						getResources().getString(R.string.call_clear_show),
						0x00, Gravity.CENTER,
						new CommonDialog.CommonDialogListener() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onConfirm() {
								CallRecordRequest.clearCallRecords(getApplicationContext(), new ResultCallback(){
									@Override
									public void onSuccess(Object result) {
										// 删除成功
										CacheFileUtils.putCachedValue(getApplicationContext(), "CALLRECORD_INTO_DATA_KEY"+UserInfoBean.getUserId(getApplicationContext()), "");
										callRecordFragment.showEmpty();
									}

									@Override
									public void onFailure(Object result) {
										ToastUtils.showIconToast(getApplicationContext(), 0, 12, getResources().getString(R.string.callrecord_delete_fail));
									}
									
								});
							}
						});
				commonDialog.setOkText(activity.getResources().getString(
						R.string.sure_btn));
				commonDialog.setCancelText(activity.getResources().getString(
						R.string.set_btn_cancelbtn_text));
				// The isShowing check guards the show call; since each tap builds its own dialog,
				// the check applies only to that instance.
				if (!commonDialog.isShowing()) {
					commonDialog.show();
				}
			}
		});
	}
}
