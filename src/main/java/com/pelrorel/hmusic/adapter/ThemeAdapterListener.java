package com.pelrorel.hmusic.adapter;

import com.pelrorel.hmusic.media.Theme;

/**
 * Receives what a theme row's buttons ask for.
 */
public interface ThemeAdapterListener {
	void onDetail(Theme theme);

	void onDelete(Theme theme);
}
