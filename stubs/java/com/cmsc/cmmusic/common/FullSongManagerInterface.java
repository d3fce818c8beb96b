// Stand-in for the China Mobile music SDK: full-song downloads.
package com.cmsc.cmmusic.common;

import android.content.Context;

public final class FullSongManagerInterface {

	/** Opens the order activity with FullSongView; the callback gets its DownloadResult. */
	public static void getFullSongDownloadUrlByNet(Context context, String musicId,
			boolean prioritySendSms, CMMusicCallback callback) {
		OrderActivity.order(context, OrderActivity.FULL_SONG, musicId, callback);
	}
}
