// Stand-in for the Weibo sign-in SDK's URL utility (obfuscated name as the app calls it; the SDK can't be had).
package com.sina.weibo.sdk.c;

import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.b.e;

import java.util.Map;

public class g {

	/** The parameters as an url-encoded query, "k=v&k=v". */
	public static String a(e params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
		}
		return sb.toString();
	}

	/** The query and fragment parameters of an url. */
	public static Bundle a(String url) {
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		for (String part : new String[] { uri.getEncodedQuery(), uri.getEncodedFragment() }) {
			if (part == null) {
				continue;
			}
			for (String pair : part.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					values.putString(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1)));
				}
			}
		}
		return values;
	}
}
