/*
 * Sends asynchronous requests built from SettingHelper.buildCommonParams and
 * UrlUtils.buildDispatchUrl, and turns each reply into a ResultCallback call. Every handler parses
 * the reply as JSON and treats a status of 0, or a missing status, as success. Any other status, a
 * parse error or onError ends in onFailure(null). The first page of a ranking or discovery reply
 * is written to the cache, and HomeDataUtil.loadFindVideoData reads the discovery entry back.
 * requestHomeConfig sends its request but ignores the outcome.
 */
package com.oblalio.mmv.home.data;

import android.content.Context;

import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.home.model.HomeInfo;
import com.oblalio.mmv.setting.helper.SettingHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeRequest {
	
	/**
	 * Rank types 1, 2 and 3 choose dispatch codes 303, 304 and 305. Any other type leaves url
	 * empty.
	 */
	public static void fetchRankingList(final Context context, final int rankType, final int page, final int limit, final ResultCallback callback) {
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("page", page);
		params.put("limit", limit);
		String url = "";
		if (rankType == 1) { // 魅力榜
			url = UrlUtils.buildDispatchUrl(300, 303);
		} else if (rankType == 2) { // 消费榜
			url = UrlUtils.buildDispatchUrl(300, 304);
		} else if (rankType == 3) { // 财富榜
			url = UrlUtils.buildDispatchUrl(300, 305);
		}
		
		HttpRequestHelper.sendRequestAsync(null, url, params, new StatusListener() {
			
			@Override
			public void onStatus(String str_ok) {
				try {
					JSONObject jSONObject = new JSONObject(str_ok);
					// optInt defaults to 0, so a reply without a status field counts as success.
					if (jSONObject.optInt("status", 0) == 0) {
						// Only page 1 is cached, under one key per rank type. The whole raw reply
						// is stored, not just its content.
						if (page == 1) {
							if (rankType == 1) { // 魅力榜
								CacheFileUtils.putCachedValue(context, "RANKING_CHARM_DATA_INFO_KEY", str_ok);
							} else if (rankType == 2) { // 消费榜
								CacheFileUtils.putCachedValue(context, "RANKING_CONSUME_DATA_INFO_KEY", str_ok);
							} else if (rankType == 3) { // 财富榜
								CacheFileUtils.putCachedValue(context, "RANKING_WEALTH_DATA_INFO_KEY", str_ok);
							}
						}
						
						if (callback != null) {
							// A missing content object makes the next line throw, and the catch
							// then reports failure.
							JSONObject jsonObj = jSONObject.optJSONObject("content");
							List<CamgirlInfo> camgirls = HomeDataUtil.parseCamgirlList(jsonObj.optJSONArray("user_info"));
							callback.onSuccess(camgirls);
						}
					} else {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				} catch (Exception e) {
					// This catch also covers exceptions thrown by callback.onSuccess, so a
					// callback can receive onSuccess followed by onFailure.
					if (callback != null) {
						callback.onFailure(null);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError() {
				// This listener reports failure from onError.
				if (callback != null) {
					callback.onFailure(null);
				}
			}
		});
	}
	
	/**
	 * 获取发现列表数据
	 */
	public static void fetchFindVideoList(final Context context, final int type, final int page, final int limit, final ResultCallback callback){
		// The type argument is used directly as the second dispatch code.
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("page", page);
		params.put("limit", limit);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(300, type), params, new StatusListener() {
			
			@Override
			public void onStatus(String str_ok) {
				LogUtils.logInfo("getFindVideoDataFromServer str_ok: " + str_ok);
				try {
					JSONObject jSONObject = new JSONObject(str_ok);
					if (jSONObject.optInt("status", 0) == 0) {
						// 缓存
						if (page == 1) {
							// Only the content part is cached. Its text is what loadFindVideoData
							// later parses into a HomeInfo.
							HomeDataUtil.saveFindVideoData(jSONObject.optString("content"));
						}
						
						if (callback != null) {
							HomeInfo homeInfo = new HomeInfo(jSONObject.optJSONObject("content"));
							callback.onSuccess(homeInfo);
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
				LogUtils.logInfo("getFindVideoDataFromServer hcpo_error");
				if (callback != null) {
					callback.onFailure(null);
				}
			}
		});
	}
	
	/**
	 * Unlike the requests above, callback is used without a null check, so it must be non-null.
	 * The server gets status 0 for enabled and 1 for disabled.
	 */
	public static void setNotifyEnabled(final Context context, final boolean enabled, final ResultCallback callback) {
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("status", enabled ? 0 : 1);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 114), params, new StatusListener() {

			@Override
			public void onStatus(String str_ok) {
				try {
					JSONObject jsonObject = new JSONObject(str_ok);
					if (jsonObject.optInt("status", 0) == 0) {
						// onSuccess receives the opposite of enabled: enabling passes false,
						// disabling passes true.
						if (enabled) {
							callback.onSuccess(false);
						} else {
							callback.onSuccess(true);
						}
					} else {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					callback.onFailure(null);
				}
			}

			@Override
			public void onError() {
				callback.onFailure(null);
			}
		});
	}
	
    /**
     * Both the reply and any error are ignored, so callers learn nothing about the result.
     */
    public static void requestHomeConfig(Context context) {
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
        HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 101), params, new StatusListener() {
            
            @Override
            public void onStatus(String str_ok) {
                
            }
            
            @Override
            public void onError() {
                
            }
        });
    }

}
