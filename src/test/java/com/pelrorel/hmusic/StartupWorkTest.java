/*
 * Tests the application's start-up work against StubServer: registration, binding of the privacy
 * service, and an upgrade notice announced once over repeated StartupTask runs. It also covers the
 * clock offset from the login reply, the SDK init's reuse of a recent success for the same SIM,
 * and receivers let go on exit. Waits on asynchronous work go through TestHost.waitFor, whose
 * boolean result is asserted where it matters.
 */
package com.pelrorel.hmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveUserInfo;
import com.pelrorel.hmusic.util.PreferenceHelper;
import com.pelrorel.push.services.PushService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.server.StubServer;

/** The start-up work, device registration, the SDK start and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartupWorkTest {
	/**
	 * Every test uses the one application Robolectric built, so its start-up work may still be
	 * running when a test begins.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferenceHelper prefs = new PreferenceHelper(app);

	/**
	 * Counts the broadcasts with this action that the application has sent so far.
	 */
	private int broadcasts(String action) {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				n++;
		return n;
	}

	@Test
	public void startRegistersTheDeviceBindsThePrivacyServiceAndAnnouncesAnUpgradeOnce() throws Exception {
		// Waits for start-up to finish: a saved uuid marks the registration, and a non-null
		// privacyService marks the bind.
		assertTrue(TestHost.waitFor(() -> prefs.getString("uuid", null) != null
				&& RingExpertManager.privacyService != null));
		// The one application start has registered exactly once.
		assertEquals(1, StubServer.registrations().size());
		assertEquals(EveUserInfo.uuid, prefs.getString("uuid", null));
		assertEquals(0, EveUserInfo.timeDiff);
		// The event goes through the bound service, and TestHost's fake service records the IMSI
		// it received.
		RingExpertManager.reportEvent("login", "460001234567890", 1, 2);
		assertEquals("460001234567890", TestHost.privacyService.reports.get(0).imsi);

		// The launcher activity must exist, because it shows the upgrade notice checked below.
		Robolectric.buildActivity(EveMainActivity.class).setup();
		// Sets the stub's upgrade reply to 2 and clears upgradeShown, so each run below can finish
		// only after an upgrade is handled.
		StubServer.data().getJSONObject("upgrade").put("upgrade", 2);
		RingExpertManager.upgradeShown = false;
		for (int i = 0; i < 2; i++) {
			// Clearing uuid makes every run register again. Two runs plus the first start give the
			// 3 registrations asserted below.
			EveUserInfo.uuid = null;
			StartupTask task = new StartupTask(RingExpertManager.getInstance(), (byte) 0);
			task.execute();
			assertTrue(TestHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED && RingExpertManager.upgradeShown));
		}
		assertEquals(3, StubServer.registrations().size());
		assertEquals(EveUserInfo.uuid, prefs.getString("uuid", null));
		// Although the task ran twice with an upgrade pending, the needupgrade broadcast went out
		// only once.
		assertEquals(1, broadcasts("com.pelrorel.hmusic.needupgrade"));
		// the launcher shows the notice; its button gets the APK through PushService
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The notice's message is the text in the stub server's upgrade reply.
		assertEquals("修复了一些问题", shadowOf(notice).getMessage().toString());
		// Cleared so that the next started service can only come from the button press.
		shadowOf(app).clearStartedServices();
		// On this notice the negative button is the one that fetches the APK.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestHost.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent get = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), get.getComponent().getClassName());
		assertEquals(EveUserInfo.upgradeUrl, get.getStringExtra("downloadLink"));
		// The download link is taken as is from the upgrade reply.
		assertTrue(EveUserInfo.upgradeUrl.endsWith("/files/app.apk"));
	}

	@Test
	public void loginReplyGivesTheClockOffsetAndWithoutUuidSavesNothing() throws Exception {
		// Lets start-up save its own uuid first, so it cannot overwrite the values this test
		// saves.
		TestHost.waitFor(() -> prefs.getString("uuid", null) != null);
		// 330000 ms is 5.5 minutes ahead of now, and timeDiff comes out as 5, so the offset is
		// kept in whole minutes.
		String ahead = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 330000));
		assertTrue(EveUserInfo.parseDeviceLogin(app, new JSONObject().put("uuid", "u-1").put("systemtime", ahead)));
		assertEquals(5, EveUserInfo.timeDiff);
		assertEquals("u-1", prefs.getString("uuid", null));
		String netTime = prefs.getString("RegNetTime", null);

		// A reply without a uuid returns false and changes neither the saved uuid nor RegNetTime.
		assertFalse(EveUserInfo.parseDeviceLogin(app, new JSONObject().put("systemtime", "2030-01-01 10:00:00")));
		assertEquals("u-1", prefs.getString("uuid", null));
		assertEquals(netTime, prefs.getString("RegNetTime", null));
	}

	@Test
	public void initCmmReusesARecentSuccessForTheSameSimCallsTheSdkOtherwiseAndWaitsWithoutASim() {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSubscriberId("460001234567890");
		EveUserInfo.initPhoneInfo();
		// The first init for this SIM calls the SDK. It stores the success time in init_time_out,
		// sets cmmSupported and saves the IMSI under pref_cm_imsi_0.
		RingExpertManager.initCmm();
		long success = prefs.getLong("init_time_out", 0L);
		assertTrue(success > 0 && RingExpertManager.cmmSupported);
		assertEquals("460001234567890", prefs.getString("pref_cm_imsi_0", ""));

		// A success 30 s ago for the same IMSI is reused, so init_time_out keeps the value the
		// test wrote.
		prefs.putLong("init_time_out", success - 30000).commit();
		RingExpertManager.initCmm();
		assertEquals(success - 30000, prefs.getLong("init_time_out", 0L));

		// A success 61 s ago is too old, so the SDK is called again and the time renewed. The
		// reuse window therefore ends between 30 s and 61 s.
		prefs.putLong("init_time_out", success - 61000).commit();
		RingExpertManager.initCmm();
		assertTrue(prefs.getLong("init_time_out", 0L) >= success);

		// A recent success for a different IMSI is not reused: the SDK is called and the new IMSI
		// saved.
		prefs.putLong("init_time_out", success - 30000).commit();
		phone.setSubscriberId("460021234567890");
		EveUserInfo.initPhoneInfo();
		RingExpertManager.initCmm();
		assertTrue(prefs.getLong("init_time_out", 0L) >= success);
		assertEquals("460021234567890", prefs.getString("pref_cm_imsi_0", ""));

		// no SIM: the SDK waits for one
		phone.setSubscriberId(null);
		// Re-reads the phone info with no subscriber id, so initCmm sees no SIM.
		EveUserInfo.initPhoneInfo();
		RingExpertManager.initCmm();
		assertFalse(RingExpertManager.cmmSupported);
		assertTrue(RingExpertManager.cmmDeferred);
	}

	@Test
	public void exitBroadcastsExitAppAndTheCrbtViewLetsGoOfItsReceiver() {
		// Opening the CRBT view through crbtButton leads to the ExitApp receiver asserted below.
		EveMainActivity activity = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		activity.findViewById(RingExpertManager.idRes(activity, "crbtButton")).performClick();
		Intent exit = new Intent("com.pelrorel.hmusic.ExitApp");
		assertTrue(shadowOf(app).hasReceiverForIntent(exit));
		TestHost.waitFor(() -> RingExpertManager.privacyService != null);
		Intent network = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
		// Finds the app's MediaStateReceiver among the receivers for connectivity changes, to
		// check later that exit removed it.
		BroadcastReceiver media = null;
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(network))
			if (receiver instanceof MediaStateReceiver)
				media = receiver;

		// Terminating sends ExitApp once; afterwards neither the ExitApp receiver nor the media
		// receiver is registered.
		app.onTerminate();
		// Gives the exit broadcast time to be delivered before the checks.
		TestHost.settle(200);
		assertEquals(1, broadcasts(exit.getAction()));
		assertFalse(shadowOf(app).hasReceiverForIntent(exit));
		assertFalse(shadowOf(app).getReceiversForIntent(network).contains(media));
		// Robolectric's tear-down calls onTerminate again, whose exit unregisters this receiver.
		app.registerReceiver(media, new IntentFilter());
	}
}
