/*
 * Shows the detail of one order: a payment order when typeFrom is 1, or a withdrawal when it is 4.
 * The order comes from the intent bean; failing that, from OrderSaver's local copy by id; failing
 * that, from the server. A StatusView reports loading, empty, failed or offline until an order is
 * present. For withdrawals, a server query always runs and redraws the screen with the result.
 * Both loaders hand fetched orders to PayParser.saveOrderAsync. For withdrawals, showOrderDetail
 * reuses the payment rows with different captions.
 */
package com.oblalio.mmv.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.device.CommonUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.pay.order.OrderSaver;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.crypto.AmountFormatter;
import com.oblalio.mmv.pay.request.PayApi;
import com.oblalio.mmv.pay.request.PayParser;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.view.StatusView;

import org.json.JSONObject;

public class PayDetailActivity extends BaseActivity {

    /**
     * 标题栏.
     */
    private ImageButton backButton;

    private TextView titleView;
    
    private FrameLayout optionsLayout;
    
    private ImageView statusIcon;
    
    private TextView statusText;
    
    private TextView nameCallText;
    
    private TextView nameText;
    
    private TextView orderUuidCallText;

    private TextView orderUuidText;

    private TextView typeCallText;
    
    private TextView typeText;

    private RelativeLayout orderTimeLayout;

    private TextView orderTimeCallText;
    
    private TextView orderTimeText;

    private RelativeLayout priceLayout;

    private TextView priceCallText;
    
    private TextView priceText;
  
    private TextView copyText;
   
    private Button sureButton;
    
    /**
     * Loading状态视图.
     */
    private StatusView loadingStatusView;

    /**
     * 订单号.
     */
    private String orderUuid = "";
    
    /**
     * 来源.
     */
    private int typeFrom;
    
