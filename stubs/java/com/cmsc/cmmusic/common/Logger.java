// Stand-in for the China Mobile music SDK: its log helper.
package com.cmsc.cmmusic.common;

import android.util.Log;

final class Logger {
	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
