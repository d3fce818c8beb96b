/*
 * Carries fifteen device and app values, set once in the constructor. toJson writes each one under
 * its field name for the push server upload. The constructor takes the values by position, so
 * callers must keep the declared order. The two int screen sizes sit next to each other, and
 * swapping height and width still compiles.
 */
package com.pelrorel.push.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The device and app description uploaded to the push server. */
public final class DeviceInfo {
	private final String deviceKey;
	private final String androidId;
	private final String deviceId;
	private final String subscriberId;
	private final String packageName;
	private final String channel;
	private final String manufacturer;
	private final String model;
	private final int screenHeight;
	private final int screenWidth;
	private final String osVersion;
	private final int versionCode;
	private final String versionName;
	private final String reserved;
	private final String extraInfo;

	public DeviceInfo(String deviceKey, String androidId, String deviceId,
			String subscriberId, String packageName, String channel,
			String manufacturer, String model, int screenHeight,
			int screenWidth, String osVersion, int versionCode,
			String versionName, String reserved, String extraInfo) {
		this.deviceKey = deviceKey;
		this.androidId = androidId;
		this.deviceId = deviceId;
		this.subscriberId = subscriberId;
		this.packageName = packageName;
		this.channel = channel;
		this.manufacturer = manufacturer;
		this.model = model;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.osVersion = osVersion;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.reserved = reserved;
		this.extraInfo = extraInfo;
	}

	/**
	 * A null string leaves its key out, while the three ints are always written.
	 * PushReporter.uploadUserInfoIfChanged compares the text of this JSON with the last text it
	 * sent. Adding or renaming a key here therefore makes the next start upload again.
	 */
	public final JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deviceKey", deviceKey);
		json.put("androidId", androidId);
		json.put("deviceId", deviceId);
		json.put("subscriberId", subscriberId);
		json.put("packageName", packageName);
		json.put("channel", channel);
		json.put("manufacturer", manufacturer);
		json.put("model", model);
		json.put("screenHeight", screenHeight);
		json.put("screenWidth", screenWidth);
		json.put("osVersion", osVersion);
		json.put("versionCode", versionCode);
		json.put("versionName", versionName);
		json.put("reserved", reserved);
		json.put("extraInfo", extraInfo);
		return json;
	}
}
