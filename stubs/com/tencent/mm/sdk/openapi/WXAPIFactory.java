// Stand-in for the WeChat SDK (the SDK can't be had): a sign-in request is answered at once through the app's wxapi.WXEntryActivity, as the WeChat app would once the user agrees, with an auth code of the local test account; a pay request pays nothing.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** The WeChat account signed in on the device; its auth code is "wx-code-" + account. */
	public static String account = "tester";

	/**
	 * The app id and checkSignature are ignored here, unlike the SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context context;
		private boolean registered;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			registered = isWXAppInstalled();
			return registered;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Unlike the SDK, which hands a registered pay request on to WeChat, anything but a
			// sign-in request gives false.
			if (!registered || !(req instanceof SendAuth.Req)) {
				// no WeChat app here to pay: the order stays unpaid
				return false;
			}
			Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
					.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
					.putExtra("_wxapi_command_type", 1)
					.putExtra("_wxapi_resp_errcode", 0)
					.putExtra("_wxapi_sendauth_resp_code", "wx-code-" + account)
					.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
