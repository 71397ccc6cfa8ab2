/*
 * Holds one web entry parsed from JSON: an id, title, icon URL, target URL, type and message type,
 * a download status and a display flag. resolveJsonArrayData turns a JSON array string into a
 * list, creating one bean per element and filling it through parseFromJson. The remaining methods
 * are plain accessors. getUUID reads a value back out of the target URL, and equals and hashCode
 * compare beans by their content fields.
 */
package com.oblalio.mmv.hweb.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final int LOGING_AGREEMENT = 1;
	public static final int LOGING_BANNER = 2;
	private String id, title, imgUrl, gotoUrl;
	private int type;
	private int msgType;
	private int isDownload;
	/**
	 * Defaults to true and is not read from JSON, so every parsed bean keeps true until
	 * setShowReplyTopInfo changes it.
	 */
	private boolean isShowReplyTopInfo = true;

	public boolean isShowReplyTopInfo() {
		return isShowReplyTopInfo;
	}

	public void setShowReplyTopInfo(boolean showReplyTopInfo) {
		isShowReplyTopInfo = showReplyTopInfo;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}

	public void setGotoUrl(String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "GameImgBean [id=" + id + ", title=" + title + ", imgUrl=" + imgUrl + ", gotoUrl=" + gotoUrl + ", type=" + type + ", msgType=" + msgType + ", isShowReplyTopInfo=" + isShowReplyTopInfo + "]";
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * A null or empty string, or text that is not a JSON array, yields an empty list rather than
	 * null; the JSONException is caught and printed. The list keeps the order of the array.
	 */
	public static List<WebInfoBean> resolveJsonArrayData(String str) {
		List<WebInfoBean> list = new ArrayList<WebInfoBean>();
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONArray array = new JSONArray(str);
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						WebInfoBean bean = new WebInfoBean();
						bean.parseFromJson(obj);
						list.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * JSON keys differ from field names: "icon" feeds imgUrl, "message_type" msgType, "goto_url"
	 * gotoUrl and "download_status" isDownload. The opt calls give "" for a missing string and 0
	 * for a missing number instead of throwing.
	 */
	private void parseFromJson(JSONObject obj) {
		this.id = obj.optString("id");
		this.title = obj.optString("title");
		this.imgUrl = obj.optString("icon");
		this.type = obj.optInt("type");
		this.msgType = obj.optInt("message_type");
		this.gotoUrl = obj.optString("goto_url");
		this.isDownload = obj.optInt("download_status");
	}

	/**
	 * Example: gotoUrl "uuid:ab12^key:v" gives "ab12". If several uuid pairs appear, the last one
	 * wins; with none, or with "uuid" holding no value, the result is "". A value is cut at its
	 * next ':', so "uuid:a:b" gives "a".
	 */
	public String getUUID() {
		// gotoUrl holds key:value pairs separated by '^', e.g. uuid:xx^key:value
		String UUID = "";
		String[] str = getGotoUrl().split("\\^");
		for (int i = 0; i < str.length; i++) {
			// A pair written "uuid:" also splits to one element, because split drops trailing
			// empty strings.
			String[] data = str[i].split(":");
			if (data[0].equals("uuid")) {
				UUID = data.length > 1 ? data[1] : "";
			}
		}
		return UUID;
	}

	/**
	 * Uses the same seven fields as equals and leaves out isDownload, so equal beans always share
	 * a hash; 1231 and 1237 are the values Boolean.hashCode gives for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((gotoUrl == null) ? 0 : gotoUrl.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imgUrl == null) ? 0 : imgUrl.hashCode());
		result = prime * result + (isShowReplyTopInfo ? 1231 : 1237);
		result = prime * result + msgType;
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes, not using instanceof, means an instance of a subclass is never equal
		// to a plain WebInfoBean.
		if (getClass() != obj.getClass())
			return false;
		WebInfoBean other = (WebInfoBean) obj;
		if (gotoUrl == null) {
			if (other.gotoUrl != null)
				return false;
		} else if (!gotoUrl.equals(other.gotoUrl))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (imgUrl == null) {
			if (other.imgUrl != null)
				return false;
		} else if (!imgUrl.equals(other.imgUrl))
			return false;
		if (isShowReplyTopInfo != other.isShowReplyTopInfo)
			return false;
		if (msgType != other.msgType)
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
}
