/*
 * Screen through which the WeChat sign-in answer arrives: once BaseActivity's setup has run, it
 * passes itself to WechatAuth.handleResponse.
 */
package com.oblalio.mmv.wxapi;

import android.os.Bundle;

import com.oblalio.mmv.aini.qqlogin.WechatAuth;
import com.oblalio.mmv.comm.BaseActivity;

/**
 * wechat entry点
 */
public class WXEntryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WechatAuth.handleResponse(this);
	}

}
