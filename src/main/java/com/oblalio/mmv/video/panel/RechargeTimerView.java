/*
 * Inflates a recharge link and a chronometer into a container and gives the host controls for the
 * timer. Tapping the link opens the payment screen and logs analytics event "300".
 */
package com.oblalio.mmv.video.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.pay.request.PayNavigator;
import com.oblalio.mmv.view.ChronometerView;

/**
 * 充值和计时样式的面板
 */

public class RechargeTimerView {

    private Activity       activity;
    private ViewGroup      container;
    private View           rootView;
    private TextView       rechargeText;
    private ChronometerView timer;

    public RechargeTimerView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;

        initViews();
        initListeners();
        initExtra();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the layout's views become children of the container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.time_left_recharge_layout, container, true);
        rechargeText = (TextView) rootView.findViewById(R.id.time_left_recharge_textV);
        timer = (ChronometerView) rootView.findViewById(R.id.time_left_time_chronometer);
    }

    private void initListeners() {
        rechargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayNavigator.openWemePay(activity);
                Analytics.onEvent(activity, "300");
            }
        });
    }

    private void initExtra() {

    }

    /**
     * The base is set on the chronometer before start is called. startTimer only resumes and
     * leaves the base as it is.
     */
    public void start(long baseSeconds) {
        timer.setBaseSeconds(baseSeconds);
        timer.start();
    }

    public void startTimer() {
        timer.resume();
    }

    /**
     * Calls stop and then reset, in that order.
     */
    public void stopTimer() {
        timer.stop();
        timer.reset();
    }
}
