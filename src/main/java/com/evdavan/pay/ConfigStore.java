/*
 * Persists one PayConfig as Gson JSON under the key "config", in an app-private SharedPreferences
 * file of the same name reached through the application context.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * persistence data manager
 */
public final class ConfigStore {

	public static PayConfig loadConfig(Context context) {
		if (context != null) {
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// A missing or empty entry returns null, which BasePayManager treats as having no
			// config.
			String json = preferences.getString("config", "");
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				return gson.fromJson(json, new TypeToken<PayConfig>() {
				}.getType());
			}
		}
		return null;
	}

	public static void saveConfig(Context context, PayConfig config) {
		if (context != null && config != null) {
			SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			Gson gson = new Gson();
			// commit writes synchronously on the calling thread.
			preferences.edit().putString("config", gson.toJson(config)).commit();
		}
	}
}
