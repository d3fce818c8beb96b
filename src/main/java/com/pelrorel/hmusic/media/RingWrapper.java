package com.pelrorel.hmusic.media;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.download.DownloadJob;

import java.io.Serializable;

/**
 * One ring: a row of the ring database (id), a row of the media store (mediaId), or an online
 * entry that the playback service plays (id from the entry's id). A ring read from the media
 * store carries the media id in both until the database gives it its own id.
 */
public class RingWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id = -1;
	public long mediaId = -1;
	public String title;
	public String path;
	public String musicId;
	public String categoryId;
	public String streamUrl;
	/** 1 a ring found on storage, 2 a ring this app downloaded. */
	public int sourceType;
	public String tags;
	public long size;
	public long updateTime;
	/** playback state: 1 waiting for its download, 3 playing. */
	public int status;
	public int cacheState;
	public boolean needsDownload;

	public RingWrapper() {
	}

	/**
	 * The ring a finished job downloaded; DownloadSaver sets its path.
	 */
	public RingWrapper(DownloadJob job) {
		title = job.trackName;
		musicId = job.musicId;
		categoryId = job.categoryId;
		streamUrl = job.streamUrl;
		path = job.destinationFile;
	}

	/**
	 * An online entry to play; its file is the entry's downloadKey.
	 */
	public RingWrapper(EveCategoryEntry entry) {
		id = Long.parseLong(entry.getId());
		title = entry.title;
		musicId = entry.musicId;
		categoryId = entry.categoryId;
		streamUrl = entry.streamUrl;
		path = entry.downloadKey;
	}
}
