/*
 * Opens OffLineActivity directly, setting its shared offlineShowing flag first. startOffLine
 * always clears user data. startOffLineWithStatus accepts only status 0 to 4, does nothing for any
 * other value, and clears user data only for status 0.
 */
package com.oblalio.mmv.notify.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.util.UserDataCleaner;
import com.oblalio.mmv.notify.OffLineActivity;

public class OffLineLauncher {
    public static void startOffLine(Context context, int type) {
        OffLineActivity.offlineShowing = true;
        UserDataCleaner.clearUserData(context, PrefsHelper.getInit(context, "user_login_type"));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; for an Activity the flag value is 0, which adds nothing.
        context.startActivity(new Intent(context, OffLineActivity.class).putExtra("type", type)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void startOffLineWithStatus(Context context, int type, int status) {
        if (status < 5 && status > -1) {
            OffLineActivity.offlineShowing = true;
            if (status == 0) {
                UserDataCleaner.clearUserData(context, PrefsHelper.getInit(context, "user_login_type"));
            }
            Intent intent = new Intent(context, OffLineActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("status", status);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
