/*
 * Sends the call-history requests to the server. loadCallRecords posts the common params plus page
 * and limit to dispatch URL (500, 502). It caches the raw page-1 response per user and passes the
 * parsed records to onSuccess. clearCallRecords posts only the common params to (500, 503). In
 * both, a transport error, a non-zero status or an unparsable body calls onFailure(null). A null
 * callback is skipped.
 */
package com.oblalio.mmv.setting.callrecord.request;

import android.content.Context;

import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.callrecord.bean.CallRecord;
import com.oblalio.mmv.setting.helper.SettingHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CallRecordRequest {
	
	/**
	 * 加载通话记录
	 * 
	 * @param context
	 * @param page
	 * @param limit
	 * @param callback
	 */
	public static void loadCallRecords(final Context context, final int page, 
			int limit, final ResultCallback callback){
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);

		params.put("page", page);
		params.put("limit", limit);

		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(500, 502), params, new StatusListener() {
				@Override
				public void onError() {
					if (callback != null) {
						callback.onFailure(null);
					}
				}

				@Override
				public void onStatus(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// A missing status field defaults to 0, which counts as success.
						int status = json.optInt("status", 0);
						if (status == 0) {
							if (page == 1) { //第一页时缓存数据，以备无网络或接口错误时有数据显示
								// Only a successful page 1 is stored, under the key the fragment
								// reads. Later pages never overwrite the cached first page.
								CacheFileUtils.putCachedValue(context, "CALLRECORD_INTO_DATA_KEY"+
										UserInfoBean.getUserId(context), result);
							}
							if (callback != null) {
								// The body is parsed only when a callback exists. parseList
								// returns an empty or partial list rather than throwing.
								List<CallRecord> data = CallRecord.parseList(result);
								callback.onSuccess(data);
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
			});
	}
	
	public static void clearCallRecords(final Context context, 
			final ResultCallback callback) {
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(500, 503), params, new StatusListener() {
			@Override
			public void onError() {
				if (callback != null) {
					callback.onFailure(null);
				}
			}

			@Override
			public void onStatus(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status", 0);
					if (status == 0) {
						if (callback != null) {
							// Success carries no data. The caller must clear its own list.
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onFailure(null);
						}
					}
				} catch (final Exception e) {
					if (callback != null) {
						callback.onFailure(null);
					}
					e.printStackTrace();
				}
			}
		});
	}
	
}
