package com.pelrorel.hmusic.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.util.CacheUtil;

import java.io.File;

/**
 * OK of the delete dialog: the theme's directory (list, cover and rings) goes, and so does its
 * entry in the theme list; listupdate lets the manager show child 0 when none is left.
 */
final class ThemeDeleteListener implements DialogInterface.OnClickListener {
	final EveThemeGridView gridView;
	final Theme theme;

	ThemeDeleteListener(EveThemeGridView eveThemeGridView, Theme theme) {
		gridView = eveThemeGridView;
		this.theme = theme;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String dir = ApiConfig.ROOT_DIR + "/" + theme.id;
		CacheUtil.clearCache(dir);
		new File(dir).delete();
		RingExpertManager.getInstance().themeList.remove(theme);
		gridView.refresh();
		Intent intent = new Intent();
		intent.setAction("com.pelrorel.hmusic.theme.listupdate");
		RingExpertManager.getApplication().sendBroadcast(intent);
	}
}
