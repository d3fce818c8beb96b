package com.pelrorel.hmusic.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.NotificationEntry;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * Started by its alarm, it runs one NotificationTask pass on a thread of its own; the pass shows
 * what is due, sets the next alarm and stops the service.
 */
public class NotificationService extends Service {
	public static final String ACTION_SCHEDULE = "com.pelrorel.hmusic.intent.SCHEDULE_NOTIFICATION";
	/**
	 * The longest wait between two passes, in milliseconds.
	 */
	public static final long DEFAULT_DELAY = 24 * 60 * 60 * 1000L;

	PreferenceHelper preferences;
	/**
	 * The server's list of local notifications, in order; pref_next_notification_index points
	 * into it.
	 */
	final ArrayList notificationList = new ArrayList();

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new PreferenceHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_SCHEDULE.equals(intent.getAction()))
			new Thread(new NotificationTask(this)).start();
		else
			stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	long getDefaultDelay() {
		return DEFAULT_DELAY;
	}

	/**
	 * Sets the next pass delay milliseconds from now, so that one comes even when this pass ends
	 * early; a later scheduleAlarm replaces it.
	 */
	void delayTime(long delay) {
		scheduleAlarm(delay, ACTION_SCHEDULE);
	}

	/**
	 * Replaces the list with the server's; a failed request keeps the list as it was.
	 */
	void updateListFromConfig() {
		ArrayList list = new ArrayList();
		if (new HttpOnlineApi().loadNotifications(list)) {
			notificationList.clear();
			notificationList.addAll(list);
		}
	}

	/**
	 * Posts the entry under its id; a tap opens the app.
	 */
	void showNotification(NotificationEntry entry) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		PendingIntent contentIntent = intent == null ? null
				: PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(RingExpertManager.drawableRes(this, "default_icon"))
				.setContentTitle(entry.title)
				.setContentText(entry.message)
				.setTicker(entry.message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int) entry.id, notification);
	}

	/**
	 * One alarm serves the service: a new one replaces the one set before.
	 */
	public static void scheduleAlarm(long delay, String action) {
		Context context = RingExpertManager.getApplication();
		Intent intent = new Intent(action);
		intent.setClass(context, NotificationService.class);
		PendingIntent operation = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, operation);
	}
}
