/*
 * A plain holder of one statistics row with every column as a string; the getters and setters
 * neither check nor convert values, so null passes through.
 */
package com.oblalio.mmv.comm.statistics.model;

/**
 * One row of the Statistics table.
 */
public class StatisticsRecord {
	private String id;
	/**
	 * Analytics writes this as milliseconds of TimeSync's server-corrected clock, in decimal.
	 */
	private String time;
	private String regditTime;
	/**
	 * Analytics stores this column as DID, and likewise uses the spellings IMEI and Mac for the
	 * fields below.
	 */
	private String did;
	/**
	 * Analytics puts the phone model here.
	 */
	private String equipmentId;
	private String userId;
	/**
	 * The platform type from DeviceInfo.
	 */
	private String osType;
	/**
	 * DeviceInfo's system information text.
	 */
	private String osVersion;
	/**
	 * The event name, such as launch from Analytics.onLaunch.
	 */
	private String actionId;
	private String pageId;
	/**
	 * Empty, as is actionResult, when the event came through Analytics.onEvent.
	 */
	private String actionObjective;
	private String actionResult;
	/**
	 * Analytics writes the numeric version code here as text.
	 */
	private String appVersion;
	private String appChannelId;
	/**
	 * DeviceInfo's network type at the time of the event.
	 */
	private String netType;
	/**
	 * Not filled by Analytics.recordEvent, nor are pageId, regditTime, subPage and subAction.
	 */
	private String phoneNum;
	private String imei;
	private String mac;
	private String subPage;
	private String subAction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRegditTime() {
		return regditTime;
	}

	public void setRegditTime(String regditTime) {
		this.regditTime = regditTime;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getEquipmentId() {
		return equipmentId;
	}

	public void setEquipmentId(String equipmentId) {
		this.equipmentId = equipmentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getActionObjective() {
		return actionObjective;
	}

	public void setActionObjective(String actionObjective) {
		this.actionObjective = actionObjective;
	}

	public String getActionResult() {
		return actionResult;
	}

	public void setActionResult(String actionResult) {
		this.actionResult = actionResult;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppChannelId() {
		return appChannelId;
	}

	public void setAppChannelId(String appChannelId) {
		this.appChannelId = appChannelId;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSubPage() {
		return subPage;
	}

	public void setSubPage(String subPage) {
		this.subPage = subPage;
	}

	public String getSubAction() {
		return subAction;
	}

	public void setSubAction(String subAction) {
		this.subAction = subAction;
	}
}
