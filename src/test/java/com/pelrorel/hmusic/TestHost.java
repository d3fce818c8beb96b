package com.pelrorel.hmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.pelrorel.hmusic.service.MediaPlaybackService;

import stubs.mediastore.MediaStoreProvider;
import stubs.privacy.PrivacyServiceStandIn;
import stubs.server.StubServer;

/**
 * The host's part for tests and the start: what a phone gives the app before it starts (mounted
 * storage with free space, Wi-Fi, a SIM, the media store, the privacy-service app) and the stub
 * server.
 */
public final class TestHost {
	public static PrivacyServiceStandIn privacyService;

	static void prepare(Application app) {
		StubServer.start();
		StubServer.reset();
		// A task an earlier test left in SharedPreferences commit waits forever for the disk write
		// that test's reset dropped, holding up AsyncTask's serial queue: wake it (commit fails).
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (Arrays.toString(t.getValue()).contains("SharedPreferencesImpl$EditorImpl.commit("))
				t.getKey().interrupt();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		setNetwork(app, true);
		// a China Mobile SIM in slot 0
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", "a1b2c3d4e5f60718");
		privacyService = new PrivacyServiceStandIn();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
				"com.yyg.privacyservice", "com.yyg.privacyservice.PrivacyService"), privacyService);
	}

	/** The app's own playback service, created as the phone would create it for a bind. */
	static void registerPlayback(Application app) {
		MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
				service.onBind(new Intent(app, MediaPlaybackService.class)));
	}

	/** Wi-Fi connected, or no network at all. */
	public static void setNetwork(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Runs the main looper and waits for background work until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}

	/** Lets background tasks and the main looper settle for the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
