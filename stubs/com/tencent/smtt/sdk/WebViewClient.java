// Stand-in for the Tencent X5 web view client (the X5 engine can't be had): the callbacks android.webkit hands on.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebViewClient {

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		handler.cancel();
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
