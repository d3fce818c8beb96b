package com.pelrorel.push.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelrorel.push.model.PushInfo;
import com.pelrorel.push.services.PushService;
import com.pelrorel.push.util.PreferenceStore;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.statistics.AlarmService;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class PushNotifier {

	private static int intervalSeconds = 3600;
	private static PreferenceStore logger;
	static volatile Bitmap icon;

	public static void initStats(final Context context) {
		logger = new PreferenceStore(context);

		String packageName = context.getPackageName();
		String className = context.getClass().getName();

		logger.putString("packageName", packageName);
		logger.putString("className", className);
	}

	public static void scheduleAlarm(final Context context, float intervalHours) {
		Intent serviceIntent = new Intent("com.pelrorel.push.services.AlarmService");
		serviceIntent.setClass(context, AlarmService.class);
		PendingIntent alarmSender = PendingIntent.getService(context, 0,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		/* 单位为s，所以interval * 再乘以1000，就表示轮询的时间间隔是interval秒。 */
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ (long) (intervalHours * 1000 * intervalSeconds),
				(long) (intervalHours * 1000 * intervalSeconds), alarmSender);
	}

	public static void showNotification(final Context context,
			PushInfo pushInfo) {

		cancelAlarm(context);

		NotificationManager notifier = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = RingExpertManager.drawableRes(context, "push_icon");

		String time = (new SimpleDateFormat("HH:mm:ss")).format(new Date());

		if (logger == null) {
			logger = new PreferenceStore(context);
		}
		logger.putString("time", time);

		PendingIntent contentIntent = null;
		String type = pushInfo.getType();
		if (type.equals("showMode")) {
			Intent in = new Intent();
			contentIntent = PendingIntent.getActivity(context, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (type.equals("websiteMode")) {
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setData(Uri.parse(pushInfo.getWebsiteLink()));
			contentIntent = PendingIntent.getActivity(context, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (type.equals("downloadMode")) {
			Intent in = new Intent(context, PushService.class);
			in.putExtra("downloadLink", pushInfo.getDownloadLink());
			in.putExtra("pushType", "downloadMode");
			in.putExtra("iconLink", pushInfo.getIconLink());
			in.putExtra("title", pushInfo.getTitle());
			in.putExtra("advice", pushInfo.getAdvice());

			contentIntent = PendingIntent.getService(context, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (type.equals("installMode")) {
			Intent in = new Intent(context, PushService.class);
			in.putExtra("downloadLink", pushInfo.getDownloadLink());
			in.putExtra("pushType", "installMode");
			in.putExtra("iconLink", pushInfo.getIconLink());
			in.putExtra("title", pushInfo.getTitle());
			in.putExtra("advice", pushInfo.getAdvice());
			contentIntent = PendingIntent.getService(context, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (type.equals("openMode")) {
			logger = new PreferenceStore(context);
			String packageName = context.getPackageName();

			Intent in = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			in.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

			contentIntent = PendingIntent
					.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// 下载图标，显示自定义notification布局
		String iconLink = pushInfo.getIconLink();
		icon = null;
		boolean started = false;
		while (icon == null) {
			if (!started) {
				IconDownloader downloader = new IconDownloader(iconLink, context);
				downloader.start();
				started = true;
			}
		}

		// 设置自定义的 notification
		int layoutId = RingExpertManager.layoutRes(context,
				"push_notification_layout");
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				layoutId);

		int largeIconId = RingExpertManager.idRes(context, "largeIcon");
		int titleId = RingExpertManager.idRes(context, "title");
		int contentId = RingExpertManager.idRes(context, "content");
		int timeId = RingExpertManager.idRes(context, "time");
		
		contentView.setImageViewBitmap(largeIconId, icon);
		contentView.setTextViewText(titleId, pushInfo.getTitle());
		contentView.setTextViewText(contentId, pushInfo.getContent());
		contentView.setTextViewText(timeId, time.substring(0, 5));
		
		notification.contentView = contentView;

		notification.contentIntent = contentIntent;
		notification.tickerText = pushInfo.getContent();
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_AUTO_CANCEL;

		int hour = Integer.parseInt(time.substring(0, 2));
		if (!(hour > 0 && hour < 7)) {
			notification.defaults = Notification.DEFAULT_ALL;
		}

		Log.v("PushNotification", "发起push消息......");
		notifier.notify(1, notification);

		scheduleAlarm(context, pushInfo.getNextPush());
	}

	public static void scheduleHeartbeat(final Context context) {
		Intent serviceIntent = new Intent(
				"com.pelrorel.push.services.AlarmService");
		serviceIntent.setClass(context, AlarmService.class);
		PendingIntent alarmSender = PendingIntent.getService(context, 0,
				serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		/* 单位为s，所以interval * 再乘以1000，就表示轮询的时间间隔是interval秒。 */
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 3000 * intervalSeconds,
				15000 * intervalSeconds, alarmSender);
	}

	public static void cancelAlarm(final Context context) {
		Intent serviceIntent = new Intent(
				"com.pelrorel.push.services.AlarmService");

		serviceIntent.setClass(context, AlarmService.class);
		PendingIntent alarmSender = PendingIntent.getService(context, 0,
				serviceIntent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmSender);
	}
}
