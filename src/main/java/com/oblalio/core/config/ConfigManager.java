/*
 * Every getInstance call builds a new wrapper over the same preferences file, so what stays shared
 * is the stored id, not the object.
 */
package com.oblalio.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the device id sent as "did": made once on first use and kept in the app's preferences.
 */
public class ConfigManager {
	private final SharedPreferences prefs;

	private ConfigManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("weme_config", Context.MODE_PRIVATE);
	}

	public static ConfigManager getInstance(Context context) {
		return new ConfigManager(context);
	}

	public synchronized String getDid() {
		String did = prefs.getString("did", "");
		if (did.isEmpty()) {
			// A random UUID with its dashes removed, 32 hex characters, made only when none is
			// stored yet.
			did = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before it is returned.
			prefs.edit().putString("did", did).commit();
		}
		return did;
	}
}
