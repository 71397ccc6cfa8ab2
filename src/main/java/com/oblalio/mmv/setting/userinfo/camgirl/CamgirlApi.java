/*
 * Static wrappers for three camgirl profile requests: profile details, follow toggle and paged
 * photos. Each one starts from SettingHelper's common params, adds vuserid and its own fields, and
 * sends an async request to a dispatch URL from UrlUtils. A JSON status of 0 counts as success,
 * and so does a reply with no status field, because 0 is the default. Success hands a parsed
 * result to the ResultCallback; a non-zero status, a parse exception or a transport error each
 * call onFailure(null).
 */
package com.oblalio.mmv.setting.userinfo.camgirl;

import android.content.Context;

import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;
import com.oblalio.mmv.setting.bean.CamgirlProfileBean;
import com.oblalio.mmv.setting.helper.SettingHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 姬友Api
 */
public class CamgirlApi {

	/**
	 * 
	 * 获取姬友详情
	 */
	public static void fetchInfo(final Context context, final String userId, int limit, final ResultCallback callback) {
		// The limit value is sent to the server unchanged.
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("vuserid", userId);
		params.put("limit", limit);
		String url = UrlUtils.buildDispatchUrl(100, 109);
		HttpRequestHelper.sendRequestAsync(null, url, params, new StatusListener() {

			@Override
			public void onStatus(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A reply with no status field defaults to 0, so it is treated as success.
					int status = json.optInt("status", 0);
					if (status == 0) {
						// The raw reply is cached under the key plus the user id before the bean
						// is built, so the cache is written even when there is no callback.
						CacheFileUtils.putCachedValue(context, "CAMGIRL_INTO_DATA_KEY" + userId, result);
						if (callback != null) {
							CamgirlProfileBean info = new CamgirlProfileBean(json.optJSONObject("content"));
							callback.onSuccess(info);
						}
					} else if (callback != null) {
						callback.onFailure(null);
					}
				} catch (Exception e) {
					// Any exception in this try block lands here, including one thrown inside
					// onSuccess, so a callback can receive onSuccess and then onFailure.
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
	 * 关注接口，获取真实粉丝数
	 */
	public static void setAttention(final Context context, final String userId, int flag, final ResultCallback callback) {
		// CamgirlHeadHolder sends flag 1 to follow and 0 to unfollow.
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("vuserid", userId);
		params.put("flag", flag);
		String url = UrlUtils.buildDispatchUrl(100, 113);
		HttpRequestHelper.sendRequestAsync(null, url, params, new StatusListener() {

			@Override
			public void onStatus(String result) {

				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status", 0);
					if (status == 0) {
						// The fan count is read from content.base_info.fans_sum, defaulting to 0,
						// and is delivered as an autoboxed Integer; a missing content or base_info
						// object throws and ends in onFailure.
						JSONObject jsonContent = json.optJSONObject("content");
						JSONObject jsonBaseInfo = jsonContent.optJSONObject("base_info");
						int sum = jsonBaseInfo.optInt("fans_sum", 0);
						callback.onSuccess(sum);

					} else if (callback != null) {
						callback.onFailure(null);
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
	 * 
	 * 获取更多照片
	 */
	public static void fetchPhotos(Context context, String userId, int page, int limit, final ResultCallback callback) {
		// The page and limit are sent as given; on success the content.photo_info array is parsed
		// into beans by CamgirlPhotoBean.
		HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
		params.put("vuserid", userId);
		params.put("page", page);
		params.put("limit", limit);
		String url = UrlUtils.buildDispatchUrl(100, 110);
		HttpRequestHelper.sendRequestAsync(null, url, params, new StatusListener() {

			@Override
			public void onStatus(String result) {

				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status", 0);
					if (status == 0) {
						if (callback != null) {
							List<CamgirlPhotoBean> info = CamgirlPhotoBean.getListCamgirlPhotoBean(json.optJSONObject("content").optJSONArray(
									"photo_info"));
							callback.onSuccess(info);
						}
					} else if (callback != null) {
						callback.onFailure(null);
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
}
