/*
 * ThemeItemClickListener posts here after applyEntries finishes on the database thread, so the
 * toast is built on this handler's thread and not on the worker.
 */
package com.pelrorel.hmusic.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.widget.ToastUtil;

/**
 * On the main thread: message 0 (obj the theme) says that the theme was applied.
 */
final class ThemeHandler extends Handler {
	final EveThemeGridView gridView;

	ThemeHandler(EveThemeGridView eveThemeGridView) {
		gridView = eveThemeGridView;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			Theme theme = (Theme) message.obj;
			// theme_applied takes the theme's title as its format argument.
			ToastUtil.makeText(gridView.activity, gridView.activity.getString(
					RingExpertManager.stringRes("theme_applied"), theme.title), Toast.LENGTH_SHORT).show();
		}
	}
}
