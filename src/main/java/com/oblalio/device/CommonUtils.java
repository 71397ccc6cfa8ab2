/*
 * Static Android helpers in two nested classes. DeviceUtils reads screen size, touch position,
 * network state, device identifiers and system properties, shows or hides the soft keyboard,
 * hashes strings and turns two millisecond timestamps into display text. StorageUtils builds
 * directory paths under external storage, creating them on demand, and deletes files recursively.
 * No instance state is kept; the only shared value is the fixed application directory name. The
 * path helpers chain: getSdCardPath feeds getAppRootDir, which feeds getLogDir and getBaseDir, and
 * createImageFilePath uses DeviceUtils.getRandomToken for its file name.
 */
package com.oblalio.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holder for the two static helper groups; it declares no members of its own.
 */
public class CommonUtils {
	/**
	 * Stateless helpers that take a Context or Activity where system services or resources are
	 * needed.
	 */
	public static class DeviceUtils {
		/**
		 * Returns the display width in pixels, or 0 when the activity is null or finishing, so
		 * callers must treat 0 as unknown.
		 */
		public static int getScreenWidth(Activity context) {
			if (null == context || context.isFinishing())
				return 0;
			int width;

			// Below API 13 the Display.getWidth call is used; from API 13 on, the width comes from
			// Display.getSize through reflection.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = context.getWindowManager().getDefaultDisplay()
						.getWidth();
			} else {
				try {
					Point point = new Point();
					Display display = context.getWindowManager()
							.getDefaultDisplay();
					// getDeclaredMethod looks only at methods declared on the display's runtime
					// class, and any reflection failure lands in the catch below.
					display.getClass().getDeclaredMethod("getSize", Point.class)
							.invoke(display, point);
					width = point.x;
				} catch (Exception e) {
					// A failed lookup or invoke is logged and reported as width 0, the same value
					// as the null-activity case.
					width = 0;
					e.printStackTrace();
				}
			}

			return width;
		}

		/**
		 * Mirrors getScreenWidth, reading point.y instead of point.x, with 0 for a null or
		 * finishing activity and for any reflection failure.
		 */
		public static int getScreenHeight(Activity context) {
			if (null == context || context.isFinishing())
				return 0;
			int height;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				height = context.getWindowManager().getDefaultDisplay()
						.getHeight();
			} else {
				try {
					Point point = new Point();
					Display display = context.getWindowManager()
							.getDefaultDisplay();
					display.getClass().getDeclaredMethod("getSize", Point.class)
							.invoke(display, point);
					height = point.y;
				} catch (Exception e) {
					height = 0;
					e.printStackTrace();
				}
			}

