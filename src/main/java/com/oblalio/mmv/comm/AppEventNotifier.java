/*
 * Process-wide singleton that fans an int event code out to callbacks held only by weak reference,
 * so the list itself keeps none of them alive.
 */
package com.oblalio.mmv.comm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AppEventNotifier {

	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built object.
	 */
	private static volatile AppEventNotifier sInstance;

	private ArrayList<WeakReference<Callback>> mListeners = new ArrayList<WeakReference<Callback>>();

	private Lock mLock = new ReentrantLock();

	public static AppEventNotifier getInstance() {
		if (sInstance == null) {
			synchronized (AppEventNotifier.class) {
				if (sInstance == null) {
					sInstance = new AppEventNotifier();
				}
			}
		}
		return sInstance;
	}

	private AppEventNotifier() {
	}

	public void dispatchEvent(int what) {

		try {
			mLock.lock();
			// Cleared references are skipped but stay in the list, and the lock is held while each
			// callback runs.
			for (WeakReference<Callback> ref : mListeners) {
				final Callback listener = ref.get();
				if (listener != null) {
					listener.onEvent(what);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mLock.unlock();
		}
	}

	private interface Callback {

		void onEvent(int what);
	}

}
