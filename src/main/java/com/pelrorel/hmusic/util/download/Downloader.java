package com.pelrorel.hmusic.util.download;

import com.pelrorel.hmusic.download.DownloadJob;

/**
 * The download queue behind RingExpertManager.getDownloader().
 */
public interface Downloader {
	/**
	 * The queued or running job whose destination is key (an entry's downloadKey), or null.
	 */
	DownloadJob findJob(String key);

	/**
	 * Queues the job and starts it.
	 */
	void addJob(DownloadJob job);
}
