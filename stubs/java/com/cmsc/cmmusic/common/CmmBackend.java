// Stand-in for the China Mobile music SDK's service side: the user's account (paid or not, the
// ring-back box held in memory, its default tone) and the SDK's catalogue, which it asks the stub
// server for (stubs/java/stubs/server/StubServer.java, at the app's api_base_url).
// It answers UNPAID: orders, gifts, membership and paid download URLs fail with the code UNPAID.
// Only a test switches it to paid, with CmmBackend.setPaid(true); then download URLs come back and
// an order adds the tone to the box.
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class CmmBackend {
	static final String SUCCESS = "000000";
	static final String UNPAID = "300001";
	static final String FAILED = "999999";
	static final String UNPAID_MSG = "未付费，操作失败";

	private static volatile boolean paid;
	private static final ArrayList<String> box = new ArrayList<String>();
	private static String defaultTone;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static boolean isPaid() {
		return paid;
	}

	static synchronized void addTone(String musicId) {
		if (!box.contains(musicId)) {
			box.add(musicId);
		}
	}

	static synchronized boolean removeTone(String musicId) {
		if (musicId != null && musicId.equals(defaultTone)) {
			defaultTone = null;
		}
		return box.remove(musicId);
	}

	static synchronized boolean setDefaultTone(String musicId) {
		if (!box.contains(musicId)) {
			return false;
		}
		defaultTone = musicId;
		return true;
	}

	static synchronized ArrayList<String> tones() {
		return new ArrayList<String>(box);
	}

	/** GETs path under the app's api_base_url; the JSON reply, or null on any failure. */
	static JSONObject get(Context context, String path) {
		try {
			int res = context.getResources().getIdentifier("api_base_url", "string", context.getPackageName());
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(res) + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Logger.i("CmmBackend", "get " + path + " failed: " + e);
			return null;
		}
	}

	/** Whether the SDK's service answers (an empty search). */
	public static boolean reachable(Context context) {
		return get(context, "search?keyword=&page=1&size=1") != null;
	}

	/**
	 * The SDK's record of a music id (its CRBT id): title, singer, streamUrl (the ring), songUrl and
	 * policy; null when it is unknown or the service can't be reached.
	 */
	static JSONObject music(Context context, String musicId) {
		return get(context, "prelisten?crbtId=" + Uri.encode(musicId));
	}

	/**
	 * The order policy of a music record: each of its bizTypes at its salePrice for every format
	 * the order views know (rings 000018 and 999992; full songs 000009, 020007 and Dolby 020022).
	 */
	static OrderPolicy policy(JSONObject music) {
		JSONObject p = music.optJSONObject("policy");
		if (p == null) {
			p = new JSONObject();
		}
		ArrayList<BizInfo> bizInfos = new ArrayList<BizInfo>();
		JSONArray types = p.optJSONArray("bizTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			for (String resource : RESOURCES) {
				String type = types.optString(i);
				bizInfos.add(new BizInfo(type + resource, type, resource, p.optString("salePrice", "")));
			}
		}
		String level = p.optString("memLevel", null);
		return new OrderPolicy(bizInfos, p.optString("restTimes", "0"),
				level != null ? new UserInfo(level) : null);
	}

	private static final String[] RESOURCES = { "000018", "999992", "000009", "020007", "020022" };

	/** Answers on the main thread: at once when already there, else posted to it. */
	static void answer(final CMMusicCallback callback, final Result result) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.operationResult(result);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.operationResult(result);
				}
			});
		}
	}
}
