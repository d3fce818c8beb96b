/*
 * Shows a theme in read-only form from the intent extras alone: the title in the window and in a
 * text view, the description, the cover decoded from its file, and one line for each of the three
 * sounds. A missing extra or a cover that cannot be decoded leaves that view as the layout set it.
 */
package com.pelrorel.hmusic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.media.RingWrapper;

/**
 * Shows the theme EveThemeGridView.openDetail puts in the extras: theme_title, theme_image (the
 * cover file), theme_desc, and the entries entry_ring, entry_notify and entry_alarm.
 */
public class EveThemeDetailActivity extends EveBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RingExpertManager.layoutRes(this, "eve_theme_detail"));
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("theme_title"));
		((TextView) findViewById(RingExpertManager.idRes(this, "themeTitle"))).setText(intent.getStringExtra("theme_title"));
		((TextView) findViewById(RingExpertManager.idRes(this, "themeDesc"))).setText(intent.getStringExtra("theme_desc"));
		Bitmap bitmap = RingExpertManager.loadBitmap(intent.getStringExtra("theme_image"));
		if (bitmap != null)
			((ImageView) findViewById(RingExpertManager.idRes(this, "themeImage"))).setImageBitmap(bitmap);
		showEntry(intent, "entry_ring", "ringTitle", "theme_ring");
		showEntry(intent, "entry_notify", "notifyTitle", "theme_notify");
		showEntry(intent, "entry_alarm", "alarmTitle", "theme_alarm");
	}

	/**
	 * Reads the serialized entry under the key and fills the named text view with the format
	 * string applied to the entry's title. When the entry is absent, the line keeps its layout
	 * text.
	 */
	private void showEntry(Intent intent, String key, String viewName, String format) {
		RingWrapper entry = (RingWrapper) intent.getSerializableExtra(key);
		if (entry != null)
			((TextView) findViewById(RingExpertManager.idRes(this, viewName)))
					.setText(getString(RingExpertManager.stringRes(this, format), entry.title));
	}
}
