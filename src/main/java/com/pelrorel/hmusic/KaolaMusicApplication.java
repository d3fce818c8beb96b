/*
 * Application entry point that stores itself and runs RingExpertManager.setup in non-full mode on
 * create, and calls RingExpertManager.exit on terminate. Once cutoffDate has passed and CacheUtil
 * reports the cache available, it also records the first launch time.
 */
package com.pelrorel.hmusic;

import android.app.Application;
import android.util.Log;

import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.PreferenceHelper;

import java.util.Date;

public class KaolaMusicApplication extends Application {
	private static KaolaMusicApplication instance = null;
	private static boolean started = false;	
	public static String TAG = "KaolaMusicApplication";
	public static Date cutoffDate = new Date(113, 3, 1); 

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		instance = this;
		RingExpertManager.setup(this, false);
		if (System.currentTimeMillis() > cutoffDate.getTime()) {
			if (CacheUtil.isCacheAvailable()) {
				PreferenceHelper pref = new PreferenceHelper(this);
				// The time is written only while the stored value is 0, so later launches keep the
				// first one. RingExpertManager.getFirstInitTime reads the same key.
				if (pref.getLong("pref_first_init_time", 0L) == 0) {
					pref.putLong("pref_first_init_time", System.currentTimeMillis()).commit();
				}
			}

		}
	}

	@Override
	public void onTerminate() {
		RingExpertManager.exit();
		super.onTerminate();
	}

}
