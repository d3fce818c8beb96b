package com.pelrorel.hmusic.view;

import android.os.Handler;
import android.os.Message;

import com.pelrorel.hmusic.RingExpertManager;

/**
 * Message 0 keeps the manager on child 2 and asks again every 200 ms while themeBusy is set,
 * then shows the grid, or child 0 when there are no themes.
 */
final class ThemeManagerHandler extends Handler {
	final EveThemeManagerView managerView;

	ThemeManagerHandler(EveThemeManagerView eveThemeManagerView) {
		managerView = eveThemeManagerView;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what != 0)
			return;
		if (RingExpertManager.themeBusy) {
			sendEmptyMessageDelayed(0, 200);
			return;
		}
		managerView.flipper.setDisplayedChild(RingExpertManager.getInstance().themeList.size() == 0 ? 0 : 1);
		managerView.gridView.refresh();
	}
}
