/*
 * Runs NotificationService one pass at a time by replaying the intent of its scheduled alarm. It
 * checks the notifications posted, the next alarm's delay and the saved schedule index against the
 * stub server's schedule. pass starts a new service with the alarm's saved intent and waits until
 * the expected number of notifications is posted. It also waits until either the service stopped
 * itself or a different alarm replaced the old one, then returns how far ahead the next alarm is.
 */
package com.pelrorel.hmusic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrorel.hmusic.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** The service's alarm, or null. */
	ShadowAlarmManager.ScheduledAlarm alarm() {
		// Only alarms whose PendingIntent carries ACTION_SCHEDULE count, and the first one found
		// is returned.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (NotificationService.ACTION_SCHEDULE.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** Starts the service with its alarm's intent (the first alarm is the start's) and waits until the pass posted; returns the next alarm's delay. */
	long pass(final int posted, final boolean stops) {
		assertTrue(TestHost.waitFor(() -> alarm() != null));
		final ShadowAlarmManager.ScheduledAlarm alarm = alarm();
		final NotificationService service = Robolectric.buildService(NotificationService.class,
				shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1).get();
		// For a pass that keeps running, the wait ends once a different alarm object is scheduled.
		// For a stopping pass, it ends when the service stops itself.
		assertTrue(TestHost.waitFor(() -> shadowOf(notifications).size() == posted
				&& (stops ? shadowOf(service).isStoppedBySelf() : alarm() != alarm)));
		// The delay is measured against the wall clock, so callers compare it within a tolerance
		// such as 60000 ms.
		return alarm().getTriggerAtMs() - System.currentTimeMillis();
	}

	static String text(Notification n, String key) {
		return n.extras.getCharSequence(key).toString();
	}

	@Test
	public void typeOneIsShownAtOnce() {
		long delay = pass(1, false);
		assertEquals("新歌速递", text(shadowOf(notifications).getNotification(1), Notification.EXTRA_TITLE));
		// After a first pass, the next one is scheduled about twice DEFAULT_DELAY ahead.
		assertTrue(Math.abs(delay - 2 * NotificationService.DEFAULT_DELAY) < 60000);
	}

	@Test
	public void delayedEntryShowsWhenTheAlarmComesAfterItsDelay() throws Exception {
		// With entry 0 delayed by 1000 ms, the first pass posts one notification and the second
		// stops with an alarm 1 to 4 s ahead. After sleeping that long, a third pass posts the
		// delayed entry as notification 2.
		StubServer.data().getJSONArray("schedule").getJSONObject(0).put("delay", 1000);
		pass(1, false);
		long delay = pass(1, true); // the override arrives; the entry's delay starts now
		assertTrue(delay > 1000 && delay < 4000);
		Thread.sleep(delay);
		pass(2, true);
		assertEquals("今日推荐", text(shadowOf(notifications).getNotification(2), Notification.EXTRA_TITLE));
	}

	@Test
	public void overrideKeepsIndexAndPastTheEndUsesTheLastEntry() throws Exception {
		// The index starts at 2 and entry 2 has no delay. The second pass posts entry 2 as
		// notification id 2 and leaves the stored index at 2.
		prefs.edit().putInt("pref_next_notification_index", 2).commit();
		StubServer.data().getJSONArray("schedule").getJSONObject(2).put("delay", 0);
		pass(1, false);
		pass(2, true);
		Notification override = shadowOf(notifications).getNotification(2);
		assertEquals("今日推荐", text(override, Notification.EXTRA_TITLE));
		assertEquals("为你推荐一首好听的铃声", text(override, Notification.EXTRA_TEXT));
		assertEquals(2, prefs.getInt("pref_next_notification_index", -1));

		// A third pass past the schedule's end reuses the last entry, posted under id 13, with the
		// next alarm about DEFAULT_DELAY away.
		long delay = pass(3, true);
		assertEquals("主题铃声", text(shadowOf(notifications).getNotification(13), Notification.EXTRA_TITLE));
		assertEquals(2, prefs.getInt("pref_next_notification_index", -1));
		assertTrue(Math.abs(delay - NotificationService.DEFAULT_DELAY) < 60000);
	}
}
