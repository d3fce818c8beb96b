/*
 * Robolectric tests of MineAgent's statistics: the events' cache file and its reload, the upload,
 * the daily heartbeat, the session's end, and the crash record. MineAgent keeps its state in
 * statics, so freshAgent waits for the start's own work and then resets those fields and the
 * server before each test. Events go to MineAgent.events and cacheFile, uploads land in
 * PushEndpoints.reports(), and services are started from the intents that alarms would send.
 */
package com.pelrorel.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.server.PushEndpoints;
import stubs.server.StubServer;

/** The events' cache file, the upload, the daily heartbeat, the session's end, the crash record. */
@RunWith(RobolectricTestRunner.class)
public class MineAgentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * After the start's own statistics work (StartupTask, then its upload of what earlier tests left), the agent
	 * starts as in a new process: its statics outlive a test's app.
	 */
	@Before
	public void freshAgent() throws Exception {
		// The latch passes once the tasks queued on SERIAL_EXECUTOR before it have run; waiting
		// for empty events covers the upload they start.
		CountDownLatch started = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
		assertTrue(started.await(10, TimeUnit.SECONDS));
		assertTrue(TestHost.waitFor(() -> MineAgent.events.isEmpty()));
		// Resetting the server makes reports() start empty, so the tests can read report 0 as
		// their own.
		StubServer.reset();
		// Nulling instance and clearing loaded lets ensureInstance build a new agent and load the
		// cache again, which the final wait confirms.
		MineAgent.instance = null;
		MineAgent.loaded = false;
		MineAgent.events.clear();
		MineAgent.eventBuffer.clear();
		MineAgent.deviceInfo = null;
		MineAgent.headInfo = new JSONObject();
		MineAgent.ensureInstance(app);
		assertTrue(TestHost.waitFor(() -> MineAgent.loaded));
	}

	/**
	 * A raw HashMap, in the type that recordEvent takes for labels.
	 */
	private static HashMap labels(String title) {
		HashMap labels = new HashMap();
		labels.put("title", title);
		return labels;
	}

	private static JSONArray cachedEvents() {
		try {
			// Returns null while the file is missing, unreadable, not JSON or without evt, so
			// waitFor can poll until the cache is written.
			return new JSONObject(new String(Files.readAllBytes(MineAgent.cacheFile.toPath()), "UTF-8")).getJSONArray("evt");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void eventIsSavedAndLoadedAgain() {
		MineAgent.recordEvent(app, "push_download", labels("铃声助手"));
		// Kept to prove the reloaded event keeps its original timestamp.
		long ts = ((ExtraEvent) MineAgent.events.get(0)).timestamp;
		assertTrue(TestHost.waitFor(() -> cachedEvents() != null));
		MineAgent.events.clear(); // a new process loads the file
		MineAgent.loaded = false;
		// Runs the loader on this thread, so the reloaded event can be read right after.
		new CacheLoader(MineAgent.instance, app).run();
		ExtraEvent event = (ExtraEvent) MineAgent.events.get(0);
		assertEquals("push_download", event.id);
		assertEquals("铃声助手", event.extras.get("title"));
		assertEquals(ts, event.timestamp);
	}

	@Test
	public void uploadClearsTheEventsOnSuccessOnly() throws Exception {
		MineAgent.recordEvent(app, "push_download", labels("铃声助手"));
		assertTrue(TestHost.waitFor(() -> cachedEvents() != null));
		StubServer.stop();
		try {
			// With the server down the upload fails, and both the memory list and the cache keep
			// their one event.
			new UploadTask(app).run();
		} finally {
			StubServer.start();
		}
		assertEquals(1, MineAgent.events.size());
		assertEquals(1, cachedEvents().length());
		// onAppStart uploads again; on success the events are cleared, the cache file is emptied
		// to length 0, and the report carries the title next to the id.
		MineAgent.onAppStart(app);
		assertTrue(TestHost.waitFor(() -> MineAgent.events.isEmpty()));
		JSONObject report = PushEndpoints.reports().get(0);
		assertEquals("push_download", report.getJSONArray("evt").getJSONObject(0).getString("id"));
		assertEquals("铃声助手", report.getJSONArray("evt").getJSONObject(0).getString("title"));
		assertEquals(0, MineAgent.cacheFile.length());
	}

	private AlarmService alarm(Intent intent) {
		return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void heartbeatIsSentOnceADayAndKeepsWhatIsRecordedMeanwhile() throws Exception {
		Intent heartbeat = new Intent("com.pelrorel.statistics.ACTION_HEARTBEAT");
		AlarmService due;
		// Holding the lock on PushEndpoints.class until a thread is seen BLOCKED in
		// PushEndpoints.store keeps the heartbeat's report in flight while the event is recorded.
		synchronized (PushEndpoints.class) { // the server stores the report, and answers, after this
			due = alarm(heartbeat);
			assertTrue(TestHost.waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t ->
					t.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(t.getValue()).contains("PushEndpoints.store"))));
			MineAgent.recordEvent(app, "push_download", labels("铃声助手"));
		}
		assertTrue(TestHost.waitFor(() -> shadowOf(due).isStoppedBySelf()));
		// The first heartbeat of the day sends the devinfo state.
		assertEquals("devinfo", PushEndpoints.reports().get(0).getJSONArray("state").getJSONObject(0).getString("id"));
		// The event recorded during the upload survives it.
		assertEquals(1, MineAgent.events.size());
		// The second heartbeat carries no state, only that event, and clears the list once stored.
		alarm(heartbeat); // no state: only the event recorded during the heartbeat
		assertTrue(TestHost.waitFor(() -> PushEndpoints.reports().size() == 2 && MineAgent.events.isEmpty()));
		assertFalse(PushEndpoints.reports().get(1).has("state"));
		assertEquals("push_download", PushEndpoints.reports().get(1).getJSONArray("evt").getJSONObject(0).getString("id"));
	}

	@Test
	public void sessionExpiryRecordsTheApplicationDuration() throws Exception {
		ActivityController<EveMainActivity> main = Robolectric.buildActivity(EveMainActivity.class).setup();
		long launched = MineAgent.prefs.getLong("application_launcher_time", -1);
		// Sleeping one second makes the expected duration at least 1; it is whole seconds, so 1000
		// to 1999 ms between launch and pause give 1.
		Thread.sleep(1000);
		main.pause();
		long paused = MineAgent.prefs.getLong("last_activity_pause_time", -1);
		Intent expired = null;
		// Takes the intent of the scheduled alarm with the session-expiry action to start the
		// service as the alarm would.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if ("com.yyg.mine.APPLICATION_SESSION_EXPIRED".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				expired = shadowOf(a.operation).getSavedIntent();
		alarm(expired);
		assertTrue(TestHost.waitFor(() -> !PushEndpoints.reports().isEmpty()));
		JSONObject event = PushEndpoints.reports().get(0).getJSONArray("evt").getJSONObject(0);
		assertEquals("application", event.getString("id"));
		assertEquals((paused - launched) / 1000, event.getLong("duration"));
	}

	@Test
	public void mainThreadCrashIsRecordedThenHandedOn() {
		Thread main = Looper.getMainLooper().getThread();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Replacing previousHandler captures what the agent hands on instead of letting the crash
		// reach the runner.
		MineAgent.instance.previousHandler = (t, e) -> handedOn.add(e);
		RuntimeException crash = new IllegalStateException("boom");
		// Calling the main thread's handler records an apperror event with the throwable's
		// toString as stack, then passes the same throwable to previousHandler.
		main.getUncaughtExceptionHandler().uncaughtException(main, crash);
		ExtraEvent event = (ExtraEvent) MineAgent.events.get(0);
		assertEquals("apperror", event.id);
		assertEquals(crash.toString(), event.extras.get("stack"));
		assertSame(crash, handedOn.get(0));
	}
}
