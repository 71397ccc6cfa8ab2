/*
 * Shows the income list or the expenditure list in a hosted fragment, and can clear that list on
 * the server. onCreate reads the mode from the intent: 1 means income and 2 means expenditure.
 * initViews passes the mode to the fragment, initTexts uses it to pick the title, and the options
 * listener uses it to pick the dialog text and which records to clear. When a clear succeeds, the
 * fragment shows its empty view and the locally cached list for that mode and user is blanked.
 */
package com.oblalio.mmv.pay;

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
import com.oblalio.mmv.pay.payfragment.InExpenditureFragment;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.view.CommonDialog;

public class InExpenditureActivity extends BaseFragmentActivity {

	private ImageButton backButton;

	private TextView titleView;

	private View userInfosLayout;

	private FrameLayout optionsLayout;

	private TextView optionsText;

	private InExpenditureFragment fragment;

	private int enterFrom;//进入状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_fragment_activity);
		// The mode falls back to 1 (income) when the extra is absent; any value other than 1 or 2
		// leaves both the title and the clear-dialog message unset.
		enterFrom = getIntent().getIntExtra("enteryFrom", 1);
		// initViews binds the views, so it must run before initTexts and setListeners
		// use them.
		initViews();
		initTexts();
		setListeners();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.title_back_iv);
		titleView = (TextView) findViewById(R.id.title_title_tv);
		userInfosLayout = findViewById(R.id.user_infos_relat);
		optionsLayout = (FrameLayout) findViewById(R.id.title_options_fl);
		optionsText = (TextView) findViewById(R.id.title_options_tv);
		
		// For this user type the options area is hidden, which removes the only way to open the
		// clear-records dialog.
		if (UserInfoBean.isCamgirl(UserInfoBean.getUserInfoType(activity))) {
			optionsLayout.setVisibility(View.GONE);
		}
		
		FragmentTransaction  transaction = getFragmentManager().beginTransaction();
		fragment = new InExpenditureFragment();
		Bundle bundle = new Bundle();
		// The fragment gets the mode under the key "enterFrome", so its side has to read that
		// exact key.
		bundle.putInt("enterFrome", enterFrom);
		fragment.setArguments(bundle);
		transaction.replace(R.id.callrecord_fragment, fragment);
		transaction.commit();
	}

	private void initTexts() {
		if (enterFrom == 1) {
			titleView.setText(R.string.income_tv);	
		} else if (enterFrom == 2){
			titleView.setText(R.string.expenditure_tv);
		}
		optionsText.setText(R.string.clear_data_tx);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InExpenditureActivity.this.finish();
			}
		});
		userInfosLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// fragment is assigned in initViews before any listener is set; tapping the
				// user-info area asks it to reload its list.
				if (null != fragment) {
					fragment.updateList();
				}
			}
		});
		optionsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays empty unless the mode is 1 or 2, in which case the dialog opens with no
				// message.
				String inOrOutShow = "";
				if (enterFrom == 1) {
					inOrOutShow = activity.getResources().getString(R.string.in_clear_show);
				} else if (enterFrom == 2){
					inOrOutShow = activity.getResources().getString(R.string.out_clear_show);
				}
				CommonDialog dialog = new CommonDialog(activity, inOrOutShow,  
						0, Gravity.CENTER,
						new CommonDialog.CommonDialogListener() {
							@Override
							public void onConfirm() {
								// The same mode value tells the server which side, income or
								// expenditure, to clear.
								PayApi.clearRecords(getApplicationContext(), enterFrom, new ResultCallback() {

									@Override
									public void onSuccess(Object resultObj) {
										fragment.showEmptyView();
										// The cache key is the mode, the fixed text and the user
										// id; for example, mode 2 and user id 77 give
										// "2IN_EXPENDITURE_DATA_INFO77". Writing "" there makes
										// the cache match the cleared records.
										CacheFileUtils.putCachedValue(activity, enterFrom+"IN_EXPENDITURE_DATA_INFO"+UserInfoBean.getUserId(activity), "");
									}

									@Override
									public void onFailure(Object failureObj) {
										com.oblalio.mmv.view.ToastUtils.showIconToast(getApplicationContext(), 0, 12,
												getResources().getString(R.string.clear_fail));
									}
								});
							}
							@Override
							public void onCancel() {
							}
						});
				dialog.setOkText(activity.getResources().getString(R.string.sure_btn));
				dialog.setCancelText(activity.getResources().getString(R.string.set_btn_cancelbtn_text));
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

}
