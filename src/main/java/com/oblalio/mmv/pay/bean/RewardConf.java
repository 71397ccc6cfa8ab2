/*
 * A holder filled through setters; calling normalize after the setters makes getBalance return "0"
 * instead of null or an empty string.
 */
package com.oblalio.mmv.pay.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * The reward dialog's data: the coins left and the reward items.
 */
public class RewardConf {

	private String chooseGudaCoin;
	private String surplusGudaCoin;
	private List<PayEvent> rewardConfList;

	public void setChooseGudaCoin(String chooseGudaCoin) {
		this.chooseGudaCoin = chooseGudaCoin;
	}

	public void setSurplusGudaCoin(String surplusGudaCoin) {
		this.surplusGudaCoin = surplusGudaCoin;
	}

	public void setRewardConfList(List<PayEvent> rewardConfList) {
		this.rewardConfList = rewardConfList;
	}

	/**
	 * Empty coin values count as "0".
	 */
	public void normalize() {
		if (TextUtils.isEmpty(chooseGudaCoin)) {
			chooseGudaCoin = "0";
		}
		if (TextUtils.isEmpty(surplusGudaCoin)) {
			surplusGudaCoin = "0";
		}
	}

	/**
	 * Returns the surplus coin value, which is null before setSurplusGudaCoin is called and may be
	 * empty until normalize runs.
	 */
	public String getBalance() {
		return surplusGudaCoin;
	}

	public List<PayEvent> getItems() {
		return rewardConfList;
	}
}
