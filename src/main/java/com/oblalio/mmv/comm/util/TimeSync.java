/*
 * Estimates the server clock from the Date header of a request to the version-check address and
 * keeps its difference to the local clock, which getServerTime adds. Each getInstance call rebinds
 * the singleton to the latest application context, and the sync runs on the shared executor,
 * recording in preferences whether it worked.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时间同步：取服务器应答头里的时间，记下与本机时间的差
 */
public class TimeSync {

	private static TimeSync instance;

	private Context context;
	/**
	 * volatile because the executor thread writes it and any thread reads it; it is 0 until a sync
	 * succeeds.
	 */
	private volatile long offset;

	public static synchronized TimeSync getInstance(Context context) {
		if (instance == null) {
			instance = new TimeSync();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void syncServerTime() {
		ExecutorHolder.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.VERSION_CHECK_URL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					long before = System.currentTimeMillis();
					// getDate opens the connection; it is 0 when the header is missing.
					long serverTime = conn.getDate();
					conn.disconnect();
					if (serverTime > 0) {
						// Measured against the request's midpoint, e.g. sent at 1000, answered at
						// 1400, server 5000: offset 5000 - 1200 = 3800 ms.
						offset = serverTime - (before + System.currentTimeMillis()) / 2;
						PrefsHelper.saveComm(context, "effective", "true");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on an error or a missing header.
				PrefsHelper.saveComm(context, "effective", "false");
			}
		});
	}

	public long getServerTime() {
		return System.currentTimeMillis() + offset;
	}

	public String formatDateTime(long time) {
		// Uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
