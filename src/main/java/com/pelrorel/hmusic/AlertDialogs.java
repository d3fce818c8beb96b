package com.pelrorel.hmusic;

import android.app.Activity;

import java.util.HashSet;

public final class AlertDialogs {
	private static HashSet dialogs = new HashSet();

	/**
	 * Each call builds and shows a new dialog that has only a positive button.
	 */
	public static void show(Activity local_Activity, String title_Text, String content_Text, String button_Text) {
		Object obj = new ConfirmDialog(local_Activity, title_Text, content_Text, button_Text);
		((ConfirmDialog) (obj)).show();
	}
}
