/*
 * Extends UserInfoBean with extra profile fields read from the same JSON object. The overriding
 * parseJson fills the base fields first, then this class's strings and ints, and last derives
 * firstCover from the covers text. The JSON constructor calls the no-argument super constructor
 * and then parseJson, so a single parse covers both classes. The plain constructor leaves every
 * field at its default until setters or parseJson fill it.
 */
package com.oblalio.mmv.comm.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**主播信息*/
public class CamgirlInfo extends UserInfoBean{

	private String impressionTag;//印象标签
	/**
	 * First element of covers when that text parses as a non-empty JSON array; only parseJson
	 * assigns it, so setCovers does not change what getFirstCover returns.
	 */
	private String firstCover;
	private String covers;
	private String constellation;//星座	
	private String answerRate;//回复率
	private String height;//身高
	private String weight;//体重
	private String country;//国家
	private String province;//省
	private String city;//市
	private int age;
	private int blacklistStatus;// 黑名单状态
	
	
	
	public CamgirlInfo(JSONObject jsonObject) {
		super();
		parseJson(jsonObject);
	}



	public CamgirlInfo() {
		super();
	}



	@Override
	protected void parseJson(JSONObject jsonObject) {
		// A null object is ignored and every field keeps its current value; missing keys give ""
		// for strings and 0 for ints, per the org.json opt defaults.
		if(null != jsonObject){
			super.parseJson(jsonObject);
			covers = jsonObject.optString("covers");
			constellation = jsonObject.optString("xz");
			answerRate = jsonObject.optString("answer_rate");	
			answerRate = jsonObject.optString("answer_rate");
			height = jsonObject.optString("height");
			weight = jsonObject.optString("weight");
			country = jsonObject.optString("country");
			province = jsonObject.optString("province");
			city = jsonObject.optString("city");
			impressionTag = jsonObject.optString("xx_tag");
			age = jsonObject.optInt("age");
			blacklistStatus = jsonObject.optInt("blacklist_status");
			try {
				// Example: covers "["a.jpg","b.jpg"]" gives firstCover "a.jpg"; "[]" or "" leaves
				// firstCover unchanged, and text that is not a JSON array throws JSONException,
				// which is printed and also leaves it unchanged.
				if(!TextUtils.isEmpty(covers)) {
					JSONArray jsonArray = new JSONArray(covers);
					if(null != jsonArray && jsonArray.length() > 0) {
						firstCover = jsonArray.getString(0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	public String getFirstCover() {
		return firstCover;
	}


	public String getCovers() {
		return covers;
	}


	public void setCovers(String covers) {
		this.covers = covers;
	}


	public String getConstellation() {
		return constellation;
	}



	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}



	public String getAnswerRate() {
		return answerRate;
	}



	public void setAnswerRate(String answerRate) {
		this.answerRate = answerRate;
	}


	public String getHeight() {
		return height;
	}



	public void setHeight(String height) {
		this.height = height;
	}



	public String getWeight() {
		return weight;
	}



	public void setWeight(String weight) {
		this.weight = weight;
	}



	public String getCountry() {
		return country;
	}



	public void setCountry(String country) {
		this.country = country;
	}



	public String getProvince() {
		return province;
	}



	public void setProvince(String province) {
		this.province = province;
	}



	public String getCity() {
		return city;
	}



	public void setCity(String city) {
		this.city = city;
	}



	public String getImpressionTag() {
		return impressionTag;
	}



	public void setImpressionTag(String impressionTag) {
		this.impressionTag = impressionTag;
	}



	public int getAge() {
		return age;
	}



	public void setAge(int age) {
		this.age = age;
	}



	public int getBlacklistStatus() {
		return blacklistStatus;
	}



	public void setBlacklistStatus(int blacklistStatus) {
		this.blacklistStatus = blacklistStatus;
	}
	
	
}
