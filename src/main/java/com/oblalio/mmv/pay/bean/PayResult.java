/*
 * Copies the status and the result text out of a raw result map; a null map leaves both fields
 * null.
 */
package com.oblalio.mmv.pay.bean;

import java.util.Map;

/**
 * The Alipay pay result: resultStatus "9000" means paid.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
			result = rawResult.get("result");
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
