/*
 * Adds to the inherited device helpers a check of a raw server reply that turns the session-ended
 * id into an app-wide broadcast.
 */
package com.oblalio.device;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The device helpers of CommonUtils.DeviceUtils, with the reply check shared by the requests.
 */
public class DeviceUtils extends CommonUtils.DeviceUtils {

	/**
	 * A reply with id "100.5" means the account's session was ended on the server (the login
	 * reads it the same way): the offline notice is raised.
	 */
	public static void handleResponse(Context context, String json) {
		JSONObject reply = JsonParser.parseJson(json);
		// Nothing happens when the text doesn't parse, the context is null, or id is missing or
		// different.
		if (context != null && reply != null && "100.5".equals(reply.optString("id"))) {
			Intent intent = new Intent("com.oblalio.mmv.weme_receiver_action_notify_offline");
			intent.putExtra("type", 3);
			context.sendBroadcast(intent);
		}
	}
}
