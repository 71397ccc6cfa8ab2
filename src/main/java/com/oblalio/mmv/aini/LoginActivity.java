/*
 * Login screen offering WeChat, QQ and Weibo sign-in over a background that pans slowly back and
 * forth. Each provider button, or an auto_login_flag extra of 1, 2 or 3, starts the matching
 * helper. Results with request code 1002 are handled in onActivityResult by the login type stored
 * in preferences, saving the returned profile extras. onWechatAuthResult instead fetches a WeChat
 * token from a code and continues with WechatAuth.login. onLoginSuccess then returns to the caller
 * or starts home, depending on login_request_code. It also broadcasts the finish action. The
 * receiver registered in onCreate and the background animator are released in onDestroy.
 */
package com.oblalio.mmv.aini;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.oblalio.device.PrefsHelper;
import com.oblalio.device.DeviceUtils;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.helper.AiniBroadcast;
import com.oblalio.mmv.aini.helper.LoginLauncher;
import com.oblalio.mmv.aini.helper.LoginSuccessSender;
import com.oblalio.mmv.aini.qqlogin.QqLoginHelper;
import com.oblalio.mmv.aini.qqlogin.SinaWeiboHelper;
import com.oblalio.mmv.aini.qqlogin.WechatAuth;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.callback.TaskCallback;
import com.oblalio.mmv.comm.util.ImageUtils;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.comm.util.ViewUtils;
import com.oblalio.mmv.hweb.bean.WebInfoBean;
import com.oblalio.mmv.home.data.HomeNavigator;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * From the login_request_code extra, 0 by default; nonzero makes onLoginSuccess finish back
     * through LoginLauncher instead of starting home, and it is passed to every provider helper.
     */
    private int requestCode;
    private Intent intent;
    private View rootLayout;
    private AiniBroadcast broadcast;
    private LoadingDialog loadingDialog;
    /**
     * Overwritten in onCreate by the auto_login_flag extra, which may be null; only a non-empty
     * value triggers handleAutoLogin.
     */
    private String autoLoginFlag = "";
    /**
     * Set by the latest Weibo login call and used in onActivityResult for request codes other than
     * 1002.
     */
    private com.sina.weibo.sdk.b.a.a_2 weiboAuth;
    private TextView agreementText;

    private LinearLayout bgLayout;
    private HorizontalScrollView scrollView;
    private View bgLeft;
    private View bgRight;
    /**
     * Width given to each background half, computed in initListeners; startBgAnimation reads it,
     * so it must run afterwards.
     */
    private int halfWidth = 0;
    /**
     * Kept only so onDestroy can cancel it; stays null when the background is not wider than the
     * screen.
     */
    private ValueAnimator bgAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // When launched with this boolean extra set, the same action name is re-broadcast with an
        // empty intent before the screen is built.
        if (intent != null && intent.getBooleanExtra("com.oblalio.mmv.weme_receiver_action_kill_offline_background", false)) {
            AiniBroadcast.sendBroadcast(mActivity, new Intent(), "com.oblalio.mmv.weme_receiver_action_kill_offline_background");
        }
        requestCode = intent.getIntExtra("login_request_code", 0);
        autoLoginFlag = intent.getStringExtra("auto_login_flag");
        setContentView(R.layout.login_activity);
        agreementText = findViewById(R.id.login_agreement_seconde_tv);
        initViews();
        initListeners();
        // Registers for the finish and WeChat actions plus connectivity changes; the returned
        // handle is unregistered in onDestroy.
        broadcast = AiniBroadcast.register(mActivity,
                new String[]{"com.oblalio.mmv.weme_receiver_action_aini_finish",
                        "com.oblalio.mmv.weme_receiver_action_aini_wechat", "android.net.conn.CONNECTIVITY_CHANGE"},
                mActivity);
        if (!TextUtils.isEmpty(autoLoginFlag)) {
            // Auto login is deferred through ViewUtils.runAfterMinDelay, given the current time
            // and 100, rather than run inline in onCreate.
            ViewUtils.runAfterMinDelay(System.currentTimeMillis(), 100, new TaskCallback() {
                @Override
                public void onComplete() {
                    handleAutoLogin(autoLoginFlag);
                }
            });
        }
        // Runs last because it depends on halfWidth set in initListeners.
        startBgAnimation();
    }

    private void initViews() {
        scrollView = findViewById(R.id.horizontal_scroll_view);
        bgLayout = findViewById(R.id.bg_layout);
        bgLeft = findViewById(R.id.bg_left);
        bgRight = findViewById(R.id.bg_right);
    }

    private void initListeners() {
        float scale = 0.4981884f;
        // For example, a screen height of 2000 pixels gives a half width of 996, so both halves
        // together span 1992 pixels.
        halfWidth = (int) (ImageUtils.screenHeight * scale);
        LinearLayout.LayoutParams layoutLParams = (LinearLayout.LayoutParams) bgLeft.getLayoutParams();
        layoutLParams.width = halfWidth;
        bgLeft.setLayoutParams(layoutLParams);
        LinearLayout.LayoutParams layoutRParams = (LinearLayout.LayoutParams) bgRight.getLayoutParams();
        layoutRParams.width = halfWidth;
        bgRight.setLayoutParams(layoutRParams);

        // The WeChat button does nothing while offline; online, a false return from requestLogin
        // shows the hint toast.
        findViewById(R.id.login_third_wc_relat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(mActivity, "LOGIN_wechat");
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    if (!WechatAuth.requestLogin(mActivity)) {
                        ToastUtils.showIconToast(mActivity, 0, 13, getString(R.string.login_third_wc_tv_hint));
                        return;
                    }
                }

            }
        });

        findViewById(R.id.login_third_qq_relat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(mActivity, "LOGIN_QQ");
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    // The QQ and Weibo buttons likewise act only when a network is connected.
                    QqLoginHelper.loginWithQq(mActivity, null, requestCode, false, "", "");
                }
            }
        });

        findViewById(R.id.login_third_sw_relat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent(mActivity, "LOGIN_weibo");
                if (DeviceUtils.isNetworkConnected(mActivity)) {
                    // Kept so a later Weibo activity result can be forwarded in onActivityResult.
                    weiboAuth = SinaWeiboHelper.login(mActivity, null, requestCode, false, "", "");
                }
            }
        });

        rootLayout = findViewById(R.id.login_rootlayout);
        // Opens the agreement URL through HomeNavigator.openWebPage with an empty title.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebInfoBean bean = new WebInfoBean();
                bean.setGotoUrl("http://www.licence.example/activity.view/user/licence_agreement.php");
                bean.setTitle("");
                HomeNavigator.openWebPage(mActivity, bean, 1);
            }
        });

        // swallow touches so the background can't be scrolled by hand
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void startBgAnimation() {
        // Overflow of the two halves beyond the screen width; with the 1992 pixel example on a
        // 1080 pixel wide screen this is 912, and zero or less skips the animation.
        int canScrollWidth = halfWidth * 2 - ImageUtils.screenWidth;
        if (canScrollWidth > 0) {
            // Animates linearly from 0 to the overflow over ten seconds, reversing at each end and
            // repeating without end.
            ValueAnimator valueAnimator = bgAnimator = ValueAnimator.ofInt(0, canScrollWidth);
            valueAnimator.setDuration(10 * 1000);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bgLayout.getLayoutParams();
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // A negative start margin slides the background left by the animated value,
                    // bringing the hidden part into view and back.
                    params.setMarginStart(-value);
                    // Reassigning the params is what applies the changed margin on each frame.
                    bgLayout.setLayoutParams(params);
                }
            });

            valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();
        }
    }

    private void handleAutoLogin(String autoLoginFlag) {
        // Flags 1, 2 and 3 select WeChat, QQ and Weibo, the same values onActivityResult reads as
        // login types; any other flag does nothing.
        if ("1".equals(autoLoginFlag)) {
            WechatAuth.requestLogin(mActivity);
        } else if ("2".equals(autoLoginFlag)) {
            QqLoginHelper.loginWithQq(mActivity, null, requestCode, false, "", "");
        } else if ("3".equals(autoLoginFlag)) {
            weiboAuth = SinaWeiboHelper.login(mActivity, null, requestCode, false, "", "");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no further frames change the background layout once the activity is
        // going away.
        if (bgAnimator != null) {
            bgAnimator.cancel();
        }
        AiniBroadcast.unregister(mActivity, broadcast);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1002 is handled here; any other code goes to the stored Weibo object when one
        // exists and is dropped otherwise.
        if (requestCode == 1002) {
            // A result that is not OK, or has no data, is ignored and the screen stays open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The branch follows the login type already stored in preferences, not a value in
                // the returned intent.
                String login_type = PrefsHelper.getInit(mActivity, "user_login_type");
                if ("3".equals(login_type)) {
                    boolean isData = data.getBooleanExtra("is_Data", false);
                    // With is_Data true the Weibo profile extras are saved, the nickname twice
                    // under a second banding key, then login completes at once.
                    if (isData) {
                        PrefsHelper.saveComm(mActivity, "oauth_weibo_idx", data.getStringExtra("oauth_weibo_idx"));
                        PrefsHelper.saveComm(mActivity, "oauth_weibo_nickname", data.getStringExtra("oauth_weibo_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_banding_weibo_nickname", data.getStringExtra("oauth_weibo_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_weibo_gender", data.getStringExtra("oauth_weibo_gender"));
                        PrefsHelper.saveComm(mActivity, "oauth_weibo_signature", data.getStringExtra("oauth_weibo_signature"));
                        PrefsHelper.saveComm(mActivity, "oauth_weibo_avatar", data.getStringExtra("oauth_weibo_avatar"));
                        PrefsHelper.saveInit(mActivity, "user_login_type", "3");
                        onLoginSuccess();
                    } else {
                        // Without profile data, success is still reported, but after a 500 ms
                        // loading pause and with a success toast.
                        showLoading(getString(R.string.login_oauth_logining));
                        loadingDialog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismissAndRelease();
                                onLoginSuccess();
                                ToastUtils.showIconToast(mActivity, 0, 13, mActivity.getString(R.string.login_success_tip));
                            }
                        }, 500);
                    }
                } else {
                    if ("2".equals(login_type)) {
                        // QQ and WeChat save the same six fields under their own key prefixes.
                        PrefsHelper.saveComm(mActivity, "oauth_qq_idx", data.getStringExtra("oauth_qq_idx"));
                        PrefsHelper.saveComm(mActivity, "oauth_qq_nickname", data.getStringExtra("oauth_qq_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_banding_qq_nickname", data.getStringExtra("oauth_qq_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_qq_gender", data.getStringExtra("oauth_qq_gender"));
                        PrefsHelper.saveComm(mActivity, "oauth_qq_signature", data.getStringExtra("oauth_qq_signature"));
                        PrefsHelper.saveComm(mActivity, "oauth_qq_avatar", data.getStringExtra("oauth_qq_avatar"));
                        PrefsHelper.saveInit(mActivity, "user_login_type", "2");
                    } else if ("1".equals(login_type)) {
                        PrefsHelper.saveComm(mActivity, "oauth_wechat_idx", data.getStringExtra("oauth_wechat_idx"));
                        PrefsHelper.saveComm(mActivity, "oauth_wechat_nickname", data.getStringExtra("oauth_wechat_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_banding_wechat_nickname", data.getStringExtra("oauth_wechat_nickname"));
                        PrefsHelper.saveComm(mActivity, "oauth_wechat_gender", data.getStringExtra("oauth_wechat_gender"));
                        PrefsHelper.saveComm(mActivity, "oauth_wechat_signature", data.getStringExtra("oauth_wechat_signature"));
                        PrefsHelper.saveComm(mActivity, "oauth_wechat_avatar", data.getStringExtra("oauth_wechat_avatar"));
                        PrefsHelper.saveInit(mActivity, "user_login_type", "1");
                    }
                    // The old-user text is shown when bang_num_user_flag is "0", and the new-user
                    // text otherwise, including when the extra is missing.
                    ToastUtils.showIconToast(mActivity, 0, 8, getString("0".equals(data.getStringExtra("bang_num_user_flag")) ?
                            R.string.register_success_old : R.string.register_success_new));
                    // Reached for any stored type other than 3, so a missing or unknown type still
                    // completes login without saving profile fields.
                    onLoginSuccess();
                }
            }
        } else if (weiboAuth != null) {
            weiboAuth.a(requestCode, resultCode, data);
        }
    }

    private void onLoginSuccess() {
        // A nonzero request code returns through LoginLauncher.finishWithSuccess; 0, as
        // GuidActivity passes, starts home instead.
        if (this.requestCode != 0){
            LoginLauncher.finishWithSuccess(mActivity);
        }else {
            HomeNavigator.startHome(mActivity);
        }
        LoginSuccessSender.sendLoginSuccess(mActivity);
        // The finish broadcast's activity_finish_ainimation extra is true exactly when the request
        // code is nonzero.
        AiniBroadcast.sendBroadcast(mActivity, new Intent().putExtra("activity_finish_ainimation",
                (this.requestCode != 0)),
                "com.oblalio.mmv.weme_receiver_action_aini_finish");
    }

    public void onWechatAuthResult(final int errCode, String code) {
        // Only error code 0 proceeds; any other code is ignored without feedback.
        if (errCode == 0) {
            // The dialog is created here, before the fetch, because both callbacks dismiss
            // loadingDialog.
            showLoading(getString(R.string.login_oauth_loading));
            WechatAuth.fetchAccessToken(mActivity, code, new ResultCallback() {
                @Override
                public void onSuccess(Object msg) {
                    Logger.log("Login", "aGetAccessToken:onSuccess", "postDelayed()");
                    // After a 300 ms pause the dialog is dismissed and WechatAuth.login continues
                    // with the same request code.
                    loadingDialog.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissAndRelease();
                            WechatAuth.login(mActivity, null, requestCode, true, "", "2");
                        }
                    }, 300);
                }

                @Override
                public void onFailure(Object msg) {
                    loadingDialog.dismissAndRelease();
                    ToastUtils.showIconToast(mActivity, 0, 8, getString(R.string.comm_error_server));
                }
            }, requestCode);
        }
    }

    private void showLoading(String tip) {
        // Each call builds a new dialog and replaces the field, so only the latest one can be
        // dismissed through it.
        loadingDialog = new LoadingDialog(mActivity);
        // The tip is padded with one tab before and two after.
        loadingDialog.showWithText("\t" + tip + "\t\t");
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A down event is consumed while rootLayout carries a tag; every other event goes to the
        // activity's onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN && rootLayout.getTag() != null) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the current login state and starts the login screen with the given request code only
     * when logged out; the caller decides what to do when it returns true.
     */
    public static boolean checkLoginOrRedirect(Activity activity, int requestCode) {
        boolean isLogin = LoginFlagChecker.isLoggedIn(activity);
        if (!isLogin) {
            LoginLauncher.startLogin(activity, requestCode);
        }
        return isLogin;
    }

}
