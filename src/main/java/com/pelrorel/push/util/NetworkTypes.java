/*
 * Reduces the active network to one of four strings. PushService compares the result with "wifi"
 * to decide whether to warn before a download.
 */
package com.pelrorel.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrorel.hmusic.util.NetworkState;

public final class NetworkTypes {
	/** "none" without a connection, else "wifi", "mobile" or "other". */
	public static String getNetworkType(Context context) {
		NetworkInfo info = NetworkState.getActiveNetwork(context);
		if (info == null || !info.isConnected())
			return "none";
		// Any other connected transport, such as Ethernet or Bluetooth, falls through to "other".
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}
}
