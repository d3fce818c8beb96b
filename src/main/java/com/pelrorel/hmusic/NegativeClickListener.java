package com.pelrorel.hmusic;

import android.content.DialogInterface;

/**
 * The negative button's handler.
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialog mDialog;

	NegativeClickListener(ConfirmDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		if (mDialog.listener != null) {
			DialogListener dialoglistener = mDialog.listener;
		}
		dialoginterface.cancel();
	}
}
