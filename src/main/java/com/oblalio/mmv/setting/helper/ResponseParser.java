/*
 * Turns a raw response body into a small outcome code from its JSON "status" field.
 */
package com.oblalio.mmv.setting.helper;

import org.json.JSONObject;

/**
 * HTTP 响应 / JSON 解析静态工具
 */
public class ResponseParser {

    /** 解析 status 字段："0" 返回 1，其他返回 2，解析失败返回 0 */
    public static int parseStatusCode(String result) {
        int type = 0;
        try {
            JSONObject json = new JSONObject(result);
            // A missing status gives optString an empty string, so the result is 2. A status of 0,
            // as a string or a number, gives 1.
            if (json.optString("status").equals("0")) {
                type = 1;
            } else {
                type = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
