/*
 * Builds one Statistics row per event from device, user and app values and inserts it; onLaunch
 * also asks for an immediate report. onEvent and onLaunch both end in recordEvent, the only method
 * that writes.
 */
package com.oblalio.mmv.comm.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.db.DbHelper;

/**
 * 统计事件记录：写入Statistics表，由StatisticsServices批量上传
 */
public class Analytics {

	/** 启动时记录并立即上报 */
	public static void onLaunch(Context context) {
		onEvent(context, "launch");
		// Sent after the insert so the launch row is already stored when the report runs.
		context.sendBroadcast(new Intent("com.oblalio.mmv.immediately_report_ation"));
	}

	public static void onEvent(Context context, String actionId) {
		// Events without an objective or result store empty strings in those columns.
		recordEvent(context, actionId, "", "");
	}

	public static void recordEvent(Context context, String actionId, String objective, String result) {
		// Any failure, from reading a value to the insert, is only printed, and the event is lost.
		try {
			ContentValues values = new ContentValues();
			// Server-corrected time; before TimeSync has synced its offset is 0, so this is the
			// local clock.
			values.put("time", String.valueOf(TimeSync.getInstance(context).getServerTime()));
			values.put("DID", DeviceInfo.getDid(context));
			values.put("equipmentId", DeviceInfo.getPhoneModel(context));
			values.put("userId", UserInfoBean.getUserId(context));
			values.put("osType", DeviceInfo.getPlatformType(context));
			values.put("osVersion", DeviceInfo.getSystemInfo(context));
			values.put("actionId", actionId);
			values.put("actionObjective", objective);
			values.put("actionResult", result);
			values.put("appVersion", String.valueOf(AppConfig.VERSION_CODE));
			values.put("appChannelId", AppConfig.CHANNEL_ID);
			values.put("netType", DeviceInfo.getNetworkType(context));
			values.put("IMEI", DeviceInfo.getImei(context));
			values.put("Mac", DeviceInfo.getMacAddress(context));
			DbHelper.getInstance(context).getWritableDatabase().insert("Statistics", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
