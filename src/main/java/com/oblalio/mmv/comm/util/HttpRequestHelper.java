/*
 * Sends POST requests through SecureHttp and uploads files to a file server. With a non-null
 * context, the request parameters are first merged into one JSON string under the key "string",
 * and DeviceInfo.getCachedId is passed along. With a null context, the map is sent as given and
 * null is passed. The upload methods need the file server address. When fileServerUrl is empty,
 * they first ask the dispatch endpoint (class 100, command 104) for it, read content.file_svr_url
 * from the reply and then upload. Otherwise they upload straight away. Upload progress, results
 * and errors are relayed to the caller's EventListener.
 */
package com.oblalio.mmv.comm.util;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.callback.EventListener;
import com.oblalio.callback.StatusListener;
import com.oblalio.device.HttpHelper;
import com.oblalio.device.HttpHelper.SecureHttp;
import com.oblalio.mmv.setting.helper.SettingHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * Both upload paths read this address and their failure handlers reset it to empty.
     */
    private static String fileServerUrl;

    public static String sendRequest(Context context, String url, HashMap<String, Object> params) {
        
        // encodeParams changes the caller's map in place, so afterwards the map passed in holds
        // only the merged "string" entry.
        params = context != null ? encodeParams(params) : params;
        return SecureHttp.postEncrypted(url, params, context == null ? null : DeviceInfo.getCachedId(context));
    }
    
    private static HashMap<String, Object> encodeParams(HashMap<String, Object> params) {
        
        // 将HTTP参数合并为一个JSON字符串
        if (params != null && !params.isEmpty()) {

            // Example: {uid=5, type="2"} becomes {string="{"uid":5,"type":"2"}"}; key order in the
            // JSON follows the HashMap's iteration order.
            JSONObject jo = new JSONObject();
            try {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    jo.put(e.getKey(), e.getValue());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            params.clear();
            params.put("string", jo.toString());

            // 打印合并后的参数
            logParams(params);
        }
        return params;
    }
    
    private static final void logParams(HashMap<String, Object> params) {

        StringBuilder sb = new StringBuilder();
        if (null != params && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                sb.append(key).append(":").append(params.get(key)).append("\n");
            }
        }
        Logger.debug("alex HTTPS PARAMS", sb.toString());
    }

    public static void sendRequestAsync(Context context, String url, HashMap<String, Object> params, StatusListener listener) {

        Logger.debug("alex HTTPS URL", url);

        params = context != null ? encodeParams(params) : params;
        // The listener gets the response body through onStatus, or onError if the request fails.
        SecureHttp.postEncryptedAsync(url, params, context == null ? null : DeviceInfo.getCachedId(context), listener);
    }
    
    /**
     * 异步上传文件方式
     * @param mmvFlag 为true时在文件服务器地址后附加上传参数
     */
    public static void uploadFile(Context context, final String localPath, final Object fileObj, final boolean mmvFlag, final EventListener listener) {
        
        if (TextUtils.isEmpty(fileServerUrl)) {
            
            final HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
            // The lookup passes a null context, so its parameters are sent without JSON merging
            // and with no cached id.
            sendRequestAsync(null, UrlUtils.buildDispatchUrl(100, 104), 
                    params, new StatusListener() {
                
                @Override
                public void onStatus(String body) {
                    
                    try {
                        // Expects a reply shaped like {"content": {"file_svr_url": "..."}}; a
                        // missing key throws JSONException just as malformed JSON does.
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject rspSerialJsonObject = jsonObject.getJSONObject("content");
                        String serverUrl = rspSerialJsonObject.getString("file_svr_url");
                        uploadToUrl(serverUrl, localPath, fileObj, listener, mmvFlag);
                        
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a malformed reply, fall back to onError, which returns fileObj
                        // without uploading.
                        onError();
                    }
                }

                @Override
                public void onError() {
                    // Clears the address and hands fileObj back through onError.
                    fileServerUrl = "";
                    listener.onError(fileObj);
                }
            });
        } else {
            uploadToUrl(fileServerUrl, localPath, fileObj, listener, mmvFlag);
        }
    }

    private static void uploadToUrl(String url, String localPath, final Object fileObj,
            final EventListener listener, boolean mmvFlag) {
        String newUrl = mmvFlag ? url + "?v_cmd=0&project=weme.group&type=1" : url;
        // The anonymous listener relays each of the three callbacks unchanged, and fileObj goes to
        // HttpHelper as the last argument.
        HttpHelper.uploadFile(newUrl, localPath, new EventListener() {
            
            @Override
            public void onUpdate(Long transferredBytes, Long totalBytes, Object id) {
                listener.onUpdate(transferredBytes, totalBytes, id);
            }
            
            @Override
            public void onResponse(String result, Object id) {
                listener.onResponse(result, id);
            }
            
            @Override
            public void onError(Object arg) {
                listener.onError(arg);
            }
        }, fileObj);
    }
    
    /**
     * 呼叫上传文件
     * @param mmvFlag 为true时在文件服务器地址后附加上传参数
     */
    public static void uploadCallFile(Context context, final String localPath, final String userType, final String uuid,
            final Object fileObj, final boolean mmvFlag, final EventListener listener) {
        
        if (TextUtils.isEmpty(fileServerUrl)) {
            
            final String commandUrl = UrlUtils.buildDispatchUrl(100, 104);
            final HashMap<String, Object> params = SettingHelper.buildCommonParams(context);
            // Unlike uploadFile, this address lookup also sends type "2".
            params.put("type", "2");
            sendRequestAsync(null, commandUrl, params, new StatusListener() {
                
                @Override
                public void onError() {
                    fileServerUrl = "";
                    listener.onError(fileObj);
                }
                
                @Override
                public void onStatus(String body) {
                    
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject rspSerialJsonObject = jsonObject.getJSONObject("content");
                        String serverUrl = rspSerialJsonObject.getString("file_svr_url");
                        uploadCallToUrl(serverUrl, localPath, userType, uuid, fileObj, listener, mmvFlag);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply takes the same path as a failed lookup request.
                        onError();
                    }
                }
            });
        } else {
            uploadCallToUrl(fileServerUrl, localPath, userType, uuid, fileObj, listener, mmvFlag);
        }
    }
    
    private static void uploadCallToUrl(String url, String localPath, final String userType, final String uuid,
            final Object fileObj, final EventListener listener, boolean mmvFlag) {
        // Example with userType "1" and uuid "abc": url +
        // "?type=2&v_cmd=5&project=weme.group&user_type=1&wy_videocall_uuid=abc"; the values are
        // appended without URL encoding.
        String newUrl = mmvFlag
                ? url + "?type=2&v_cmd=5&project=weme.group&user_type=" + userType + "&wy_videocall_uuid=" + uuid
                : url;
        HttpHelper.uploadFile(newUrl, localPath, new EventListener() {
            
            @Override
            public void onUpdate(Long transferredBytes, Long totalBytes, Object id) {
                listener.onUpdate(transferredBytes, totalBytes, id);
            }
            
            @Override
            public void onResponse(String result, Object id) {
                listener.onResponse(result, id);
            }
            
            @Override
            public void onError(Object arg) {
                listener.onError(arg);
            }
        }, fileObj);
    }
}
