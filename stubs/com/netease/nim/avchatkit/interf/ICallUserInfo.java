// Stand-in for the video-call kit's callee interface (the kit can't be had): the members the app calls.
package com.netease.nim.avchatkit.interf;

public interface ICallUserInfo {
	String getUserId();

	int getUserType();

	int getPrice();

	String getAccount();

	String getName();

	String getAvatar();
}
