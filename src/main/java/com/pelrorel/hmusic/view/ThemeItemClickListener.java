package com.pelrorel.hmusic.view;

import android.view.View;
import android.widget.AdapterView;

import com.pelrorel.hmusic.media.Theme;

/**
 * A tap on a theme applies its three sounds on the grid's database thread; ThemeHandler then
 * tells the user.
 */
final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final EveThemeGridView gridView;

	ThemeItemClickListener(EveThemeGridView eveThemeGridView) {
		gridView = eveThemeGridView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final Theme theme = (Theme) parent.getItemAtPosition(position);
		if (theme == null)
			return;
		EveThemeGridView.databaseHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (gridView.lock) {
					gridView.applyEntries(theme);
				}
				gridView.handler.obtainMessage(0, theme).sendToTarget();
			}
		});
	}
}
