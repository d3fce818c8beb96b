/*
 * Builds a dialog entirely in its constructor from a title, a message and one button label. Each
 * button it adds gets a ButtonClickListener, which cancels the dialog on click. The listener field
 * starts null and is read both by ButtonClickListener and by cancel.
 */
package com.pelrorel.hmusic;

import android.app.Activity;
import android.os.Bundle;

import com.pelrorel.hmusic.dialog.AlertDialogBuilder;

final class ConfirmDialog extends AlertDialogBuilder {	
	DialogListener listener;
	private boolean negativeHidden;
	private String negativeText;
	private String title;
	private int titleResId;
	private String message;
	private String positiveText;

	public ConfirmDialog (Activity activity, String titleText, String messageText, String buttonText) {
		super(activity);
		title = titleText;
		titleResId = 0;
		message = messageText;
		positiveText = buttonText;
		negativeText = null;
		listener = null;
		// The constructor sets negativeHidden to true and titleResId to 0, so it adds no icon and
		// no negative button, only the positive one through setButton2.
		negativeHidden = true;
		setTitle(title);
		if (titleResId > 0) {
			setTitleIcon(titleResId);
		}
		setMessage(message);

		if (!negativeHidden) {
			setButton(negativeText, new ButtonClickListener(this));
		}

		setButton2(positiveText, new ButtonClickListener(this));
	}
	@Override
	protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
	@Override
	public final void cancel() {
		super.cancel();
		if (listener != null) {
			DialogListener dialoglistener = listener;
		}
	}

}
