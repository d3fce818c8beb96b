package com.pelrorel.hmusic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrorel.hmusic.RingExpertManager;

/**
 * On com.pelrorel.hmusic.theme.listupdate the manager shows the grid, or child 0 when no theme
 * is left.
 */
final class ThemeChangeReceiver extends BroadcastReceiver {
	final EveThemeManagerView managerView;

	ThemeChangeReceiver(EveThemeManagerView eveThemeManagerView) {
		managerView = eveThemeManagerView;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		managerView.flipper.setDisplayedChild(RingExpertManager.getInstance().themeList.size() == 0 ? 0 : 1);
		managerView.gridView.refresh();
	}
}
