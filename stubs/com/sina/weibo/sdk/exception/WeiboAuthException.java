// Stand-in for the Weibo sign-in SDK's authorization error (the SDK can't be had).
package com.sina.weibo.sdk.exception;

public class WeiboAuthException extends WeiboException {

	/**
	 * Unlike the SDK, the code and type survive only inside the message, with no getters.
	 */
	public WeiboAuthException(String code, String type, String description) {
		super(code + " " + type + ": " + description);
	}
}
