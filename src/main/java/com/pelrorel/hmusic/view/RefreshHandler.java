/*
 * Runs load(true) on the looper this handler was created on; any other what value is ignored.
 */
package com.pelrorel.hmusic.view;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 reloads the CRBT view's box.
 */
final class RefreshHandler extends Handler {
	final EveCRBTView view;

	RefreshHandler(EveCRBTView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 0)
			view.load(true);
	}
}
