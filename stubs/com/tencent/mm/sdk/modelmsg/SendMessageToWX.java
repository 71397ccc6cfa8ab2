// Stand-in for the WeChat SDK's share answer (the SDK can't be had).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class SendMessageToWX {

	/**
	 * Extends no BaseResp, unlike the SDK's answer.
	 */
	public static class Resp {
		public int errCode;
		public String transaction;

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("_wxapi_resp_errcode");
			transaction = bundle.getString("_wxapi_resp_transaction");
		}
	}
}
