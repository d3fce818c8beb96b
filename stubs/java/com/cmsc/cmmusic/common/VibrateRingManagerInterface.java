// Stand-in for the China Mobile music SDK: ring (vibrate ring) downloads and prelisten.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;

import org.json.JSONObject;

public final class VibrateRingManagerInterface {

	/** Opens the order activity with VibrateRingOrderView; the callback gets its DownloadResult. */
	public static void queryVibrateRingDownloadUrlByNet(Context context, String musicId,
			boolean prioritySendSms, CMMusicCallback callback) {
		OrderActivity.order(context, OrderActivity.VIBRATE_RING, musicId, callback);
	}

	/** The ring's prelisten URL; free. Makes a network call. */
	public static DownloadResult getRingPrelisten(Context context, String musicId) {
		JSONObject music = CmmBackend.music(context, musicId);
		String url = music != null ? music.optString("streamUrl", null) : null;
		if (url == null) {
			return new DownloadResult(CmmBackend.FAILED, "未找到该铃声", null);
		}
		return new DownloadResult(CmmBackend.SUCCESS, "成功", url);
	}
}
