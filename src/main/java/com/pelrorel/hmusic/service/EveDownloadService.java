package com.pelrorel.hmusic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while the downloader's queue holds jobs, so that the process keeps running for them; the
 * downloader starts and stops it. It is not restarted after the process is killed.
 */
public class EveDownloadService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
