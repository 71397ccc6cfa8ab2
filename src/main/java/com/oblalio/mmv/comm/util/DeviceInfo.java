/*
 * Gathers device and app identifiers for requests and statistics. Several getters cache their
 * value in the common preferences. When the stored value is empty, they query DeviceUtils and save
 * the result, so later calls read the stored copy. Other getters pass through to ConfigManager,
 * AppConfig or the network interfaces. getSystemInfo adds a build tag when statistics are enabled.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.oblalio.core.config.ConfigManager;
import com.oblalio.device.CommonUtils.DeviceUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.statistics.config.StatisticsConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

	private static int initCount = 0;
	private static String cachedId;
	
	public static String getPhoneModel(Context context) {
		// Only an empty stored value triggers a new lookup here; unlike getImei and getMacAddress,
		// NA_PLACEHOLDER is returned as stored.
		String phoneModel = PrefsHelper.getComm(context, AppConfig.KEY_EQUIPMENT_ID);
		if (TextUtils.isEmpty(phoneModel)) {
			phoneModel = DeviceUtils.getPhoneModel();
			PrefsHelper.saveComm(context, AppConfig.KEY_EQUIPMENT_ID, phoneModel);
		}
		return phoneModel;
	}
	
	/**
	 * Returns the IMEI (the telephony device id), cached in prefs. An empty value or the
	 * placeholder counts as unset and is looked up again. A null context gives "".
	 */
	public static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		
		String deviceId = PrefsHelper.getComm(context, AppConfig.KEY_EQUIPMENT_IMEI);
		if (TextUtils.isEmpty(deviceId) || deviceId.equals(AppConfig.NA_PLACEHOLDER)) {
			deviceId = DeviceUtils.getImei(context);
			PrefsHelper.saveComm(context, AppConfig.KEY_EQUIPMENT_IMEI, deviceId);
		}
		return deviceId;
	}
	
	/**
	 * Returns the MAC address, with the same caching rule as getImei. A null context gives
	 * "".
	 */
	public static String getMacAddress(Context context) {
		
		if (context == null) {
			return "";
		}
		
		String macAddress = PrefsHelper.getComm(context, AppConfig.KEY_EQUIPMENT_MAC);
		if (TextUtils.isEmpty(macAddress) || macAddress.equals(AppConfig.NA_PLACEHOLDER)) {
			macAddress = DeviceUtils.getMacAddress(context);
			PrefsHelper.saveComm(context, AppConfig.KEY_EQUIPMENT_MAC, macAddress);
		}
		return macAddress;
	}
	
	public static String getDid(Context context) {
		return ConfigManager.getInstance(context).getDid();
	}
	
	public static String getPlatformType(Context context) {
		// Returns the fixed code "2" whatever context is passed.
		return "2";
	}
	
	public static String getSystemInfo(Context context) {
		String sysInfo = DeviceUtils.getSystemVersion();
		// When statistics are on, the incremental build version is read once and kept in
		// StatisticsConfig.tag, giving "<system version>_MIUI_<tag>".
		if (StatisticsConfig.enabled) {
			if (TextUtils.isEmpty(StatisticsConfig.tag)) {
				StatisticsConfig.tag = DeviceUtils.getBuildVersionIncremental();
			}
			return sysInfo + "_MIUI_" + StatisticsConfig.tag;
		} else {
			return sysInfo;
		}
	}
	
	public static String getAppId() {
		return AppConfig.APP_ID;
	}
	
	public static String getAppVersion() {
		return AppConfig.FULL_VERSION;
	}
	
	public static String getNetworkType(Context context) {
		if (context == null) {
			return "na";
		}
		return DeviceUtils.getNetworkType(context);
	}
	
	public static String getWifiIp(Context context) {
		/**
		 * 获取wifi服务
		 */
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		/**
		 * 判断wifi是否开启
		 */
		if (!wifiManager.isWifiEnabled()) {
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress packs the IPv4 address with the first octet in the lowest byte, which is
		// the order ipToString unpacks.
		int ipAddress = wifiInfo.getIpAddress();
		return ipToString(ipAddress);
	}
	
	private static String ipToString(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	public static String getLocalIp(Context context) {
		try {
			// Returns the first non-loopback address in enumeration order, which may be IPv4 or
			// IPv6; it gives null when there is none or a SocketException occurs.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}
	
	protected static String getCachedId(Context context) {
		// HttpRequestHelper passes this value to SecureHttp with each request that is made with a
		// non-null context.
		return cachedId;
	}
}
