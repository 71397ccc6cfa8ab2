/*
 * Receives the repeating version-check alarm; when a newer version exists and at least an hour has
 * passed since the stored timestamp, it resets the update prefs and broadcasts an update request.
 */
package com.oblalio.mmv.comm.statistics.helper;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.setting.update.CappUpdate;

public class CheckVersionUpdateBroadCast extends BroadcastReceiver {
	/**下一次检查版本是否更新的时间*/
	public static final long nextCheckTime=SystemClock.elapsedRealtime()+AlarmManager.INTERVAL_HALF_DAY;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if((intent!=null)&&(intent.getAction().equals("CHECK_VERSION_UPDATE_ACTION"))){
			boolean hasNewVersion=CappUpdate.hasNewVersion(context);
			if(hasNewVersion){
				String firstTime=PrefsHelper.getHome(context, "alarm_first_time");
				if(!TextUtils.isEmpty(firstTime)){
					// A stored value that is not a number makes parseLong throw.
					long time=Long.parseLong(firstTime);
					long periodTime=System.currentTimeMillis()-time;
					// Example: stored 10:00 and now 11:05 gives 65 minutes, so it proceeds and
					// restarts the hour.
					if(periodTime>=DateUtils.HOUR_IN_MILLIS){
						PrefsHelper.saveHome(context, "alarm_first_time", ""+System.currentTimeMillis());
						PrefsHelper.saveHome(context, "tobeupdatedlater", "");
						PrefsHelper.saveHome(context, "check_cappupdate_flag", "ok");
						
						// 发送更新应用广播
						Intent startIntent = new Intent("update_app_broadcast");
						startIntent.putExtra("check", "check");
						context.sendBroadcast(startIntent);
						
						
					}
				}
			}
		}
	}
	
}
