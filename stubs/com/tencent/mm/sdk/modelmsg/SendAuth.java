// Stand-in for the WeChat SDK's sign-in request and answer (the SDK can't be had).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * Unlike the SDK's answer, this extends no BaseResp and reads only the error code, code and
	 * state.
	 */
	public static class Resp {
		public int errCode;
		public String code;
		public String state;

		public Resp(Bundle bundle) {
			errCode = bundle.getInt("_wxapi_resp_errcode");
			code = bundle.getString("_wxapi_sendauth_resp_code");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
