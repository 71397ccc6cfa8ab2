/*
 * Describes an app version reported by the server, parsed from a JSON string whose
 * "content.base_info" object supplies the name, update notes, status, download URL, download
 * count, app name and inner version code. The parser also looks up, through PrefsHelper, a path
 * stored under a key made from that inner code plus LOCAL_SAVED_PATH. Empty input gives null.
 */
package com.oblalio.mmv.setting.bean;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.device.PrefsHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class CversionBean implements Serializable {

	private static final long serialVersionUID = 297186878897378322L;
	
	public static final String SERVER_VERSION_CODE="server_version_code";
	/**
	 * Suffix added to the version code to form the preferences key for the downloaded file path;
	 * for example, code "25" gives "25_local_saved_path".
	 */
	public static final String LOCAL_SAVED_PATH = "_local_saved_path";
	public static final String NEW_VERSION_JSON = "_new_version_json";
	/**
	 * 1：强制更新
	 */
	public static final String UPDATE_STATUS_FORCE = "1";
	
	
	private String name;
	private String update;
	private String status;
	private String url;
	private String downloadNumber;
	private String app;
	private String code;
	private String localSavedPath;
	
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadNumber() {
		return downloadNumber;
	}

	public void setDownloadNumber(String downloadNumber) {
		this.downloadNumber = downloadNumber;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLocalSavedPath() {
		return localSavedPath;
	}

	public void setLocalSavedPath(String localSavedPath) {
		this.localSavedPath = localSavedPath;
	}

	public static CversionBean parseJson2VersionBean(Context applicationContext, String json) {
		CversionBean versionBean = null;
		// Empty or null input returns null without trying to parse.
		if(TextUtils.isEmpty(json)) return versionBean;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject content =  obj.optJSONObject("content");
			
			JSONObject base_info =  content.optJSONObject("base_info");
			
			
			// A missing "content" object throws before this line, so the method returns null.
			versionBean = new CversionBean();
			
			versionBean.setName(base_info.optString("current_version"));
			versionBean.setUpdate(base_info.optString("update_info"));
			versionBean.setStatus(base_info.optString("status"));
			versionBean.setUrl(base_info.optString("apk_url"));
			versionBean.setDownloadNumber(base_info.optString("download_number"));
			versionBean.setApp(base_info.optString("app_name"));
			// The code must be set before the lookup below, because the preferences key is built
			// from it.
			versionBean.setCode(base_info.optString("app_version_inner"));
			
			//获取本地保存的已下载版本版本的路径
			versionBean.setLocalSavedPath(PrefsHelper.getComm(applicationContext,versionBean.getCode()+LOCAL_SAVED_PATH));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The result is null when the exception hits before the bean is created. When a later step
		// throws, the bean is returned with only the fields set up to that point.
		return versionBean;
	}
	
	
	
	 
}
