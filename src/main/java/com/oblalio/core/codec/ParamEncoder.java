/*
 * Gives a request value a single-line Base64 form; null maps to an empty string, and an encoding
 * failure leaves the value as it was.
 */
package com.oblalio.core.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a request value as Base64 of its UTF-8 bytes, without line breaks.
 */
public class ParamEncoder {

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
