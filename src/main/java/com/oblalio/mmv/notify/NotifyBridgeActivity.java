/*
 * Acts on a tapped notification according to its notifyType extra, then finishes at once, so it
 * never stays on screen. Only type "1007" does any work: it lowers the user's stored coin count
 * and opens the pay detail for the intent's order id.
 */
package com.oblalio.mmv.notify;

import android.os.Bundle;

import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.notify.helper.NotifyCoinCounter;
import com.oblalio.mmv.pay.request.PayNavigator;

/**
 * 在选项栏点击通知跳转的Aty
 */
public class NotifyBridgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String notifyType = getIntent().getStringExtra("notifyType");
        if ("1000".equals(notifyType)) {
            int followType = getIntent().getIntExtra("type", 0);
            if (followType == 1) {
            }

        } else if ("1001".equals(notifyType) || "1003".equals(notifyType) || "1006".equals(notifyType)
                || "1002".equals(notifyType) || "1005".equals(notifyType) || "1004".equals(notifyType)) {
            // these types open nothing
        } else if ("1007".equals(notifyType)) {
            String orderId = getIntent().getStringExtra("orderUuid");
            NotifyCoinCounter.decreaseCoinNumber(mActivity);
            PayNavigator.openPayDetail(mActivity, orderId, 4, null);
        }

        // Runs for every notifyType, including unknown or missing ones.
        finish();
    }

}
