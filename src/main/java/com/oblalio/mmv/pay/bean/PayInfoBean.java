/*
 * A plain holder filled through setters; getCoin and getItems return totalCoin and
 * rechargeConfList, so the getter names differ from the setter names.
 */
package com.oblalio.mmv.pay.bean;

import java.util.List;

/**
 * The recharge screen's data: coin balance, a hint text and the recharge items.
 */
public class PayInfoBean {

	private String totalCoin;
	private String chitInfo;
	/**
	 * getItems hands back this same list, so changes made by callers show up here; it is null
	 * until set.
	 */
	private List<PayEvent> rechargeConfList;

	public String getCoin() {
		return totalCoin;
	}

	public void setTotalCoin(String totalCoin) {
		this.totalCoin = totalCoin;
	}

	public String getChitInfo() {
		return chitInfo;
	}

	public void setChitInfo(String chitInfo) {
		this.chitInfo = chitInfo;
	}

	public List<PayEvent> getItems() {
		return rechargeConfList;
	}

	public void setRechargeConfList(List<PayEvent> rechargeConfList) {
		this.rechargeConfList = rechargeConfList;
	}
}