    /**
     * 订单详情.
     */
    private OrderInfoBean orderInfo;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paydetail_activity);
        // initData writes into the views and may already call showOrderDetail, so the views must
        // be bound first.
        initViews();
        initData();
        setListeners();
    }

    /**
     * 初始化Views.
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.title_back_iv);
        titleView = (TextView)     findViewById(R.id.title_title_tv);
        optionsLayout = (FrameLayout) findViewById(R.id.title_options_fl);
        optionsLayout.setVisibility(View.GONE);
        statusIcon = (ImageView)   findViewById(R.id.pay_detial_img);
        statusText = (TextView)    findViewById(R.id.pay_detail_status);
        nameCallText = (TextView)  findViewById(R.id.pay_deatil_name_call_tv);
        nameText = (TextView)      findViewById(R.id.pay_deatil_name_tv);
        orderUuidCallText = (TextView)      findViewById(R.id.pay_deatil_orderuuid_call_tv);
        orderUuidText = (TextView)      findViewById(R.id.pay_deatil_orderuuid_tv);
        typeCallText = (TextView)  findViewById(R.id.pay_deatil_type_call_tv);
        typeText = (TextView)      findViewById(R.id.pay_deatil_type_tv);
        orderTimeLayout = (RelativeLayout) findViewById(R.id.pay_deatil_ordertime_relat);
        orderTimeCallText = (TextView)     findViewById(R.id.pay_deatil_ordertime_call_tv);
        orderTimeText = (TextView) findViewById(R.id.pay_deatil_ordertime_tv);
        priceLayout = (RelativeLayout) findViewById(R.id.pay_deatil_price_relat);
        priceCallText = (TextView) findViewById(R.id.pay_deatil_price_call_tv);
        priceText = (TextView) findViewById(R.id.pay_deatil_price_tv);    
        copyText = (TextView) findViewById(R.id.pay_deatil_copy_tv);
        sureButton = (Button) findViewById(R.id.pay_detail_sure_btn);
        loadingStatusView = (StatusView) findViewById(R.id.paydetail_loading_status_view);
    }
    
    /**
     * 初始化Data.
     */
    public void initData() {
        titleView.setText(R.string.pay_detail_title);
        Intent intent = getIntent();
        if (intent != null) {
            // When the extra is absent, orderUuid becomes null instead of its initial "".
            orderUuid = intent.getStringExtra("orderUuId");
            typeFrom = intent.getIntExtra("typeFrom", 1);
            orderInfo = (OrderInfoBean) intent.getSerializableExtra("orderInfoBean");
            // With neither an id nor a bean there is nothing to show or fetch, so the screen is
            // closed.
            if (TextUtils.isEmpty(orderUuid) && orderInfo == null) {
            	finish();
            }
            if (orderInfo == null) {
            	// The local copy is looked up only when the intent carried no bean.
            	orderInfo = OrderSaver.getLocalOrder(mActivity, orderUuid);
            }
            if (orderInfo == null) {
            	// State 0 shows the loading indicator, but only payment orders (typeFrom 1) start
            	// a fetch here; withdrawals are fetched below.
            	showLoadingState(0);
                
                // 从服务端重新获取订单信息
                if (typeFrom == 1) {
                    loadOrder();
                }
            } else {
                loadingStatusView.setVisibility(View.GONE);
                showOrderDetail();
            }
            
            if (typeFrom == 4) {
            	// This runs even when an order was already shown. On success the detail is redrawn
            	// from server data. On failure the status view stays hidden, because
            	// showLoadingState ignores the state once orderInfo is set.
            	loadWithdrawal();
            }
        }
    }

    /**
     * 设置监听.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        sureButton.setOnClickListener(new View.OnClickListener() {         
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        copyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id row is copied; for withdrawals that row holds the account, but the
				// copy link is hidden there.
				CommonUtils.DeviceUtils.copyToClipboard(mActivity, orderUuidText.getText().toString());
				com.oblalio.mmv.view.ToastUtils.showIconToast(mActivity.getApplicationContext(), 0, 7, getResources().getString(R.string.show_copy_success));
			}
		});
    }

    /**
     * 展示订单详情.
     */
    private void showOrderDetail() {
        if (orderInfo != null) {
        	if (typeFrom == 1) {
        		// Only the status string "1" counts as paid; any other value, including null,
        		// shows the closed icon and text.
        		if ("1".equals(orderInfo.getOrderStatus())) {
                    statusIcon.setImageResource(R.drawable.pay_success_icon);
                    statusText.setText(R.string.pay_success);
                } else {
                    statusIcon.setImageResource(R.drawable.pay_close_icon);
                    statusText.setText(R.string.pay_close);
                }
                orderInfo.getOrderName();
                // The name row shows the coin count followed by the localized coin unit, for
                // example "60 " plus that string.
                nameText.setText(orderInfo.getGoldCoin() + " "+ getResources().getString(R.string.gudacoin_tv));
                orderUuidText.setText(orderInfo.getOrderUuid());
                // Pay type codes 1 to 6 each map to a label; any other code leaves the row's text
                // from the layout.
                if (orderInfo.getOrderPayType() == 1) {
                    typeText.setText(R.string.pay_type_alipay);
                } else if (orderInfo.getOrderPayType() == 2) {
                    typeText.setText(R.string.pay_type_wechat);
                } else if (orderInfo.getOrderPayType() == 3) {
                    typeText.setText(R.string.pay_type_ios);
                } else if (orderInfo.getOrderPayType() == 4) {
                    typeText.setText(R.string.pay_public);
                } else if (orderInfo.getOrderPayType() == 5) {
                    typeText.setText(R.string.pay_type_wechat_h5);
                } else if (orderInfo.getOrderPayType() == 6) {
                    typeText.setText(R.string.pay_type_alipay_h5);
                }
                orderTimeText.setText(orderInfo.getOrderTime());
                // The price is turned into a string and parsed as an int before conversion, so a
                // value that is not a whole number makes parseInt throw here.
                priceText.setText(AmountFormatter.formatYuan(SettingHelper
                        .centsToYuan(Integer.parseInt("" + orderInfo
                                .getOrderPrice()))));
        	} else if (typeFrom == 4) {
        		try {
					// Withdrawal details are stored as JSON in the order param. If it is missing
					// or not valid JSON, the exception is caught below and the rows keep what they
					// showed.
					JSONObject object = new JSONObject(orderInfo.getOrderParam());
					// optInt gives 0 and optString gives "" for missing keys; status 0 falls to
					// the default branch, so the status icon and text stay as laid out.
					int status = object.optInt("status");
	        		String cash = object.optString("cash");
	        		String account = object.optString("account");
	        		String cash_start_time = object.optString("cash_start_time");
	        		String cash_end_time = object.optString("cash_end_time");
	        		String reason = object.optString("reason");
	        		// The rows are reused: the name row holds the cash amount, the order id row
	        		// holds the account, and the type row holds the start time.
	        		nameCallText.setText(R.string.withdrawals_pay_detail_cash);
	        		nameText.setText(cash + "元");
	        		orderUuidCallText.setText(R.string.withdrawals_pay_detail_account);
	                orderUuidText.setText(account);
	                typeCallText.setText(R.string.withdrawals_pay_detail_starttime);
	                typeText.setText(cash_start_time);
	                copyText.setVisibility(View.GONE);
	                switch (status) {
	                // Status 1 means pending: no end time or reason exists yet, so both rows are
	                // hidden.
	                case 1:
	                	statusIcon.setImageResource(R.drawable.pay_loading_icon);
	                    statusText.setText(R.string.pay_loading);
	                    orderTimeLayout.setVisibility(View.GONE);
	                    priceLayout.setVisibility(View.GONE);
	                    break;
	                case 2:
	                	// Status 2 means paid out: the time row is relabeled as the end time, and
	                	// the reason row is hidden.
	                	statusIcon.setImageResource(R.drawable.pay_success_icon);
	                    statusText.setText(R.string.withdrawals_money_title_success);
	                    orderTimeCallText.setText(R.string.withdrawals_pay_detail_endtime);
	                    orderTimeText.setText(cash_end_time);
	                    priceLayout.setVisibility(View.GONE);
	                    break;
	                case 3:
	                	// Status 3 means failed: the end time is shown, and the price row is
	                	// relabeled to carry the reason.
	                	statusIcon.setImageResource(R.drawable.pay_close_icon);
	                    statusText.setText(R.string.withdrawals_money_fail);
	                    orderTimeCallText.setText(R.string.withdrawals_pay_detail_endtime);
	                    orderTimeText.setText(cash_end_time);
	                    priceCallText.setText(R.string.withdrawals_pay_detail_reason);
	                    priceText.setText("" + reason);
	                    break;
	                default:
	                    break;
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}	
        	}
        }
    }

    /**
     * 请求订单信息.
     */
    private void loadOrder() {
        PayApi.loadOrder(mActivity, orderUuid, new ResultCallback() {
            
            @Override
            public void onSuccess(Object resultObj) {
                // A null result is treated as "no such order" and shows the empty state rather
                // than the failed state.
                orderInfo = (OrderInfoBean) resultObj;
                if (orderInfo != null) {
                    loadingStatusView.setVisibility(View.GONE);
                    showOrderDetail();
                    // 保存下载订单
                    PayParser.saveOrderAsync(mActivity, orderInfo);
                } else {
                    showLoadingState(1);
                }
            }

            @Override
            public void onFailure(Object failureObj) {
                // Failures are split by connectivity: with a network the failed view is shown
                // (state 2), without one the offline view (state 3).
                if (CommonUtils.DeviceUtils.isNetworkConnected(mActivity)) {
                    showLoadingState(2);
                } else {
                    showLoadingState(3);
                }
            }
        });
    }
    
    /**
     * 请求提现信息.
     */
    private void loadWithdrawal() {
    	// Withdrawals use queryOrder rather than loadOrder; the result is handled the same way.
    	PayApi.queryOrder(mActivity, orderUuid, new ResultCallback() {
            
            @Override
            public void onSuccess(Object resultObj) {
                orderInfo = (OrderInfoBean) resultObj;
                if (orderInfo != null) {
                    loadingStatusView.setVisibility(View.GONE);
                    showOrderDetail();
                    // 保存下载订单
                    PayParser.saveOrderAsync(mActivity, orderInfo);
                } else {
                    showLoadingState(1);
                }
            }

            @Override
            public void onFailure(Object failureObj) {
                if (CommonUtils.DeviceUtils.isNetworkConnected(mActivity)) {
                    showLoadingState(2);
                } else {
                    showLoadingState(3);
                }
            }
        });
    }

    /**
     * 展示Loading布局.
     */
    private void showLoadingState(final int state) {
        // Once an order is present the status view is always hidden, so a late failure never
        // covers detail already shown.
        if (orderInfo != null) {
            loadingStatusView.setVisibility(View.GONE);
        } else {
            loadingStatusView.setVisibility(View.VISIBLE);
            // States: 0 loading, 1 empty, 2 failed, 3 no network; any other value makes the view
            // visible without changing what it displays.
            switch (state) {
            case 0:
                loadingStatusView.showLoading();
                break;
            case 1:
                loadingStatusView.showEmpty();
                break;
            case 2:
                loadingStatusView.showFailed();
                break;
            case 3:
                loadingStatusView.showNoNetwork();
                break;
            default:
                break;
            }
        }
    }
}
