// Stand-in for the video-call service: log in, place and hang up a call, with no video.
package com.netease.nim.avchatkit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AVChatKit {

	private static String account;
	private static long lastChatId;
	private static CallListener activeCall;
	private static long activeChatId;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Returns false when the account or token is missing. */
	public static boolean login(String acc, String token) {
		if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(token)) {
			return false;
		}
		account = acc;
		return true;
	}

	public static void logout() {
		hangUp();
		account = null;
	}

	public static String getAccount() {
		return account;
	}

	/** Places a call to the callee's account; the listener hears it connect, or fail when not logged in. */
	public static void call(String calleeAccount, final CallListener listener) {
		if (account == null || TextUtils.isEmpty(calleeAccount) || activeCall != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onCallFailed();
				}
			});
			return;
		}
		activeCall = listener;
		activeChatId = Math.max(System.currentTimeMillis(), lastChatId + 1);
		lastChatId = activeChatId;
		final long chatId = activeChatId;
		// The call connects on the next main-loop turn without the callee answering, unlike a real
		// video call. The check drops the callback if the call was hung up or replaced before it
		// ran.
		handler.post(new Runnable() {
			public void run() {
				if (activeCall == listener && activeChatId == chatId) {
					listener.onConnected(chatId);
				}
			}
		});
	}

	/** Ends the current call, if any; its listener hears the hang-up. */
	public static void hangUp() {
		final CallListener listener = activeCall;
		final long chatId = activeChatId;
		activeCall = null;
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onHangUp(chatId);
				}
			});
		}
	}

	public interface CallListener {
		void onConnected(long chatId);

		void onHangUp(long chatId);

		void onCallFailed();
	}
}
