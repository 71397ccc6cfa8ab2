/*
 * Holds one photo entry read from a JSON object: the id comes from "id", the URL from "icon", and
 * the width and height from a nested "remark" object. The static list builder creates one bean for
 * each index of a JSON array. The JSON constructor skips parsing when it is given null. The type,
 * video background and charge fields are set only through setters.
 */
package com.oblalio.mmv.setting.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CamgirlPhotoBean implements Serializable{
	public CamgirlPhotoBean() {
	}

	private int id;// 照片唯一标识
	private String photoUrl;
	private int type;
	private String videoBgUr;
	private boolean charge;/* true 就是收费 默认是false */
	private int chargeStatue;
	/**
	 * Width and height stay 0 unless a "remark" object supplies them, so 0 means the size is
	 * unknown.
	 */
	private int photoWidth = 0;// 照片宽
	private int photoHeight = 0;// 照片高

	public CamgirlPhotoBean(JSONObject jsonObject){
		if(jsonObject!=null)
		parseFromJson(jsonObject);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVideoBgUr() {
		return videoBgUr;
	}

	public void setVideoBgUr(String videoBgUr) {
		this.videoBgUr = videoBgUr;
	}

	/**
	 * @return the charge
	 */
	public boolean isCharge() {
		return charge;
	}

	/**
	 * @param charge
	 *            the charge to set
	 */
	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	/**
	 * @return the chargeStatue
	 */
	public int getChargeStatue() {
		return chargeStatue;
	}

	/**
	 * @param chargeStatue
	 *            the chargeStatue to set
	 */
	public void setChargeStatue(int chargeStatue) {
		this.chargeStatue = chargeStatue;
	}

	public int getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(int photoWidth) {
		this.photoWidth = photoWidth;
	}

	public int getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(int photoHeight) {
		this.photoHeight = photoHeight;
	}
	
	private void parseFromJson(JSONObject info)
	{
		// optInt yields 0 and optString yields an empty string when the key is missing, so parsing
		// never throws on absent fields.
		id = info.optInt("id");
		photoUrl = info.optString("icon");
		JSONObject remark = info.optJSONObject("remark");
		// Without "remark", the method returns early with only the id and URL filled in.
		if(remark==null)
			return;
		photoWidth = remark.optInt("width");
		photoHeight = remark.optInt("height");
	}
	public static List<CamgirlPhotoBean> getListCamgirlPhotoBean(JSONArray jsonArray){
		// A null or empty array gives null rather than an empty list, so callers must check for
		// null.
		if(jsonArray==null || !(jsonArray.length()>0))
			return null;
		List<CamgirlPhotoBean> mList = null;
		try{
			mList = new ArrayList<CamgirlPhotoBean>();
			for(int i=0 ;i<jsonArray.length();i++){
				// optJSONObject gives null for an element that is not an object. The constructor
				// then leaves that bean at its defaults, so the list still has one entry per
				// index.
				mList.add(new CamgirlPhotoBean(jsonArray.optJSONObject(i)));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Returning from finally hands back whatever list was built, even if the loop stopped
			// partway.
			return mList;
		}
	}
}
