/*
 * Splits a raw result map into a status, a result code and an auth code, all filled once in the
 * constructor and read through getters.
 */
package com.oblalio.mmv.pay.bean;

import java.util.Map;

/**
 * The Alipay auth result; result_code and auth_code are read from its result text.
 */
public class AuthResult {

	private String resultStatus;
	private String resultCode;
	private String authCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		if (removeBrackets) {
			result = result.replace("{", "").replace("}", "");
		}
		// Pairs are split on '&' and each pair only at its first '=', so a value may contain '='.
		// Quotes are stripped, a later duplicate key overwrites an earlier one, and a missing map
		// or result text leaves the fields null.
		for (String pair : result.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && "result_code".equals(kv[0])) {
				resultCode = kv[1].replace("\"", "");
			} else if (kv.length == 2 && "auth_code".equals(kv[0])) {
				authCode = kv[1].replace("\"", "");
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
