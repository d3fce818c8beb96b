package com.pelrorel.hmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.hmusic.view.EveThemeGridView;
import com.pelrorel.hmusic.widget.ToastUtil;

/**
 * Media events rescan the local rings; a finished theme download is added to the manager's
 * themes and its three sounds are set, as a tap on it in the theme grid sets them; a network
 * that comes back runs the CMM initialisation that was deferred.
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
			Theme theme = manager.applyTheme(intent.getStringExtra("theme"));
			if (theme != null) {
				EveThemeGridView.applyEntries(context, theme);
				ToastUtil.makeText(context, context.getString(RingExpertManager.stringRes("theme_applied"),
						theme.title), Toast.LENGTH_SHORT).show();
			}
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
