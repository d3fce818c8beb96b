/*
 * Opens a song list from the first category or from a search, then presses a row's play button. It
 * checks the playback service's current song, its MediaPlayer, the cached file and the button
 * label. The player is read by reflection from the service's private "player" field and inspected
 * through ShadowMediaPlayer. In Robolectric, playback only starts for a data source that has media
 * info registered, so the first test registers it for the cache path.
 */
package com.pelrorel.hmusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.view.EveCategoryListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Row action 6 of a category's or a search's song plays its ring through the service, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	private EveMainActivity activity;
	private ListView list;

	/** The launcher, then a tap on its first category (c101: 1001 晴天 first), or a search of keyword. */
	private void openLibrary(String keyword) {
		activity = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		final EveCategoryListView categories = (EveCategoryListView) activity.findViewById(
				RingExpertManager.idRes(activity, "categoryList"));
		// Both the category count and cmmSupported must be ready before either the category path
		// or the search path is used.
		assertTrue(TestHost.waitFor(() -> categories.getCategoryAdapter().getCount() > 0 && RingExpertManager.cmmSupported));
		if (keyword == null) {
			categories.getCategoryAdapter().getView(0, null, categories).performClick();
		} else {
			// Child 0 of the search view is the text field, and child 2 is the control that runs
			// the search.
			ViewGroup search = (ViewGroup) activity.findViewById(RingExpertManager.idRes(activity, "searchView"));
			((EditText) search.getChildAt(0)).setText(keyword);
			search.getChildAt(2).performClick();
		}
		ViewGroup songs = (ViewGroup) activity.findViewById(RingExpertManager.idRes(activity, "listView"));
		list = (ListView) songs.getChildAt(1);
		// More rows than headers plus one means at least two songs are loaded, which the tests
		// need since they press rows 0 and 1.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1));
	}

	/** The play button (action 6) of the row, as the adapter draws it now. */
	private Button playButton(int index) {
		// The wrapped adapter leaves out header views, so index counts songs only. The row is
		// drawn fresh, so its label shows the current play state.
		ViewGroup row = (ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				.getView(index, null, list);
		return (Button) ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0);
	}

	private static MediaPlaybackService service() {
		return MediaStoreHelper.service.getService();
	}

	private static MediaPlayer player() {
		// "player" is a private field read by reflection, so renaming it in the service breaks
		// these tests.
		return ReflectionHelpers.getField(service(), "player");
	}

	@Test
	public void playThenStopAnOnlineRing() {
		openLibrary(null);
		final String cache = ApiConfig.cacheDir + "/1001.mp3";
		// A 60000 ms duration with no preparation delay lets the shadow player prepare and play
		// the file the service writes at this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache), new ShadowMediaPlayer.MediaInfo(60000, 0));
		playButton(0).performClick();
		assertTrue(TestHost.waitFor(() -> player().isPlaying()));
		assertEquals(1001L, service().currentSong.id);
		assertEquals(3, service().currentSong.status);
		// The cached file matches the stub ring's length, so the ring was fetched into cacheDir
		// before it was played.
		assertEquals(new File("stubs/data/ring_1001.mp3").length(), new File(cache).length());
		assertEquals(DataSource.toDataSource(cache), ((ShadowMediaPlayer) Shadow.extract(player())).getDataSource());
		assertEquals("停止", playButton(0).getText().toString());

		// A second press on the same row stops playback. The settle gives the stop time to clear
		// currentSong and change the label.
		playButton(0).performClick();
		TestHost.settle(200);
		assertFalse(player().isPlaying());
		assertNull(service().currentSong);
		assertEquals("试听", playButton(0).getText().toString());
	}

	@Test
	public void sdkResultPlaysItsPrelistenAndAFailedFetchShowsPlayAgain() throws Exception {
		// Song 0's ring is made missing so its preview fetch fails, while the second result still
		// has its own file.
		StubServer.data().getJSONArray("songs").getJSONObject(0).put("ring", "missing.mp3");
		openLibrary("周杰伦"); // the SDK's songs: 晴天 (its ring gone), 夜曲
		playButton(1).performClick();
		assertTrue(TestHost.waitFor(() -> service().currentSong != null && service().currentSong.status == 3));
		// The playing song's cache file, at the path getCacheFile gives, has the length of
		// ring_1003.
		assertEquals(new File("stubs/data/ring_1003.mp3").length(),
				new File(service().getCacheFile(service().currentSong)).length());

		playButton(0).performClick();
		// Pressing the row whose fetch fails ends with no current song and the label back at its
		// idle text.
		assertTrue(TestHost.waitFor(() -> service().currentSong == null));
		assertEquals("试听", playButton(0).getText().toString());
	}

	@Test
	public void noNetworkAndNoCacheOnlyAlerts() {
		openLibrary(null);
		// With no network and nothing cached, a press only shows the alert. The settle then
		// confirms nothing plays and no cache file is written.
		TestHost.setNetwork(activity, false);
		playButton(0).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("请先连接网络后再重新点击试听!", shadowOf(alert).getMessage().toString());
		TestHost.settle(300);
		assertFalse(player().isPlaying());
		assertFalse(new File(ApiConfig.cacheDir + "/1001.mp3").exists());
	}
}
