/*
 * Delegates to CommonUtils.DeviceUtils.md5, so equal texts always get equal names.
 */
package com.oblalio.core.encrypt;

import com.oblalio.device.CommonUtils;

/**
 * Stable file-name hash of a text (its MD5 in hex).
 */
public class HashUtils {
	public static String hash(String text) {
		return CommonUtils.DeviceUtils.md5(text);
	}
}
