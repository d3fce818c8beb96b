// Stand-in for the China Mobile music SDK: its start, which reaches the SDK's service (the stub
// server). Code "0" when it answers; null when it can't be reached, so the app tries again later.
package com.cmsc.cmmusic.init;

import android.content.Context;

import com.cmsc.cmmusic.common.CmmBackend;

import java.util.Hashtable;

public final class InitCmmInterface {

	public static Hashtable initCmmEnv(Context context) {
		if (!CmmBackend.reachable(context)) {
			return null;
		}
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", "0");
		return result;
	}
}
