/*
 * Runs one pass of the notification schedule, reschedules the next pass and stops the service. A
 * successful api.fill with argument 1 is shown at once and ends the pass early. Otherwise a fill
 * with argument 0 can refresh an override entry kept in the service preferences, and the list
 * entry at the stored index is shown once its delay has passed. Preference edits from this path
 * are queued and applied together. The alarm delay is the smaller of the computed wait and
 * maxDelay.
 */
package com.pelrorel.hmusic.service;

import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.NotificationEntry;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;

import java.util.ArrayList;
import java.util.Date;

final class NotificationTask implements Runnable {
	final NotificationService service;

	NotificationTask(NotificationService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Log.i("NotificationService", "mTask run");
		// -1 means no override id is known yet; the check further down relies on it to decide
		// whether to load the stored override.
		long overrideId = -1L;
		String overrideTitle = null;
		String overrideMessage = null;
		// Long.MAX_VALUE keeps an override from expiring until a real expiry is fetched or read.
		long overrideExpiry = Long.MAX_VALUE;
		// Taken before any network work; it becomes the last-shown time on the very first pass,
		// when none is stored.
		long startTime = System.currentTimeMillis();
		
		
		// Refreshes service.notificationList before it is read further down.
		service.updateListFromConfig();

		boolean overrideActive = service.preferences.getBoolean(
				"pref_notification_override", false);

		OnlineApi api = new HttpOnlineApi();

		NotificationEntry entry = new NotificationEntry();
		// On this path the entry is shown and the method returns, so no alarm is scheduled, no
		// preferences are applied and stopSelf is not called in this task.
		if (api.fill(1, entry) == true) {
			service.showNotification(entry);
			service.delayTime(service.getDefaultDelay()
					+ NotificationService.DEFAULT_DELAY);
			return;
		}

		NotificationEntry overrideEntry;
		long maxDelay;
		service.delayTime(NotificationService.DEFAULT_DELAY);
		if (0L > 0) {
			maxDelay = 2000;
		} else {
			// maxDelay caps the alarm delay chosen at the end of the pass.
			maxDelay = service.getDefaultDelay();
		}

		boolean prefsChanged = false;
		overrideEntry = new NotificationEntry();

		// A fresh override replaces any stored one. Its expiry counts from now, e.g. delayMillis
		// 3600000 expires one hour after this pass. All five values are queued for later passes.
		if (api.fill(0, overrideEntry) == true) {
			overrideId = overrideEntry.id;
			overrideTitle = overrideEntry.title;
			overrideMessage = overrideEntry.message;
			overrideExpiry = overrideEntry.delayMillis + System.currentTimeMillis();
			overrideActive = true;
			prefsChanged = true;
			service.preferences.putLong("pref_override_notification_id", overrideId)
					.putString("pref_override_notification_title", overrideTitle)
					.putString("pref_override_notification_message", overrideMessage)
					.putBoolean("pref_notification_override", overrideActive)
					.putLong("pref_override_notification_expired_time", overrideExpiry);
		}

		// When the override flag came from preferences rather than a fresh fetch, overrideId is
		// still -1, so the stored id, title, message and expiry are loaded instead.
		if (overrideActive && overrideId == -1L) {
			overrideId = service.preferences.getLong("pref_override_notification_id",
					-1L);
			overrideTitle = service.preferences.getString(
					"pref_override_notification_title", null);
			overrideMessage = service.preferences.getString(
					"pref_override_notification_message", null);
			overrideExpiry = service.preferences.getLong(
					"pref_override_notification_expired_time", Long.MAX_VALUE);
		}
		// An expired override is switched off before any entry is shown, so its text is not used.
		if (overrideActive && overrideExpiry < System.currentTimeMillis()) {
			overrideActive = false;
			service.preferences.putBoolean("pref_notification_override", overrideActive);
			prefsChanged = true;
		}
		int index = service.preferences.getInt("pref_next_notification_index");
		long nextTime = 0L;
		ArrayList list = service.notificationList;
		int size = list.size();
		boolean disabled = RingExpertManager.getInstance().isDisabled();

		// An index at or past the list size shows nothing. nextTime then stays 0 and the default delay
		// is used.
		if (size > index) {
			if (!disabled) {
				// The entry is due once its delayMillis has passed since the previous list entry
				// was shown; before the first one, since the first pass (when the schedule started).
				long shown = service.preferences.getLong("pref_last_notification_time", 0L);
				if (shown == 0L) {
					shown = startTime;
					service.preferences.putLong("pref_last_notification_time", shown);
					prefsChanged = true;
				}
				nextTime = ((NotificationEntry) list.get(index)).delayMillis + shown;
				if (nextTime <= System.currentTimeMillis()) {
					NotificationEntry localNotificationEntry = (NotificationEntry) list
							.get(index);
					// Id, title and message of the list entry object are overwritten in place; the
					// delay still comes from the list entry.
					if (overrideActive) {
						localNotificationEntry.id = overrideId;
						localNotificationEntry.title = overrideTitle;
						localNotificationEntry.message = overrideMessage;
					}
					service.showNotification(localNotificationEntry);
					service.preferences.putLong("pref_last_notification_time", System.currentTimeMillis());

					int i = service.preferences
							.getInt("pref_notification_period_index") + 1;
					service.preferences.putInt("pref_notification_period_index", i);
					// The override is used for one shown notification only.
					if (overrideActive) {
						service.preferences.putBoolean(
								"pref_notification_override", false);
					}

					service.updateListFromConfig();
					// With an override shown the index stays the same, so the list entry it
					// covered comes up again on the next schedule.
					if (!overrideActive) {
						index++;
					}
					// Past the end the index is not stored, so the stored value stays on the last
					// entry and the wait uses that entry's delay. E.g. size 3, index 2 becomes 3,
					// and 2 stays stored.
					if (index < size) {
						nextTime = ((NotificationEntry) list.get(index)).delayMillis + System.currentTimeMillis();

						service.preferences.putInt("pref_next_notification_index",
								index);
					} else {
						nextTime = ((NotificationEntry) list.get(size - 1)).delayMillis + System.currentTimeMillis();
					}

					prefsChanged = true;
				}
			} else {
				// When disabled nothing is shown; the next time is the current entry's delay from
				// now.
				service.updateListFromConfig();
				nextTime = ((NotificationEntry) list.get(index)).delayMillis + System.currentTimeMillis();
				prefsChanged = true;
			}
		}
		// One apply covers every preference edit queued in this pass.
		if (prefsChanged) {
			service.preferences.apply();
		}

		long now = System.currentTimeMillis();
		Log.d("NotificationService", "currentTime:         " + new Date(now));
		long nextDelay;
		if (nextTime > now) {
			// Example: next time 60000 ms away gives 62000 ms. The alarm uses the smaller of this
			// and maxDelay.
			nextDelay = nextTime - now + 2000;
		} else {
			nextDelay = service.getDefaultDelay();
		}

		long alarmDelay = Math.min(maxDelay, nextDelay);
		
		Log.d("NotificationService", "nextNotificationTime:" + new Date(nextTime));
		
		NotificationService.scheduleAlarm(alarmDelay,
				"com.pelrorel.hmusic.intent.SCHEDULE_NOTIFICATION");
		// The service stops itself once the next alarm has been scheduled.
		service.stopSelf();
	}
}
