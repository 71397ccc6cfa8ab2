/*
 * Shows one web page described by a WebInfoBean read from the intent extra "bean". A title bar
 * sits above the page, and a StatusView covers it while it loads, fails or finds no network.
 * onCreate builds the message handler, views and listeners, reads the intent, then configures the
 * WebView and loads the bean's goto URL, which becomes homeUrl. Page-finished and title callbacks
 * funnel into webviewShow, which posts messages that the weakly referencing handler turns into
 * webviewLoadSuccess, to reveal the page, and changTitle. Flags shared by these callbacks, the
 * reload buttons and back handling track whether the first load has started, failed or landed
 * elsewhere.
 */
package com.oblalio.mmv.hweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.oblalio.device.CommonUtils.DeviceUtils;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.R;
import com.oblalio.mmv.comm.BaseActivity;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.hweb.bean.WebInfoBean;
import com.oblalio.mmv.view.StatusView;

import java.lang.ref.WeakReference;

@SuppressLint({ "NewApi", "InflateParams" })
public class WebViewActivity extends BaseActivity {
    // Message codes posted by webviewShow and dispatched in WebViewHandler.
    private static final int WEB_LOAD_SUCCESS_WHAT = 1;
    private static final int CHANGE_TITILE = 2;
    
    // State codes taken by setPageStute.
    private static final int PAGE_STATUS_WEBVIEW_1 = 1;
    private static final int PAGE_STATUS_LOAD_FAILED_2 = 2;
    private static final int PAGE_STATUS_LOADING_3 = 3;
    private static final int PAGE_STATUS_NETWORK_ERROR_4 = 4;
    
    private ImageButton mTitle_back_ImgB;
    private TextView mTitle_title_Tv;
    private FrameLayout mtitle_options_Fl;
    
