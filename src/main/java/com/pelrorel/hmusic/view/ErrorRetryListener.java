package com.pelrorel.hmusic.view;

import android.view.View;

/**
 * A tap on the CRBT view's error view loads the box again.
 */
final class ErrorRetryListener implements View.OnClickListener {
	final EveCRBTView view;

	ErrorRetryListener(EveCRBTView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		view.load(true);
	}
}
