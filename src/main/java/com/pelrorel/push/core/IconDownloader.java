package com.pelrorel.push.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;

import java.net.HttpURLConnection;
import java.net.URL;

final class IconDownloader extends Thread {
	private final String url;
	private final Context context;

	IconDownloader(final String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public final void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");

			Bitmap bitmap = BitmapFactory.decodeStream(conn
					.getInputStream());
			if (bitmap == null) {
				// 内容无法解码为图片时使用默认图标
				int iconId = RingExpertManager.drawableRes(context, "default_icon");
				bitmap = BitmapFactory.decodeResource(
						context.getResources(), iconId);
			}
			PushNotifier.icon = bitmap;
		} catch (Exception e) {
			int iconId = RingExpertManager.drawableRes(context, "default_icon");
			PushNotifier.icon = BitmapFactory.decodeResource(
					context.getResources(), iconId);

			Log.d("PushNotification", "下载图片失败：" + e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
