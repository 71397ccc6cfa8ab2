// Stand-in for the Weibo sign-in SDK's error (the SDK can't be had).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
