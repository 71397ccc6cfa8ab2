// Stand-in for the video-call kit's callee data (the kit can't be had): the members the app calls.
package com.netease.nim.avchatkit.model;

import com.netease.nim.avchatkit.interf.ICallUserInfo;

import java.io.Serializable;

public class CallUserData implements ICallUserInfo, Serializable {
	private String userId;
	private String account;
	private String avatar;
	private String name;
	private int price;
	private int userType;

	/** Camgirl user types, as in UserInfoBean. */
	public static boolean isCamgirl(int userType) {
		return userType == 2 || userType == 7;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
