/*
 * Handler base that holds its host through a weak reference. It passes each message to
 * onMessageReceived only while the host is still reachable, so queued messages do not keep the
 * host alive.
 */
package com.oblalio.mmv.comm.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

	private WeakReference<T> ref;
	
	public WeakHandler(T host) {
		ref = new WeakReference<T>(host);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (null != ref.get()) {
			onMessageReceived(msg, ref.get());
		}
	}
	
	protected abstract void onMessageReceived(Message msg, T host);
}
