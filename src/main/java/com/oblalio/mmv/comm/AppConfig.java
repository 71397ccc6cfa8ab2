/*
 * Builds the app's fixed settings once, when the class is first initialized: version code and
 * name, app and channel ids read from manifest meta-data, and HTTP/HTTPS base URLs chosen by the
 * ServerSettings test flag. Static fields run in textual order, so each URL can append the version
 * name defined above it. Every value is computed only once, so changing sUseTestServer afterwards
 * has no effect. The manifest reads go through WemeApplication.appContext, which must be set
 * before AppConfig is first touched.
 */
package com.oblalio.mmv.comm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用配置项
 */
public class AppConfig {
	public static final int VERSION_CODE = ServerSettings.getVersionCode();
	public static final String VERSION_NAME = ServerSettings.getVersionName();
	public static final String FULL_VERSION = VERSION_NAME + "." + VERSION_CODE; // 完全版本号
	public static final String APP_ID = ServerSettings.getAppId();
	public static final String CHANNEL_ID = ServerSettings.getChannelId();
	public static final boolean DEBUG = ServerSettings.sUseTestServer;// 调试模式
	public static final Boolean ENABLE_FEATURE = false;

	// 服务器部分配置请在ServerSettings中修改。

	/*************** 服务器地址 ***************/

	private static final String HTTP_BASE_URL_RAW = ServerSettings.getHttpBaseUrl();
	/**
	 * Each public base URL below is this raw root plus the version name and a slash, so with
	 * "1.0.0" every request path sits under a "1.0.0/" segment.
	 */
	private static final String HTTPS_BASE_URL_RAW = ServerSettings.getHttpsBaseUrl();

	/**
	 * HTTP服务器地址
	 */
	public static final String HTTP_BASE_URL = HTTP_BASE_URL_RAW + VERSION_NAME + "/";
	/**
	 * HTTPS服务器地址
	 */
	public static final String HTTPS_BASE_URL = HTTPS_BASE_URL_RAW + VERSION_NAME + "/";

	/**
	 * 检查是否有新版本的URL
	 */
	public static final String VERSION_CHECK_URL = HTTP_BASE_URL + "apk/version.txt";

	public static String KEY_EQUIPMENT_ID = "EQUIPMENT_ID";
	public static String KEY_EQUIPMENT_IMEI = "EQUIPMENT_IMEI";
	public static String KEY_EQUIPMENT_MAC = "EQUIPMENT_MAC";
	public static String KEY_REGISTER_TIME = "REGISTER_TIME";
	public static String USER_ID_KEY = "USER_ID";
	public static String NA_PLACEHOLDER = "na";
	public static boolean ENABLED = true;

	/**
	 * 服务器配置
	 */
	public static class ServerSettings {
		/**
		 * Read during class setup by DEBUG and the two URL getters, so only its value in source
		 * decides which server is used.
		 */
		private static boolean sUseTestServer = false;

		/**
		 * 根据是否使用测试服务器返回HTTP根地址
		 */
		private static String getHttpBaseUrl() {
			return sUseTestServer ? "http://test.server.example/" : "http://server.example/";
		}

		private static String getHttpsBaseUrl() {
			return sUseTestServer ? "https://test.server.example/" : "https://server.example/";
		}

		private static int getVersionCode() {
			return 138;
		}

		private static String getVersionName() {
			return "1.0.0";
		}

		private static String getChannelId() {
			String channelId = "88888888";
			try {
				ApplicationInfo appInfo = null;
				appInfo = WemeApplication.appContext.getPackageManager()
						.getApplicationInfo(WemeApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
				// Falls back to 88888888 when the meta-data has no channel_id entry, and the int
				// is then turned into its decimal string.
				channelId = String.valueOf(appInfo.metaData.getInt("channel_id", 88888888));
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				channelId = "88888888";
			}
			return channelId;
		}

		private static String getAppId() {
			String appId = "88888888";
			try {
				ApplicationInfo appInfo = null;
				appInfo = WemeApplication.appContext.getPackageManager()
						.getApplicationInfo(WemeApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);

				// Removes every lowercase "a" from the app_id value, e.g. "a10001" becomes
				// "10001"; a missing entry gives the 88888888 default.
				appId = String.valueOf(appInfo.metaData.getString("app_id", "88888888").replaceAll("a", ""));

			} catch (NameNotFoundException e) {
				e.printStackTrace();
				appId = "88888888";

			}
			return appId;
		}

	}
}
