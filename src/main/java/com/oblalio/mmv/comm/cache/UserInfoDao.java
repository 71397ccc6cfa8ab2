/*
 * Caches UserInfoBean rows in the SQLite table userInfoDb through DbHelper, keyed by userId.
 * saveUserInfo hands the write to a background executor, which checks for an existing row with
 * hasUserInfo and then updates or inserts the values built by buildContentValues. The reads look
 * up a row by userId or by wyAccid and rebuild a bean with readUserInfo. Only the columns written
 * by buildContentValues round-trip, so beans read back lack fields such as channelId, charamValue
 * and isAttention.
 */
package com.oblalio.mmv.comm.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Html;
import android.text.TextUtils;

import com.oblalio.mmv.comm.bean.UserInfoBean;
import com.oblalio.mmv.comm.db.DbHelper;
import com.oblalio.mmv.comm.util.ExecutorHolder;
import com.oblalio.mmv.comm.util.HtmlUtils;

/**个人信息缓存*/
public class UserInfoDao {

    /**
     * Returns before the row is written, because the work runs later on the executor thread. A
     * getUserInfo call right after may still see the old row or none. A null bean or context is
     * dropped silently.
     */
    public synchronized static void saveUserInfo(final Context context, final UserInfoBean bean, final int account) {
        if (bean == null || context == null) {
            return;
        }
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (hasUserInfo(context, bean.getUserId())) {
                    updateUserInfo(context, bean, account);
                } else {
                	insertUserInfo(context, bean, account);
                }
            }
        });
    }

	/**更新用户的单个字段*/
	public synchronized static void updateUserField(Context context, String userId, String value, String field) {
		// An empty userId is ignored; field must be a column name, and the value is stored as text
		// in every row with that userId.
		if (!TextUtils.isEmpty(userId)) {
			ContentValues userInfoValues = new ContentValues();
			userInfoValues.put(field, value);
			if (null != userInfoValues) {
				DbHelper.getInstance(context).getWritableDatabase().update("userInfoDb", userInfoValues, "userId=?", new String[]{userId});
			}
		}
	}

	private synchronized static void insertUserInfo(final Context context, final UserInfoBean bean, final int account) {

		ContentValues userInfoValues;
		try {
			//获取插入数据库的具体内容
			userInfoValues = buildContentValues(bean, account);
			if (null != userInfoValues) {
				DbHelper.getInstance(context).getWritableDatabase().insert("userInfoDb", null, userInfoValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
    private synchronized static ContentValues buildContentValues(UserInfoBean bean,int account) {
    	ContentValues userInfoValues = null;
    	if(null != bean){
    		userInfoValues = new ContentValues();
    		userInfoValues.put("userId", bean.getUserId());
    		// wyAccid is only written when non-empty, so an update from a bean without one keeps
    		// the stored accid and getUserInfoByAccid still finds the row.
    		if(!TextUtils.isEmpty(bean.getWyAccid())){
    			userInfoValues.put("wyAccid", bean.getWyAccid());
    		}
    		userInfoValues.put("headSmallUrl", bean.getHeadSmallUrl());
    		// Html.fromHtml turns markup and entities into text before HtmlUtils.stripFontTags
    		// runs, e.g. "A&amp;B" is stored as "A&B". Introduction is handled the same way, and a
    		// null nickname becomes "" first.
    		userInfoValues.put("nickname", "" + HtmlUtils.stripFontTags(Html.fromHtml(TextUtils.isEmpty(bean.getNickname()) ? "" : bean.getNickname()).toString()));
    		// A null signature is stored as "".
    		userInfoValues.put("signature", TextUtils.isEmpty(bean.getSignature()) ? "" : bean.getSignature());
    		userInfoValues.put("introduction", "" + HtmlUtils.stripFontTags(Html.fromHtml(TextUtils.isEmpty(bean.getIntroduction()) ? "" : bean.getIntroduction()).toString()));
    		userInfoValues.put("gender", bean.getGender());
    		userInfoValues.put("userType", bean.getUserType());
    		userInfoValues.put("attentionSum", bean.getAttentionSum());
    		// Booleans are stored as 1 or 0 and read back as true only for 1.
    		userInfoValues.put("isAuthent", bean.isAuthent()?1:0);
    		userInfoValues.put("autentContent", bean.getAutentContent());
    		userInfoValues.put("fansNumber", bean.getFansNumber());
    		userInfoValues.put("wealth", bean.getWealth());
    		// The consumpe column holds total consume from getConsume, not consumeValue;
    		// readUserInfo reads it back under the same name.
    		userInfoValues.put("consumpe", bean.getConsume());
    		// The star count is stored as text, e.g. 4.0f becomes "4.0"; readUserInfo parses it
    		// back with Float.parseFloat.
    		userInfoValues.put("mark", "" + bean.getStarNum());
    		// Stored as text; cursor.getInt in readUserInfo converts it back to a number.
    		userInfoValues.put("onlineStatus", "" + bean.getOnlineStatus());
    		userInfoValues.put("lastLoginTime", bean.getLastLoginTime());
    		userInfoValues.put("openCloseStatus", bean.getOpenCloseStatus());
    		userInfoValues.put("nodisturbStatus", bean.getNodisturbStatus());
    		// The raw price goes in, so the division by 100 in getPrice is applied only on read,
    		// not twice.
    		userInfoValues.put("price", bean.getRealPrice());
    		userInfoValues.put("officialStatus", bean.getOfficialStatus());
    	}
		return userInfoValues;
    }

	private synchronized static void updateUserInfo(final Context context, final UserInfoBean bean, final int account) {
    	if(null == bean){
    		return;
    	}
    	try {
    		//获取插入数据库的具体内容
    		ContentValues userInfoValues = buildContentValues(bean, account);
    		if(null != userInfoValues){
    			DbHelper.getInstance(context).getWritableDatabase().update("userInfoDb", userInfoValues, "userId=?", new String[]{bean.getUserId()});
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized static boolean hasUserInfo(final Context context, final String userId) {
    	// The id is embedded as an escaped SQL literal; a null userId becomes the literal 'null'.
    	String sql = String.format("select id from userInfoDb where userId=%s", DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
    	String result  = DbHelper.queryString(context, sql);
    	// The row counts as present only when the returned text parses to a number above 0; empty,
    	// null or non-numeric results give false.
    	if (result != null && result.length() > 0) {
    		try {
    			int i = Integer.valueOf(result).intValue();
    			return i > 0;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return false;
	}

	/**查询用户*/
	public synchronized static UserInfoBean getUserInfo(Context context, String userId) {
        Cursor cursor = null;
        UserInfoBean user = null;
        try {
            // Parameterised query. The result is null when context is null, userId is empty or no
            // row matches, and only the first matching row is used.
            String sql = "select * from userInfoDb where userId=? ";
            if(context !=null && !TextUtils.isEmpty(userId)){
            	cursor = DbHelper.getInstance(context.getApplicationContext()).getReadableDatabase()
            			.rawQuery(sql, new String[]{userId});
            	if (null != cursor && cursor.moveToFirst()) {
            		user = readUserInfo(cursor);
            	}
            }
        } finally {
            if(cursor != null) {
                // Closed in finally so that an exception from the query or from readUserInfo still
                // releases the cursor.
                cursor.close();
            }
        }
        return user;
    }
	
	/**通过wyAccid查询用户*/
	public synchronized static UserInfoBean getUserInfoByAccid(Context context, String wyAccid) {
		Cursor cursor = null;
		UserInfoBean user = null;
		try {
			// Same lookup as getUserInfo but by wyAccid; rows saved without an accid never match.
			String sql = "select * from userInfoDb where wyAccid=? ";
			if(context !=null && !TextUtils.isEmpty(wyAccid)){
				cursor = DbHelper.getInstance(context.getApplicationContext()).getReadableDatabase()
						.rawQuery(sql, new String[]{wyAccid});
				if (null != cursor && cursor.moveToFirst()) {
					user = readUserInfo(cursor);
				}
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return user;
	}
    

    /**
     * 生成UserInfo对象
     */
    private static UserInfoBean readUserInfo(Cursor cursor) {
        // Reads the cursor's current row, so callers must move it onto a row first. Columns are
        // found by name, matching the names used in buildContentValues.
        UserInfoBean userInfoBean = null;
        if(cursor != null) {
        	userInfoBean = new UserInfoBean();
        	//userId
        	userInfoBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        	//wyAccid
        	userInfoBean.setWyAccid(cursor.getString(cursor.getColumnIndex("wyAccid")));
        	//nickname
        	userInfoBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        	//signature
        	userInfoBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        	//gender
        	userInfoBean.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        	//headSmallUrl
        	userInfoBean.setHeadSmallUrl(cursor.getString(cursor.getColumnIndex("headSmallUrl")));
        	//introduction
        	userInfoBean.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
        	//userType
        	userInfoBean.setUserType(cursor.getInt(cursor.getColumnIndex("userType")));
        	//attentionSum
        	userInfoBean.setAttentionSum(cursor.getInt(cursor.getColumnIndex("attentionSum")));
        	//isAuthent
        	userInfoBean.setAuthent(cursor.getInt(cursor.getColumnIndex("isAuthent")) == 1?true:false);
        	//autentContent
        	userInfoBean.setAutentContent(cursor.getString(cursor.getColumnIndex("autentContent")));
        	//fansNumber
        	userInfoBean.setFansNumber(cursor.getInt(cursor.getColumnIndex("fansNumber")));
        	//wealth
        	userInfoBean.setWealth(cursor.getInt(cursor.getColumnIndex("wealth")));
        	//consume
        	userInfoBean.setConsume(cursor.getInt(cursor.getColumnIndex("consumpe")));
        	//mark
        	String markText = cursor.getString(cursor.getColumnIndex("mark"));
        	// An empty or null mark becomes 0 instead of making parseFloat throw.
        	userInfoBean.setStarNum(Float.parseFloat(TextUtils.isEmpty(markText) ? "0" : markText));
        	//onlineStatus
        	userInfoBean.setOnlineStatus(cursor.getInt(cursor.getColumnIndex("onlineStatus"))); 
        	//lastLoginTime
        	userInfoBean.setLastLoginTime(cursor.getLong(cursor.getColumnIndex("lastLoginTime")));
        	//openCloseStatus
        	userInfoBean.setOpenCloseStatus(cursor.getInt(cursor.getColumnIndex("openCloseStatus")));
        	//nodisturbStatus
        	userInfoBean.setNodisturbStatus(cursor.getInt(cursor.getColumnIndex("nodisturbStatus")));
        	//price
        	userInfoBean.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
        	//officialStatus
        	userInfoBean.setOfficialStatus(cursor.getInt(cursor.getColumnIndex("officialStatus")));
        }
        return userInfoBean;
    }
}
