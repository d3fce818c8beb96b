/*
 * Reads go straight to the stored values, so a put is not seen by the getters until commit or
 * apply has run. getInt alone has a fixed default of 0.
 */
package com.pelrorel.hmusic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences. Puts collect in one editor and chain; commit or apply
 * writes them.
 */
public final class PreferenceHelper {
	private final SharedPreferences prefs;
	/**
	 * Null between batches; the first put after a commit or apply creates a new one.
	 */
	private SharedPreferences.Editor editor;

	public PreferenceHelper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Each put lands in this shared editor, so puts from different callers mix into one batch
	 * until someone commits.
	 */
	private SharedPreferences.Editor edit() {
		if (editor == null)
			editor = prefs.edit();
		return editor;
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public PreferenceHelper putBoolean(String key, boolean value) {
		edit().putBoolean(key, value);
		return this;
	}

	public PreferenceHelper putInt(String key, int value) {
		edit().putInt(key, value);
		return this;
	}

	public PreferenceHelper putLong(String key, long value) {
		edit().putLong(key, value);
		return this;
	}

	public PreferenceHelper putString(String key, String value) {
		edit().putString(key, value);
		return this;
	}

	/**
	 * Writes synchronously and reports whether the write succeeded. The editor is dropped either
	 * way, so the puts of a failed batch are lost and not retried.
	 */
	public boolean commit() {
		boolean ok = edit().commit();
		editor = null;
		return ok;
	}

	/**
	 * Returns at once and writes in the background, with no result to check.
	 */
	public void apply() {
		edit().apply();
		editor = null;
	}
}
