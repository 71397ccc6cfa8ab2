/*
 * Acts as the launch screen. If the activity is not the task root it finishes at once. On a first
 * launch it opens the guide after 800 ms. Otherwise, when the login flag is set and the network is
 * connected, it retries the saved third-party login. MinDurationTimer then runs the login check,
 * so the splash stays up for at least 1000 ms counted from the timer's construction.
 */
package com.oblalio.mmv.aini;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.oblalio.device.CommonUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.helper.AiniBroadcast;
import com.oblalio.mmv.aini.qqlogin.QqLoginHelper;
import com.oblalio.mmv.aini.qqlogin.SinaWeiboHelper;
import com.oblalio.mmv.aini.qqlogin.WechatAuth;
import com.oblalio.mmv.comm.AppConfig;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.home.HomeActivity;

public class SplashActivity extends BaseActivity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();

	private ImageView backgroundImage;
	private AiniBroadcast broadcastReceiver;
	
	private Bundle savedBundle = null;
	private boolean firstRun;
	private long startTime;
	private MinDurationTimer minDurationTimer;

	
	/**
	 * Holds the runnable that does the final login check. It is created in proceedToLogin and
	 * handed to the timer.
	 */
	private Runnable loginCheckTask;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startTime = System.currentTimeMillis();
		
		Intent args = getIntent();
		args.getStringExtra("userId");
		args.getStringExtra("className");
		
		// A second instance that would sit on top of an existing task closes immediately and sets
		// nothing up.
		if (!isTaskRoot()) {
			finish();
			return;
		}

		setContentView(R.layout.splash_activity);
		backgroundImage = findViewById(R.id.background_iv);
		minDurationTimer = new MinDurationTimer();
		minDurationTimer.setView(backgroundImage);
		minDurationTimer.setDelay(1000L);
		firstRun = isFirstLaunch();

		if (firstRun) {
			// The guide opens after 800 ms. On this path the timer is never started.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					openGuide();
				}
			}, 800);
		} else {
			checkAutoLogin();
		}
		broadcastReceiver = AiniBroadcast.register(mActivity, new String[] {"com.oblalio.mmv.weme_receiver_action_aini_finish"}, mActivity);
		Analytics.onLaunch(mActivity);
	}
	
	private void openGuide() {
		Intent intent = new Intent(this, GuidActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Back presses are ignored while the splash is showing.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void checkAutoLogin() {
		// When the user is not logged in, or there is no network, the third-party login is skipped
		// and the normal login check runs.
		if (!LoginFlagChecker.isLoggedIn(mActivity) || !CommonUtils.DeviceUtils.isNetworkConnected(mActivity)) {
			proceedToLogin();
			return;
		}
		String strLoginType = PrefsHelper.getInit(mActivity, "user_login_type");
		// The saved login type picks the provider: "3" is Weibo, "2" is QQ and "1" is WeChat. Any
		// other value goes straight to the login check.
		if ("3".equals(strLoginType)) {
			SinaWeiboHelper.login(mActivity, new SinaWeiboHelper.LoginCallback() {
				@Override
				public void onCancel() {
					proceedToLogin();
				}
			}, 0, false, "", "");
		} else if ("2".equals(strLoginType)) {
            QqLoginHelper.loginWithQq(mActivity, new QqLoginHelper.OauthCallback() {
                @Override
                public void onFailed() {
                    proceedToLogin();
                }
            }, 0, false, "", "");
        } else if ("1".equals(strLoginType)) {
            WechatAuth.login(mActivity, new WechatAuth.DoneCallback() {
                @Override
                public void onDone() {
                    proceedToLogin();
                }
            }, 0, false, "", "1");
        } else {
			proceedToLogin();
		}
	}
	
	private void proceedToLogin() {
		loginCheckTask = new Runnable() {
			@Override
			public void run() {
				// Only the non-first-run path uses this task. It opens home when
				// checkLoginOrRedirect returns true, and finishes the splash either way.
				if (!firstRun) {
					if (LoginActivity.checkLoginOrRedirect(mActivity, 0)) {
						openHome();
					}
					finish();
				}
			}
		};
		minDurationTimer.setAction(loginCheckTask);
		minDurationTimer.start();
	}

	@Override
	protected void onDestroy() {
		AiniBroadcast.unregister(mActivity, broadcastReceiver);
		System.gc();
		super.onDestroy();
	}

	private void openHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	private boolean isFirstLaunch() {
		String strFirstRun = PrefsHelper.getInit(mActivity, "first_ini_app");
		// A missing or empty value, or any value other than "1", counts as a first launch.
		return TextUtils.isEmpty(strFirstRun) ? true : (!"1".equals(strFirstRun));
	}
	
	/**
	 * 最小停留时间支持
	 * 
	 */
	private class MinDurationTimer {
		
		/**
		 * The delay is measured from the timer's construction, not from the call to start().
		 */
		private View view;
		private Runnable action;
		private long startTime;
		private long delay;
		
		/**
		 * Worked example: the timer is created at 10,000 ms and the delay is 1000. If start() runs
		 * at 10,300, the wait is 700 ms. If it runs at 11,500, the result is -500, which is
		 * clamped to 0 and so runs at once.
		 */
		private long remainingDelay;
		
		public MinDurationTimer() {
			//构造时即记录时间
			startTime = System.currentTimeMillis();
		}
		
		public void setDelay(long delay) {
			this.delay = delay;
		}
		
		public void setView(View view) {
			this.view = view;
		}
		
		public void setAction(Runnable action) {
			this.action = action;
		}
		
		public void start() {
			long currentTime = System.currentTimeMillis();
			remainingDelay = delay - (currentTime -startTime);
			remainingDelay = (remainingDelay >0) ? remainingDelay : 0;
			
			if (!AppConfig.DEBUG) {
				// Posting on the view runs the action on the view's UI thread. A view and an
				// action must both be set before start() is called.
				view.postDelayed(action, remainingDelay);
			} else {
				// In debug builds the action is wrapped in another runnable that then calls it.
				// Its timing is the same.
				view.postDelayed(new Runnable() {
					@Override
					public void run () {
						MinDurationTimer.this.action.run();
						System.currentTimeMillis();
					}
				}, remainingDelay);
			}
		}
	}
}
