/*
 * Wraps the video-call server requests. Each method merges SettingHelper's common parameters with
 * its own fields and posts them through HttpRequestHelper to a dispatch URL built from two numeric
 * codes. It then reports to a ResultCallback, which may be null. A reply is JSON whose status
 * field decides the outcome, and content carries the payload. Gift replies are also written to
 * GiftInfoCache. uploadPhoto chains into sendYellowingPhoto, so its callback fires only after that
 * second request.
 */
package com.oblalio.mmv.video.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.avchatkit.model.GiftInfo;
import com.oblalio.callback.EventListener;
import com.oblalio.callback.StatusListener;
import com.oblalio.device.DeviceUtils;
import com.oblalio.device.StorageUtils;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.util.Analytics;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.LogUtils;
import com.oblalio.mmv.comm.util.UrlUtils;
import com.oblalio.mmv.setting.helper.SettingHelper;
import com.oblalio.mmv.video.model.CoinGiftInfo;
import com.oblalio.mmv.video.model.VideoCallInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 视频聊天网络接口管理 **/
public class VideoCallApi {

    /** 获取礼品列表 **/
    public static void fetchGiftInfoList(final Context context, final ResultCallback callback) {
        // The gift list needs only the common parameters and no call-specific fields.
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        String url = UrlUtils.buildDispatchUrl(400, 407);
        // The reply arrives later through the listener, so this method returns before the callback
        // runs.
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("getGiftInfoListDataFromServer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    // optInt with default 0 treats a reply with no status field, such as
                    // {"content":{...}}, as success; {"status":1} goes to onFailure(null).
                    if (json.optInt("status", 0) == 0) {
                        // optString turns the content object into its JSON text, which is the form
                        // loadGiftInfo parses later. The cache is written even when no callback is
                        // given.
                        GiftInfoCache.saveContent(json.optString("content"));
                        if (callback != null) {
                            // The payload is parsed again from the reply rather than read back
                            // from the cache. A missing content or base_info object throws inside
                            // the try and ends in onFailure(null).
                            JSONObject contentJson = json.optJSONObject("content");
                            JSONObject baseJson = contentJson.optJSONObject("base_info");
                            int coin = baseJson.optInt("coin");
                            Type type = new TypeToken<List<GiftInfo>>() {}.getType();
                            Gson gson = new Gson();

                            List<GiftInfo> giftList = gson.fromJson(contentJson.optString("gift_conf"), type);
                            // The two-argument constructor takes the gift list first, then the
                            // coin balance.
                            callback.onSuccess(new CoinGiftInfo(giftList, coin));
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the try ends here, whether it comes from bad JSON or from a
                    // throwing onSuccess. In the second case the caller sees onSuccess and then
                    // onFailure(null).
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // In every request here, onError is where the listener reports a failed request,
                // and it maps to onFailure(null).
                LogUtils.logInfo("getGiftInfoListDataFromServer hcpo_error");
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /** 送礼 **/
    public static void sendGift(final Context context, String videocallUuid, String vuserId,
            int coin, String giftId, final ResultCallback callback) {
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        // coin and giftId are sent as given; nothing here checks them against the cached balance
        // or gift list.
        svrData.put("videocall_uuid", videocallUuid);
        svrData.put("vuserid", vuserId);
        svrData.put("coin", coin);
        svrData.put("gift_id", giftId);
        String url = UrlUtils.buildDispatchUrl(400, 408);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                try {
                    JSONObject json = new JSONObject(str_ok);
                    if (json.optInt("status", 0) == 0) {
                        // This reply's content is written under the same cache key the gift list
                        // uses, so a later loadGiftInfo parses this reply instead.
                        GiftInfoCache.saveContent(json.optString("content"));
                        if (callback != null) {
                            // The remaining balance comes from content.base_info.surplus_coin. A
                            // missing field gives 0, and a missing object throws and becomes
                            // onFailure(null).
                            int surplusCoin = json.optJSONObject("content")
                                    .optJSONObject("base_info").optInt("surplus_coin");
                            callback.onSuccess(surplusCoin);
                        }
                    } else {
                        if (callback != null) {
                            // A server-side failure passes the response id, so callers can tell
                            // error kinds apart. Parse errors and onError pass null.
                            callback.onFailure(json.optString("id"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 向服务器发送通话状态，callType 决定附带的参数
     **/
    public static void sendCallStatus(final Context context, final int callType,
            final String callUserId, String customerChannelId, final String videocallUuid,
            String wyVideocallUuid, long idx, final ResultCallback callback) {
        // callType chooses the extra fields. Type 1 sends the customer channel. Types 2 and 3 send
        // both call uuids, and only type 2 adds idx. Types 4 and 5 send only videocall_uuid. Any
        // other value adds neither type nor call_userid, so only the common parameters go out.
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        switch (callType) {
            case 1:
                svrData.put("type", callType);
                svrData.put("call_userid", callUserId);
                svrData.put("customer_channel_id", customerChannelId);
                break;
            case 2:
                svrData.put("type", callType);
                svrData.put("call_userid", callUserId);
                svrData.put("videocall_uuid", videocallUuid);
                svrData.put("wy_videocall_uuid", wyVideocallUuid);
                svrData.put("idx", idx);
                break;
            case 3:
                svrData.put("type", callType);
                svrData.put("call_userid", callUserId);
                svrData.put("videocall_uuid", videocallUuid);
                svrData.put("wy_videocall_uuid", wyVideocallUuid);
                break;
            case 4:
            case 5:
                svrData.put("type", callType);
                svrData.put("call_userid", callUserId);
                svrData.put("videocall_uuid", videocallUuid);
                break;
            default:
                break;
        }
        // All call types share one endpoint, and the type field is what separates them.
        String url = UrlUtils.buildDispatchUrl(500, 501);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("sendVideoCallStatusToServer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            JSONObject contentJson = json.optJSONObject("content");
                            // VideoCallInfo reads base_info and user_info from content. If content
                            // is missing it is passed null and the object stays at its defaults.
                            VideoCallInfo vci = new VideoCallInfo(contentJson);
                            callback.onSuccess(vci);
                        }
                    } else {
                        if (callback != null) {
                            String id = json.optString("id");
                            // The ids 501.8, 501.3 and 501.9 are passed through unchanged so
                            // callers can branch on them. Any other failure passes the server's
                            // description text instead, which is an empty string when absent.
                            if ("501.8".equals(id)) {
                                callback.onFailure(id);
                            } else if ("501.3".equals(id)) {
                                callback.onFailure(id);
                            } else if ("501.9".equals(id)) {
                                callback.onFailure(id);
                            } else {
                                String description = json.optString("description");
                                callback.onFailure(description);
                            }

                            // Only call type 1 records event 402, tagged with the callee id and
                            // the reply's id. Other types record nothing on failure.
                            if (callType == 1) {
                                Analytics.recordEvent(context, "402", callUserId, id);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                LogUtils.logInfo("sendVideoCallStatusToServer hcpo_error");
                // For call type 1, a failed request is also recorded: with 100 when the device
                // reports a network connection, and with 200 when it does not.
                if (callType == 1) {
                    if (DeviceUtils.isNetworkConnected(context)) {// 网络连接
                        Analytics.recordEvent(context, "402", callUserId, "100");
                    } else {// 没有网络
                        Analytics.recordEvent(context, "402", callUserId, "200");
                    }
                }

                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /** 提交评分结果 **/
    public static void commitCallScore(final Context context, long wyVideocallUuid,
            String userIdB, int starNumber, int type, final ResultCallback callback) {
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        // wyVideocallUuid is a long here, while sendCallStatus takes the same field as a String.
        // Both go into the map under wy_videocall_uuid.
        svrData.put("wy_videocall_uuid", wyVideocallUuid);
        svrData.put("userid_b", userIdB);
        // starNumber and type are sent as given, with no range check here.
        svrData.put("star_number", starNumber);
        svrData.put("type", type);
        // The whole parameter map, common parameters included, is logged before sending.
        LogUtils.logInfo("commitCallEndScoreToServer map: " + svrData.toString());
        String url = UrlUtils.buildDispatchUrl(500, 500);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("commitCallEndScoreToServer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            // Success carries no payload. Every failure, including a parse error
                            // or onError, passes null.
                            callback.onSuccess(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /** 上传通话照片 **/
    public static void uploadPhoto(final Context context, final String filePath,
            final String userType, final String videocallUuid, final String accidA, final String accidB,
            Object surfaceView, final ResultCallback callback) {
        // The upload result arrives as the action string of onResponse, not through onUpdate.
        HttpRequestHelper.uploadCallFile(context, filePath, userType, videocallUuid, surfaceView,
                true, new EventListener() {
                    @Override
                    public void onUpdate(Long current, Long total, Object extra) {}

                    @Override
                    public void onResponse(String action, Object message) {
                        try {
                            // The action string is parsed as the server's JSON reply. A parse
                            // failure or a missing url is only printed.
                            JSONObject json = new JSONObject(action);
                            if (json.optInt("status", 0) == 0) {
                                JSONObject contentJson = json.optJSONObject("content");
                                String url = contentJson.getString("url").toString();
                                // The callback is reached only through this follow-up request. A
                                // non-zero upload status, a missing url or onError never calls it.
                                // videocallUuid is passed on as the wy_videocall_uuid field.
                                sendYellowingPhoto(context, url, userType, videocallUuid, accidA,
                                        accidB, callback);
                                // The local file is removed only after a successful upload. onError
                                // deletes it as well.
                                StorageUtils.deleteFile(filePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object data) {
                        StorageUtils.deleteFile(filePath);
                    }
                });
    }

    /** 发送通话照片信息 发到服务器 **/
    public static void sendYellowingPhoto(final Context context, final String picUrl,
            String userType, final String wyVideocallUuid, final String wyAccidA,
            final String wyAccidB, final ResultCallback callback) {
        // Reports a stored call photo by sending the URL returned by uploadPhoto, both account ids
        // and the user type under the call uuid.
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        svrData.put("wy_videocall_uuid", wyVideocallUuid);
        svrData.put("wy_accid_a", wyAccidA);
        svrData.put("wy_accid_b", wyAccidB);
        svrData.put("pic_url", picUrl);
        svrData.put("user_type", userType);
        String url = UrlUtils.buildDispatchUrl(500, 505);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("yellowingPhotoPicServer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    // Both outcomes carry no payload, so callers learn only success or failure.
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 拨打的时间相关设置
     */
    public static void fetchCallTimeLimit(final Context context, final ResultCallback callback) {
        // Only the common parameters are sent for the time settings.
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        String url = UrlUtils.buildDispatchUrl(500, 504);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("commitCallEndScoreToServer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            // A content object without time yields 5, and onSuccess receives it
                            // boxed as an Integer. A missing content object throws and ends in
                            // onFailure(null).
                            int time = json.optJSONObject("content").optInt("time", 5);
                            callback.onSuccess(time);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * 举报客户
     * 
     * @param userId 用户id
     * @param wyVideocallUuid 通话UUID
     */
    public static void reportCustomer(final Context context, String userId, long wyVideocallUuid,
            final ResultCallback callback) {
        HashMap<String, Object> svrData = SettingHelper.buildCommonParams(context);
        // userId goes out as vuserid, the same field name sendGift uses for the recipient.
        svrData.put("vuserid", userId);
        svrData.put("wy_videocall_uuid", wyVideocallUuid);
        // This request uses first dispatch code 100, unlike the 400 and 500 codes used by the
        // other requests in this class.
        String url = UrlUtils.buildDispatchUrl(100, 123);
        HttpRequestHelper.sendRequestAsync(null, url, svrData, new StatusListener() {
            @Override
            public void onStatus(String str_ok) {
                LogUtils.logInfo("reportCustomer str_ok: " + str_ok);
                try {
                    JSONObject json = new JSONObject(str_ok);
                    if (json.optInt("status", 0) == 0) {
                        if (callback != null) {
                            // The report result carries no payload on success.
                            callback.onSuccess(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure(null);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure(null);
                }
            }
        });

    }

}
