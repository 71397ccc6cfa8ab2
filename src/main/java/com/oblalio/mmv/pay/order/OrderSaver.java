/*
 * Persists orders in one table of the shared DbHelper database: saveOrder writes the full order as
 * an insert or an update, updateOrderState changes only the status, and getLocalOrder reads a row
 * back into an OrderInfoBean. All three methods are static synchronized, so they lock on the class
 * and never overlap within this process. The writers print and swallow any exception, so callers
 * get no signal when a write fails.
 */
package com.oblalio.mmv.pay.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.db.DbHelper;
import com.oblalio.mmv.pay.bean.OrderInfoBean;

/**
 * The local order table payDetailInfoDb, keyed by orderUuid.
 */
public class OrderSaver {

	/** Inserts the order, or updates the row with its uuid. */
	public synchronized static void saveOrder(Context context, OrderInfoBean bean) {
		try {
			ContentValues values = new ContentValues();
			values.put("orderName", bean.getOrderName());
			values.put("orderDescription", bean.getOrderDescription());
			values.put("orderPrice", bean.getOrderPrice());
			values.put("gudaCoin", bean.getGoldCoin());
			values.put("orderUuid", bean.getOrderUuid());
			values.put("orderPayType", bean.getOrderPayType());
			values.put("orderTime", bean.getOrderTime());
			values.put("orderStatus", bean.getOrderStatus());
			// The row is tagged with the current user's id from UserInfoBean, not with a value
			// taken from the bean.
			values.put("orderUserId", UserInfoBean.getUserId(context));
			// The order parameters are stored in the jsonContent column, and getLocalOrder reads
			// them back into orderParam.
			values.put("jsonContent", bean.getOrderParam());
			// Update runs first and insert only when no row matched, so saving the same uuid twice
			// keeps a single row holding the newer values.
			if (DbHelper.getInstance(context).getWritableDatabase().update("payDetailInfoDb", values,
					"orderUuid=?", new String[] { bean.getOrderUuid() }) == 0) {
				DbHelper.getInstance(context).getWritableDatabase().insert("payDetailInfoDb", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static void updateOrderState(Context context, String orderUuid, String status) {
		try {
			ContentValues values = new ContentValues();
			values.put("orderStatus", status);
			// An unknown uuid updates zero rows, and nothing is inserted.
			DbHelper.getInstance(context).getWritableDatabase().update("payDetailInfoDb", values,
					"orderUuid=?", new String[] { orderUuid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Null when the uuid is empty or no row has it. */
	public synchronized static OrderInfoBean getLocalOrder(Context context, String orderUuid) {
		OrderInfoBean bean = null;
		Cursor cursor = null;
		try {
			if (context != null && !TextUtils.isEmpty(orderUuid)) {
				cursor = DbHelper.getInstance(context).getReadableDatabase()
						.rawQuery("select * from payDetailInfoDb where orderUuid=?", new String[] { orderUuid });
				if (cursor.moveToFirst()) {
					bean = new OrderInfoBean();
					bean.setOrderName(cursor.getString(cursor.getColumnIndex("orderName")));
					bean.setOrderDescription(cursor.getString(cursor.getColumnIndex("orderDescription")));
					bean.setOrderPrice(cursor.getString(cursor.getColumnIndex("orderPrice")));
					bean.setGoldCoin(cursor.getString(cursor.getColumnIndex("gudaCoin")));
					// The uuid comes from the argument, which equals the row's key. Fields that
					// are not stored, such as type and the payment fields, keep their defaults.
					bean.setOrderUuid(orderUuid);
					bean.setOrderPayType(cursor.getInt(cursor.getColumnIndex("orderPayType")));
					bean.setOrderTime(cursor.getString(cursor.getColumnIndex("orderTime")));
					bean.setOrderStatus(cursor.getString(cursor.getColumnIndex("orderStatus")));
					bean.setOrderParam(cursor.getString(cursor.getColumnIndex("jsonContent")));
				}
			}
		} finally {
			// Unlike the writers, this method has no catch, so a query error reaches the caller,
			// while finally still closes the cursor.
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}
}
