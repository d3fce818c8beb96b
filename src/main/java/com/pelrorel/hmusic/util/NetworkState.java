package com.pelrorel.hmusic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelrorel.hmusic.RingExpertManager;

/**
 * The one place that asks ConnectivityManager about the network; the other network checks of the
 * app call these.
 */
public final class NetworkState {
	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected() {
		NetworkInfo info = getActiveNetwork(RingExpertManager.getApplication());
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetwork(RingExpertManager.getApplication());
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork() {
		NetworkInfo info = getActiveNetwork(RingExpertManager.getApplication());
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
