/*
 * Runs the coin recharge screen: it shows cached recharge options, refreshes them from the
 * network, lets the user pick an amount and a payment channel, creates an order on the server and
 * hands it to the matching payment SDK. Grid taps, custom amounts and balance changes arrive as
 * EventBus PayEvent posts handled in onEvent. A broadcast receiver reloads options when
 * connectivity returns and updates the balance. The Alipay result is posted from a worker thread
 * to the handler, which on success marks the order, adds coins and opens the order detail.
 * payItems, selectedItem, payType, goldCoin and submitting are state shared between the click
 * handlers, the callbacks and the events.
 */
package com.oblalio.mmv.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.qqlogin.WechatAuth;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.ExecutorHolder;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.model2.SettingItem;
import com.oblalio.mmv.pay.order.OrderSaver;
import com.oblalio.mmv.pay.bean.AuthResult;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.pay.bean.PayInfoBean;
import com.oblalio.mmv.pay.bean.PayResult;
import com.oblalio.mmv.pay.crypto.SignParams;
import com.oblalio.mmv.pay.list.WemePayAdapter;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.pay.request.PayParser;
import com.oblalio.mmv.pay.reward.RewardDialog;
import com.oblalio.mmv.setting.helper.ReceiverUtils;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.video.AVChatCallManager;
import com.oblalio.mmv.view.MyGridView;
import com.oblalio.mmv.view.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class WemePayActivity extends BaseActivity {

	/**
	 * Custom-amount dialog opened from onEvent; onPause and onResume move its state along.
	 */
	private RewardDialog payDialog;
	/**
	 * Name of the custom-amount grid entry: onEvent passes an empty name to the dialog while the
	 * entry still shows this label, and restores the label when a custom amount of "0.00" comes
	 * back.
	 */
	private final String customLabel = "自定义";
	/**
	 * Chosen channel, 2 for WeChat and 1 for Alipay, starting at 2; it is sent with the order and
	 * decides which app checkPayAvailable requires.
	 */
	private int payType = 2;
	/**
	 * The adapter holds this same list, so setPayInfo clears and refills it in place; assigning a
	 * new list would leave the grid showing stale items.
	 */
	private List<PayEvent> payItems = new ArrayList<PayEvent>();
	private WemePayAdapter adapter;
	private TextView coinText;
	private MyGridView payGridView;
	/**
	 * An empty value hides coinText, and the withdrawals button then passes 0.
	 */
	private String coinBalance = "0";
	private TextView moneyText;
	private RelativeLayout wechatLayout;
	private ImageView wechatSelectImage;
	private RelativeLayout alipayLayout;
	private ImageView alipaySelectImage;
	private Button payButton;
	private ImageButton backButton;
	private TextView titleText;
	private Button withdrawalsButton;
	private String currentMoney = "";
	private TextView chitInfoText;
	private String chitInfo = "";
	/**
	 * Set while a load is in flight so connectivity broadcasts cannot start overlapping requests;
	 * both callbacks clear it.
	 */
	private boolean loadingPayList = false;
	private FrameLayout optionsLayout;
	private TextView optionsNumberText;
	/**
	 * Item the order is created for; while it is null checkPayAvailable blocks payment.
	 */
	private PayEvent selectedItem = null;
	/**
	 * Coin count from the latest created order, read by the handler when the payment succeeds.
	 */
	private String goldCoin = "";
	/**
	 * Blocks a second createOrder from repeated taps until the current request answers.
	 */
	private boolean submitting = false;
	private IWXAPI wxApi;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the payment result map from the payment thread; message 2 carries
			// an authorization result map.
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {                  // 支付成功
						// On success the order amount is posted as a SettingItem, the saved order
						// PayParser.currentOrderUuid is marked "1", goldCoin is added to the
						// customer's coins and the order detail screen opens.
						ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
								getResources().getString(R.string.pay_show_success));
						EventBus.getDefault().post(new SettingItem(4, PayParser.currentOrderAmount));
						OrderSaver.updateOrderState(mActivity, PayParser.currentOrderUuid, "1");
						AVChatCallManager.getInstance(WemePayActivity.this.mActivity.getApplicationContext()).addCustomerCoin(Integer.parseInt(goldCoin));
						PayNavigator.openPayDetail(mActivity, PayParser.currentOrderUuid, 1, null);
					} else {
						ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
								getResources().getString(R.string.pay_show_fail));
					}
					break;
				}
				case 2: {
					@SuppressWarnings("unused")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						Toast.makeText(WemePayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他状态值则为授权失败
						Toast.makeText(WemePayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
								Toast.LENGTH_SHORT).show();

					}
					break;
				}
			}
		}
	};

	// 网络状态与总财富变化监听器
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {    //监听网络状态
				// Reloads only when the list is still empty, so a screen opened offline recovers
				// once the network returns, while a filled list is not fetched again.
				int size = payItems != null ? payItems.size() : 0;
				if (size == 0) {
					requestPayData();
				}
			} else if (ReceiverUtils.ACTION_TOTAL_TREASURE.equals(intent.getAction())) {    //监听总财富状态
				// The balance arrives in cents and goes through SettingHelper.centsToYuan before
				// it is shown.
				int totalTreasure = intent.getIntExtra("totalTreasure", 0);
				coinBalance = "" + SettingHelper.centsToYuan(totalTreasure);
				coinText.setText(coinBalance);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be looked up before loadLocalData and bindListeners use them,
		// and the cached items must fill payItems before updateGridView builds the adapter, so the
		// cache shows at once while requestPayData refreshes it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weme_pay_activity);
		initViews();
		loadLocalData();
		WechatAuth.registerWechat(WemePayActivity.this);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		bindListeners();
		updateGridView();
		requestPayData();

		// Registered here and released in onDestroy, so the receiver and the EventBus subscription
		// live as long as the activity.
		IntentFilter intentFilter = new IntentFilter();    //注册广播
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(ReceiverUtils.ACTION_TOTAL_TREASURE);
		registerReceiver(networkReceiver, intentFilter);
		EventBus.getDefault().register(this);
	}

	/**
	 * Only looks up views; every other setup step relies on these fields being set first.
	 */
	public void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.title_back_iv);
		titleText = (TextView) this.findViewById(R.id.title_title_tv);
		optionsLayout = (FrameLayout) this.findViewById(R.id.title_options_fl);
		optionsLayout.setVisibility(View.GONE);
		findViewById(R.id.title_bottom_view).setVisibility(View.GONE);
		optionsNumberText = (TextView) this.findViewById(R.id.title_options_number_tv);
		payButton = (Button) this.findViewById(R.id.weme_pay_alipypay_btn);
		coinText = (TextView) this.findViewById(R.id.weme_pay_coin_tv);
		chitInfoText = (TextView) this.findViewById(R.id.pay_chitInfo_tv);
		payGridView = (MyGridView) this.findViewById(R.id.weme_pay_mygridview);
		moneyText = (TextView) this.findViewById(R.id.weme_pay_money_tv);
		wechatLayout = (RelativeLayout) this.findViewById(R.id.weme_pay_wechat_relat);
		wechatSelectImage = (ImageView) this.findViewById(R.id.weme_pay_wechat_select_img);
		alipayLayout = (RelativeLayout) this.findViewById(R.id.weme_pay_alipay_relat);
		alipaySelectImage = (ImageView) this.findViewById(R.id.weme_pay_alipay_select_img);
		withdrawalsButton = (Button) this.findViewById(R.id.Withdrawals_pay_btn);
	}

	private void loadLocalData() {
		titleText.setText(R.string.my_gudacoin_tv);
		optionsNumberText.setText(R.string.pay_record_tv);
		findViewById(R.id.title_bottom_view).setVisibility(View.GONE);
		findViewById(R.id.group_title_bar_relat).setBackgroundColor(getResources().getColor(R.color.transparent));
		findViewById(R.id.user_infos_relat).setBackgroundColor(getResources().getColor(R.color.transparent));

		// Restores the coin value saved by the last created order as the displayed amount, e.g.
		// "30" shows as "30.00".
		String money = PrefsHelper.getComm(mActivity, "SELECL_PAY_GOLDCOIN_KEY");
		if (!TextUtils.isEmpty(money)) {
			setMoneyText(money);
			currentMoney = money;
		} else {
			setMoneyText("0.00");
		}

		String userId = UserInfoBean.getUserId(mActivity);
		// The cache key includes the user id, so one account's options are never shown to another;
		// bad JSON is only logged, leaving the grid empty until the network load.
		String cachedInfo = CacheFileUtils.getCachedValue(mActivity, "weme_pay_activity_data_info_KEY" + userId);
		if (!TextUtils.isEmpty(cachedInfo)) {
			try {
				setPayInfo(PayParser.parseRechargeConfig(new JSONObject(cachedInfo)));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * A null info is ignored. The grid is not refreshed here, so callers follow with
	 * updateGridView.
	 */
	public void setPayInfo(PayInfoBean info) {
		if (info != null) {
			coinBalance = info.getCoin();
			chitInfo = info.getChitInfo();
			payItems.clear();
			if (info.getItems() != null) {
				payItems.addAll(info.getItems());
			}
			chitInfoText.setText(chitInfo);
			if (TextUtils.isEmpty(coinBalance)) {
				coinText.setVisibility(View.GONE);
			} else {
				coinText.setVisibility(View.VISIBLE);
				coinText.setText("" + coinBalance);
			}
		}
	}

	/**
	 * The first call creates the adapter over payItems; later calls only notify it, because it
	 * already holds the same list.
	 */
	private void updateGridView() {
		if (adapter == null) {
			adapter = new WemePayAdapter(mActivity, payItems);
			payGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		wechatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = 2;
				updatePayTypeSelection();
			}

		});
		alipayLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = 1;
				updatePayTypeSelection();
			}

		});

		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkPayAvailable guarantees selectedItem is non-null before getAmount is called
				// below.
				if (!submitting) {
					if (checkPayAvailable()) {
						submitting = true;
						PayApi.createOrder(mActivity, "辣椒", "红辣椒辣椒数",
								selectedItem.getAmount(), payType, new ResultCallback() {
							@SuppressLint("ShowToast")
							@Override
							public void onSuccess(Object result) {
								OrderInfoBean info = (OrderInfoBean) result;
								if (info != null) {
									// Kept in PayParser so the handler can post the amount after
									// the payment thread reports back.
									PayParser.currentOrderAmount = selectedItem.getAmount();
									goldCoin = info.getGoldCoin();
									PrefsHelper.saveComm(getApplicationContext(),"SELECL_PAY_GOLDCOIN_KEY", goldCoin);
									// The server's reply, not payType, picks the channel. For 1
									// the order parameters are signed with the returned key and
									// joined with the signature and sign type using "&".
									if (1 ==info.getOrderPayType()) {
										final String rsaPrivate = info.getRsaPrivate();
										final String orderSign = SignParams.buildSignParam(info.getOrderParam(),rsaPrivate, false);
										final String payInfo = info.getOrderParam() + "&" + orderSign+ "&" + PayParser.getSignType();
										Runnable payRunnable = new Runnable() {

											@Override
											public void run() {
												// Runs on its own thread and posts the result map as
												// message 1, because the handler is what touches
												// views.
												com.alipay.sdk.app.b alipay = new com.alipay.sdk.app.b(WemePayActivity.this);
												Map<String, String> result = alipay.b(payInfo, true);
												Message msg = new Message();
												msg.what = 1;
												msg.obj = result;
												handler.sendMessage(msg);
											}

										};
										Thread payThread = new Thread(payRunnable);
										payThread.start();
									} else if (2 ==info.getOrderPayType()) {
										// For 2 the prepay fields from the server are copied into
										// a PayReq and sent through wxApi; its outcome does not
										// come back through this handler.
										PayReq req = new PayReq();
										req.appId = info.getWeChatAppId();
										req.partnerId =info.getPartnerId();
										req.prepayId = info.getWeChatPrepayId();
										req.nonceStr = info.getWeChatNonceStr();
										req.timeStamp = info.getWeChatTimestamp();
										req.packageValue = info.getWeChatpackage();
										req.sign = info.getWeChatSign();
										req.extData = "app data";
										wxApi.sendReq(req);
									}

									// Saved for either channel as soon as the order exists, before
									// payment finishes.
									saveOrder(info);
								}
								// Cleared once the payment is dispatched, not when it completes,
								// so a new order can be started afterwards.
								submitting = false;
							}

							@SuppressLint("ShowToast")
							@Override
							public void onFailure(Object result) {
								ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
										getResources().getString(R.string.order_fail));
								submitting = false;
							}

						});
					}
				}
			}

		});

		withdrawalsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the shown balance as a whole number, or 0 when it is empty.
				PayNavigator.openWithdrawals(mActivity, TextUtils.isEmpty(coinBalance) ? 0 : Integer.parseInt(coinBalance));
			}

		});
	}

	public void onEvent(PayEvent event) {
		if (event != null) {
			// Type 2 is a grid tap: id "0" is the custom entry and opens the dialog; any other id
			// becomes the selection and its amount is shown.
			if (event.getType() == 2) {
				if ("0".equals(event.getId())) {
					String name = event.getName();
					if (customLabel.equals(name)) {
						name = "";
					}
					payDialog = new RewardDialog(WemePayActivity.this, "", "",
							"moeny_pay", name);
					payDialog.show();
				} else {
					currentMoney = event.getDisplayMoney();
					setMoneyText(currentMoney);
					this.selectedItem = event;
				}
			} else if (event.getType() == 3) {
				currentMoney = event.getDisplayMoney();
				setMoneyText(currentMoney);
				for (int i = 0; i < payItems.size(); i++) {
					String key = payItems.get(i).getId();
					if ("0".equals(key)) {
						if ("0.00".equals(currentMoney)) {
							payItems.get(i).setName(customLabel);
						} else {
							payItems.get(i).setName(event.getName());
							payItems.get(i).setDisplayMoney(event.getDisplayMoney());
							payItems.get(i).setAmount(event.getAmount());
							this.selectedItem = event;
						}
						updateGridView();
						break;
					}
				}
			} else if (event.getType() == 4) {
				this.coinBalance = event.getName();
				coinText.setText(coinBalance);
			}
		}
	}

	private void requestPayData() {
		// Skipped when offline or while a load runs. A failure toast appears only if the device
		// still reports a connection, so an offline failure stays silent.
		if (UrlUtils.isNetworkAvailable(mActivity) && !loadingPayList) {
			loadingPayList = true;
			PayApi.loadPayInfo(mActivity, new ResultCallback() {
				@SuppressLint("ShowToast")
				@Override
				public void onSuccess(Object result) {
					PayInfoBean info = (PayInfoBean) result;
					setPayInfo(info);
					updateGridView();
					loadingPayList = false;
				}

				@SuppressLint("ShowToast")
				@Override
				public void onFailure(Object error) {
					if (DeviceUtils.isNetworkConnected(mActivity)) {
						ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
								getResources().getString(R.string.loading_data_fail));
					}
					loadingPayList = false;
				}

			});
		}
	}

	private void setMoneyText(String money) {
		// Appends ".00" unless already present, e.g. "30" becomes "30.00"; empty or null shows
		// "0.00".
		if (!TextUtils.isEmpty(money)) {
			if (!money.endsWith(".00")) {
				money += ".00";
			}
			moneyText.setText(money);
		} else {
			moneyText.setText("0.00");
		}
	}

	private void updatePayTypeSelection() {
		// Only 1 and 2 change the icons; any other value leaves them as they are.
		if (payType == 2) {
			wechatSelectImage.setImageResource(R.drawable.weme_pay_type_select_icon);
			alipaySelectImage.setImageResource(R.drawable.weme_pay_type_icon);
		} else if (payType == 1) {
			wechatSelectImage.setImageResource(R.drawable.weme_pay_type_icon);
			alipaySelectImage.setImageResource(R.drawable.weme_pay_type_select_icon);
		}
	}

	@SuppressLint("ShowToast")
	private boolean checkPayAvailable() {
		// Offline returns false with no message. Online, a selection is needed, and the app for
		// the chosen channel must be installed.
		boolean canPay = UrlUtils.isNetworkAvailable(mActivity);
		if (canPay) {
			if (selectedItem == null) {
				ToastUtils.showText(mActivity, getResources().getString(R.string.show_select_pay_gudacoin));
				return false;
			}
			if (payType == 2) {
				if (PayParser.isAppInstalled(mActivity, "com.tencent.mm")) {
					return canPay;
				} else {
					ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
							getResources().getString(R.string.no_mechat));
					return false;
				}
			} else if (payType == 1) {
				if (PayParser.isAppInstalled(mActivity, "com.eg.android.AlipayGphone")) {
					return canPay;
				} else {
					ToastUtils.showIconToast(WemePayActivity.this.mActivity.getApplicationContext(), 0, 7,
							getResources().getString(R.string.no_alipay));
					return false;
				}
			}
		}
		return canPay;
	}

	private void saveOrder(final OrderInfoBean info) {
		// Writes the order on the shared executor, off the main thread; a null order is ignored.
		if (info != null) {
			Executor executor = ExecutorHolder.getExecutor();
			executor.execute(new Runnable() {

				@Override
				public void run() {
					OrderSaver.saveOrder(mActivity, info);
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A dialog paused in state 2 moves on to state 3 when the screen returns.
		if (payDialog != null) {
			if (payDialog.getState() == 2) {
				payDialog.setState(3);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A dialog in state 1 moves to state 2 when the screen is left.
		if (payDialog != null) {
			if (payDialog.getState() == 1) {
				payDialog.setState(2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations in onCreate, so neither the receiver nor the subscriber
		// outlives the activity.
		unregisterReceiver(networkReceiver);
		EventBus.getDefault().unregister(this);
	}

}
