/*
 * Runs in the background for MediaPlaybackService. The service's prepareSong and releaseSong
 * bracket the work by song id. The song's status becomes 2 while its stream is fetched and 3 once
 * playback starts. A metachanged broadcast goes out before the fetch, and again after it when the
 * song is still current, so listeners can redraw.
 */
package com.pelrorel.hmusic.service;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrorel.hmusic.api.CategoryLoader;
import com.pelrorel.hmusic.api.http.HttpCaller;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.media.RingWrapper;

/**
 * Fetches the song's stream (the catalogue's, else the SDK's prelisten URL) into its cache file,
 * then plays it if it is still the service's current song; a failed fetch stops the service.
 */
final class RingSetTask extends AsyncTask<RingWrapper, Void, Boolean> {
	final MediaPlaybackService service;

	RingSetTask(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	protected final Boolean doInBackground(RingWrapper... songs) {
		RingWrapper song = songs[0];
		if (song == null)
			return false;
		// Undone by releaseSong in the finally block, so the release also happens when the lookups
		// or the download throw.
		service.prepareSong(song.id);
		try {
			song.status = 2;
			service.notifyChange("com.pelrorel.hmusic.metachanged");
			String url = song.streamUrl;
			if (url == null) {
				CategoryLoader info = new CategoryLoader();
				new HttpOnlineApi().loadSongInfo(song.musicId, info);
				url = info.streamUrl;
				// The SDK is asked only when neither the song nor the catalogue gives a URL; a
				// null URL here means no download is tried.
				if (url == null)
					url = new CrbtManager(service).queryPrelisten(song.musicId);
			}
			String cacheFile = service.getCacheFile(song);
			boolean ok = url != null && HttpCaller.downloadFile(url, cacheFile);
			Log.d("MediaPlaybackService", "RingSetTask " + url + " -> " + cacheFile + " " + ok);
			// A cancelled task, or a song the service has since replaced, must leave the service
			// alone, so nothing about this song is saved either.
			if (isCancelled() || service.currentSong != song)
				return false;
			if (ok) {
				// Kept only on success, so the next open of this song skips both URL lookups.
				song.streamUrl = url;
				song.needsDownload = false;
				service.setDataSource(cacheFile);
				song.status = 3;
				service.startPlayback();
			} else {
				service.stop();
			}
			service.notifyChange("com.pelrorel.hmusic.metachanged");
			return ok;
		} finally {
			service.releaseSong(song.id);
		}
	}
}
