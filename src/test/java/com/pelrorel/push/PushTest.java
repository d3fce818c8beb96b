/*
 * Robolectric tests of the push module: the device and login report sent at start, the
 * notifications shown by the push poll that the start schedules, and the APK download that a
 * download notification's tap starts. Message notifications use id 1 and the download's progress
 * and outcome use id 2. alarm(n) fires the poll alarm's service once per message and waits each
 * time for a new notification. tap starts PushService from an intent and press clicks the latest
 * dialog's button. text inflates a notification's RemoteViews to read its labels.
 */
package com.pelrorel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.push.core.PushManager;
import com.pelrorel.push.services.PushService;
import com.pelrorel.statistics.AlarmService;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PushEndpoints;

/** The start's report, the notification of the push poll that the start schedules, the download its tap starts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads the notifications posted through the application's NotificationManager, which alarm
	 * and the download tests inspect.
	 */
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	@Test
	public void deviceInfoIsSentOnlyWhenItChanged() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// The task runs after StartupTask on SERIAL_EXECUTOR, so the start's report is stored
		// before the counts below are taken.
		AsyncTask.SERIAL_EXECUTOR.execute(started::countDown); // after StartupTask and its report
		assertTrue(started.await(10, TimeUnit.SECONDS));
		List<JSONObject> devices = PushEndpoints.userInfos();
		int logins = PushEndpoints.loginInfos().size();
		assertEquals("wifi", devices.get(devices.size() - 1).getString("extraInfo"));
		// Each report adds one login info with channel ACME but no device info while nothing
		// changed; once the network is off, the next report adds device info with extraInfo none.
		new PushManager(app).report();
		assertEquals(logins + 1, PushEndpoints.loginInfos().size());
		assertEquals("ACME", PushEndpoints.loginInfos().get(logins).getString("channel"));
		assertEquals(devices.size(), PushEndpoints.userInfos().size());
		TestHost.setNetwork(app, false);
		new PushManager(app).report();
		assertEquals(devices.size() + 1, PushEndpoints.userInfos().size());
		assertEquals("none", PushEndpoints.userInfos().get(devices.size()).getString("extraInfo"));
	}

	/** The push poll's alarm, which the start sets and each message sets again. */
	private ShadowAlarmManager.ScheduledAlarm pushAlarm() {
		// Finds the scheduled alarm by its intent's action, or returns null when none is set.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
			if ("com.pelrorel.push.services.AlarmService".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** Fires the push poll's alarm until it has shown the server's n-th message. */
	private Notification alarm(int n) {
		for (int i = 0; i < n; i++) {
			// Compared by identity: a message counts as shown only when the object for id 1
			// changes, so alarm(3) fires three times and returns the third message.
			Notification before = notifications.getNotification(1);
			assertTrue(TestHost.waitFor(() -> pushAlarm() != null));
			// Starts the statistics AlarmService with the alarm's saved intent, as the alarm
			// would.
			Robolectric.buildService(AlarmService.class, shadowOf(pushAlarm().operation).getSavedIntent())
					.create().startCommand(0, 1);
			assertTrue(TestHost.waitFor(() -> notifications.getNotification(1) != before));
		}
		return notifications.getNotification(1);
	}

	private String text(Notification n, String id) {
		// The content view is inflated into a FrameLayout and the label is found by the id that
		// idRes resolves from its name.
		TextView view = n.contentView.apply(app, new FrameLayout(app)).findViewById(RingExpertManager.idRes(app, id));
		return view.getText().toString();
	}

	@Test
	public void alarmShowsTheMessage() {
		Notification n = alarm(1);
		assertEquals("铃声达人", text(n, "title"));
		assertEquals("新的铃声已上线，快来听听", text(n, "content"));
	}

	private PushService tap(Intent intent) {
		// Each tap builds a new service, so the cancel and confirm paths below run on separate
		// instances.
		return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
	}

	private static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void confirmedDownloadEndsInTheInstallIntent() {
		// The content intent of the third message carries downloadMode, which the tests replay as
		// taps.
		Intent intent = shadowOf(alarm(3).contentIntent).getSavedIntent(); // downloadMode
		tap(intent);
		// Cancelling the dialog only toasts 取消下载; the confirm on a second tap downloads, and the
		// service stops itself once done.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("取消下载", ShadowToast.getTextOfLatestToast());
		PushService service = tap(intent);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
		Notification done = notifications.getNotification(2);
		assertEquals("下载完成，点击安装", text(done, "progressText"));
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match stubs/data/app.apk in length.
		assertEquals(new File("stubs/data/app.apk").length(), new File(install.getData().getPath()).length());
	}

	@Test
	public void failedDownloadShowsTheFailure() {
		// A downloadMode intent built by hand with a link to missing.apk, for which the test
		// expects the failure notification.
		Intent intent = new Intent(app, PushService.class).putExtra("pushType", "downloadMode")
				.putExtra("title", "铃声助手").putExtra("downloadLink", "http://push.example:28472/files/missing.apk");
		PushService service = tap(intent);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
		Notification failed = notifications.getNotification(2);
		assertEquals("文件下载失败！", text(failed, "progressText"));
		// The flags must be exactly FLAG_AUTO_CANCEL, so a tap dismisses the failure.
		assertEquals(Notification.FLAG_AUTO_CANCEL, failed.flags);
	}
}