			return height;
		}

		/**
		 * 判断触摸位置是否在View内
		 */
		public static boolean isTouchInsideView(View view, MotionEvent event) {
			// getLocationOnScreen fills the view's top-left corner in screen coordinates, which
			// matches the raw event coordinates used below.
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];

			// The edges are inclusive: for a view at left 100 with width 50, rawX 150 counts as
			// inside and 151 as outside.
			if (event.getRawX() < left) {
				return false;
			} else if (event.getRawX() > left + view.getWidth()) {
				return false;
			} else if (event.getRawY() < top) {
				return false;
			} else if (event.getRawY() > top + view.getHeight()) {
				return false;
			}

			return true;
		}

		public static void goHome(Context context) {
			// ACTION_MAIN with CATEGORY_HOME resolves to the home screen, moving the caller's task
			// to the background.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}

		public static String getTopActivityName(Context context) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the one at the front; an empty or null list yields an
			// empty string rather than an exception.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
			if (null == runningTaskInfos || runningTaskInfos.size() <= 0) {
				return "";
			}
			return runningTaskInfos.get(0).topActivity.getClassName();
		}

		/** 
	     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	     */
		public static int dip2px(Context context, float dpValue) {
			// A null context gives 0 instead of a scaled value.
			if (null == context) {
				return 0;
			}
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 3
			// dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
			return (int) (dpValue * scale + 0.5f);
		}

		/**
		 * 获取随机密钥
		 */
		public static String getRandomToken() {
			// A random double concatenated with a random UUID is hashed, so the token is always 32
			// lowercase hex characters.
			return md5(String.valueOf(Math.random())
					+ UUID.randomUUID().toString());
		}

		public static String md5(String string) {
			MessageDigest md5 = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
				md5.reset();
				// The input is encoded as UTF-8 before hashing, so the same text gives the same
				// digest on any device locale.
				md5.update(string.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {

			}
			byte[] bs = md5.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < bs.length; i++) {
				// Masking with 0xFF maps the signed byte to 0 to 255, and single-digit results get
				// a leading zero: byte -1 becomes "ff", byte 10 becomes "0a", and 16 bytes give 32
				// characters.
				int a = bs[i] & 0xFF;
				if (Integer.toHexString(a).length() == 1) {
					stringBuffer.append("0").append(Integer.toHexString(a));
				} else {
					stringBuffer.append(Integer.toHexString(a));
				}
			}
			return stringBuffer.toString();
		}

		/**
		 * 网络是否可用
		 */
		public static Boolean isNetworkConnected(Context context) {
			// Returns a boxed Boolean; a null context or missing connectivity service both report
			// false.
			if (context == null)
				return false;

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo[] netInfo = connectivityManager
						.getAllNetworkInfo();
				// True as soon as any known network is both connected and in state CONNECTED, not
				// only the active one.
				for (NetworkInfo ni : netInfo) {
					if (ni != null && ni.isConnected()
							&& ni.getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
			return false;
		}

		public static boolean isNumeric(String str) {
			if (TextUtils.isEmpty(str))
				return false;
			// matches() requires the whole string to be digits, so "123" passes while "12a", "-1"
			// and "1.5" do not; null or empty fails earlier.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (!isNum.matches()) {
				return false;
			}
			return true;
		}

		public static boolean containsAnyChar(String str) {
			// Null input returns false before the regex is built.
			if (str == null)
				return false;
			Pattern pattern = Pattern.compile("");
			Matcher matcher = pattern.matcher(str.trim());
			return matcher.find();
		}

		/**
		 * Any failure, including a missing permission or service, is logged and leaves the result
		 * as an empty string, as does an empty id.
		 */
		public static String getImei(Context context) {
			String deviceId = "";
			try {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String id = manager.getDeviceId();
				if (!TextUtils.isEmpty(id)) {
					deviceId = id;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return deviceId;
		}

		public static String getMacAddress(Context context) {
			String macAddress = "";
			InputStreamReader ir = null;
			LineNumberReader input = null;
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				// The Wi-Fi service value is tried first; the sysfs file is read only when it is
				// null or empty.
				macAddress = wInfo.getMacAddress();
				if (TextUtils.isEmpty(macAddress)) {
					// The first line of the command output is trimmed and used as the address; no
					// output leaves the earlier value in place.
					Process pp = Runtime.getRuntime().exec(
							"cat /sys/class/net/wlan0/address");
					ir = new InputStreamReader(pp.getInputStream());
					input = new LineNumberReader(ir);
					String mac = input.readLine();
					if (null != mac) {
						macAddress = mac.trim();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (ir != null) {
					try {
						ir.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// Normalizes a null result to an empty string so callers never receive null.
			return TextUtils.isEmpty(macAddress) ? "" : macAddress;
		}

		public static String getSystemVersion() {
			return Build.VERSION.RELEASE;
		}

		@SuppressLint("DefaultLocale")
		public static String getPhoneModel() {
			// Spaces are removed and the text lowercased, so a model named "Model X 2" becomes
			// "modelx2".
			return (Build.MODEL).replaceAll(" ", "").toLowerCase();
		}

		public static String getNetworkType(Context context) {
			// Codes returned: "1" for Wi-Fi, "2" for mobile, an empty string for any other active
			// type, and "3" when there is no active network.
			String netType = "3";
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null) {
				int nType = info.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = "1";
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					netType = "2";
				} else {
					netType = "";
				}
			}
			return netType;
		}

		/**
		 * 隐藏当前界面的软键盘
		 */
		public static void hideSoftInput(Activity activity) {
			// peekDecorView does not create the decor view, so nothing is done for a window that
			// has none or is not yet attached.
			View v = activity.getWindow().peekDecorView();
			if (v != null && v.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}

		/**
		 * 隐藏指定View的软键盘
		 */
		public static void hideSoftInput(Context context, View view) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		public static void showSoftInput(Context context, View view) {
			// The view is made focusable and given focus first, since the input method shows only
			// for a focused view.
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}

		/**
		 * 返回时间差
		 * 
		 * @param timeInMilliSecond
		 * @param currentTimeInMilliSecond
		 * @return
		 */
		public static String getRelativeTime(long timeInMilliSecond,
				long currentTimeInMilliSecond) {
			// A zero time returns null, so callers must handle null as well as the empty string
			// left by an exception.
			if (0 == timeInMilliSecond) {
				return null;
			}
			String resultString = "";
			int min = 60;
			int hour = 3600;
			int day = 86400;
			int month = day * 30;
			int year = day * 366;
			try {
				Calendar cal = Calendar.getInstance();
				Calendar ccal = Calendar.getInstance();
				cal.setTimeInMillis(timeInMilliSecond);
				ccal.setTimeInMillis(currentTimeInMilliSecond);
				int timeYear = cal.get(Calendar.YEAR);
				int timeMonth = cal.get(Calendar.MONTH) + 1;
				int timeDay = cal.get(Calendar.DAY_OF_MONTH);
				int timeHour = cal.get(Calendar.HOUR_OF_DAY);
				int timeMinute = cal.get(Calendar.MINUTE);
				int timeSecond = cal.get(Calendar.SECOND);
				int nowYear = ccal.get(Calendar.YEAR);
				int nowMonth = ccal.get(Calendar.MONTH) + 1;
				int nowDay = ccal.get(Calendar.DAY_OF_MONTH);
				int nowHour = ccal.get(Calendar.HOUR_OF_DAY);
				int nowMinute = ccal.get(Calendar.MINUTE);
				int nowSecond = ccal.get(Calendar.SECOND);
				// The absolute difference is used, so a time in the future is formatted like one
				// equally far in the past.
				long fTime = Math.abs(currentTimeInMilliSecond
						- timeInMilliSecond) / 1000;
				// Under 60 s gives "刚刚"; otherwise the result is the bare count of the largest
				// unit, e.g. 150 s gives "2" minutes and 7200 s gives "2" hours. A month is
				// counted as 30 days and a year as 366.
				if (fTime < min) {
					resultString = "刚刚";
				} else if (fTime < hour) {
					resultString = (fTime / min) + "";
				} else if (fTime > hour && fTime < day) {
					resultString = (fTime / hour) + "";
				} else if (fTime > day && fTime < month) {
					resultString = (fTime / day) + "";
				} else if (fTime > month && fTime < year) {
					resultString = (fTime / month) + "";
				} else {
					resultString = (fTime / year) + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		/**
		 * 返回时间差
		 * 
		 * @param milliSecond
		 * @param currentTimeInMilliSecond
		 * @return
		 */
		public static String formatMessageTime(long milliSecond,
				long currentTimeInMilliSecond) {

			// A zero time returns null; otherwise the text is picked by elapsed seconds and by
			// whether the day of month differs.
			if (0 == milliSecond) {
				return null;
			}
			String resultString = "";
			int min = 60;
			int hour = 3600;
			int day = 86400;
			int month = day * 30;
			int year = day * 366;
			try {
				Calendar cal = Calendar.getInstance();
				Calendar ccal = Calendar.getInstance();
				cal.setTimeInMillis(milliSecond);
				ccal.setTimeInMillis(currentTimeInMilliSecond);
				int timeYear = cal.get(Calendar.YEAR);
				int timeMonth = cal.get(Calendar.MONTH) + 1;
				int timeDay = cal.get(Calendar.DAY_OF_MONTH);
				int timeHour = cal.get(Calendar.HOUR_OF_DAY);
				int timeMinute = cal.get(Calendar.MINUTE);
				int timeSecond = cal.get(Calendar.SECOND);
				int nowYear = ccal.get(Calendar.YEAR);
				int nowMonth = ccal.get(Calendar.MONTH) + 1;
				int nowDay = ccal.get(Calendar.DAY_OF_MONTH);
				int nowHour = ccal.get(Calendar.HOUR_OF_DAY);
				int nowMinute = ccal.get(Calendar.MINUTE);
				int nowSecond = ccal.get(Calendar.SECOND);
				StringBuilder time = new StringBuilder();
				time.append(timeYear)
						.append("")
						.append(timeMonth)
						.append("")
						.append(timeDay)
						.append("")
						.append(timeHour)
						.append(":")
						.append(timeMinute >= 10 ? timeMinute : "0"
								+ timeMinute).toString();
				StringBuilder now = new StringBuilder();
				now.append(nowYear)
						.append("")
						.append(nowMonth)
						.append("")
						.append(nowDay)
						.append("")
						.append(nowHour)
						.append(":")
						.append(nowMinute >= 10 ? timeMinute : "0"
								+ nowMinute).toString();
				long fTime = Math.abs(currentTimeInMilliSecond
						- milliSecond) / 1000;

				// Under one day on the same day of month shows only hour and minute, with minutes
				// padded, e.g. 9:05.
				if (fTime > 0 && fTime < day && timeDay == nowDay) {
					resultString = new StringBuilder()
							.append("")
							.append(timeHour)
							.append(":")
							.append(timeMinute >= 10 ? timeMinute : "0"
									+ timeMinute).toString();
				} else if (fTime < day * 2 && timeDay != nowDay) {
					// Under two days on a different day of month also shows only hour and minute.
					resultString = new StringBuilder()
							.append("")
							.append(timeHour)
							.append(":")
							.append(timeMinute >= 10 ? timeMinute : "0"
									+ timeMinute).toString();
				} else if (fTime > day * 2 && fTime < day * 7) {
					// Between two and seven days, Calendar.DAY_OF_WEEK (1 to 7, Sunday first)
					// picks the weekday text placed before the time.
					int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
					resultString = new StringBuilder()
							.append("")
							.append(getWeekdayName(day_of_week)).append(" ")
							.append(timeHour).append(":")
							.append(timeMinute >= 10 ? timeMinute : "0"
									+ timeMinute).toString();
				} else if (fTime > day * 7 && fTime < year) {
					// From seven days up to a 366-day year, month and day are shown before the
					// time.
					resultString = new StringBuilder().append("")
							.append(timeMonth).append("").append(timeDay)
							.append("").append(timeHour).append(":")
							.append(timeMinute >= 10 ? timeMinute : "0"
									+ timeMinute).toString();
				} else {
					// Anything longer falls through to the full year, month, day and time form.
					resultString = new StringBuilder().append(timeYear)
							.append("").append(timeMonth).append("")
							.append(timeDay).append("").append(timeHour)
							.append(":")
							.append(timeMinute >= 10 ? timeMinute : "0"
									+ timeMinute).toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		public static String getWeekdayName(int day) {
			String week = "";
			// Keys on Calendar.DAY_OF_WEEK numbering; values outside 1 to 7 leave week at its
			// initial value.
			switch (day) {
			case 1:
				week = "";
				break;
			case 2:
				week = "";
				break;
			case 3:
				week = "";
				break;
			case 4:
				week = "";
				break;
			case 5:
				week = "";
				break;
			case 6:
				week = "";
				break;
			case 7:
				week = "";
				break;
			default:
				break;
			}
			return week;
		}

		public static void copyToClipboard(Context context, String str) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clipboard service object is cast to the older text ClipboardManager, which
			// supports plain text only.
			cmb.setText(str);
		}

		public static int getDensityDpi(Context context) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.densityDpi;
		}

		/**
		 * 获取构建版本号
		 * 
		 * @return
		 */
		public static String getBuildVersionIncremental() {
			BufferedReader bufferReader = null;
			try {
				// Reads the first line printed by getprop; an empty output makes readLine return
				// null, and an IOException also yields null.
				Process process = Runtime.getRuntime().exec(
						"getprop ro.build.version.incremental");
				bufferReader = new BufferedReader(new InputStreamReader(
						process.getInputStream()), 1024);
				String content = bufferReader.readLine();
				bufferReader.close();
				// The reader is closed here and again in finally; a second close of a
				// BufferedReader has no effect.
				return content;
			} catch (IOException e) {

			} finally {
				if (bufferReader != null) {
					try {
						bufferReader.close();
					} catch (IOException e) {
					}
				}
			}

			return null;
		}

	}

	public static class StorageUtils {
		/**
		 * Fixed folder name under external storage shared by every path helper below.
		 */
		private static String appDirName = "sampleapp";

		/**
		 * 生成图片文件路径并创建文件
		 * 
		 * @return
		 */
		public static String createImageFilePath() {
			// The name is a 32-character hex token plus ".jpg", so it is always 36 characters
			// long.
			String name = DeviceUtils.getRandomToken() + ".jpg";
			StringBuilder builder = new StringBuilder();
			String dir = name.substring(0, 5);
			for (int i = 0; i < dir.length(); i++) {
				builder.append(dir.substring(i, i+1));
				builder.append("/");
			}

			
			builder.delete(0, builder.length());
			dir = getBaseDir() + builder.toString();

			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// Creates the empty file if it is absent; a failed createNewFile is ignored and the
			// path is returned either way.
			File file2 = new File(dir + name);
			if (!file2.exists()) {
				try {
					file2.createNewFile();
				} catch (IOException e) {
				}
			}

			return dir + name;

		}
		
		/**
		 * 获取SD路径
		 * 
		 * @return
		 */
		public static String getSdCardPath() {
			// Always ends with a slash so callers can append names directly.
			File sdcardDir = Environment.getExternalStorageDirectory();
			String path = sdcardDir.getPath().toString() + "/";
			return path;
		}

		/**
		 * 获取apk根目录
		 * 
		 * @return
		 */
		public static String getAppRootDir() {
			// Creates the application directory on first use; the mkdirs result is not checked.
			String path = getSdCardPath() + appDirName + "/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			return path;
		}

		public static String getLogDir() {
			// Log directory nested inside the application root, created on demand like its parent.
			String path = getAppRootDir() + "log/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
			return path;
		}

		/**
		 * 获取基础目录
		 * 
		 * @return
		 */
		public static String getBaseDir() {
			String path = getAppRootDir() + "";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			return path;
		}

		/**
		 * 判断SD卡是否挂载
		 * 
		 * @return
		 */
		public static Boolean isSdCardMounted() {
			String status = Environment.getExternalStorageState();

			// Only MEDIA_MOUNTED counts; read-only and other states report false.
			if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
				return true;
			}
			return false;
		}

		/**
		 * 删除文件
		 * 
		 * @param path
		 */
		public static void deleteFile(String path) {

			File file = new File(path);
			deleteFile(file);
		}

		/**
		 * 删除文件
		 * 
		 * @param file
		 */
		public static void deleteFile(File file) {
			// A plain file is deleted directly; a path that is neither file nor directory, such as
			// one that does not exist, is left untouched.
			if (file.isFile()) {
				file.delete();
				return;
			}

			if (file.isDirectory()) {
				File[] childFiles = file.listFiles();
				// A null listing, which listFiles returns on an I/O error, is treated like an
				// empty directory.
				if (childFiles == null || childFiles.length == 0) {
					file.delete();
					return;
				}

				// Children are removed depth-first so the directory is empty before its own delete
				// is attempted; delete results are not checked.
				for (int i = 0; i < childFiles.length; i++) {
					deleteFile(childFiles[i]);
				}
				file.delete();
			}
		}

	}
}
