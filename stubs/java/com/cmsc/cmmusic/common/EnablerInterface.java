// Stand-in for the China Mobile music SDK: the calls its order views make. Paid download URLs and
// membership answer unpaid unless a test has called CmmBackend.setPaid(true).
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;

import org.json.JSONObject;

import java.util.HashMap;

final class EnablerInterface {

	/** The URL under key (streamUrl or songUrl) of a music id, once paid. */
	private static DownloadResult downloadUrl(Context context, String musicId, String key) {
		if (!CmmBackend.isPaid()) {
			return new DownloadResult(CmmBackend.UNPAID, CmmBackend.UNPAID_MSG, null);
		}
		JSONObject music = CmmBackend.music(context, musicId);
		String url = music != null ? music.optString(key, null) : null;
		if (url == null) {
			return new DownloadResult(CmmBackend.FAILED, "获取下载地址失败", null);
		}
		return new DownloadResult(CmmBackend.SUCCESS, "成功", url);
	}

	static DownloadResult queryVibrateRingDownloadUrlByNet(Context context, String musicId,
			String bizCode, String bizType, String format) {
		return downloadUrl(context, musicId, "streamUrl");
	}

	/** The URL would come back by SMS; the stand-in has no SMS, so the answer is returned here. */
	static DownloadResult queryVibrateRingDownloadUrlBySms(Context context, String musicId,
			String urlType, String channel) {
		return downloadUrl(context, musicId, "streamUrl");
	}

	static DownloadResult getFullSongDownloadUrlByNet(Context context, String musicId,
			String bizCode, String bizType, String billType) {
		return downloadUrl(context, musicId, "songUrl");
	}

	static DownloadResult getFullSongDownloadUrlBySms(Context context, String musicId,
			String urlType, String channel) {
		return downloadUrl(context, musicId, "songUrl");
	}

	static void openMem(Context context, OrderResultListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (CmmBackend.isPaid()) {
			result.put("resMsg", "开通成功");
			listener.OnResult(CmmBackend.SUCCESS, result);
		} else {
			result.put("resMsg", CmmBackend.UNPAID_MSG);
			listener.OnResult(CmmBackend.UNPAID, result);
		}
	}

	/** A price in fen as yuan: "200" gives "2元", "150" gives "1.50元"; other text as it is. */
	static String getPriceString(String price) {
		if (price == null) {
			return "";
		}
		try {
			int fen = Integer.parseInt(price.trim());
			return fen % 100 == 0 ? (fen / 100) + "元" : String.format("%d.%02d元", fen / 100, fen % 100);
		} catch (NumberFormatException e) {
			return price;
		}
	}
}
