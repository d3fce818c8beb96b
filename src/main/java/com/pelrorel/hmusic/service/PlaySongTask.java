/*
 * Prepares and starts playback of the service's current song on a background thread, then decides
 * on the main thread whether to release it or start a RingSetTask. doInBackground marks the
 * service as preparing, looks up a cache file and plays it if the song is still current. It
 * returns true only when no cache file was found and the song is still current. onPostExecute and
 * onCancelled clear the preparing flag and release the id passed to prepareSong.
 */
package com.pelrorel.hmusic.service;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrorel.hmusic.AlertDialogs;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.CacheUtil;

final class PlaySongTask extends AsyncTask {
	final MediaPlaybackService service;
	RingWrapper currentSong ;
	/**
	 * Set false when no cache file is found; onPostExecute reads it to decide whether to show the
	 * no-network alert.
	 */
	boolean cacheOk = true;
	public PlaySongTask(MediaPlaybackService service) {
		this.service=service;
	}
	

	@Override
	public final Object doInBackground(Object[] params) {
		Boolean result;
		service.isPreparing = true;
		// Copied because service.currentSong can change while this runs; the id comparisons below
		// detect that.
		currentSong=service.currentSong;
		if (currentSong == null) {
			result=false;
		} else {
			service.prepareSong(currentSong.id);
			if (service.preferOnline) {
				currentSong.cacheState = ApiConfig.CACHE_ONLINE;
			} else {
				currentSong.cacheState = ApiConfig.CACHE_OFFLINE;
			}

			Log.d("MediaPlaybackService", String.format(
					"playOnlineSong,song.title=%s,cache=%s",
					currentSong.title, currentSong.cacheState));
			// The flag flips on every run, so consecutive runs alternate between the online and
			// offline cache state.
			service.preferOnline = (!service.preferOnline);
			String cacheFile = service.getDownloadSongFile(currentSong);
			if (cacheFile == null) {
				Log.e("MediaPlaybackService", "cacheFile is null\uff01");
				cacheOk = false;
			}
			// A cancelled task, or a song that changed meanwhile, plays nothing and returns false.
			if (isCancelled()){
				result=false;
			} else if (service.currentSong != null
							&& service.currentSong.id == currentSong.id) {

						service.songPending = false;
						if (cacheFile != null) {
							Log.d("MediaPlaybackService",
									"playOnlineSong getCacheFile=" + cacheFile);
							currentSong.needsDownload = false;

							service.setDataSource(cacheFile);
							currentSong.status = 3;
							service.startPlayback();

							service.notifyChange("com.pelrorel.hmusic.metachanged");
							result=false;
						} else {
							// Without a cache file playback stops and the song is marked for
							// download; true asks onPostExecute to start a RingSetTask.
							service.stop();
							currentSong.status = 1;
							currentSong.needsDownload = true;

							service.notifyChange("com.pelrorel.hmusic.metachanged");
							if (service.currentSong != null
									&& service.currentSong.id == currentSong.id) {
								result=true;
							}else{
								result=false;
							}
						}
				} else{
					result=false;
				}
				
		}
		
		return result;
	}
	
	
	
	@Override
	// release when task cancelled
	public final void onCancelled() {

		service.isPreparing = false;
		
		if (currentSong != null) {
			service.releaseSong(currentSong.id);
		}
	}
	@Override
	public final void onPostExecute(Object result) {
		Boolean b = (Boolean)result;
		service.isPreparing = false;
		if(!CacheUtil.isNetworkConnected()){
			// Without a network and without a cache file, the alert is shown and the song released.
			// The method returns before RingSetTask.
			if(!cacheOk){
				AlertDialogs.show(MediaPlaybackService.context, "\u7f51\u7edc\u672a\u8fde\u63a5",
						"\u8bf7\u5148\u8fde\u63a5\u7f51\u7edc\u540e\u518d\u91cd\u65b0\u70b9\u51fb\u8bd5\u542c!",
						"\u786e\u5b9a");
				if (currentSong != null)
					service.releaseSong(currentSong.id);
				return ;
			}
		}	
		// The played path and the networked failure path both release the song here, before a
		// RingSetTask may start.
		if (currentSong != null) {
			service.releaseSong(currentSong.id);
		}
		if (b != null && b.booleanValue() == true) {
				RingSetTask rtask=new RingSetTask(service);
				// RingSetTask gets service.currentSong as it is now, not the copy held by this
				// task.
				rtask.execute(new RingWrapper[] { service.currentSong });

		}
         
		}
		
}
