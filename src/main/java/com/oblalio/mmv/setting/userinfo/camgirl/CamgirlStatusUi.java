/*
 * Two static UI helpers for the camgirl profile. parsePhotos turns a JSON array string of photo
 * URLs into beans that carry only a URL. setOnlineStatus styles the status badge's text,
 * background and dot for status codes 0 to 3. CamgirlHeadHolder uses both when binding its header.
 */
package com.oblalio.mmv.setting.userinfo.camgirl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.setting.bean.CamgirlPhotoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 姬友状态UI
 */
public class CamgirlStatusUi {

	/**
	 * 把照片地址的JSON数组解析为照片列表
	 */
	public static List<CamgirlPhotoBean> parsePhotos(String jsonString) {
		// Returns null for an empty string, an empty array or a JSONException; otherwise each
		// element becomes one bean whose URL comes from optString. For example, ["u1","u2"] gives
		// two beans.
		List<CamgirlPhotoBean> photos = null;
		try {
			if (TextUtils.isEmpty(jsonString)) {
				return null;
			}
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}
			photos = new ArrayList<CamgirlPhotoBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CamgirlPhotoBean photo = new CamgirlPhotoBean();
				photo.setPhotoUrl(jsonArray.optString(i));
				photos.add(photo);
			}
			return photos;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// Any other error returns the list built so far, which may be null or only partly
			// filled.
			return photos;
		}
		return null;
	}

	/**
	 * 根据在线状态设置提示内容和UI
	 */
	public static void setOnlineStatus(Context context, View statusLayout, TextView statusText, View statusCircle, int status) {
		// Codes 2 and 3 share the same drawables and text color and differ only in their labels;
		// any other code leaves all three views unchanged. Each label starts with a space that
		// separates it from the dot.
		switch (status) {
		// 离线
		case 0:
			statusText.setText(" 离线");
			statusLayout.setBackgroundResource(R.drawable.user_statues_offline_bg);
			statusCircle.setBackgroundResource(R.drawable.shape_online_status_offline);
			statusText.setTextColor(context.getResources().getColor(R.color.color_aaaaaa));
			break;
		// 在线
		case 1:
			statusText.setText(" 在线");
			statusLayout.setBackgroundResource(R.drawable.user_statues_online_bg);
			statusCircle.setBackgroundResource(R.drawable.shape_online_status_online);
			statusText.setTextColor(context.getResources().getColor(R.color.color_15cf9c));
			break;
		// 忙碌
		case 2:
			statusText.setText(" 忙碌");
			statusLayout.setBackgroundResource(R.drawable.user_statues_busy_bg);
			statusCircle.setBackgroundResource(R.drawable.shape_online_status_busy);
			statusText.setTextColor(context.getResources().getColor(R.color.color_ff6e53));
			break;
		// 勿扰
		case 3:
			statusText.setText(" 勿扰");
			statusLayout.setBackgroundResource(R.drawable.user_statues_busy_bg);
			statusCircle.setBackgroundResource(R.drawable.shape_online_status_busy);
			statusText.setTextColor(context.getResources().getColor(R.color.color_ff6e53));
			break;

		default:
			break;
		}
	}
}
