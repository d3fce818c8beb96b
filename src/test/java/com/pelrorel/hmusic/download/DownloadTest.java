/*
 * Checks the ring, full-song, play and apply buttons on a category row: downloads run once, are
 * stored as jobs and rings in RingDatabase, and show the right toasts or alerts. It also checks a
 * media-store rescan. openSong opens the first category and returns its second song. tap draws
 * that row fresh and clicks a button by its position in the row's last child group. finished looks
 * up the stored job for a song and type: the tests use type 0 after a ring tap and type 4 after a
 * full-song tap. Some tests hold or probe AsyncTask.SERIAL_EXECUTOR so their checks run after
 * queued work.
 */
package com.pelrorel.hmusic.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.data.RingDatabase;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.service.MediaPlaybackService;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.view.EveCategoryListView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	// row buttons: 6 play, 2 ring, 9 full song, 1, 10, 3 apply, 5
	static final int PLAY = 0, RING = 1, SONG = 2, APPLY = 5;
	ListView rows;
	RingDatabase db;

	/** The launcher, a tap on its first category (c101); row 1 is 稻香 (1002), which has no CRBT id. */
	EveCategoryEntry openSong() {
		EveMainActivity activity = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		EveCategoryListView categories = activity.findViewById(RingExpertManager.idRes(activity, "categoryList"));
		assertTrue(TestHost.waitFor(() -> categories.getCategoryAdapter().getCount() > 0));
		categories.getCategoryAdapter().getView(0, null, categories).performClick();
		ViewGroup list = activity.findViewById(RingExpertManager.idRes(activity, "listView"));
		// The song ListView is child 1 of the listView container.
		rows = (ListView) list.getChildAt(1);
		assertTrue(TestHost.waitFor(() -> rows.getAdapter().getCount() > 3));
		db = RingExpertManager.getInstance().getRepository();
		// getItem on the full adapter counts header views, so the header count is added to reach
		// song 1. tap asks the wrapped adapter for position 1 directly, and both reach the same
		// song.
		EveCategoryEntry song = (EveCategoryEntry) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1);
		assertEquals("稻香", song.title);
		return song;
	}

	void tap(int button) {
		ViewGroup row = (ViewGroup) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(1, null, rows);
		((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(button).performClick();
	}

	boolean finished(EveCategoryEntry e, int type) {
		DownloadJob job = db.loadJob(e.categoryId, type);
		// A null job means nothing was stored for that key and type.
		return job != null && job.getState() == 3;
	}

	@Test
	public void ringDownloadsOnceAndIsThenKnown() {
		EveCategoryEntry song = openSong();
		CountDownLatch taps = new CountDownLatch(1);
		// This task blocks the serial queue until both ring taps are made. The first job therefore
		// can't finish before the second tap, and releasing the latch lets the jobs run in order.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				taps.await();
			} catch (InterruptedException e) {
			}
		});
		tap(RING);
		tap(RING); // a second job, run after the first, finds the ring in place and needs no server
		taps.countDown();
		assertTrue(TestHost.waitFor(song::isRingDownloaded));
		// The server is stopped while the job queue empties, which shows the second job finished
		// without fetching. The finally restarts it for the rest of the run.
		StubServer.stop();
		try {
			assertTrue(TestHost.waitFor(() -> RingExpertManager.getInstance().getDownloader().findJob(song.downloadKey) == null));
		} finally {
			StubServer.start();
		}
		// No toast was shown while both jobs ran.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(finished(song, 0));
		assertEquals(new File("stubs/data/ring_1002.mp3").length(), new File(song.downloadKey).length());
		RingWrapper ring = db.findRingByPath(song.downloadKey);
		assertTrue(ring.mediaId > 0);
		assertEquals("1002", ring.musicId);
		// A third tap finds the ring downloaded and shows the toast naming the song instead of
		// starting a job.
		tap(RING);
		assertEquals("稻香 已下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadIsToldAndLeavesTheQueue() throws Exception {
		// Song 1's ring is pointed at a file the stub server lacks, so its download fails.
		StubServer.data().getJSONArray("songs").getJSONObject(1).put("ring", "missing.mp3");
		EveCategoryEntry song = openSong();
		tap(RING);
		// The failure toast names the music id. Afterwards the job has left the downloader and no
		// file is left at downloadKey.
		assertTrue(TestHost.waitFor(() -> "1002 下载失败".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(RingExpertManager.getInstance().getDownloader().findJob(song.downloadKey));
		assertFalse(new File(song.downloadKey).exists());
	}

	@Test
	public void fullSongDownloadsTheSong() {
		EveCategoryEntry song = openSong();
		tap(SONG);
		assertTrue(TestHost.waitFor(() -> finished(song, 4)));
		assertEquals(new File("stubs/data/song_1002.mp3").length(),
				new File(CacheUtil.buildRingFile(song.categoryId, song.trackName, ".mp3", true)).length());
		assertFalse(new File(song.downloadKey).exists());

		// The ring count is taken before the second tap, to show that this tap only toasts and
		// adds no ring.
		int rings = db.loadRings().size();
		tap(SONG);
		assertEquals("稻香(全曲) 已下载", ShadowToast.getTextOfLatestToast());
		CountDownLatch saved = new CountDownLatch(1);
		// The serial executor runs tasks in the order they were queued, so once this task has run,
		// whatever the tap queued earlier is done.
		AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown); // after the tap's save
		assertTrue(TestHost.waitFor(() -> saved.getCount() == 0));
		assertEquals(rings, db.loadRings().size());
		assertNull(db.findRingByPath(song.downloadKey));
	}

	@Test
	public void stopStopsAPlayingDownloadedRing() {
		EveCategoryEntry song = openSong();
		tap(RING);
		assertTrue(TestHost.waitFor(() -> finished(song, 0)));
		// The first play tap plays the file at downloadKey. The second stops it, and after the
		// settle the service has cleared currentSong.
		tap(PLAY);
		MediaPlaybackService service = MediaStoreHelper.service.getService();
		assertTrue(TestHost.waitFor(() -> service.currentSong != null && service.currentSong.status == 3));
		assertEquals(song.downloadKey, service.currentSong.path);
		tap(PLAY);
		TestHost.settle(200);
		assertNull(service.currentSong);
	}

	@Test
	public void applyMakesTheRingTheRingtone() {
		EveCategoryEntry song = openSong();
		tap(APPLY);
		// The ring isn't downloaded before apply. The expected URI is built from the media id the
		// database records for downloadKey, so apply must both fetch and register the ring.
		assertTrue(TestHost.waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(
				RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE) != null));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				db.findRingByPath(song.downloadKey).mediaId), RingtoneManager.getActualDefaultRingtoneUri(
				RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void noNetworkShowsTheAlert() {
		EveCategoryEntry song = openSong();
		// With no active network, the ring tap shows the alert and stores no job for type 0.
		TestHost.setNetwork(RuntimeEnvironment.getApplication(), false);
		tap(RING);
		// A fixed settle is used here, since part of what is checked is that no job appears.
		TestHost.settle(300);
		assertEquals("请先连接网络后再重新点击铃声!",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(db.loadJob(song.categoryId, 0));
	}

	/** A media event rescans the media store into the database, leaving out AMR and MIDI. */
	@Test
	public void mediaEventScansTheLocalRings() {
		String dir = Environment.getExternalStorageDirectory().getPath();
		// Two media-store rows are inserted, an MP3 and an AMR file. Only the MP3 may reach the
		// database.
		for (String[] r : new String[][] { { "/a.mp3", "audio/mpeg" }, { "/b.amr", "audio/amr" } }) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DATA, dir + r[0]);
			v.put(MediaStore.Audio.Media.MIME_TYPE, r[1]);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(dir))));
		RingDatabase db = RingExpertManager.getInstance().getRepository();
		assertTrue(TestHost.waitFor(() -> db.findRingByPath(dir + "/a.mp3") != null));
		// A single ring means the AMR row was left out. The scanned MP3 is stored with sourceType
		// 1.
		assertEquals(1, db.loadRings().size());
		assertEquals(1, db.findRingByPath(dir + "/a.mp3").sourceType);
	}
}
