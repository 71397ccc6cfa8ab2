/*
 * Receives the app's notify actions and screen on/off events through a receiver that register
 * creates and registers. The params passed at registration stay with that receiver, and onReceive
 * refuses to act when none were given. Screen on and off are recorded as a string under
 * "screen_flag" through PrefsHelper.saveComm, and SocketBroadcast reads that value.
 */
package com.oblalio.mmv.notify.boradcasthelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.home.fragment.NotifyFragment;

public class NotifyBroadcast extends BroadcastReceiver {

    private Object[] params;

    public NotifyBroadcast(Object... params) {
        this.params = params;
    }

    /**
     * Each call registers a new receiver and does not return it, so this method gives the caller
     * no handle for unregistering it.
     */
    public static void register(Context context, Object... params) {
        IntentFilter filter = new IntentFilter("com.oblalio.mmv.weme_receiver_action_notify_pull");
        filter.addAction("com.oblalio.mmv.weme_receiver_action_notify_update_shop");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new NotifyBroadcast(params), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Stays "" for a null intent, so no branch below matches.
        String action = "";
        if (null != intent) {
            action = intent.getAction();
        }

        // Both a null array and an empty one stop here, before params[0] is read in the log line.
        if (null == params || params.length < 1) {
            Logger.log("Wind", "NotifyBroadcast.onReceive() error", "objects error");
            return;
        }

        Logger.log("Wind", "NotifyBroadcast.onReceive()", params[0].getClass().getName() + "--->"
                + action);

        // 数据更新
        if ("com.oblalio.mmv.weme_receiver_action_notify_pull".equals(action)) {

            if (params.length == 2 && null != params[1]) {

                if (params[1] instanceof NotifyFragment) {
                }

            }

        } else if ("com.oblalio.mmv.weme_receiver_action_notify_update_shop".equals(action)) {
            // 更新购买

        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // 手机屏幕点亮
            PrefsHelper.saveComm(context, "screen_flag", "screen_flag_on");
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 手机屏幕熄灭
            PrefsHelper.saveComm(context, "screen_flag", "screen_flag_off");
        }
    }


}
