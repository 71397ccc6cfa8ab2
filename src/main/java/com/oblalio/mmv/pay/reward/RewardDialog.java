/*
 * Runs a bottom-styled reward dialog with three panels: a horizontal list of coin options with a
 * confirm button, a custom-amount editor, and a success panel, swapped by switchPanel and
 * showSuccessView. In "normal" mode the constructor fills the list from a cached config and then
 * requests a fresh one from PayApi; picking an option or submitting a custom amount updates the
 * confirm label, and confirming fetches a token and then calls rewardVideo if the amount fits the
 * balance. In "moeny_pay" mode only the editor is used, and the entered amount leaves as a type-3
 * PayEvent on EventBus. Keyboard visibility reports, the state field and the returnToList and
 * pendingClose flags decide whether hiding the keyboard goes back to the list or closes the
 * dialog.
 */
package com.oblalio.mmv.pay.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.device.CommonUtils.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.CommUtils;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.pay.bean.RewardConf;
import com.oblalio.mmv.pay.crypto.AmountFormatter;
import com.oblalio.mmv.pay.list.RewardCoinAdapter;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.pay.request.PayParser;
import com.oblalio.mmv.view.CommonDialog;
import com.oblalio.mmv.view.InputMethodLinearLayout;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打赏dialog
 */
public class RewardDialog extends Dialog {
	private Activity activity;
	private ImageView titleCloseImg, successCloseImg;
	private RecyclerView recyclerView;
	private TextView titleText, surplusGoldText;
	private Button successSureButton, sureButton, editButton;
	private InputMethodLinearLayout inputLayout;
	private EditText customEdit;
	private LinearLayout editView, rewardView, successView;
	private TextView editTitleText;
	private ImageView editCloseImg;
	/**
	 * In switchPanel, MODE_SHOWN makes the edit panel visible and hides the list panel, and
	 * MODE_HIDDEN does the reverse.
	 */
	private final int MODE_HIDDEN = 0;
	private final int MODE_SHOWN = 1;
	private Window window; // 获取对话框当前的参数值
	/**
	 * Balance string from the last loaded RewardConf, compared with the selected amount by
	 * PayParser.isAtMost before paying; it stays null until a config loads.
	 */
	private String balance;
	private RewardCoinAdapter adapter;
	/**
	 * Shared by reference with RewardCoinAdapter, so loadData refills it in place instead of
	 * replacing it.
	 */
	private List<PayEvent> items = new ArrayList<PayEvent>();
	/**
	 * Last option chosen through itemListener or onEvent; the confirm button will not pay while it
	 * is null or its amount is not numeric.
	 */
	private PayEvent selectedItem;
	private LoadingDialog loadingDialog;
	/**
	 * Amount preset into the editor; "0" means nothing was preset.
	 */
	private String customAmount = "";
	private String upUserId = "";
	private String videoId = "";
	private String payMode = "normal";
	private String amountText = "";
	/**
	 * Parsed from the editor by updateEditButton and submitCustomAmount; submit also rewrites
	 * amountText through the int, so "05" becomes "5".
	 */
	private int amount = 0;
	/**
	 * Last custom amount confirmed in normal mode; handleBack uses it to rebuild the confirm
	 * label, and 0 means the plain label.
	 */
	private int rewardedAmount = 0;
	/**
	 * Set true when the editor opens and false by the close buttons and the back key; only while
	 * it is true does a keyboard hide following pendingClose call handleBack.
	 */
	private boolean returnToList = true;
	private boolean pendingClose = false;
	/**
	 * ALL_SHOW after construction; a caller can set SHOW_SYSTEM_INPUT through setState so the next
	 * keyboard change is absorbed rather than closing anything.
	 */
	private int state;
	private static final int ALL_HIDE = 0;
	private static final int ALL_SHOW = 1;
	private static final int SHOW_SYSTEM_INPUT = 3; 
	/**
	 * Keeps SHOW_SYSTEM_INPUT handling from scheduling more than one reset of state while a reset
	 * is pending.
	 */
	private boolean switching = false;
	
