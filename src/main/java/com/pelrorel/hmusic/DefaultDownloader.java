package com.pelrorel.hmusic;

import android.content.Intent;

import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.download.DownloadListener;
import com.pelrorel.hmusic.service.EveDownloadService;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.download.Downloader;

import java.util.ArrayList;

/**
 * The queue of download jobs: a job stays in it from its start until it completes or fails, and
 * EveDownloadService runs while the queue holds any.
 */
final class DefaultDownloader implements Downloader {
	final RingExpertManager manager;
	final ArrayList<DownloadJob> jobs = new ArrayList<DownloadJob>();

	DefaultDownloader(RingExpertManager m) {
		manager = m;
	}

	/**
	 * A job is found by its destination, or by the ring path of its entry while the destination
	 * is not known yet.
	 */
	public DownloadJob findJob(String key) {
		for (DownloadJob job : jobs) {
			if (key != null && (key.equals(job.destinationFile)
					|| key.equals(CacheUtil.getRingPath(job.categoryId, job.trackName))))
				return job;
		}
		return null;
	}

	public void addJob(final DownloadJob job) {
		job.setListener(new DownloadListener() {
			public void onStarted() {
			}

			public void onProgress() {
			}

			public void onCompleted(DownloadJob j) {
				remove(job);
			}

			public void onFailed() {
				remove(job);
			}
		});
		jobs.add(job);
		RingExpertManager.getApplication().startService(
				new Intent(RingExpertManager.getApplication(), EveDownloadService.class));
		job.start();
		// a job that could not start (no storage, no space) leaves the queue at once
		if (job.getState() != 1)
			remove(job);
	}

	final void remove(DownloadJob job) {
		jobs.remove(job);
		if (jobs.isEmpty())
			RingExpertManager.getApplication().stopService(
					new Intent(RingExpertManager.getApplication(), EveDownloadService.class));
	}
}
