/*
 * Runs the Sina Weibo authorization page in a WebView and waits for a redirect to the default.html
 * callback URL. It sends the code from that redirect to the access-token URL in a background POST,
 * then saves the token, fetches the user info and logs in through SinaWeiboHelper. The pageHandled
 * and authHandled flags make sure the callback is acted on once, whether it arrives through
 * onPageStarted or shouldOverrideUrlLoading. Each failure path shows a server-error toast and
 * finishes the activity. A finish broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.oblalio.mmv.aini;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.b.a_2;
import com.sina.weibo.sdk.b.c;
import com.sina.weibo.sdk.c.g;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.oblalio.callback.StatusListener;
import com.oblalio.device.HttpHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.aini.helper.AiniBroadcast;
import com.oblalio.mmv.aini.qqlogin.SinaWeiboHelper;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.Logger;
import com.oblalio.mmv.view.LoadingDialog;
import com.oblalio.mmv.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SinaWeiboActivity extends BaseActivity implements c{
	
	private WebView webView;
	/**
	 * Set only by the title back button, so that onBackPressed finishes the activity directly
	 * instead of running the default back handling.
	 */
	private boolean closing;
	/**
	 * Becomes true on the first shouldOverrideUrlLoading call for any URL. After that,
	 * onPageStarted stops forwarding the callback URL.
	 */
	private boolean pageHandled;
	private ImageView authorImage;
	private TextView errorText;
	/**
	 * Guards the callback handling so the token exchange and the a(...) results run at most once
	 * per activity.
	 */
	private boolean authHandled;
	private AiniBroadcast broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_webo_activity);
		initViews();
		broadcastReceiver = AiniBroadcast.register(mActivity, new String[] {"com.oblalio.mmv.weme_receiver_action_aini_finish"}, mActivity);
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closing = true;
				onBackPressed();
			}
		});
        ((TextView) findViewById(R.id.title_title_tv)).setText(getString(R.string.sina_author_title));
		// All cookies are removed before the authorize page loads, so the page does not see
		// cookies stored by an earlier session.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		// init views
		webView = findViewById(R.id.sina_webview);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearCache(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new AuthWebViewClient());
		webView.loadUrl(SinaWeiboHelper.getAuthorizeUrl());
		authorImage = findViewById(R.id.author_img);
		errorText = findViewById(R.id.author_error_net);
    }
	
    @Override
    protected void onDestroy() {
        AiniBroadcast.unregister(mActivity, broadcastReceiver);
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result code and data of any activity this one started back to the caller,
        // then closes, whatever the request code was.
        setResult(resultCode, data);
        finish();
    }
    
	@Override
    public void onBackPressed() {
		if(closing) {
			finish();
		}else {
			super.onBackPressed();
		}
	}

	private class AuthWebViewClient extends WebViewClient {
		
		/**
		 * Shown only while the authorize URL itself is loading; onPageFinished for that same URL
		 * dismisses it.
		 */
		final LoadingDialog loadingView = new LoadingDialog(mActivity);
		
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
        	if(SinaWeiboHelper.getAuthorizeUrl().equals(url)) {
        		loadingView.showWithText("\t" + getString(R.string.login_oauth_loading) + "\t\t");
        	}
        	// Lets the callback still be handled when it reaches onPageStarted before any
        	// shouldOverrideUrlLoading call has set pageHandled.
        	if (url.startsWith("https://api.weibo.com/oauth2/default.html") &&!pageHandled) {
				shouldOverrideUrlLoading(view, url);
			}
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	// Set on every call, not only for the callback URL.
        	pageHandled = true;
        	if (url.startsWith("https://api.weibo.com/oauth2/default.html") && !authHandled) {
				authHandled = true;
				Bundle values = g.a(url);
				String error = values.getString("error");
				String error_code = values.getString("error_code");
				// The code is exchanged only when the callback carries neither "error" nor
				// "error_code". Otherwise the failure path runs straight away.
				if (error == null && error_code == null) {
					// The form body is empty, because the code travels inside the access-token
					// URL. The response arrives later through the listener.
					HttpHelper.postFormAsync(SinaWeiboHelper.getAccessTokenUrl(values.getString("code")), new HashMap<String, Object>(), new StatusListener() {
						@Override
						public void onStatus(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								Bundle bundle = new Bundle();
								// Missing fields become empty strings. A response that cannot be
								// parsed as JSON goes to the failure callback instead.
								bundle.putString("access_token", jsonObject.optString("access_token", ""));
								bundle.putString("expires_in", jsonObject.optString("expires_in", ""));
								bundle.putString("uid", jsonObject.optString("uid", ""));
								a(bundle);
							}catch (Exception e) {
								a(new WeiboAuthException("unknown error", "000", "000"));
							}
						}
						@Override
						public void onError() {
							a(new WeiboAuthException("unknown error", "000", "000"));
						}
					});
				}else {
					a(new WeiboAuthException("unknown error", "000", "000"));
				}
				// Stops the callback page from loading any further once it has been handled.
				view.stopLoading();
        	}
        	// Returns the default result, so the WebView keeps its normal loading behavior for
        	// every URL.
        	return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	if(SinaWeiboHelper.getAuthorizeUrl().equals(url)) {
        		loadingView.dismissAndRelease();
            }
        }
        
        @Override
        public void onReceivedError(WebView view,int errorCode, String description, String failingUrl) {
			// On a load error the web page and the image are hidden, and the network-error text is
			// shown in their place.
			webView.setVisibility(View.GONE);
			authorImage.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so a page with a certificate problem is never shown.
            handler.cancel() ;
        }
	}

	@Override
	public void a(final Bundle values) {
		// Builds the token from the access_token and expires_in values, attaches the uid, and
		// stores it before the user-info request uses it.
		a_2 oauthToken = new a_2(values.getString("access_token"), values.getString("expires_in"));
		oauthToken.a(values.getString("uid"));
		SinaWeiboHelper.saveAccessToken(mActivity, oauthToken);
		SinaWeiboHelper.fetchUserInfo(mActivity, oauthToken, true, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				// The result is cast to a String array, and entries 0 to 4 are passed to
				// loginWithWeibo, so it must hold at least five elements.
				String[] user = (String[])result;
				Intent intent = getIntent();
				String phone = intent.getStringExtra("user_mobile");
				// A missing "user_mobile" extra becomes an empty string. The binding flag defaults
				// to false and the request code to 0.
				if (phone==null) { phone = ""; }
				SinaWeiboHelper.loginWithWeibo(mActivity, user[0], user[1], user[2], user[3], user[4], intent.getBooleanExtra("oauth_banding_flag", false), getIntent().getIntExtra("login_request_code", 0), phone, "");
			}
			@Override
			public void onFailure(Object result) {
				Logger.logWithTag("Wind", "sina weibo get user info error");
				ToastUtils.showIconToast(mActivity, 0, 8, getString(R.string.comm_error_server));
				finish();
			}
		});
	}

	@Override
	public void a() {
		ToastUtils.showIconToast(mActivity, 0, 8, getString(R.string.comm_error_server));
		finish();
	}

	@Override
	public void a(WeiboException e) {
		// Logs the exception text, then shows the same server-error toast and finishes.
		Logger.log("sina weibo oauth error--->"+e.toString());
		ToastUtils.showIconToast(mActivity, 0, 8, getString(R.string.comm_error_server));
		finish();
	}
	
}
