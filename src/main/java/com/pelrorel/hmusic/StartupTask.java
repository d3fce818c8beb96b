package com.pelrorel.hmusic;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.pelrorel.hmusic.api.EveUserInfo;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.service.NotificationService;
import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.hmusic.util.PreferenceHelper;
import com.pelrorel.push.core.PushManager;
import com.pelrorel.push.core.PushNotifier;
import com.pelrorel.statistics.MineAgent;

import org.json.JSONObject;

/**
 * The start-up work setup hands on: the privacy service is bound on the calling thread, then the
 * themes on disk are loaded, the device registers when needRegDevice says so, the first local
 * notification is scheduled and push (its report and its poll) and statistics start, off the main
 * thread.
 */
final class StartupTask extends AsyncTask<Void, Void, Void> {
	final RingExpertManager manager;

	StartupTask(RingExpertManager ringexpertmanager, byte byte0) {
		manager = ringexpertmanager;
	}

	@Override
	protected final void onPreExecute() {
		RingExpertManager.bindPrivacyService();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		Application application = RingExpertManager.getApplication();
		manager.refreshThemes();
		// A failed registration is only logged; needRegDevice asks again on the next start.
		try {
			TelephonyManager telephonymanager = (TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE);
			String savedImsi = new PreferenceHelper(application).getString("imsi", null);
			if (EveUserInfo.needRegDevice(EveUserInfo.getImsi(), savedImsi, telephonymanager.getDeviceId())) {
				JSONObject reply = new HttpOnlineApi().registerDevice();
				if (reply != null)
					EveUserInfo.parseDeviceLogin(application, reply);
			}
		} catch (Exception exception) {
			Logger.warn(RingExpertManager.TAG, "register device failed," + exception.getLocalizedMessage());
		}
		NotificationService.scheduleAlarm(NotificationService.DEFAULT_DELAY,
				"com.pelrorel.hmusic.intent.SCHEDULE_NOTIFICATION");
		if (!RingExpertManager.noPush) {
			new PushManager(application).report();
			PushNotifier.scheduleHeartbeat(application);
		}
		MineAgent.onAppStart(application);
		return null;
	}
}
