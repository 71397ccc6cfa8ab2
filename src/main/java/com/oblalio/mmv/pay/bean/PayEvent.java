/*
 * Carries one selectable item parsed from JSON, or an event built empty and filled through
 * setters. type and fen are never read from JSON and must be set by the caller.
 */
package com.oblalio.mmv.pay.bean;

import org.json.JSONObject;

/**
 * A recharge or reward item, also posted on EventBus. Type 1: reward item picked, 2: recharge item
 * picked, 3: custom recharge amount entered, 4: balance after a withdrawal. Id "0" is the custom
 * entry.
 */
public class PayEvent {

	private int type;
	private String id;
	/** The label shown for the item; a type 4 event carries the balance here. */
	private String name;
	/** Yuan text, e.g. "6.00". */
	private String displayMoney;
	private String amount;
	private String fen;

	public PayEvent() {
	}

	/**
	 * Missing keys become empty strings through optString, and type stays 0 until setType is
	 * called.
	 */
	public PayEvent(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		amount = json.optString("amount");
		displayMoney = json.optString("display_money");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayMoney() {
		return displayMoney;
	}

	public void setDisplayMoney(String displayMoney) {
		this.displayMoney = displayMoney;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}
}