    private WebView webView;
    private String homeUrl = "";
    private WebViewClient mViewCallback;
    // True while the first load shows the loading overlay; onReceivedError shows the failure
    // state, and webviewLoadSuccess reveals the page, only while it is true.
    private boolean firstInit = false;
    // Stays true until goToUrl gets past its network check, so a load blocked by no network is
    // checked again on the next call.
    private boolean isFirstStart = true;
    private boolean isLoadFail = false;
    // Set when a reload starts and cleared when a page finishes, so reload and retry taps in
    // between are ignored.
    private boolean isLoadFailUrlLoading = false;
    private int from_activity_type = 0;
    private String titileStr = "";
    private Handler mHandler = null;
    private StatusView loadingLayout;
    private Context context;
    private WebInfoBean bean;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Created before any load starts, since the web callbacks post to it.
        mHandler = new WebViewHandler(this);
        findView();
        addListeners();
        // initData must run first: initViews returns early without the bean, and goToUrl's network
        // check uses the context set there.
        initData();
        initViews();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	// After the first page finished on a URL other than homeUrl, back closes the screen rather
    	// than walking history.
    	if (isFristError) {
			finishActivity();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finishActivity();
			}
		}
    }
    
    private void finishActivity() {
    	finish();
    }
    
    @Override
    protected void onDestroy() {
    	// In that same first-load case, cache and history are also dropped before the web view is
    	// destroyed.
    	if (isFristError) {
    		clearWebView();
		}
        webView.destroy();
        super.onDestroy();
    }
    
    private void clearWebView() {
    	webView.clearCache(true);
        webView.clearHistory();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private boolean isFristError = false;
    // Lets onPageFinished compare only the first finished URL with homeUrl.
    private boolean isFristLocal = true;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Consumes the back key only when the web view has history; otherwise the default key
            // handling runs.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                // If no load has got past the first-start checks yet, the screen closes instead of
                // going back.
                if (isFirstStart) {
                    finish();
                } else {
                    webView.goBack();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void findView() {
        mTitle_back_ImgB = (ImageButton) findViewById(R.id.title_back_iv);
        mTitle_title_Tv = (TextView) findViewById(R.id.title_title_tv);
        mtitle_options_Fl = (FrameLayout) findViewById(R.id.title_options_fl);
        mtitle_options_Fl.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.gamebanner_webview);
        loadingLayout = (StatusView) findViewById(R.id.gameBanner_loading_layout);
        webView.getSettings().a(true);  
    }
    
    private void addListeners() {
        mTitle_back_ImgB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mtitle_options_Fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        mViewCallback = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only an error during the first load swaps to the failure state; later errors
                // leave the page as it is.
                if (firstInit) {
                    setPageStute(PAGE_STATUS_LOAD_FAILED_2);
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.getSettings().a()) {
                    webView.getSettings().a(false);
                }
                // first finished page differs from the home url: treat as a failed first load
                if (isFristLocal) {
					// Replacing url makes the history check and the saved entry below use homeUrl.
					if (!homeUrl.equals(url)) {
						isFristError = true;
						clearWebView();
						url = homeUrl;
					}
					isFristLocal = false;
				}
                // When the home page, in its http, https or given form, finishes with history
                // behind it, the history is cleared so the home page becomes the start.
                if ((UrlUtils.toHttpsUrl(homeUrl).equals(url) || UrlUtils.toHttpUrl(homeUrl).equals(url) || homeUrl.equals(url)) 
                        && view.canGoBack()){
                    view.clearHistory();
                }
                webviewShow(view);
                // Passes the finished URL and the current time in milliseconds, as a string, to
                // PrefsHelper.saveComm.
                PrefsHelper.saveComm(context, url, String.valueOf(System.currentTimeMillis()));
                isLoadFailUrlLoading = false;
            }
            
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onReceivedSslError(WebView arg0, SslErrorHandler arg1,
                    SslError arg2) {
                super.onReceivedSslError(arg0, arg1, arg2);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every link is loaded here through goToUrl; returning true stops the web view
            	// from handling it itself.
            	goToUrl(url);
                return true;
            }
        };
        
        loadingLayout.setOnReloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadFailUrlLoading) {
                    // The reload button also sets isLoadFail, so changTitle reveals the page once
                    // a title other than its excluded text arrives; retry does not set it.
                    reloadUrl();   
                    isLoadFail = true;
                }
            }
        });
        loadingLayout.setOnRetryListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (!isLoadFailUrlLoading) {
                    reloadUrl();   
                }
            }
        });
    }
    private void reloadUrl(){
        // Without a network nothing loads and the guard flag stays clear, so the buttons keep
        // working.
        if(UrlUtils.isNetworkAvailable(context)){
            goToUrl(homeUrl);
            isLoadFailUrlLoading = true;
        }
    }

    private void initData() {
        if (getIntent() != null) {
            Intent  intent = getIntent();
            bean = (WebInfoBean)intent.getSerializableExtra("bean");
            from_activity_type = intent.getIntExtra("from_activity_type", 0);
            mTitle_title_Tv.setText(bean.getTitle());
            mtitle_options_Fl.setVisibility(View.GONE);
        } else {
            finish();
        }
        // The application context serves the network checks and the preferences write.
        context = getApplicationContext();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // Without a bean the web view is neither configured nor loaded.
        if (bean == null) {
            return;
        }
        webSetting = webView.getSettings();
        webviewFontSize(webSetting);
        webSetting.b(true);
        webSetting.a(-1);
        homeUrl = bean.getGotoUrl();
        goToUrl(homeUrl);
        webView.setWebViewClient(mViewCallback);
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A received title also runs webviewShow, so the page can be revealed and the
                // title updated before loading finishes.
                webviewShow(view);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

            }
            
            @Override
            public void onHideCustomView() {

            }
            
        });

    }
    private WebSettings webSetting;
    private void goToUrl(String url) {
        try {
            // Only the first call shows the loading overlay and checks the network. With no
            // connection it shows the no-network state and returns, leaving isFirstStart true for
            // the next attempt.
            if (isFirstStart) {
                firstInit = true;
                setPageStute(PAGE_STATUS_LOADING_3);
                if (firstInit && !DeviceUtils.isNetworkConnected(context)) {
                    setPageStute(PAGE_STATUS_NETWORK_ERROR_4);
                    return;
                }
                isFirstStart = false;
            }
            // Any exception from the load is printed and swallowed.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    // Each state sets firstInit and shows either the web view or the overlay in the matching mode;
    // codes not listed do nothing.
    private void setPageStute(int status) {

        switch (status) {

        case PAGE_STATUS_WEBVIEW_1:
            /*******web webviewpage show ,loading dimis**********/
            firstInit = false;
            webView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            break;

        case PAGE_STATUS_LOAD_FAILED_2:
            /*******web  load failed loading show**********/
            firstInit = false;
            webView.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showFailed();

            break;

        case PAGE_STATUS_LOADING_3:
            /*******web  loading loading show ,loadfiald dismiss **********/
            firstInit = true;
            webView.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
            break;

        case PAGE_STATUS_NETWORK_ERROR_4:
            /*******web  load network none error (show  ,loading and loadfiald dismiss)**********/
            firstInit = false;
            webView.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showNoNetwork();
            break;

        }

    }

    private void changTitle() {
        // Only screens opened for the login agreement take the page title; others keep the bean
        // title.
        if (from_activity_type == WebInfoBean.LOGING_AGREEMENT) {
            mTitle_title_Tv.setText(titileStr);
        }
        // After a reload from the failure screen, the page is shown once a title other than this
        // exact text arrives while the web view is still hidden.
        if (!"找不到网页".equals(titileStr)&&isLoadFail &&webView.getVisibility() != View.VISIBLE ) {
            webView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            isLoadFail = false;
        }

    }
    
    private void webviewLoadSuccess() {
        // Acts only while the first load is pending, so later titles and finished pages do not
        // touch the overlay.
        if (firstInit) {
            setPageStute(PAGE_STATUS_WEBVIEW_1);
            firstInit = false;
        }
    }
    
    private void webviewShow(WebView view){
        titileStr = view.getTitle();
        // The reveal message goes out only while the web view is hidden; the title message goes
        // out every time and reads titileStr when handled.
        if (webView.getVisibility() != View.VISIBLE) {
            mHandler.sendEmptyMessage(WEB_LOAD_SUCCESS_WHAT);
        }
        mHandler.sendEmptyMessage(CHANGE_TITILE);
    }
    public void webviewFontSize(WebSettings settings) {
        settings.a(WebSettings.TextSize.NORMAL);
    }


    
    // Holds the activity through a weak reference and drops messages when it is gone or finishing.
    private static class WebViewHandler extends Handler {
        private final WeakReference<WebViewActivity> mActivity;
        
        public WebViewHandler(WebViewActivity activity) {
            mActivity = new WeakReference<WebViewActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            WebViewActivity activity = mActivity.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    if (msg.what == WEB_LOAD_SUCCESS_WHAT) {
                        activity.webviewLoadSuccess();
                    } else if (msg.what == CHANGE_TITILE) {
                        activity.changTitle();
                    }
                }
            }
        }
    }
}
