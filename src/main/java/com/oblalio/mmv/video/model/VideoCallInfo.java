/*
 * Builds the call details from the content object of a call-status reply. It reads the call fields
 * from base_info and the peer's profile from user_info. A null object leaves every field at its
 * default: null strings, zero numbers and null userData.
 */
package com.oblalio.mmv.video.model;

import com.netease.nim.avchatkit.model.CallUserData;

import org.json.JSONObject;

public class VideoCallInfo {

    private String uuid;
    private int surplusTreasure;
    private String channelId;
    private CallUserData userData;
    private int mFee;
    private int timeout;

    public VideoCallInfo() {}

    public VideoCallInfo(JSONObject json) {
        if (json != null) {
            JSONObject baseJson = json.optJSONObject("base_info");
            uuid = baseJson.optString("videocall_uuid");
            surplusTreasure = baseJson.optInt("surplus_total_treasure");
            channelId = baseJson.optString("customer_channel_id");
            mFee = baseJson.optInt("m_fee");
            // A base_info object without timeout gives 30. This default applies only when json is
            // non-null.
            timeout = baseJson.optInt("timeout",30);
            
            JSONObject userJson = json.optJSONObject("user_info");
            userData = new CallUserData();
            userData.setUserId(userJson.optString("userid"));
            userData.setAccount(userJson.optString("wy_accid"));
            userData.setAvatar(userJson.optString("avatar"));
            userData.setName(userJson.optString("nickname"));
            // The peer's price comes from user_info.m_fee. It is separate from the base_info m_fee
            // kept in mFee.
            userData.setPrice(userJson.optInt("m_fee", 0));
            userData.setUserType(userJson.optInt("user_type", 0));
        }
    }

    public String getUuid() {
        return uuid;
    }

    public int getSurplusTreasure() {
        return surplusTreasure;
    }

    public int getMFee() {
        // Integer division by 100 drops the remainder, so a stored fee of 250 returns 2.
        return mFee/100;
    }

    public CallUserData getUserData() {
        return userData;
    }

    public int getTimeout() {
        return timeout;
    }
}
