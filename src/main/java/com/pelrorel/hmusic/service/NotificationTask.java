package com.pelrorel.hmusic.service;

import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.NotificationEntry;
import com.pelrorel.hmusic.api.NotificationScheduler;
import com.pelrorel.hmusic.api.http.LocalNotificationSource;

import java.util.ArrayList;
import java.util.Date;

/**
 * One scheduling pass: it shows a due notification, keeps the override state in preferences, sets
 * the next alarm and stops the service.
 */
final class NotificationTask implements Runnable {
	final NotificationService service;

	NotificationTask(NotificationService paramNotificationService) {
		this.service = paramNotificationService;
	}

	@Override
	public final void run() {
		Log.i("NotificationService", "mTask run");
		long l1 = -1L;
		String s1 = null;
		String s2 = null;
		long l2 = 9223372036854775807L;
		long l3 = System.currentTimeMillis();
		
		
		service.updateListFromConfig();

		boolean bool1 = service.preferences.getBoolean(
				"pref_notification_override", false);

		NotificationScheduler sch = new LocalNotificationSource();

		NotificationEntry entry = new NotificationEntry();
		// A type-1 entry is shown at once and ends the pass, so none of the override or list steps
		// below run.
		if (sch.fill(1, entry) == true) {
			service.showNotification(entry);
			long temp = entry.delayMillis;
			service.delayTime(service.getDefaultDelay()
					+ NotificationService.DEFAULT_DELAY);
			return;
		}

		NotificationEntry entry2;
		long l6;
		service.delayTime(NotificationService.DEFAULT_DELAY);
		if (0L > 0) {
			l6 = 2000;
		} else {
			l6 = service.getDefaultDelay();
		}

		boolean bool2 = false;
		entry2 = new NotificationEntry();

		// A type-0 entry becomes the override. Its id, title and message replace the next list
		// entry's text until delayMillis from now.
		if (sch.fill(0, entry2) == true) {
			l1 = entry2.id;
			s1 = entry2.title;
			s2 = entry2.message;
			l2 = entry2.delayMillis + System.currentTimeMillis();
			bool1 = true;
			bool2 = true;
			service.preferences.putLong("pref_override_notification_id", l1)
					.putString("pref_override_notification_title", s1)
					.putString("pref_override_notification_message", s2)
					.putBoolean("pref_notification_override", bool1)
					.putLong("pref_override_notification_expired_time", l2);
		}

		// Without a fresh override, the stored one is reloaded. A missing expiry reads as
		// Long.MAX_VALUE and so never expires.
		if (bool1 && l1 == -1L) {
			l1 = service.preferences.getLong("pref_override_notification_id",
					-1L);
			s1 = service.preferences.getString(
					"pref_override_notification_title", null);
			s2 = service.preferences.getString(
					"pref_override_notification_message", null);
			l2 = service.preferences.getLong(
					"pref_override_notification_expired_time", 9223372036854775807L);
		}
		if (bool1 && l2 < System.currentTimeMillis()) {
			bool1 = false;
			service.preferences.putBoolean("pref_notification_override", bool1);
			bool2 = true;
		}
		int index = service.preferences.getInt("pref_next_notification_index");
		long l5 = 0L;
		ArrayList list = service.notificationList;
		int size = list.size();
		boolean disabled = RingExpertManager.getInstance().isDisabled();

		// An index at or past the list size shows nothing. l5 then stays 0 and the default delay
		// is used.
		if (size > index) {
			if (!disabled) {
				// The entry is due once its delayMillis has passed since the previous list entry
				// was shown; before the first one, since the first pass (when the schedule started).
				long shown = service.preferences.getLong("pref_last_notification_time", 0L);
				if (shown == 0L) {
					shown = l3;
					service.preferences.putLong("pref_last_notification_time", shown);
					bool2 = true;
				}
				l5 = ((NotificationEntry) list.get(index)).delayMillis + shown;
				if (l5 <= System.currentTimeMillis()) {
					NotificationEntry localNotificationEntry = (NotificationEntry) list
							.get(index);
					if (bool1) {
						localNotificationEntry.id = l1;
						localNotificationEntry.title = s1;
						localNotificationEntry.message = s2;
					}
					service.showNotification(localNotificationEntry);
					service.preferences.putLong("pref_last_notification_time", System.currentTimeMillis());

					int i = service.preferences
							.getInt("pref_notification_period_index") + 1;
					service.preferences.putInt("pref_notification_period_index", i);
					if (bool1) {
						service.preferences.putBoolean(
								"pref_notification_override", false);
					}

					service.updateListFromConfig();
					// Showing an override does not advance the index, so that list entry is shown
					// again later with its own text.
					if (!bool1) {
						index++;
					}
					if (index < size) {
						l5 = ((NotificationEntry) list.get(index)).delayMillis + System.currentTimeMillis();

						service.preferences.putInt("pref_next_notification_index",
								index);
					} else {
						// Past the end, the index is not saved and the last entry's delay sets the
						// next time.
						l5 = ((NotificationEntry) list.get(size - 1)).delayMillis + System.currentTimeMillis();
					}

					bool2 = true;
				}
			} else {
				service.updateListFromConfig();
				l5 = ((NotificationEntry) list.get(index)).delayMillis + System.currentTimeMillis();
				bool2 = true;
			}
		}
		if (bool2) {
			service.preferences.apply();
		}

		long l4 = System.currentTimeMillis();
		Log.d("NotificationService", "currentTime:         " + new Date(l4));
		long l7;
		if (l5 > l4) {
			// Example: next time 60000 ms away gives 62000 ms. The alarm uses the smaller of this
			// and l6.
			l7 = l5 - l4 + 2000;
		} else {
			l7 = service.getDefaultDelay();
		}

		long l8 = Math.min(l6, l7);
		
		Log.d("NotificationService", "nextNotificationTime:" + new Date(l5));
		
		NotificationService.scheduleAlarm(l8,
				"com.pelrorel.hmusic.intent.SCHEDULE_NOTIFICATION");
		service.stopSelf();
	}
}
