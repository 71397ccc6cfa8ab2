/*
 * Holds one call-history entry and parses the server's list response into entries. An entry has
 * the peer's user info, start, end and total time, type, way and an open/close flag. parseList
 * reads content.videocall_info and builds one CallRecord and one UserInfoBean for each array
 * element. If parsing stops early, it returns the records built so far.
 */
package com.oblalio.mmv.setting.callrecord.bean;

import android.text.TextUtils;

import com.oblalio.mmv.comm.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通话记录
 *
 */

public class CallRecord {
	
	private UserInfoBean userInfo;// 用户信息
	private long startTime; // 该次通话开始时间
	private long endTime;// 该次通话结束时间
	private long totalTime;// 该次通话时长
	/**
	 * The row holder handles types 3, 4 and 5.
	 */
	private int type; // 该次通话类型
	private int way; // 该次通话呼叫类型，1为呼叫方，2为被呼叫方
	private int openCloseStatus; // 是否打开关闭
	
	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWay() {
		return way;
	}

	public void setWay(int way) {
		this.way = way;
	}
	public int getOpenCloseStatus() {
		return openCloseStatus;
	}

	public void setOpenCloseStatus(int openCloseStatus) {
		this.openCloseStatus = openCloseStatus;
	}
	/**
	 * 开始解析通话记录列表json
	 */
	public static List<CallRecord> parseList(String str) {
		// The list is created before parsing, so callers get a non-null list. It is empty for
		// empty input and partial when an exception stops the loop.
		List<CallRecord> records = new ArrayList<CallRecord>();
		try {
			if (!TextUtils.isEmpty(str)) {
				JSONObject json = new JSONObject(str);
				// If the content object is missing, the next call throws, and the catch returns
				// the empty list.
				JSONObject contentObj = json.optJSONObject("content");
				JSONArray array = contentObj.optJSONArray("videocall_info");

				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// An element that is not a JSON object makes the following reads throw.
						// Parsing then ends, and earlier records are kept.
						JSONObject obj = array.optJSONObject(i);
						
						CallRecord record = new CallRecord();
						// Missing keys fall back to the opt defaults: 0 for numbers and an empty
						// string for strings. An absent avatar gives "", which makes the holder
						// load the default head.
						record.setStartTime(obj.optLong("start_time"));
						record.setEndTime(obj.optLong("end_time"));
						record.setTotalTime(obj.optLong("total_time"));
						record.setWay(obj.optInt("way"));
						record.setType(obj.optInt("type"));
						record.setOpenCloseStatus(obj.optInt("open_close_status"));
						UserInfoBean userInfo = new UserInfoBean();
						userInfo.setUserId(obj.optString("userid"));
						userInfo.setNickname(obj.optString("nickname"));
						userInfo.setHeadSmallUrl(obj.optString("avatar"));
						userInfo.setStarNum(obj.optLong("star_number"));
						userInfo.setPrice(obj.optInt("m_fee", 0));
						userInfo.setUserType(obj.optInt("user_type"));
						userInfo.setConsume(obj.optInt("total_consume"));
						userInfo.setWealth(obj.optInt("total_treasure"));
						userInfo.setChannelId(obj.optString("channel_id"));
						userInfo.setOnlineStatus(obj.optInt("user_status"));
						userInfo.setNodisturbStatus(obj.optInt("nodisturb_status")); //免打扰的状态
						record.setUserInfo(userInfo);
						
						records.add(record);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			// 其余错误忽略，返回已解析的部分
		}
		return records;
	}
}
