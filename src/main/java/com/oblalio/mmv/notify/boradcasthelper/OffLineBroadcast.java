/*
 * Passes a forced-offline event to open activities. A receiver registered with one activity as its
 * only argument handles the offline action like this: if its activity is on top, it clears user
 * data and opens OffLineActivity; otherwise it finishes that activity. Receivers with any other
 * arguments only mark the event as pending, and notifyOffLineIfPending can then broadcast it
 * again. A second action makes background activities other than LoginActivity finish.
 */
package com.oblalio.mmv.notify.boradcasthelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.aini.LoginFlagChecker;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.util.UserDataCleaner;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.notify.OffLineActivity;

public class OffLineBroadcast extends BroadcastReceiver {

    private Object[] args;

    /**
     * Class-wide flag, set when an offline broadcast reaches a receiver whose arguments are not
     * exactly one non-null object.
     */
    private static boolean pending = false;

    protected OffLineBroadcast(Object... objects) {
        this.args = objects;
    }

    /**
     * Returns null without registering when context, action or objects is null or empty. The
     * caller must keep the returned receiver to pass to unregisterOffLine.
     */
    public static synchronized OffLineBroadcast registerOffLine(Context context, String action[],
                                                                Object... objects) {
        if (null == context || null == action || action.length == 0 || null == objects
                || objects.length == 0)
            return null;
        IntentFilter intentFilter = new IntentFilter();
        for (String item : action)
            intentFilter.addAction(item);
        OffLineBroadcast receiver = new OffLineBroadcast(objects);
        context.registerReceiver(receiver, intentFilter);
        return receiver;
    }

    public static synchronized void unregisterOffLine(Context context, OffLineBroadcast receiver) {
        if (null == context || null == receiver)
            return;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so unregistering twice is caught here and only printed.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same broadcast as notifyOffLine, but only after pending has been set by an earlier
     * offline event.
     */
    public static synchronized void notifyOffLineIfPending(Context context, int type) {
        if (pending) {
            Intent intent = new Intent("com.oblalio.mmv.weme_receiver_action_notify_offline");
            intent.putExtra("type", type);
            context.sendBroadcast(intent);
        }
    }

    public static synchronized void notifyOffLine(Context context, int type) {
        Intent intent = new Intent("com.oblalio.mmv.weme_receiver_action_notify_offline");
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.log("Wind", "OffLineBroadcast.onReceive() error", "action is null");
            return;
        }

        if (args == null || args.length <= 0) {
            Logger.log("Wind", "OffLineBroadcast.onReceive() error", "objects error");
            return;
        }

        // Acts only while the user is logged in and no offline dialog is already
        // showing.
        if ("com.oblalio.mmv.weme_receiver_action_notify_offline".equals(action) && LoginFlagChecker.isLoggedIn(context) && !OffLineActivity.offlineShowing) {

            // With exactly one non-null argument, that argument's class name is compared with the
            // top activity. Only the top one shows the offline screen; every other such activity
            // is finished.
            if (args.length == 1 && null != args[0]) {
                // 当前处于顶上的Aty
                if (args[0].getClass().getName()
                        .equals(BaseActivity.getTopActivityName(context))) {
                    // Set before startActivity, so receivers that handle the same broadcast
                    // afterwards skip this branch.
                    OffLineActivity.offlineShowing = true;
                    UserDataCleaner.clearUserData((Activity) args[0], PrefsHelper.getInit(context, "user_login_type"));
                    // A missing type extra means 1, the same default that OffLineActivity uses.
                    int type = intent.getIntExtra("type", 1);
                    ((Activity) args[0]).startActivity(new Intent(context, OffLineActivity.class).putExtra("type",
                            type));
                } else { // 不在顶上的Aty直接关闭
                    ((Activity) args[0]).finish();
                }
            } else {
                pending = true;
            }

        } else if ("com.oblalio.mmv.weme_receiver_action_kill_offline_background".equals(action)) {
            // 让后台的对象都退出
            if (null != args && args.length == 1
                    && !(args[0] instanceof LoginActivity))
                ((Activity) args[0]).finish();
        }
    }
}
