/*
 * Builds a list of rows from a JSON reply, where each row pairs a UserInfoBean made from the entry
 * object with a Record holding that entry's time, kind, coins and order uuid. The fields have no
 * setters; only parseList fills them, reaching the nested class's private fields directly.
 */
package com.oblalio.mmv.pay.bean;

import android.text.TextUtils;

import com.oblalio.mmv.comm.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One income or expenditure row: the other user and the record.
 */
public class CallRecordBean {

	private UserInfoBean user;
	private Record record;

	public UserInfoBean getUser() {
		return user;
	}

	public Record getRecord() {
		return record;
	}

	/**
	 * The record: time in ms, kind, coins and order uuid.
	 */
	public static class Record {
		private long time;
		private int kind;
		private String coin;
		private String orderUuid;

		public long getTime() {
			return time;
		}

		public int getKind() {
			return kind;
		}

		public String getCoin() {
			return coin;
		}

		public String getOrderUuid() {
			return orderUuid;
		}
	}

	/**
	 * Parses content.record_info[]; a bad reply gives the rows read before it.
	 */
	public static List<CallRecordBean> parseList(String json, int type) {
		List<CallRecordBean> list = new ArrayList<CallRecordBean>();
		try {
			if (!TextUtils.isEmpty(json)) {
				// A missing content object makes optJSONObject return null, and the chained call
				// then throws, which is caught below and yields an empty list. A missing
				// record_info array is covered by the loop's null check.
				JSONArray array = new JSONObject(json).optJSONObject("content").optJSONArray("record_info");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CallRecordBean bean = new CallRecordBean();
					bean.user = new UserInfoBean(obj);
					bean.record = new Record();
					bean.record.time = obj.optLong("adate");
					bean.record.kind = obj.optInt("type");
					bean.record.coin = obj.optString("guda_coin");
					bean.record.orderUuid = obj.optString("order_uuid");
					list.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
