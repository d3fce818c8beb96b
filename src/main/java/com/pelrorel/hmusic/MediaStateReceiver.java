package com.pelrorel.hmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.Logger;

/**
 * Media events rescan the local rings; a finished theme download is applied to the manager's
 * themes; a network that comes back runs the CMM initialisation that was deferred.
 */
final class MediaStateReceiver extends BroadcastReceiver {
	final RingExpertManager manager;

	MediaStateReceiver(RingExpertManager m) {
		manager = m;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.debug(RingExpertManager.TAG, "MediaStateReceiver " + action);
		if ("download_theme_finished".equals(action)) {
			manager.applyTheme(intent.getStringExtra("theme"));
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			if (RingExpertManager.cmmDeferred && CacheUtil.isNetworkConnected())
				new Thread(new InitCmmRunnable(null)).start();
		} else if (!"android.intent.action.MEDIA_SCANNER_STARTED".equals(action)) {
			// mounted, removed, unmounted, ejected or scanned: the rings on storage changed
			RingExpertManager.scanDone = false;
			manager.startMediaLoad();
		}
	}
}
