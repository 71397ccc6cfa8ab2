/*
 * Builds a profile from one JSON response: the photo count comes from "base_info", the user data
 * from "user_info" and the photo beans from "photo_info".
 */
package com.oblalio.mmv.setting.bean;

import com.oblalio.mmv.comm.bean.CamgirlInfo;

import java.util.List;

import org.json.JSONObject;

public class CamgirlProfileBean {
	private int photoSum;
	private CamgirlInfo camgirlInfo;
	private List<CamgirlPhotoBean> photoList;

	public CamgirlInfo getCamgirlInfo() {
		return camgirlInfo;
	}

	public int getPhotoSum() {
		return photoSum;
	}

	public List<CamgirlPhotoBean> getPhotoList() {
		return photoList;
	}

	public CamgirlProfileBean() {
		super();
	}

	public CamgirlProfileBean(JSONObject jsonObject) {
		// The response must contain a "base_info" object, because the chained call has no null
		// check.
		photoSum = jsonObject.optJSONObject("base_info").optInt("photo_sum");
		camgirlInfo = new CamgirlInfo(jsonObject.optJSONObject("user_info"));
		// photoList is null when "photo_info" is missing or empty, as the list builder returns.
		photoList = CamgirlPhotoBean.getListCamgirlPhotoBean(jsonObject
				.optJSONArray("photo_info"));
	}

}
