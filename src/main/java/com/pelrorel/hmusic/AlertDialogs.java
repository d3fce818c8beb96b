/*
 * Shows a one-button ConfirmDialog on the given activity, using the given title, message and
 * button text.
 */
package com.pelrorel.hmusic;

import android.app.Activity;

import java.util.HashSet;

public final class AlertDialogs {
	private static HashSet dialogs = new HashSet();

	public static void show(Activity activity, String title, String message, String buttonText) {
		new ConfirmDialog(activity, title, message, buttonText).show();
	}
}
