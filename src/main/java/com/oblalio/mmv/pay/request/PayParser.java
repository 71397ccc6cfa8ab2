/*
 * Holds static helpers for the pay flow. It keeps shared static order state, parses the recharge
 * config, trade list and reward config JSON replies, checks whether an app is installed, saves
 * orders on a background executor, and compares two numeric strings. PayApi calls the three
 * parsers after it has checked the status itself, and createOrder sets currentOrderUuid.
 */
package com.oblalio.mmv.pay.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.oblalio.mmv.comm.util.ExecutorHolder;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.bean.PayEvent;
import com.oblalio.mmv.pay.bean.PayInfoBean;
import com.oblalio.mmv.pay.bean.RewardConf;
import com.oblalio.mmv.pay.order.OrderSaver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayParser {

	/**
	 * Starts empty and is overwritten by PayApi.createOrder on each successful order.
	 */
	public static String currentOrderUuid = "";
	public static String currentOrderAmount = "";
	public static boolean paying = false;

	public static String getSignType() {
		// Returns the fixed text sign_type="RSA" with the double quotes included.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Runs OrderSaver.saveOrder on the shared executor, so the calling thread does not wait for
	 * the save.
	 */
	public static void saveOrderAsync(final Context context, final OrderInfoBean bean) {
		ExecutorHolder.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				OrderSaver.saveOrder(context, bean);
			}
		});
	}

	/**
	 * Always returns a bean, never null. A non-zero status gives an empty bean, and the recharge
	 * list stays unset when "recharge_conf" is missing or empty.
	 */
	public static PayInfoBean parseRechargeConfig(JSONObject jdata) {
		PayInfoBean payInfoBean = new PayInfoBean();
		int status = jdata.optInt("status", 0);
		if (status == 0) {
			JSONObject content = jdata.optJSONObject("content");
			JSONObject baseinfo = content.optJSONObject("base_info");
			// A missing "content" or "base_info" throws here. In PayApi.loadPayInfo that exception
			// is caught and reported as a failure.
			payInfoBean.setTotalCoin(baseinfo.optString("total_coin"));
			payInfoBean.setChitInfo(baseinfo.optString("chit_info"));
			JSONArray rechargeconf = content.optJSONArray("recharge_conf");
			if (rechargeconf != null && rechargeconf.length() > 0) {
				List<PayEvent> itemlist = new ArrayList<PayEvent>();
				for (int i = 0; i < rechargeconf.length(); i++) {
					PayEvent itemBean = new PayEvent(rechargeconf.optJSONObject(i));
					itemlist.add(itemBean);
				}
				payInfoBean.setRechargeConfList(itemlist);
			}
		}
		return payInfoBean;
	}

	public static boolean isAppInstalled(Context context, String appPackage) {
		if (context == null)
			return false;
		if (appPackage == null || "".equals(appPackage))
			return false;
		PackageManager packageManager = context.getPackageManager();
		boolean flag = true;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept. Only
			// NameNotFoundException turns the result false.
			packageManager.getApplicationInfo(appPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Never returns null. Errors are caught and printed, so entries parsed before an error stay in
	 * the returned list.
	 */
	public static List<OrderInfoBean> parseTradeList(String data) {
		List<OrderInfoBean> beans = new ArrayList<OrderInfoBean>();
		try {
			JSONObject jdata = new JSONObject(data);
			int status = jdata.optInt("status", 0);
			if (status == 0) {
				JSONObject jcontent = jdata.optJSONObject("content");
				JSONArray infos = jcontent.optJSONArray("trade_info");
				if (infos != null && infos.length() > 0) {
					for (int i = 0; i < infos.length(); i++) {
						OrderInfoBean bean = new OrderInfoBean();
						JSONObject jinfo = infos.getJSONObject(i);
						bean.setId(jinfo.optString("id"));
						bean.setOrderTime(jinfo.optString("adate"));
						bean.setOrderPrice(jinfo.optString("cost"));
						bean.setGoldCoin(jinfo.optString("guda_coin"));
						bean.setType(jinfo.optInt("type"));
						bean.setOrderStatus(jinfo.optString("status"));
						bean.setOrderDescription(jinfo.optString("description"));
						bean.setOrderParam(jinfo.optString("remark"));
						// 已读状态
						bean.setReadStatus(jinfo.optInt("read_status"));
						beans.add(bean);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Returns null when the status is non-zero, so callers get either null or a filled RewardConf.
	 */
	public static RewardConf parseRewardConfig(JSONObject jdata) {
		int status = jdata.optInt("status", 0);
		RewardConf rewardConf = null;
		if (status == 0) {
			JSONObject content = jdata.optJSONObject("content");
			JSONObject baseinfo = content.optJSONObject("base_info");
			JSONArray rewardconf = content.optJSONArray("reward_conf");
			rewardConf = new RewardConf();
			// optInt followed by + "" turns a missing key into "0", not "".
			rewardConf.setChooseGudaCoin(baseinfo.optInt("choose_guda_coin") + "");
			rewardConf.setSurplusGudaCoin(baseinfo.optInt("surplus_guda_coin") + "");
			if (rewardconf != null && rewardconf.length() > 0) {
				List<PayEvent> itemlist = new ArrayList<PayEvent>();
				for (int i = 0; i < rewardconf.length(); i++) {
					PayEvent itemBean = new PayEvent(rewardconf.optJSONObject(i));
					itemlist.add(itemBean);
				}
				rewardConf.setRewardConfList(itemlist);
			}
		}
		return rewardConf;
	}

	// 两个数字字符串都非空且 amount 不大于 balance 时返回 true
	public static boolean isAtMost(String amount,String balance){
        if(TextUtils.isEmpty(amount) || TextUtils.isEmpty(balance)){
            return false;
        }
        // Compares the values as integers, not as text: "10" vs "9" gives false and "5" vs "10"
        // gives true. Non-numeric text makes parseInt throw NumberFormatException.
        return Integer.parseInt(amount)<=Integer.parseInt(balance)?true:false;
    }
}
