/*
 * Keeps a per-user counter as a decimal string under a key that ends in the current user id, so
 * users on one device have separate counts. Reads clamp negative values to 0, and
 * decreaseCoinNumber stops at 0: a stored 3 becomes 2, and a stored 0 stays 0.
 */
package com.oblalio.mmv.notify.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.comm.bean.UserInfoBean;

public class NotifyCoinCounter {

    public static int getCoinNumber(Context context) {
        int result = 0;
        String key = "notitfy_gadacoin_number_key" + UserInfoBean.getUserId(context);
        String data = PrefsHelper.getComm(context, key);
        if (!TextUtils.isEmpty(data)) {
            // A stored value that is not an integer makes parseInt throw NumberFormatException.
            int value = Integer.parseInt(data);
            result = value > 0 ? value : 0;
        }
        return result;
    }

    public static void decreaseCoinNumber(Context context) {
        int value = getCoinNumber(context) - 1;
        if (value <= 0) {
            value = 0;
        }
        saveCoinNumber(context, value);
    }

    public static void saveCoinNumber(Context context, int number) {
        String key = "notitfy_gadacoin_number_key" + UserInfoBean.getUserId(context);
        PrefsHelper.saveComm(context, key, "" + number);
    }

}
