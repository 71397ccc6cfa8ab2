/*
 * Listens for the app's login-success and wake-up actions, plus user-present, screen-on and
 * connectivity changes, through a receiver that register creates. On login success it asks
 * TimeSync to sync server time and then checks the network through updateConnectionState;
 * user-present and screen-on run that check too. The wake-up branch compares the "screen_flag"
 * value that NotifyBroadcast saves.
 */
package com.oblalio.mmv.notify.boradcasthelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.oblalio.device.CommonUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.TimeSync;

public class SocketBroadcast extends BroadcastReceiver {

    /**
     * Belongs to each receiver instance and starts true; because register makes a new receiver on
     * every call, each registration has its own value.
     */
    private boolean active = true;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter("com.oblalio.mmv.weme_receiver_action_login_success");
        filter.addAction("com.oblalio.mmv.weme_receiver_action_wakeup_alarm");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is not kept, so nothing in this class can unregister it.
        context.registerReceiver(new SocketBroadcast(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.oblalio.mmv.weme_receiver_action_login_success".equals(action)) {
            TimeSync.getInstance(context).syncServerTime();
            updateConnectionState(context);
        } else if ("com.oblalio.mmv.weme_receiver_action_wakeup_alarm".equals(action)) {
            if (!"screen_flag_on"
                    .equals(PrefsHelper.getComm(context, "screen_flag"))
                    && "screen_flag_off"
                    .equals(PrefsHelper.getComm(context, "screen_flag"))) {
            }

        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            updateConnectionState(context);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

        }
    }

    private void updateConnectionState(Context context) {

        boolean isActive = CommonUtils.DeviceUtils.isNetworkConnected(context);
        if (isActive && active) {
            active = true;
        }

    }

}
