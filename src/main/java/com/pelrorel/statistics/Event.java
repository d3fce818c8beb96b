/*
 * Holds one recorded event (id, optional label, start timestamp, duration, package name) and
 * converts it to and from a single JSON object through Android's streaming JsonReader and
 * JsonWriter.
 */
package com.pelrorel.statistics;

import android.text.TextUtils;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;

class Event {
	long timestamp;
	long duration;
	String id;
	String label;
	String packageName;

	public Event(String id) {
		this.id = id;
	}

	/**
	 * Fields whose keys are absent from the object keep their current values, so the id set by the
	 * constructor survives if the JSON carries no id.
	 */
	public void read(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("id"))
				this.id = reader.nextString();
			else if (key.equals("label"))
				this.label = reader.nextString();
			else if (key.equals("ts"))
				this.timestamp = reader.nextLong();
			else if (key.equals("duration"))
				this.duration = reader.nextLong();
			else if (key.equals("packageName"))
				this.packageName = reader.nextString();
		}
		reader.endObject();
	}

	// inSeconds: write ts as seconds elapsed since the event and duration in seconds
	public void write(JsonWriter writer, boolean inSeconds)
			throws IOException {
		writer.beginObject();
		writer.name("id").value(this.id);
		if (!TextUtils.isEmpty(this.label))
			writer.name("label").value(this.label);
		// With inSeconds, ts becomes the event's age in whole seconds (recorded 90500 ms ago gives
		// 90); otherwise the raw millisecond timestamp is written.
		writer.name("ts").value(
				inSeconds ? (System.currentTimeMillis() - this.timestamp)/1000
						: this.timestamp);
		writer.name("packageName").value(this.packageName);
		// A zero duration is left out, so read then keeps duration at its default of 0.
		if (this.duration != 0L)
			writer.name("duration").value(
					inSeconds ? this.duration / 1000 : this.duration);
		writer.endObject();
	}
}
