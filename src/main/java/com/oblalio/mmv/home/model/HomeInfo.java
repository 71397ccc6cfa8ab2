/*
 * Collects one home response: the banners, the users, and whether more pages exist. Each part is
 * parsed by the helper for its own type.
 */
package com.oblalio.mmv.home.model;

import java.util.List;

import org.json.JSONObject;

public class HomeInfo {

    private List<BannerInfo> banners;
    private List<UserItem> users;
    private boolean hasMore = true;

    public HomeInfo() {
    }

    public HomeInfo(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject json) {
        // banners may end up null, because BannerInfo.parseList returns null for a missing or
        // empty array, while users is always a list.
        setBanners(BannerInfo.parseList(json.optJSONArray("banner_info")));
        setUsers(UserItem.parseList(json.optJSONArray("user_info")));
        // is_more defaults to 1, so a missing key yields true, while 0 yields false. This line
        // expects base_info to be present.
        setHasMore(json.optJSONObject("base_info").optInt("is_more", 1) == 1);
    }

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerInfo> banners) {
        this.banners = banners;
    }

    public List<UserItem> getUsers() {
        return users;
    }

    public void setUsers(List<UserItem> users) {
        this.users = users;
    }

    public boolean getHasMore() {
        return hasMore;
    }
    
    public void setHasMore(boolean isMore){
        hasMore = isMore;
    }

}
