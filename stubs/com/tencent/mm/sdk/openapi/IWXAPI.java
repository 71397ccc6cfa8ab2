// Stand-in for the WeChat SDK's api (the SDK can't be had).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only three of the SDK's methods; handleIntent, openWXApp and the rest are absent.
 */
public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
