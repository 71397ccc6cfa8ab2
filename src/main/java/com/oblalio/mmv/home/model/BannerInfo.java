/*
 * Holds one home banner parsed from JSON and acts on it when tapped. Because optString and optInt
 * are used, missing keys become "" or 0 rather than throwing. parseList returns null for a null or
 * empty array. If it hits a JSONException, it keeps the banners parsed so far. handleGoto only
 * handles goto type 1: it reads a url from the JSON in gotoArgs and opens a web page titled with
 * the banner title. Every other type does nothing.
 */
package com.oblalio.mmv.home.model;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.mmv.home.data.HomeNavigator;
import com.oblalio.mmv.hweb.bean.WebInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页标语信息
 * 
 */
public class BannerInfo {

    // 标语ID
    private String bannerId;

    // 标语标题
    private String title;

    // 标语图标ico
    private String icon;

    // 跳转类型
    private int gotoType;

    // 跳转参数
    private String gotoArgs;

    public BannerInfo() {

    }

    public BannerInfo(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        if (json != null) {
            bannerId = json.optString("id");
            title = json.optString("title");
            icon = json.optString("icon");
            gotoType = json.optInt("goto_type");
            gotoArgs = json.optString("goto_args");
        }
    }

    /**
     * Example: with three elements where the third fails to read, the list returned holds the
     * first two.
     */
    public static List<BannerInfo> parseList(JSONArray array) {
        List<BannerInfo> list = null;
        if (array != null && array.length() != 0) {
            list = new ArrayList<BannerInfo>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    list.add(new BannerInfo((JSONObject) array.get(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getGotoType() {
        return gotoType;
    }

    public String getGotoArgs() {
        return gotoArgs;
    }

    /**
     * 根据不同的跳转类型做不同的处理
     * 
     * @param context
     * @param banner
     */
    public static void handleGoto(Context context, BannerInfo banner) {
        if (context == null || banner == null) {
            return;
        }
        switch (banner.getGotoType()) {
            case 1:
                try {
                    WebInfoBean web = new WebInfoBean();
                    String url = "";
                    try {
                        // Invalid JSON in gotoArgs throws here and is caught below, so nothing is
                        // opened. An empty or missing url also leads to no navigation.
                        JSONObject json = new JSONObject(banner.getGotoArgs());
                        if (json != null) {
                            url = json.optString("url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            break;
                        } else {
                            web.setGotoUrl(url);
                            web.setTitle(banner.getTitle());
                            HomeNavigator.openWebPage(context, web, WebInfoBean.LOGING_BANNER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    break;
                }
            default:
                break;
        }

    }

}
