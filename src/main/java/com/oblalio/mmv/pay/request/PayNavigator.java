/*
 * Opens the pay screens from an Activity. Each method builds an explicit Intent, adds its
 * arguments as extras under fixed string keys, and starts the target activity right away.
 */
package com.oblalio.mmv.pay.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblalio.mmv.pay.InExpenditureActivity;
import com.oblalio.mmv.pay.PayDetailActivity;
import com.oblalio.mmv.pay.WemePayActivity;
import com.oblalio.mmv.pay.WithdrawalsPayActivity;
import com.oblalio.mmv.pay.bean.OrderInfoBean;

/**
 * 支付相关的页面导航
 * 
 */
public class PayNavigator {

	/**
	 * 打开微米支付界面
	 * 
	 */
	public static void openWemePay(Activity activity) {
		Intent intent = new Intent(activity, WemePayActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * 打开支付详情
	 * 
	 */
	public static void openPayDetail(Activity activity, String orderUuid, int from,
			OrderInfoBean infoBean) {
		Intent intent = new Intent(activity, PayDetailActivity.class);
		// The orderUuid argument travels under the key "orderUuId".
		intent.putExtra("orderUuId", orderUuid);
		intent.putExtra("typeFrom", from);
		Bundle bundle = new Bundle();
		// The order bean goes in as a Serializable inside a Bundle, which is then merged into the
		// intent's extras next to the two plain extras.
		bundle.putSerializable("orderInfoBean", infoBean);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 打开支付宝提现
	 * 
	 */
	public static void openWithdrawals(Activity activity, int gudaCoin) {
		Intent intent = new Intent(activity, WithdrawalsPayActivity.class);
		// The gudaCoin argument is sent under the key "gudaMoney".
		intent.putExtra("gudaMoney", gudaCoin);
		activity.startActivity(intent);
	}

	/**
	 * 打开收入支出
	 * 
	 */
	public static void openInExpenditure(Activity activity, int typeFrom) {
		Intent intent = new Intent(activity, InExpenditureActivity.class);
		// The key is spelled "enteryFrom" exactly as written.
		intent.putExtra("enteryFrom", typeFrom);
		activity.startActivity(intent);
	}

}
