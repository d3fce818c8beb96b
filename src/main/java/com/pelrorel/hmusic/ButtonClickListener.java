package com.pelrorel.hmusic;

import android.content.DialogInterface;

/**
 * The handler of both buttons: it closes the dialog.
 */
final class ButtonClickListener implements DialogInterface.OnClickListener {
	final ConfirmDialog mDialog;

	ButtonClickListener(ConfirmDialog dialog) {
		mDialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (mDialog.listener != null) {
			DialogListener dialoglistener = mDialog.listener;
		}
		dialog.cancel();
	}
}
