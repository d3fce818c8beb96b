// Stand-in for the China Mobile music SDK: ring-back tones (CRBT). Orders and gifts answer unpaid
// unless a test has called CmmBackend.setPaid(true); an order then adds the tone to the in-memory
// box. Tone details and prelisten URLs come from the stub server.
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import org.json.JSONObject;

import java.util.ArrayList;

public final class RingbackManagerInterface {

	/** Makes a network call. */
	public static CrbtPrelistenRsp getCrbtPrelisten(Context context, String musicId) {
		JSONObject music = CmmBackend.music(context, musicId);
		String url = music != null ? music.optString("streamUrl", null) : null;
		if (url == null) {
			return new CrbtPrelistenRsp(CmmBackend.FAILED, "未找到该彩铃", null);
		}
		return new CrbtPrelistenRsp(CmmBackend.SUCCESS, "成功", url);
	}

	/** The tones of the box with their details. Makes a network call. */
	public static CrbtListRsp getCrbtBox(Context context) {
		ArrayList<ToneInfo> tones = new ArrayList<ToneInfo>();
		for (String id : CmmBackend.tones()) {
			JSONObject music = CmmBackend.music(context, id);
			if (music == null) {
				return new CrbtListRsp(CmmBackend.FAILED, "查询铃音盒失败", null);
			}
			tones.add(new ToneInfo(id, music.optString("title"), music.optString("singer")));
		}
		return new CrbtListRsp(CmmBackend.SUCCESS, "成功", tones);
	}

	public static void buyRingbackByNet(final Context context, final String musicId,
			boolean prioritySendSms, final CMMusicCallback callback) {
		if (!CmmBackend.isPaid()) {
			CmmBackend.answer(callback, new Result(CmmBackend.UNPAID, CmmBackend.UNPAID_MSG));
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (CmmBackend.music(context, musicId) == null) {
					CmmBackend.answer(callback, new Result(CmmBackend.FAILED, "未找到该彩铃"));
					return;
				}
				CmmBackend.addTone(musicId);
				CmmBackend.answer(callback, new Result(CmmBackend.SUCCESS, "订购成功"));
			}
		}.start();
	}

	public static void giveRingback(Context context, String musicId, CMMusicCallback callback) {
		if (CmmBackend.isPaid()) {
			CmmBackend.answer(callback, new Result(CmmBackend.SUCCESS, "赠送成功"));
		} else {
			CmmBackend.answer(callback, new Result(CmmBackend.UNPAID, CmmBackend.UNPAID_MSG));
		}
	}

	public static Result setDefaultCrbt(Context context, String musicId) {
		if (CmmBackend.setDefaultTone(musicId)) {
			return new Result(CmmBackend.SUCCESS, "设置成功");
		}
		return new Result(CmmBackend.FAILED, "铃音盒中没有该彩铃");
	}

	public static void deletePersonRing(Context context, String musicId, CMMusicCallback callback) {
		if (CmmBackend.removeTone(musicId)) {
			CmmBackend.answer(callback, new Result(CmmBackend.SUCCESS, "删除成功"));
		} else {
			CmmBackend.answer(callback, new Result(CmmBackend.FAILED, "铃音盒中没有该彩铃"));
		}
	}
}
