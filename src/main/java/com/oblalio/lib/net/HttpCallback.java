/*
 * Adapts ErrorListener's two outcomes to onFailure and onSuccess, so a request reporting through
 * ErrorListener can take an HttpCallback directly.
 */
package com.oblalio.lib.net;

import com.oblalio.callback.ErrorListener;

/**
 * An ErrorListener under the names of its outcome: onFailure when the text could not be fetched,
 * onSuccess with the text otherwise.
 */
public abstract class HttpCallback implements ErrorListener {

	public abstract void onFailure();

	public abstract void onSuccess(String content);

	@Override
	public void onError() {
		onFailure();
	}

	@Override
	public void onResponse(String content) {
		onSuccess(content);
	}
}
