package com.pelrorel.hmusic.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.CacheUtil;

import java.util.HashSet;

/**
 * Plays one ring at a time: open makes it the current song, play prepares it through PlaySongTask
 * (its downloaded file or its cache file, else RingSetTask fetches the stream into the cache).
 * Each change of the current song is broadcast as com.pelrorel.hmusic.metachanged with its id and
 * status (1 waiting for its download, 2 downloading, 3 playing, 0 stopped).
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "MediaPlaybackService";

	/** The activity that shows the alerts of a play. */
	public static Activity context;

	public RingWrapper currentSong;
	public boolean isPreparing = false;
	public boolean preferOnline = false;
	/** The current song waits for a PlaySongTask to prepare it. */
	public boolean songPending = false;

	private MediaPlayer player;
	private boolean prepared = false;
	private PlaySongTask playTask;
	/** The ids of the songs that a task is preparing or fetching. */
	private final HashSet<Long> preparing = new HashSet<Long>();
	private final IBinder binder = new LocalBinder();

	/**
	 * What bindToService gets and MediaStoreHelper.service holds: the service, and the calls the
	 * views make on it, which like any binder call may throw RemoteException.
	 */
	public class LocalBinder extends Binder {
		public MediaPlaybackService getService() {
			return MediaPlaybackService.this;
		}

		public void open(RingWrapper song) throws RemoteException {
			MediaPlaybackService.this.open(song);
		}

		public void play() throws RemoteException {
			MediaPlaybackService.this.play();
		}

		public void stop() throws RemoteException {
			MediaPlaybackService.this.stop();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
	}

	@Override
	public void onDestroy() {
		stop();
		player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	/**
	 * Makes the song current; a preparation still running for the previous one is dropped.
	 */
	public void open(RingWrapper song) {
		if (playTask != null)
			playTask.cancel(true);
		currentSong = song;
		songPending = song != null;
		if (song != null)
			song.status = 1;
	}

	public void play() {
		if (currentSong == null)
			return;
		if (songPending) {
			if (!preparing.contains(currentSong.id)) {
				playTask = new PlaySongTask(this);
				playTask.execute();
			}
		} else if (prepared) {
			startPlayback();
			currentSong.status = 3;
			notifyChange("com.pelrorel.hmusic.metachanged");
		}
	}

	/**
	 * Stops the player. Outside a preparation the current song is closed too; during one
	 * (PlaySongTask stopping the previous sound) it stays current.
	 */
	public void stop() {
		if (prepared) {
			player.stop();
			player.reset();
			prepared = false;
		}
		if (currentSong != null)
			currentSong.status = 0;
		if (!isPreparing) {
			currentSong = null;
			songPending = false;
			notifyChange("com.pelrorel.hmusic.metachanged");
		}
	}

	public void prepareSong(long id) {
		preparing.add(id);
	}

	public void releaseSong(long id) {
		preparing.remove(id);
	}

	/**
	 * The file the song plays from: its downloaded file, else its cache file; null with neither.
	 */
	public String getDownloadSongFile(RingWrapper song) {
		if (song.path != null && CacheUtil.exists(song.path))
			return song.path;
		String cacheFile = getCacheFile(song);
		return CacheUtil.exists(cacheFile) ? cacheFile : null;
	}

	final String getCacheFile(RingWrapper song) {
		return ApiConfig.cacheDir + "/" + song.id + ".mp3";
	}

	public void setDataSource(String path) {
		try {
			player.reset();
			player.setDataSource(path);
			player.prepare();
			prepared = true;
		} catch (Exception e) {
			Log.e(TAG, "setDataSource failed, " + path + ": " + e);
			prepared = false;
		}
	}

	public void startPlayback() {
		if (prepared)
			player.start();
	}

	public void notifyChange(String what) {
		Intent intent = new Intent(what);
		if (currentSong != null) {
			intent.putExtra("id", currentSong.id);
			intent.putExtra("title", currentSong.title);
			intent.putExtra("status", currentSong.status);
		}
		sendBroadcast(intent);
	}
}
