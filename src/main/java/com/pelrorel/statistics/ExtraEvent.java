/*
 * Extends Event with a map of extra string pairs that are written as additional top-level keys of
 * the same JSON object and collected back from any key read does not recognise.
 */
package com.pelrorel.statistics;

import android.text.TextUtils;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;

final class ExtraEvent extends Event {
	/**
	 * Raw map expected to hold String keys and String values, which the casts in write rely on;
	 * the constructor replaces it only when a non-null map is passed.
	 */
	HashMap extras = new HashMap();

	public ExtraEvent(String id, HashMap extras) {
		super(id);
		if (extras != null)
			this.extras = extras;
	}

	@Override
	public final void read(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// Any key other than the five standard ones is read as a string into extras, so a
			// later write emits it again.
			if (key.equals("id"))
				this.id = reader.nextString();
			else if (key.equals("label")) {
				this.label = reader.nextString();
			} else if (key.equals("ts"))
				this.timestamp = reader.nextLong();
			else if (key.equals("duration"))
				this.duration = reader.nextLong();
			else if (key.equals("packageName"))
				this.packageName = reader.nextString();
			else
				this.extras.put(key, reader.nextString());
		}
		reader.endObject();
	}

	@Override
	public final void write(JsonWriter writer, boolean inSeconds)
			throws IOException {
		writer.beginObject();
		writer.name("id").value(this.id);
		if (!TextUtils.isEmpty(this.label))
			writer.name("label").value(this.label);
		writer.name("ts").value(
				inSeconds ? (System.currentTimeMillis() - this.timestamp)/1000
						: this.timestamp);
		// packageName comes from the pkg entry of MineAgent.deviceInfo rather than this event's
		// packageName field.
		try {
			writer.name("packageName").value(
					MineAgent.deviceInfo.getString("pkg"));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		if (this.duration != 0L)
			writer.name("duration").value(
					inSeconds ? this.duration / 1000 : this.duration);
		for (String key : (Set<String>) this.extras.keySet()) {
			String value = (String) this.extras.get(key);
			// Null or empty extra values are skipped, so such keys are gone after a write and read
			// round trip.
			if (!TextUtils.isEmpty(value))
				writer.name(key).value(value);
		}
		writer.endObject();
	}
}
