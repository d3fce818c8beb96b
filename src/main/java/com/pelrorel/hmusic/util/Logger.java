/*
 * Thin wrappers over android.util.Log: log, i and info write at info level, d and debug at debug
 * level, warn at warning level, and e and error at error level, with no formatting of their own.
 */
package com.pelrorel.hmusic.util;

import android.util.Log;

/**
 * The app's log calls under the names its classes use.
 */
public final class Logger {
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
