/*
 * Background service that uploads stored statistics records and schedules the repeating
 * version-update check. An upload is attempted once on creation and again whenever the
 * immediate-report broadcast arrives or connectivity changes with a network up. A single uploading
 * flag, cleared by either callback outcome, keeps at most one upload from this service running at
 * a time.
 */
package com.oblalio.mmv.comm.statistics.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.oblalio.device.CommonUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.statistics.helper.CheckVersionUpdateBroadCast;
import com.oblalio.mmv.comm.statistics.helper.StatisticsUploader;
import com.oblalio.mmv.comm.statistics.model.StatisticsRecord;
import com.oblalio.mmv.comm.statistics.store.StatisticsStore;
import com.oblalio.mmv.comm.statistics.store.sqlite.SqliteStatisticsStore;
import com.oblalio.mmv.comm.util.TimeSync;

import java.util.ArrayList;

/**统计服务*/
public class StatisticsServices extends Service {
	/**上下文对象*/
	private Context context=null;
	/**统计数据存储器*/
	private StatisticsStore store=null;

	@Override
	public void onCreate() {
		super.onCreate();
		context=this;
		store=SqliteStatisticsStore.getInstance();
		doNothing();
		
		//开始同步服务器时间
		TimeSync.getInstance(context).syncServerTime();
		
		// The condition always holds, so the update check is scheduled on every create.
		if ("true".equals("true")) {
			scheduleUpdateCheck();
		}

		IntentFilter filter = new IntentFilter("com.oblalio.mmv.immediately_report_ation");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		// The launch report is sent before this service has started; it goes out now.
		reportStatistics(context);
	}
	
	private void doNothing(){
		
	}
	
	/**
	 * 安排定时检查版本更新任务
	 * */
	private void scheduleUpdateCheck(){
		// Stored only once, this timestamp is the base from which the receiver measures its
		// one-hour gap.
		if(TextUtils.isEmpty(PrefsHelper.getHome(getApplicationContext(), "alarm_first_time"))){
			PrefsHelper.saveHome(getApplicationContext(),"alarm_first_time",""+System.currentTimeMillis());
		}
		Intent intent = new Intent(this,CheckVersionUpdateBroadCast.class).setAction("CHECK_VERSION_UPDATE_ACTION");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0,intent , 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // The first alarm fires at nextCheckTime and then hourly; ELAPSED_REALTIME does not wake
        // the device. Registering the same PendingIntent again replaces the earlier alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, CheckVersionUpdateBroadCast.nextCheckTime, AlarmManager.INTERVAL_HOUR, sender);
	}
	
	
	private boolean uploading=false;
	private void reportStatistics(final Context context){
		// The non-short-circuit | still queries the network state when already uploading; either
		// condition skips the upload.
		if(uploading|!CommonUtils.DeviceUtils.isNetworkConnected(context)){//如果正在上传或者网络没有连接，就再不执行上传
			return ;
		}
		
		ArrayList<StatisticsRecord> records=new ArrayList<StatisticsRecord>();
		// Gets at most the 1000 oldest records; an empty result means no upload, and the flag
		// stays false.
		records=store.load(context);
		if(records!=null&&records.size()>0){

			// Set before the asynchronous call, so triggers that arrive meanwhile return early.
			uploading=true;
			StatisticsUploader.upload(context, records, new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
					uploading=false;
				}
				@Override
				public void onFailure(Object result) {
					uploading=false;
				}
			});
		}
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    
    
    private BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.oblalio.mmv.immediately_report_ation".equals(intent.getAction())) {
				StatisticsServices.this.reportStatistics(context);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (CommonUtils.DeviceUtils.isNetworkConnected(context)) {
					StatisticsServices.this.reportStatistics(context);
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			try {
				// Unregistering can throw if the receiver is not registered; that is logged and
				// ignored.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
