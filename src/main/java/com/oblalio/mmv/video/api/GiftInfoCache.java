/*
 * Stores the content object of a gift response under one fixed cache key and later rebuilds a
 * CoinGiftInfo from it. saveContent must run before loadGiftInfo can return anything; VideoCallApi
 * calls it when a gift request succeeds.
 */
package com.oblalio.mmv.video.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.avchatkit.model.GiftInfo;
import com.oblalio.mmv.comm.util.CacheFileUtils;
import com.oblalio.mmv.video.model.CoinGiftInfo;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 礼品json数据缓存 并把它转换成对象model **/
public class GiftInfoCache {

    private static final String CACHE_KEY_GIFT_INFO = "tag_coin_gift_info";

    public static void saveContent(String content) {
        CacheFileUtils.putCachedValue(CACHE_KEY_GIFT_INFO, content);
    }

    public static CoinGiftInfo loadGiftInfo() {
        CoinGiftInfo coinGiftInfo = null;
        String cachedContent = CacheFileUtils.getCachedValue(CACHE_KEY_GIFT_INFO);
        // An empty or absent cache entry returns null without parsing, and a JSONException also
        // leaves the result null.
        if (!TextUtils.isEmpty(cachedContent)) {
            JSONObject json;
            try {
                json = new JSONObject(cachedContent);
                JSONObject baseJson = json.optJSONObject("base_info");
                int coin = baseJson.optInt("coin");
                Type type = new TypeToken<List<GiftInfo>>() {}.getType();
                Gson gson = new Gson();
                // gift_conf is read as JSON text and handed to Gson with a List<GiftInfo> type
                // token, which is the same parsing VideoCallApi does on a fresh response.
                List<GiftInfo> giftList = gson.fromJson(json.optString("gift_conf"), type);
                coinGiftInfo = new CoinGiftInfo();
                coinGiftInfo.setCoin(coin);
                coinGiftInfo.setGiftList(giftList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coinGiftInfo;
    }

}
