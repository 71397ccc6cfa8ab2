/*
 * Pairs a coin balance with a gift list. loadGiftInfo fills it through the setters, and
 * fetchGiftInfoList uses the two-argument constructor.
 */
package com.oblalio.mmv.video.model;

import com.netease.nim.avchatkit.model.GiftInfo;

import java.util.List;

public class CoinGiftInfo {

    private List<GiftInfo> giftList;
    private int coin;

    public CoinGiftInfo() {}

    /**
     * The argument order is list first, then coin.
     */
    public CoinGiftInfo(List<GiftInfo> giftList, int coin) {
        this.coin = coin;
        this.giftList = giftList;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public List<GiftInfo> getGiftList() {
        return giftList;
    }

    public void setGiftList(List<GiftInfo> giftList) {
        this.giftList = giftList;
    }

}
