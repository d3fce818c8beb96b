package com.pelrorel.hmusic.api.http;

import org.json.JSONObject;

/**
 * Reads optional values from a JSON reply, with a default for a missing or null one.
 */
public final class JsonHelper {

	private JsonHelper() {
	}

	public static int getInt(JSONObject obj, String key, int def) {
		if (obj == null || obj.isNull(key))
			return def;
		return obj.optInt(key, def);
	}

	public static String getString(JSONObject obj, String key, String def) {
		if (obj == null || obj.isNull(key))
			return def;
		return obj.optString(key, def);
	}
}
