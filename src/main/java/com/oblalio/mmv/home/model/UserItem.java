/*
 * Wraps one CamgirlInfo for the home user list. parseList always returns a list: it is empty for a
 * null or empty array, and after a JSONException it holds the items read before the failure.
 */
package com.oblalio.mmv.home.model;

import com.oblalio.mmv.comm.bean.CamgirlInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserItem {

    private CamgirlInfo camgirl;

    public CamgirlInfo getCamgirl() {
        return camgirl;
    }

    public void setCamgirl(CamgirlInfo camgirl) {
        this.camgirl = camgirl;
    }
    
    public static List<UserItem> parseList(JSONArray json){
        List<UserItem> list = new ArrayList<UserItem>();
        if(json != null && json.length() > 0){
            try {
                for(int i = 0; i < json.length(); i++){
                    UserItem item = new UserItem();
                    item.setCamgirl(new CamgirlInfo(json.getJSONObject(i)));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
