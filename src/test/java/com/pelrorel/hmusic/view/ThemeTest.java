/*
 * Robolectric tests of ring themes: applying one from the online list, the manager grid, the
 * detail screen, deletion, a theme that fails to load, and the lifetime of the theme screen's
 * receiver. find and tap locate rows and controls by their exact text and are static, so other
 * tests can use them. assertSounds checks that the system's default alarm, ringtone and
 * notification URIs point at the theme's media store ids. Themes end up in RingExpertManager's
 * themeList and under ApiConfig.ROOT_DIR.
 */
package com.pelrorel.hmusic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelrorel.hmusic.R;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.activity.EveThemeDetailActivity;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.crbt.CrbtOrderTest;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.media.Theme;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	static View find(View v, String text) {
		// contentEquals compares the characters whether getText returns a String or styled text.
		return CrbtOrderTest.find(v, f -> f instanceof TextView && text.contentEquals(((TextView) f).getText()));
	}

	/** Taps the control named text in the adapter's row that shows row. */
	static void tap(ListAdapter adapter, ViewGroup parent, String row, String text) {
		// Each row is built afresh through getView; the first row that holds the row text is used,
		// and from the control's text view the loop climbs to the nearest ancestor with a click
		// listener and clicks it.
		for (int i = 0; i < adapter.getCount(); i++) {
			View r = adapter.getView(i, null, parent);
			if (find(r, row) != null) {
				View v = find(r, text);
				while (!v.hasOnClickListeners())
					v = (View) v.getParent();
				v.performClick();
				return;
			}
		}
		// No row shows the text, so the test fails, with the row text as its message.
		throw new AssertionError(row);
	}

	static Uri uri(RingWrapper ring) {
		// A ring's id is appended to the external audio content URI, the form that the
		// default-sound checks compare against.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ring.id);
	}

	static void assertSounds(Context context, Theme theme) {
		// Only the alarm is polled; ringtone and notification are checked right after, so they
		// must already be set by then.
		assertTrue(TestHost.waitFor(() -> uri(theme.alarm).equals(
				RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM))));
		assertEquals(uri(theme.song), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
		assertEquals(uri(theme.notify), RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
	}

	@Test
	public void themeScreenLetsGoOfItsReceiverWithTheLauncher() {
		ActivityController<EveMainActivity> launcher = Robolectric.buildActivity(EveMainActivity.class).setup();
		// Opening the theme screen registers a receiver for the listupdate action, and destroying
		// the launcher must unregister it.
		launcher.get().findViewById(R.id.themeButton).performClick();
		Intent update = new Intent("com.pelrorel.hmusic.theme.listupdate");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
		launcher.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
	}

	@Test
	public void themeThatFailsToLoadLeavesTheThemeScreenUsable() {
		EveMainActivity main = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		CountDownLatch started = new CountDownLatch(1);
		// The task runs after everything queued on SERIAL_EXECUTOR before it, so the start's theme
		// list is loaded before the broadcast.
		AsyncTask.SERIAL_EXECUTOR.execute(started::countDown); // after the start's theme list
		assertTrue(TestHost.waitFor(() -> started.getCount() == 0));
		// Names theme t9, which has no files on disk, so loading it fails.
		main.sendBroadcast(new Intent("download_theme_finished").putExtra("theme", "t9")); // not on disk
		TestHost.settle(100);
		main.findViewById(R.id.themeButton).performClick();
		EveThemeManagerView manager = (EveThemeManagerView) ((FrameLayout) main.findViewById(R.id.mainContent)).getChildAt(1);
		// The manager must still come up and reach child 0, the state also seen after the last
		// theme is deleted.
		assertTrue(TestHost.waitFor(() -> manager.flipper.getDisplayedChild() == 0));
	}

	@Test
	public void applyListApplyDetailDelete() {
		final EveMainActivity main = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		final EveCategoryListView categories = (EveCategoryListView) main.findViewById(R.id.categoryList);
		assertTrue(TestHost.waitFor(() -> categories.adapter.getCount() > 0));
		// In this row the text to match and the control to tap are both 铃声主题.
		tap(categories.adapter, categories, "铃声主题", "铃声主题");
		final FrameLayout content = (FrameLayout) main.findViewById(R.id.mainContent);
		final EveOnlineMusicLibraryView library = (EveOnlineMusicLibraryView) content.getChildAt(1);
		assertTrue(TestHost.waitFor(() -> library.getDisplayedChild() == 2));
		EveOnlineListView list = (EveOnlineListView) library.findViewById(R.id.listView);
		tap(list.adapter, list, "清晨", "应用");

		// RingExpertManager's shared list; applying is done once the download has added the one
		// theme.
		final ArrayList themes = RingExpertManager.getInstance().themeList;
		assertTrue(TestHost.waitFor(() -> themes.size() == 1));
		final Theme theme = (Theme) themes.get(0);
		// the finished download sets the three sounds, as a tap in the grid does
		assertSounds(main, theme);
		assertEquals("已应用主题“清晨”", ShadowToast.getTextOfLatestToast());
		String[] files = new File(ApiConfig.ROOT_DIR, "t1").list();
		Arrays.sort(files);
		// Sorted, the theme directory holds cover, list and three songs named title_id.mp3.
		assertEquals("[cover, list, 夜曲_1003.mp3, 晴天_1001.mp3, 稻香_1002.mp3]", Arrays.toString(files));
		// Back closes the online library; the theme button then opens a manager on child 1, as one
		// theme exists.
		main.onBackPressed();
		main.findViewById(R.id.themeButton).performClick();
		EveThemeManagerView manager = (EveThemeManagerView) content.getChildAt(1);
		assertEquals(1, manager.flipper.getDisplayedChild());
		assertEquals("清晨", theme.title);

		// Clearing all three defaults makes the following assertSounds prove that tapping the grid
		// item sets them again.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM })
			RingtoneManager.setActualDefaultRingtoneUri(main, type, null);
		EveThemeGridView grid = manager.gridView;
		grid.performItemClick(null, 0, 0);
		assertSounds(main, theme);

		tap(grid.adapter, grid, "清晨", "详情");
		// The details tap starts EveThemeDetailActivity, which is built from that intent to read
		// its title and description.
		Intent intent = shadowOf(main).getNextStartedActivity();
		EveThemeDetailActivity detail = Robolectric.buildActivity(EveThemeDetailActivity.class, intent).setup().get();
		assertEquals("清晨", ((TextView) detail.findViewById(R.id.themeTitle)).getText().toString());
		assertEquals("鸟鸣与晨光", ((TextView) detail.findViewById(R.id.themeDesc)).getText().toString());

		tap(grid.adapter, grid, "清晨", "删除");
		// The confirm button sits on the dialog's negative button, and its label must be
		// dialog_ok.
		Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(main.getString(R.string.dialog_ok), ok.getText().toString());
		ok.performClick();
		// Deleting empties the list, turns the manager back to child 0, and removes the theme
		// directory.
		assertTrue(TestHost.waitFor(() -> themes.isEmpty()));
		assertEquals(0, manager.flipper.getDisplayedChild());
		assertFalse(new File(ApiConfig.ROOT_DIR, "t1").exists());
	}
}
