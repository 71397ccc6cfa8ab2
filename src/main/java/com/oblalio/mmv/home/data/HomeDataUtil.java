/*
 * Static helpers for home-screen data. They parse a JSON array into CamgirlInfo objects, save and
 * reload the discovery page's response through CacheFileUtils, and broadcast a fans count.
 * saveFindVideoData and loadFindVideoData use the same cache key, so a load returns the last saved
 * string parsed into a HomeInfo.
 */
package com.oblalio.mmv.home.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblalio.mmv.comm.bean.CamgirlInfo;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.home.model.HomeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataUtil {

	/**
	 * Never returns null: a null or empty array gives an empty list. Entries that are not objects
	 * come back from optJSONObject as null and are passed to CamgirlInfo unchanged.
	 */
	public static List<CamgirlInfo> parseCamgirlList(JSONArray jSONArray) {
		List<CamgirlInfo> camgirls = new ArrayList<CamgirlInfo>();
		if (jSONArray != null && jSONArray.length() > 0) {
			for (int i = 0; i < jSONArray.length(); i++) {
				camgirls.add(new CamgirlInfo(jSONArray.optJSONObject(i)));
			}
		}
		return camgirls;
	}

	/**
	 * 缓存发现模块数据
	 */
	public static void saveFindVideoData(String response) {
		CacheFileUtils.putCachedValue("find_video_fragment_page_data_", response);
	}

	/**
	 * 用于离线缓存数据加载
	 * 
	 * @return HomeInfo
	 */
	public static HomeInfo loadFindVideoData() {
		// A missing or empty cached value returns null, and so does text that fails to parse as
		// JSON.
		String response = CacheFileUtils.getCachedValue("find_video_fragment_page_data_");
		if (!TextUtils.isEmpty(response)) {
			try {
				return new HomeInfo(new JSONObject(response));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发送关注数量的广播
	 */
	public static void sendFansSumBroadcast(Context context, int fansSum) {
		// Receivers must match this action string and read the count from the "fansSum" extra.
		Intent intent = new Intent("UPDATE_ATTENTION_DATA_INFO_BROADCAST");
		intent.putExtra("fansSum", fansSum);
		context.sendBroadcast(intent);
	}

}
