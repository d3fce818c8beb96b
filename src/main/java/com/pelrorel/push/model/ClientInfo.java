/*
 * Holds the four strings of one app start and turns them into a JSON object keyed by the field
 * names. A null field is left out of the object, because JSONObject.put with a null value removes
 * the key.
 */
package com.pelrorel.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The login info of one start of the app, uploaded to the push server. */
public final class ClientInfo {
	private final String deviceId;
	private final String packageName;
	private final String channel;
	private final String date;

	public ClientInfo(String deviceId, String packageName, String channel,
			String date) {
		this.deviceId = deviceId;
		this.packageName = packageName;
		this.channel = channel;
		this.date = date;
	}

	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		json.put("packageName", packageName);
		json.put("channel", channel);
		json.put("date", date);
		return json;
	}
}
