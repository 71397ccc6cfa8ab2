/*
 * Wraps the app's pay server calls: each method builds a parameter map, posts it asynchronously to
 * a dispatch URL made from two numbers, and turns the JSON reply into exactly one onSuccess or
 * onFailure call on the ResultCallback. The map comes from SettingHelper.buildCommonParams or is
 * built by hand from the phone model and user id. Parsing of lists and configs is handed to
 * PayParser and CallRecordBean. Some successful replies are also stored raw through
 * CacheFileUtils, under keys that mostly end with the user id. createOrder writes the shared
 * static PayParser.currentOrderUuid.
 */
package com.oblalio.mmv.pay.request;

import android.content.Context;

import com.oblalio.callback.StatusListener;
import com.oblalio.core.codec.ParamEncoder;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.DeviceInfo;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.pay.bean.CallRecordBean;
import com.oblalio.mmv.pay.bean.OrderInfoBean;
import com.oblalio.mmv.pay.bean.PayInfoBean;
import com.oblalio.mmv.pay.bean.RewardConf;
import com.oblalio.mmv.setting.helper.SettingHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each listener's onError reports a failure code to the callback: 3 for the order and recharge
 * calls, 0 for the withdrawal and reward calls, null for in/expenditure. A missing "status" counts
 * as success.
 */
public class PayApi {

