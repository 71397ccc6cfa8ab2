// Stand-in for the Tencent X5 web view's chrome client interface (the X5 engine can't be had).
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

	interface CustomViewCallback {
		void onCustomViewHidden();
	}
}
