package com.pelrorel.push.util;

import android.util.Log;

import com.pelrorel.push.model.PushInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** HTTP with the push server: fetches the push message and posts the reports. */
public final class PushHttpClient {
	private static final String TAG = "PushHttpClient";

	/** GETs the url; the reply's text, or null when the request fails. */
	public static String fetchUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return readReply(conn);
		} catch (IOException e) {
			Log.d(TAG, "获取push消息失败：" + e);
			return null;
		}
	}

	/** POSTs a JSON body; the reply's text, or null when the request fails. */
	public static String post(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return readReply(conn);
		} catch (IOException e) {
			Log.d(TAG, "上传失败：" + e);
			return null;
		}
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The push message (a JSON object) as a PushInfo; null when it is not one. */
	public static PushInfo parsePushMessage(String message) {
		try {
			JSONObject json = new JSONObject(message);
			PushInfo info = new PushInfo();
			info.setType(json.getString("type"));
			info.setTitle(json.optString("title"));
			info.setContent(json.optString("content"));
			info.setIconLink(json.optString("iconLink"));
			info.setWebsiteLink(json.optString("websiteLink"));
			info.setDownloadLink(json.optString("downloadLink"));
			info.setAdvice(json.optString("advice"));
			info.setNextPush(json.optInt("nextPush", 1));
			return info;
		} catch (JSONException e) {
			Log.d(TAG, "push消息格式错误：" + e);
			return null;
		}
	}
}
