package com.pelrorel.hmusic.ringbox;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.download.DownloadJob;

import java.util.ArrayList;

/**
 * Orders the free downloads of entries: a ring (job type 0) or, for downloadType 1, the full song
 * (job type 4), through the app's downloader.
 */
public final class RingboxManager {
	final RingExpertManager manager;
	private final ArrayList<DownloadJob> ordered = new ArrayList<DownloadJob>();

	public RingboxManager(RingExpertManager m) {
		manager = m;
	}

	public void order(EveCategoryEntry entry) {
		DownloadJob job = new DownloadJob(entry.downloadType == 1 ? 4 : 0, entry);
		// the job copies the ring's URL; a full song downloads from the song's
		if (entry.downloadType == 1)
			job.streamUrl = entry.songUrl;
		job.title = entry.title;
		ordered.add(job);
		manager.getDownloader().addJob(job);
	}

	/**
	 * Cancels the ordered downloads that are still running.
	 */
	public void release() {
		for (DownloadJob job : ordered) {
			if (job.getState() == 1)
				job.cancel();
		}
		ordered.clear();
	}
}
