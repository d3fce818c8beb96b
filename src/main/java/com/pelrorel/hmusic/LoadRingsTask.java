package com.pelrorel.hmusic;

import android.os.AsyncTask;

/**
 * Runs the media-store scan into the ring database off the main thread; the manager shows it as
 * refreshing meanwhile.
 */
final class LoadRingsTask extends AsyncTask<Void, Void, Void> {
	final RingExpertManager manager;

	LoadRingsTask(RingExpertManager m, byte b) {
		manager = m;
	}

	@Override
	protected final void onPreExecute() {
		manager.beginRefresh();
	}

	@Override
	protected final Void doInBackground(Void... params) {
		RingExpertManager.scanLocalRings();
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		manager.endRefresh();
	}
}
