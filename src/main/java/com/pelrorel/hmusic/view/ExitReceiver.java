package com.pelrorel.hmusic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrorel.hmusic.crbt.CrbtManager;

/**
 * The CRBT view's receiver: the app's exit lets go of it; an ordered tone reloads the box.
 */
final class ExitReceiver extends BroadcastReceiver {
	final EveCRBTView view;

	ExitReceiver(EveCRBTView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.pelrorel.hmusic.ExitApp".equals(action))
			view.unregister();
		else if (CrbtManager.CRBT_ORDER_ACTION.equals(action))
			view.handler.sendEmptyMessage(0);
	}
}
