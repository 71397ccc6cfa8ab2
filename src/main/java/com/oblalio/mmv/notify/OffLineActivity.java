/*
 * Shows a blocking dialog-style screen whose message is chosen from the intent's type and status
 * extras. Touches and the back key are swallowed, so only the single OK button closes it.
 * OffLineBroadcast and OffLineLauncher set the shared offlineShowing flag before starting it, and
 * the button clears that flag. canContinueLogin then decides whether to send the user home and
 * through the login check.
 */
package com.oblalio.mmv.notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.LoginActivity;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.home.data.HomeNavigator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OffLineActivity extends BaseActivity {

    /**
     * Static and shared across the app; while it is true, OffLineBroadcast does not open a second
     * screen.
     */
    public static boolean offlineShowing = false;
    private int type;
    private int status = 0;
    TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_activity);

        Intent intent = getIntent();
        // A missing type means 1. Status is read only for type 4, where a missing value means 1;
        // for every other type it stays 0.
        type = intent.getIntExtra("type", 1);
        if (type == 4) {
            this.status = intent.getIntExtra("status", 1);
        }
        if (type == 1) {
            findViewById(R.id.msg_tv).setVisibility(View.GONE);
            messageView = findViewById(R.id.msg_tv2);
            messageView.setVisibility(View.VISIBLE);

            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            // Type 1 puts the current local time, for example "14:05", into the message.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String formattedDate = sdf.format(new Date(System.currentTimeMillis()));
            messageView.setText(getString(R.string.offline_msg, formattedDate));

        } else if (type == 2
                || type == 3) {
            messageView = findViewById(R.id.msg_tv);
            findViewById(R.id.msg_tv2).setVisibility(View.GONE);
            messageView.setText(R.string.offline_prohibit_msg);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        } else if (type == 4) {
            messageView = findViewById(R.id.msg_tv);
            findViewById(R.id.msg_tv2).setVisibility(View.GONE);
            messageView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // A status outside 0 to 4 sets no text, so the view keeps whatever text the layout
            // gives it.
            switch (status) {
                case 0:
                    messageView.setText(R.string.chang_camgirl);
                    break;
                case 1:
                    messageView.setText(R.string.no_pass_camgirl);
                    break;
                case 2:
                    messageView.setText(R.string.pass_camgirl);
                    break;
                case 3:
                    messageView.setText(R.string.permission_no_camgirl);
                    break;
                case 4:
                    messageView.setText(R.string.permission_camgirl);
                    break;
            }

        }

        findViewById(R.id.common_dialog_cancel_linear).setVisibility(View.GONE);
        findViewById(R.id.common_dialog_ok_linear).setVisibility(View.GONE);
        Button single_ok = findViewById(R.id.common_dialog_single_ok);
        single_ok.setVisibility(View.VISIBLE);
        single_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finishing so that a later offline broadcast can show the screen
                // again.
                OffLineActivity.offlineShowing = false;

                // When login may continue, home is started with the bundle below and
                // LoginActivity.checkLoginOrRedirect then runs; otherwise the screen just closes.
                if (canContinueLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BaseFragmentActivity.ACTION_FINISH_ACTIVITY_DELAYED", true);
                    HomeNavigator.startHome(mActivity, bundle);
                    LoginActivity.checkLoginOrRedirect(mActivity, 0);
                }

                finish();
            }
        });
    }

    /**
     * False for type 3 and for type 4 with any nonzero status, true otherwise. For example, type 4
     * with status 0 gives true, type 4 with status 2 gives false, and type 1 or 2 gives true.
     */
    public boolean canContinueLogin() {

        return !(this.type == 3 || (this.type == 4 && this.status != 0));
    }

    /**
     * Consumes every touch so taps on the screen do nothing; back is ignored as well, so the OK
     * button is what closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onBackPressed() {
    }
}
