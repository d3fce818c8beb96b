package com.pelrorel.hmusic.view;

import com.pelrorel.hmusic.adapter.ThemeAdapterListener;
import com.pelrorel.hmusic.media.Theme;

/**
 * Hands a theme row's detail and delete buttons to its grid.
 */
final class ThemeAdapterCallback implements ThemeAdapterListener {
	final EveThemeGridView gridView;

	ThemeAdapterCallback(EveThemeGridView eveThemeGridView) {
		gridView = eveThemeGridView;
	}

	@Override
	public final void onDetail(Theme theme) {
		gridView.openDetail(theme);
	}

	@Override
	public final void onDelete(Theme theme) {
		gridView.confirmDelete(theme);
	}
}