	/**
	 * Posts a new order and, on success, delivers an OrderInfoBean built from the reply's
	 * "content" object together with the caller's payType.
	 */
	public static void createOrder(final Context context, String order_name, String order_description,
			String order_price, final int payType, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		map.put("order_name", order_name);
		map.put("order_description", order_description);
		map.put("order_price", order_price);
		map.put("order_pay_type", payType);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(400, 400), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					// handleResponse gets the raw reply before the status branch, so it sees
					// failed replies as well as successful ones.
					DeviceUtils.handleResponse(context, result);
					if (status == 0) {
						// If "content" itself is absent, this chained call throws, and the catch
						// below reports onFailure(null).
						if (jdata.optJSONObject("content").optJSONObject("order_info") == null) {
							callback.onFailure(null);
							return;
						}
						OrderInfoBean bean = new OrderInfoBean(jdata.optJSONObject("content"), payType);
						// The uuid is stored before onSuccess runs, so the callback already finds
						// it in PayParser.currentOrderUuid.
						PayParser.currentOrderUuid = bean.getOrderUuid();
						callback.onSuccess(bean);
					}else{
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(3);
				}
			}
		});
	}

	/**
	 * Fetches one page of trade records, identified by phone model and user id rather than the
	 * common parameters.
	 */
	public static void loadTradeList(final Context context, final int page, int pageSize,
			final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String deviceId = DeviceInfo.getPhoneModel(context);
		final String userid = UserInfoBean.getUserId(context);
		map.put("did", deviceId);
		map.put("userid", userid);
		map.put("page", page);
		map.put("limit", pageSize);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(3700, 3705), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						// Only page 1 is cached, and each successful page 1 replaces the earlier
						// entry; for user "42" the key is
						// "weme_pay_history_activity_data_info_KEY42".
						if (page == 1) {
							CacheFileUtils.putCachedValue(context,
									"weme_pay_history_activity_data_info_KEY" + userid, result);
						}
						// parseTradeList parses the raw string again and returns an empty list
						// instead of throwing when "trade_info" is missing, so onSuccess can
						// receive an empty list.
						List<OrderInfoBean> list = PayParser.parseTradeList(result);
						callback.onSuccess(list);
					} else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(3);
				}
			}
		});
	}

	/**
	 * Loads a single recharge order by uuid and copies the fields of "recharge_info" into a new
	 * bean; a reply without that object is reported as onFailure(null).
	 */
	public static void loadOrder(final Context context, String order_uuid, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		map.put("order_uuid", order_uuid);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(400, 409), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						JSONObject content = jdata.optJSONObject("content");
						JSONObject rechargeInfo = content.optJSONObject("recharge_info");
						if (rechargeInfo != null) {
							// optString yields "" and optInt yields 0 for missing keys, so absent
							// fields become empty strings or 0, never null.
							OrderInfoBean bean = new OrderInfoBean();
							bean.setOrderName(rechargeInfo.optString("order_name"));
							bean.setOrderDescription(rechargeInfo.optString("order_description"));
							bean.setOrderStatus(rechargeInfo.optString("order_status"));
							bean.setGoldCoin(rechargeInfo.optString("coin"));
							bean.setOrderUuid(rechargeInfo.optString("order_uuid"));
							bean.setOrderPayType(rechargeInfo.optInt("order_pay_type"));
							bean.setOrderTime(rechargeInfo.optString("order_time"));
							bean.setOrderPrice(rechargeInfo.optString("order_price"));
							callback.onSuccess(bean);
						} else {
							callback.onFailure(null);
						}
					} else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(3);
				}
			}
		});
	}

	/**
	 * Looks up one order through the trade-list endpoint and parser, then hands only the first
	 * parsed entry to the callback.
	 */
	public static void queryOrder(final Context context, String orderId, final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String deviceId = DeviceInfo.getPhoneModel(context);
		final String userid = UserInfoBean.getUserId(context);
		map.put("did", deviceId);
		map.put("userid", userid);
		map.put("order_uuid", orderId);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(3700,3711), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						List<OrderInfoBean> list = PayParser.parseTradeList(result);
						// An empty list, including one left empty because the parser swallowed an
						// error, is reported as a failure.
						if(list != null && list.size() >0){
							callback.onSuccess(list.get(0));
						}else{
							callback.onFailure(null);
						}
					}else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(3);
				}
			}
		});
	}

	/**
	 * Loads the recharge configuration and the user's coin info.
	 */
	public static void loadPayInfo(final Context context, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(400, 403), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						String userid = UserInfoBean.getUserId(context);
						// The raw reply is cached before parsing, so the cache is written even if
						// parseRechargeConfig then throws and the catch reports failure.
						CacheFileUtils.putCachedValue(context, "weme_pay_activity_data_info_KEY"
								+ userid, result);
						PayInfoBean payInfoBean = PayParser.parseRechargeConfig(jdata);
						callback.onSuccess(payInfoBean);
					} else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(3);
				}
			}
		});
	}

	/**
	 * Submits a withdrawal request. userid, cash, name and account pass through
	 * ParamEncoder.encode, while did and token are sent as given.
	 */
	public static void submitWithdrawal(final Context context, String cash, String name, String aliAccount,
			String token, final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String deviceId = DeviceInfo.getPhoneModel(context);
		final String userid = UserInfoBean.getUserId(context);
		map.put("did", deviceId);
		map.put("userid", ParamEncoder.encode(userid));
		map.put("cash", ParamEncoder.encode(cash));
		map.put("name", ParamEncoder.encode(name));
		map.put("ali_account", ParamEncoder.encode(aliAccount));
		map.put("token", token);
		HttpRequestHelper.sendRequestAsync(context, UrlUtils.buildDispatchUrl(3700, 3709), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						JSONObject content = jdata.optJSONObject("content");
						JSONObject baseInfo = content.optJSONObject("base_info");
						// A reply with no "base_info" still counts as success and delivers a
						// balance of 0. A missing "content" throws and becomes onFailure(0).
						int gold_balance = 0;
						if (baseInfo != null) {
							gold_balance = baseInfo.optInt("surplus_guda_coin");
						}
						callback.onSuccess(gold_balance);
					} else {
						String id = jdata.optString("id");
						// The server id "3709.1" maps to failure code 1. Any other error,
						// exception or onError gives 0.
						if ("3709.1".equals(id)) {
							callback.onFailure(1);
						} else {
							callback.onFailure(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(0);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(0);
				}
			}
		});
	}

	/**
	 * Requests a token for the current user and delivers base_info's "token" as a String, which is
	 * "" if the key is absent.
	 */
	public static void fetchWithdrawToken(final Context context, final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String userid = UserInfoBean.getUserId(context);
		map.put("userid", userid);
		HttpRequestHelper.sendRequestAsync(context, UrlUtils.buildDispatchUrl(3700, 3704), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						JSONObject content = jdata.optJSONObject("content");
						JSONObject baseInfo = content.optJSONObject("base_info");
						String token = baseInfo.optString("token");
						callback.onSuccess(token);
					} else {
						callback.onFailure(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(0);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(0);
				}
			}
		});
	}

	/**
	 * Fetches the reward configuration for a coin amount. Failure ids map "3707.0" to 1, "3707.1"
	 * to 2 and anything else to 0.
	 */
	public static void queryRewardConf(final Context context, String gudaCoin, final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String deviceId = DeviceInfo.getPhoneModel(context);
		final String userid = UserInfoBean.getUserId(context);
		map.put("did", deviceId);
		map.put("userid", userid);
		map.put("guda_coin", gudaCoin);
		HttpRequestHelper.sendRequestAsync(context, UrlUtils.buildDispatchUrl(3700, 3707), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						// The cache key is fixed and carries no user id, unlike the other cache
						// entries here.
						CacheFileUtils.putCachedValue(context, "reward_key_data_info", result);
						RewardConf conf = PayParser.parseRewardConfig(jdata);
						callback.onSuccess(conf);
					} else {
						String id = jdata.optString("id");
						if ("3707.0".equals(id)) {
							callback.onFailure(1);
						} else if ("3707.1".equals(id)) {
							callback.onFailure(2);
						} else {
							callback.onFailure(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(0);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(0);
				}
			}
		});
	}

	/**
	 * Sends a coin reward for a video and delivers the remaining balance as a String. Failure ids
	 * map "3706.0" to 1, "3706.1" to 2, "3706.2" to 3 and anything else to 0.
	 */
	public static void rewardVideo(final Context context, String gudaCoin, String upUserId,
			String videoId, String token, final ResultCallback callback) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		final String deviceId = DeviceInfo.getPhoneModel(context);
		final String userid = UserInfoBean.getUserId(context);
		map.put("did", deviceId);
		map.put("userid", userid);
		map.put("guda_coin", gudaCoin);
		map.put("up_userid", upUserId);
		map.put("video_id", videoId);
		map.put("token", token);
		HttpRequestHelper.sendRequestAsync(context, UrlUtils.buildDispatchUrl(3700, 3706), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						JSONObject content = jdata.optJSONObject("content");
						JSONObject baseInfo = content.optJSONObject("base_info");
						// This local gudaCoin shadows the method parameter of the same name inside
						// the listener.
						String gudaCoin = baseInfo.optString("surplus_guda_coin");
						callback.onSuccess(gudaCoin);
					} else {
						String id = jdata.optString("id");
						if ("3706.0".equals(id)) {
							callback.onFailure(1);
						} else if ("3706.1".equals(id)) {
							callback.onFailure(2);
						} else if ("3706.2".equals(id)) {
							callback.onFailure(3);
						} else {
							callback.onFailure(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(0);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(0);
				}
			}
		});
	}

	/**
	 * Reads the remaining coin balance: payType 1 uses dispatch 400/410 and payType 2 uses
	 * 400/411.
	 */
	public static void queryCoinBalance(final Context context, int payType, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		String url = "";
		if (payType == 1) {
			url = UrlUtils.buildDispatchUrl(400, 410);
		} else if (payType == 2) {
			url = UrlUtils.buildDispatchUrl(400, 411);
		}
		HttpRequestHelper.sendRequestAsync(null, url, map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						JSONObject content = jdata.optJSONObject("content");
						JSONObject baseInfo = content.optJSONObject("base_info");
						String gudaCoin = baseInfo.optString("surplus_guda_coin");
						callback.onSuccess(gudaCoin);
					} else {
						callback.onFailure(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(0);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(0);
				}
			}
		});
	}

	/**
	 * Pages through income (type 1, dispatch 400/405) or expenditure (type 2, 400/406) records.
	 * Unlike the other methods, every branch checks the callback for null.
	 */
	public static void loadInExpenditure(final Context context, final int type, final int page,
			int pageSize, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		map.put("page", page);
		map.put("limit", pageSize);
		String url = "";
		if (type == 1) {
			url = UrlUtils.buildDispatchUrl(400, 405);
		} else if (type == 2) {
			url = UrlUtils.buildDispatchUrl(400, 406);
		}
		HttpRequestHelper.sendRequestAsync(null, url, map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						if (page == 1) {
							String userid = UserInfoBean.getUserId(context);
							// The key starts with the type; for type 2 and user "42" it is
							// "2IN_EXPENDITURE_DATA_INFO42", so the two lists are cached
							// separately.
							CacheFileUtils.putCachedValue(context, type + "IN_EXPENDITURE_DATA_INFO"
									+ userid, result);
						}
						if (callback != null) {
							List<CallRecordBean> list = CallRecordBean.parseList(result, type);
							callback.onSuccess(list);
						}
					} else {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(null);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(null);
				}
			}
		});
	}

	/**
	 * Clears records of the given type; success carries no payload, so onSuccess gets null.
	 */
	public static void clearRecords(final Context context, int type, final ResultCallback callback) {
		HashMap<String, Object> map = SettingHelper.buildCommonParams(context);
		map.put("type", type);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(400, 412), map, new StatusListener() {
			@Override
			public void onStatus(String result) {
				try {
					JSONObject jdata = new JSONObject(result);
					int status = jdata.optInt("status", 0);
					if (status == 0) {
						callback.onSuccess(null);
					} else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(null);
				}
			}
		});
	}

}
