package com.pelrorel.hmusic.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The app's alert dialog, built for and owned by an activity.
 */
public class AlertDialogBuilder extends AlertDialog {

	public AlertDialogBuilder(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
	}

	public void setTitleIcon(int resId) {
		setIcon(resId);
	}
}