	/**
	 * payAmount is read only in "moeny_pay" mode; in "normal" mode the cached config is shown at
	 * once and replaced when loadRewardList returns.
	 */
	public RewardDialog(Activity activity, String upUserId, String videoId, String payMode,String payAmount) {
		super(activity, R.style.MyDialogStyleBottom);
		this.activity = activity;
		this.upUserId = upUserId;
		this.videoId = videoId;
		this.payMode = payMode;
		this.window = getWindow();
		initViews();
		bindListeners();
		if ("normal".equals(this.payMode)) {
			loadData(null);
			loadRewardList();
		} else if ("moeny_pay".equals(this.payMode)) {
			editTitleText.setText(R.string.reward_edit_moeny_title);
			customAmount = payAmount;
			// A null, empty or "0" payAmount leaves the editor blank and stores "0" as the preset.
			if (!"0".equals(customAmount)&&!TextUtils.isEmpty(payAmount)) {
				customEdit.setText(customAmount);
				customEdit.setSelection(customAmount.length());
			} else {
				customAmount = "0";
			}
			switchPanel(MODE_SHOWN);
			// Opens the keyboard 400 ms after construction rather than immediately.
			customEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceUtils.showSoftInput(RewardDialog.this.activity,
							customEdit);
				}
			}, 400);
		}
		// Starting in ALL_SHOW means keyboard changes go through the pendingClose logic from the
		// first one.
		state = ALL_SHOW;
		setWindowLayout(ALL_HIDE);
	}

	/**
	 * Setting SHOW_SYSTEM_INPUT (3) makes the keyboard listener skip its close logic until its
	 * timer restores ALL_SHOW.
	 */
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return this.state;
	}
	

	@SuppressLint("InflateParams")
	private void initViews() {
		View root = LayoutInflater.from(activity).inflate(
				R.layout.reward_activity, null);

		setContentView(root);

		this.titleCloseImg = (ImageView) root
				.findViewById(R.id.reward_title_close_img);
		this.successCloseImg = (ImageView) root
				.findViewById(R.id.reward_success_title_close_img);
		this.recyclerView = (RecyclerView) root
				.findViewById(R.id.recycler_view);
		this.titleText = (TextView) root.findViewById(R.id.reward_title_tv);
		this.surplusGoldText = (TextView) root
				.findViewById(R.id.reward_surplus_gold_tv);
		this.successSureButton = (Button) root
				.findViewById(R.id.reward_success_sure_btn);
		this.sureButton = (Button) root.findViewById(R.id.reward_sure_btn);
		this.inputLayout = (InputMethodLinearLayout) root
				.findViewById(R.id.reward_total_linear);
		this.customEdit = (EditText) root
				.findViewById(R.id.reward_edit_custom_edit);
		this.editView = (LinearLayout) root
				.findViewById(R.id.reward_edit_view_lieanr);
		this.editTitleText = (TextView) root
				.findViewById(R.id.reward_edit_title_tv);
		this.editCloseImg = (ImageView) root
				.findViewById(R.id.reward_edit_title_close_img);
		this.editButton = (Button) root.findViewById(R.id.reward_edit_btn);
		this.successView = (LinearLayout) root
				.findViewById(R.id.reward_success_view_lieanr);
		this.rewardView = (LinearLayout) root
				.findViewById(R.id.reward_view_lieanr);
	}

	// 改变对话框窗口
	private void setWindowLayout(int state) { 
		// Each call applies the same attributes: a full-screen window whose keyboard starts hidden
		// and whose content resizes around it.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT; 
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(params); 
	}

	private void loadData(RewardConf data) {
		// With no config passed in, the cached JSON under "reward_key_data_info" is parsed; a
		// parse failure is printed and leaves data null, so nothing on screen changes.
		if (data == null) {
			String localData = CacheFileUtils.getCachedValue(activity, "reward_key_data_info");
			if (!TextUtils.isEmpty(localData)) {
				try {
					data = PayParser.parseRewardConfig(new JSONObject(localData));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (data != null) {
			data.normalize();
			balance = data.getBalance();
			surplusGoldText.setText(balance);
			// The list is replaced only when the config carries items; otherwise the previous
			// options stay.
			if (items != null && data.getItems() != null) {
				items.clear();
				items.addAll(data.getItems());
				refreshList();
			}
		}
	}

	private void refreshList() {
		// A new horizontal layout manager is set on every refresh, while the adapter is created
		// once and only notified afterwards.
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		if (null == adapter) {
			adapter = new RewardCoinAdapter(activity, items, itemListener);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		inputLayout.setOnClickListener(clickListener);
		successCloseImg.setOnClickListener(clickListener);
		titleCloseImg.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		editCloseImg.setOnClickListener(clickListener);

		customEdit.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text greys the edit button directly; any other text goes through the
				// parsing branch of updateEditButton.
				if (s.toString().length() <= 0) {
					updateEditButton(false);
				} else {
					updateEditButton(true);
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		customEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Send on an empty field returns true to consume the action; with text it submits
				// and then returns false.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (TextUtils.isEmpty(customEdit.getText().toString())) {
						return true;
					}
					submitCustomAmount();
				}
				return false;
			}

		});
		
		inputLayout.setOnInputMethodChangeListener(new InputMethodLinearLayout.OnInputMethodChangeListener() {
			
			@Override
			public void onKeyboardVisibilityChanged(boolean keyboardShown, int keyboardHeight) {
				// In SHOW_SYSTEM_INPUT the first change starts a timer that restores ALL_SHOW
				// after 500 ms, or 700 ms when the editor is visible, in which case the keyboard
				// is reopened. In other states a shown keyboard sets pendingClose, and the
				// following hide resets the window and, if returnToList is still true, calls
				// handleBack so the editor returns to the list.
				if (state == SHOW_SYSTEM_INPUT) {
					if (!switching) {
						switching = true;
						int delay = 500;
						if (editView.getVisibility() == View.VISIBLE) {
							DeviceUtils.showSoftInput(activity, customEdit);
							delay = 700;
						}
						customEdit.postDelayed(new Runnable() {
							@Override
							public void run() {
								state = ALL_SHOW;
								switching = false;
							}
						}, delay);
					}
				} else {
					if (keyboardShown) {
						pendingClose = true;
					} else {
						setWindowLayout(ALL_HIDE);
						if (returnToList && pendingClose) {
							handleBack();
							pendingClose = false;
						}
					}
				}
			}
		});
		
		editButton.setOnClickListener(clickListener);
		successSureButton.setOnClickListener(clickListener);
	}
	
	private OnRewardSelectListener itemListener = new OnRewardSelectListener() {
		@Override
		public void onItemSelected(PayEvent item) {
			// Only type-1 items react. Id "0" is the custom entry: it opens the editor, and the
			// literal placeholder label counts as no preset. Any other item sets the label, so
			// amount "10" gives reward_sure_btn + "10" + gudacoin_tv.
			if (item != null && item.getType() == 1) {
				selectedItem = item;
				if ("0".equals(item.getId())) {
					editTitleText.setText(R.string.reward_edit_title);
					customAmount = item.getAmount();
					if ("自定义".equals(customAmount)) {
						customAmount = "0";
					} else {
						customEdit.setText(customAmount);
					}
					returnToList = true;
					switchPanel(MODE_SHOWN);
					DeviceUtils.showSoftInput(activity, customEdit);
				} else {
					sureButton.setText(activity.getResources().getString(R.string.reward_sure_btn) + item.getAmount()+ activity.getResources().getString(R.string.gudacoin_tv));
				}
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The background and the success close icon clear returnToList and close; the title
			// close icons clear it and go through handleBack, which may return to the list
			// instead.
			switch (v.getId()) {
			case R.id.reward_total_linear:
			case R.id.reward_success_title_close_img:
				returnToList = false;
				closeDialog();
				break;
			case R.id.reward_success_sure_btn:
				dismiss();
				break;
				
			case R.id.reward_title_close_img:
			case R.id.reward_edit_title_close_img:
				returnToList = false;
				handleBack();
				break;
			case R.id.reward_edit_btn:
				submitCustomAmount();
				break;
			case R.id.reward_sure_btn:
				if (CommUtils.checkNetwork(activity)) {
					// Paying needs a network, a numeric selected amount and that amount within
					// balance; otherwise a no-coin dialog or a selection toast is shown.
					if (selectedItem!=null&&DeviceUtils.isNumeric(selectedItem.getAmount())) {
						if (PayParser.isAtMost(selectedItem.getAmount(), balance)) {
							payOrder();
						} else {
							showNoCoinDialog();
						}
					}else {
						ToastUtils.showIconToast(activity.getApplicationContext(), 0, 7,activity.getResources().getString(R.string.reward_select_no_show));
					}
				}
				break;
			}
		}
	}; 
	
	private void submitCustomAmount() {
		// For input "05", amount is 5 and amountText "5"; zero or empty input only shows a toast.
		amountText = customEdit.getText().toString();
		if (!TextUtils.isEmpty(amountText)) {
			amount = Integer.parseInt(amountText);
			amountText = amount+"";
		} else {
			amount = 0;
		}
		if (amount > 0) {
			if ("normal".equals(payMode)) {
				// Normal mode hides the keyboard and, 300 ms later, returns to the list and writes
				// the amount into the id-"0" item and selectedItem before refreshing the adapter.
				DeviceUtils.hideSoftInput(activity, customEdit);
				rewardedAmount = amount;
				customEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						switchPanel(MODE_HIDDEN);
						for (int i = 0; i < items.size(); i++) {
							if ("0".equals(items.get(i).getId())) {
								items.get(i).setAmount(customEdit.getText().toString());
								sureButton.setText(activity.getResources().getString(R.string.reward_sure_btn)+amountText+activity.getResources().getString(R.string.gudacoin_tv));
								selectedItem.setAmount(amountText);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}, 300);
			}else if ("moeny_pay".equals(payMode)) {
				// "moeny_pay" mode posts the amount and closes at once.
				postPaymentEvent();
				dismiss();
			}
		} else {
			ToastUtils.showIconToast(activity.getApplicationContext(), 0, 7,activity.getResources().getString(R.string.reward_edit_show));
		}
	}

	private void showNoCoinDialog() {
		CommonDialog dialog = new CommonDialog(activity,activity.getResources().getString(R.string.reward_no_coin),
				0, true,new CommonDialog.CommonDialogListener() {
					@Override
					public void onConfirm() {
						// Confirming opens the pay screen and then calls dismiss; cancelling
						// leaves both dialogs as they are.
						PayNavigator.openWemePay(activity);
						dismiss();
					}
					@Override
					public void onCancel() {
					}
				});
		dialog.setOkText(activity.getResources().getString(R.string.weme_pay_sure_btn));
		dialog.setCancelText(activity.getResources().getString(R.string.set_btn_cancelbtn_text));
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Same handling as itemListener for PayEvents delivered to this method, except the custom
	 * entry sets titleText instead of editTitleText.
	 */
	public void onEvent(PayEvent event) {
		if (event != null && event.getType() == 1) {
			selectedItem = event;
			if ("0".equals(event.getId())) {
				titleText.setText(R.string.reward_edit_title);
				customAmount = event.getAmount();
				if ("自定义".equals(customAmount)) {
					customAmount = "0";
				} else {
					customEdit.setText(customAmount);
				}
				returnToList = true;
				switchPanel(MODE_SHOWN);
				DeviceUtils.showSoftInput(activity, customEdit);
			} else {
				sureButton.setText(activity.getResources().getString(R.string.reward_sure_btn) + event.getAmount()+ activity.getResources().getString(R.string.gudacoin_tv));
			}
		}
	}

	private void payOrder() {
		showLoading();
		// Payment runs in two requests, a token first and then rewardVideo with the selected
		// amount; the loading dialog shown here is hidden on each outcome.
		PayApi.fetchWithdrawToken(activity, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				String token = (String) object;
				// An empty token is handled like a failed token request.
				if (!TextUtils.isEmpty(token)) {
					PayApi.rewardVideo(activity,
							selectedItem.getAmount(), upUserId, videoId, token,
							new ResultCallback() {
								@Override
								public void onSuccess(Object object) {
									hideLoading();
									showSuccessView(true);
								}

								@Override
								public void onFailure(Object object) {
									hideLoading();
									if (UrlUtils.isNetworkAvailable(activity)) {
										// The reward failure payload is cast to an Integer error
										// code.
										int code = (Integer) object;
										showPayError(code);
									}
								}
							});
				} else {
					onPayFailed();
				}
			}

			@Override
			public void onFailure(Object object) {
				onPayFailed();
			}
		});
	}

	private void onPayFailed() {
		hideLoading();
		// Token failures are reported as code 0, and only while a network is available.
		if (UrlUtils.isNetworkAvailable(activity)) {
			showPayError(0);
		}
	}

	private void showPayError(int code) {
		if (UrlUtils.isNetworkAvailable(activity)) {
			// Codes 0 and 1 give the generic failure toast, 3 the reward_commit_no_coin toast, and
			// any other code shows nothing.
			if (code == 1 || code == 0) {
				ToastUtils.showText(activity,activity.getResources().getString(R.string.reward_coin_fail));
			} else if (code == 3) {
				ToastUtils.showText(activity,activity.getResources().getString(R.string.reward_commit_no_coin));
			}
		}
	}

	private void loadRewardList() {
		// A null config counts as a server error; a request failure shows that toast only while
		// the device is connected.
		PayApi.queryRewardConf(activity, "0", new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				RewardConf rewardCoins = (RewardConf) object;
				if (rewardCoins != null) {
					loadData(rewardCoins);
				} else {
					ToastUtils.showText(activity,activity.getResources().getString(R.string.comm_error_server));
				}
			}

			@Override
			public void onFailure(Object object) {
				if (DeviceUtils.isNetworkConnected(activity)) {
					ToastUtils.showText(activity,activity.getResources().getString(R.string.comm_error_server));
				}
			}
		});
	}

	private void switchPanel(int mode) {
		if (MODE_SHOWN == mode) {
			editView.setVisibility(View.VISIBLE);
			rewardView.setVisibility(View.GONE);
		} else {
			editView.setVisibility(View.GONE);
			rewardView.setVisibility(View.VISIBLE);
			// Returning to the list also resets the title, which onEvent may have changed.
			titleText.setText(R.string.reward_title_tx);
		}
	}
	
	private void showSuccessView(boolean isShow) {
		// The edit panel is hidden in both branches, so the success view never shares the screen
		// with it.
		editView.setVisibility(View.GONE);
		if (isShow) {
			successView.setVisibility(View.VISIBLE);
			rewardView.setVisibility(View.GONE);
		} else {
			successView.setVisibility(View.GONE);
			rewardView.setVisibility(View.VISIBLE);
		}
	}

	public interface OnRewardSelectListener {

		public void onItemSelected(PayEvent event);

	}

	/**
	 * The button looks enabled only for a positive parsed amount; empty or zero input keeps the
	 * grey style.
	 */
	private void updateEditButton(boolean enable) {
		if (enable) {
			amountText = customEdit.getText().toString();
			if (!TextUtils.isEmpty(amountText)) {
				amount = Integer.parseInt(amountText);
			} else {
				amount = 0;
			}

			if (amount > 0) {
				editButton.setBackgroundResource(R.drawable.weme_pay_item_select_bg);
				editButton.setTextColor(activity.getResources().getColor(R.color.white));
			} else {
				editButton.setBackgroundResource(R.drawable.reward_edit_bg);
				editButton.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
			}
		} else {
			editButton.setBackgroundResource(R.drawable.reward_edit_bg);
			editButton.setTextColor(activity.getResources().getColor(R.color.color_aaaaaa));
		}
	}

	private void postPaymentEvent() {
		// Only "moeny_pay" posts; with no typed text it falls back to customAmount, then to
		// "0.00".
		if ("moeny_pay".equals(payMode)) {
			if (TextUtils.isEmpty(amountText)) {
				if (TextUtils.isEmpty(customAmount)) {
					amountText = "0.00";
				} else {
					amountText = customAmount;
				}
			}

			PayEvent event = new PayEvent();
			// Fen and amount both come from AmountFormatter.toFen, while the display string
			// appends ".00", so "12" is shown as "12.00".
			event.setFen(AmountFormatter.toFen(amountText));
			event.setDisplayMoney(amountText+".00");
			event.setAmount(AmountFormatter.toFen(amountText));
			event.setName(amountText);
			event.setType(3);
			EventBus.getDefault().post(event);
		}
	}

	private void showLoading() {
		// A new loading dialog is made on each call; hideLoading releases only the latest one.
		loadingDialog = new LoadingDialog(activity, true);
		loadingDialog.showWithText(activity.getResources().getString(R.string.reward_loading));
	}

	private void hideLoading() {
		if (null != loadingDialog) {
			loadingDialog.dismissAndRelease();
		}
	}

	private void handleBack() {
		// In normal mode, back from the editor returns to the list and rebuilds the label from
		// rewardedAmount; from the list, or in "moeny_pay" mode, it closes.
		if ("normal".equals(payMode)) {
			if (editView.getVisibility() == View.VISIBLE) {
				DeviceUtils.hideSoftInput(activity, customEdit);
				switchPanel(MODE_HIDDEN);
				if (rewardedAmount == 0) {
					sureButton.setText("" +activity. getResources().getString(R.string.reward_sure_btn));
				} else {
					sureButton.setText(activity.getResources().getString(R.string.reward_sure_btn)+rewardedAmount + activity.getResources().getString(R.string.gudacoin_tv));
				}
			} else {
				closeDialog();
			}
		} else {
			closeDialog();
		}
	}

	private void closeDialog() {
		// Closing goes through postPaymentEvent, so in "moeny_pay" mode any close posts the
		// current amount, for example "0" when nothing was preset.
		DeviceUtils.hideSoftInput(activity, customEdit);
		DeviceUtils.isNetworkConnected(activity);
		postPaymentEvent();
		dismiss();
	}

	@Override
	public void dismiss() {
		// Every close route ends here, so PayParser.paying is cleared however the dialog goes
		// away.
		PayParser.paying=false;
		super.dismiss();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing returnToList first stops a later keyboard hide from calling handleBack a
			// second time.
			returnToList = false;
			handleBack();
			// handleBack has dealt with the key, so it is not passed on to cancel the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
