/*
 * Holds one order and is Serializable, so it can travel inside an Intent or a Bundle. It is built
 * either from a created-order reply through the JSON constructor, or empty and then filled through
 * setters, as when it is read back from the local order table. The payment fields read from
 * order_info have getters but no setters, so only the JSON constructor sets them.
 */
package com.oblalio.mmv.pay.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A coin order or trade record. type: 1 recharge, 2 and 3 coin movements, 4 withdrawal. orderStatus
 * "1" means paid. orderPrice is in fen.
 */
public class OrderInfoBean implements Serializable {

	/**
	 * The version id is fixed, so serialized instances stay readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String orderName;
	private String orderDescription;
	private String orderStatus;
	private String goldCoin;
	private String orderUuid;
	/**
	 * The payment channel is passed in by the caller of the JSON constructor, not read from the
	 * reply.
	 */
	private int orderPayType;
	private String orderTime;
	private String orderPrice;
	private String orderParam;
	private String rsaPrivate;
	private String weChatAppId;
	private String partnerId;
	private String weChatPrepayId;
	private String weChatNonceStr;
	private String weChatTimestamp;
	private String weChatpackage;
	private String weChatSign;
	private int type;
	/**
	 * Nothing in this class reads readStatus from JSON, so it stays 0 until setReadStatus is
	 * called.
	 */
	private int readStatus;

	public OrderInfoBean() {
	}

	/**
	 * Reads content.order_info of a created order.
	 */
	public OrderInfoBean(JSONObject content, int payType) {
		// content must contain order_info. If it does not, info is null and the first optString
		// call below throws a NullPointerException.
		JSONObject info = content.optJSONObject("order_info");
		orderPayType = payType;
		// A freshly created order is always type 1, whatever pay type it uses.
		type = 1;
		orderUuid = info.optString("order_uuid");
		orderName = info.optString("order_name");
		orderDescription = info.optString("order_description");
		// order_status defaults to "0" when absent, so a new order does not count as paid. The
		// other keys give an empty string rather than null when missing, because optString has an
		// empty default.
		orderStatus = info.optString("order_status", "0");
		goldCoin = info.optString("coin");
		orderTime = info.optString("order_time");
		orderPrice = info.optString("order_price");
		orderParam = info.optString("order_param");
		rsaPrivate = info.optString("rsa_private");
		weChatAppId = info.optString("appid");
		partnerId = info.optString("partnerid");
		weChatPrepayId = info.optString("prepayid");
		weChatNonceStr = info.optString("noncestr");
		weChatTimestamp = info.optString("timestamp");
		weChatpackage = info.optString("package");
		weChatSign = info.optString("sign");
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getGoldCoin() {
		return goldCoin;
	}

	public void setGoldCoin(String goldCoin) {
		this.goldCoin = goldCoin;
	}

	public String getOrderUuid() {
		return orderUuid;
	}

	public void setOrderUuid(String orderUuid) {
		this.orderUuid = orderUuid;
	}

	public int getOrderPayType() {
		return orderPayType;
	}

	public void setOrderPayType(int orderPayType) {
		this.orderPayType = orderPayType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderParam() {
		return orderParam;
	}

	public void setOrderParam(String orderParam) {
		this.orderParam = orderParam;
	}

	public String getRsaPrivate() {
		return rsaPrivate;
	}

	public String getWeChatAppId() {
		return weChatAppId;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getWeChatPrepayId() {
		return weChatPrepayId;
	}

	public String getWeChatNonceStr() {
		return weChatNonceStr;
	}

	public String getWeChatTimestamp() {
		return weChatTimestamp;
	}

	public String getWeChatpackage() {
		return weChatpackage;
	}

	public String getWeChatSign() {
		return weChatSign;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
