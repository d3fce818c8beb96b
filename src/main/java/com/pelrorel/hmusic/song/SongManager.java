package com.pelrorel.hmusic.song;

import android.os.RemoteException;

import com.pelrorel.hmusic.util.MediaStoreHelper;

/**
 * The songs the app plays; on release the song the playback service has open stops.
 */
public final class SongManager {
	public void release() {
		try {
			if (MediaStoreHelper.service != null)
				MediaStoreHelper.service.stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
