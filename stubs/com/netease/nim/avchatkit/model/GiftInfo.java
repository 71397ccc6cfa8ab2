// Stand-in for the video-call kit's gift model (the kit can't be had): Gson fills it from "gift_conf".
package com.netease.nim.avchatkit.model;

import java.io.Serializable;

public class GiftInfo implements Serializable {
	private String id;
	private String name;
	private int type;
	private int coin;
	private String icon;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getIcon() {
		return icon;
	}
}
