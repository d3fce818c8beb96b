package com.pelrorel.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The push module's own preferences: what it last showed and sent. */
public final class PreferenceStore {
	private final SharedPreferences prefs;

	public PreferenceStore(Context context) {
		prefs = context.getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public final String getString(String key) {
		return prefs.getString(key, null);
	}
}
