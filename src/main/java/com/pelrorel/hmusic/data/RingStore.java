package com.pelrorel.hmusic.data;

import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.media.RingWrapper;

import java.util.ArrayList;

/**
 * The app's store of rings and download jobs (RingExpertManager.getRepository()).
 */
public interface RingStore {
	/** All rings; the list returned stays current with recordRing, clear and insert. */
	ArrayList<RingWrapper> loadRings();

	RingWrapper findRingByPath(String path);

	/** The ring's id, or -1 when no ring has this path. */
	long getRingId(String path);

	void insertRing(RingWrapper ring);

	void updateRing(RingWrapper ring);

	/** Puts a saved ring into the loaded list, in place of an older one with the same path. */
	void recordRing(RingWrapper ring);

	void saveJob(DownloadJob job);

	/** Saves a theme job with its three entries. */
	void saveThemeJob(DownloadJob job);

	/** Marks the job finished (state 3). */
	void finishJob(DownloadJob job);

	/** The saved job of this id and type, or null. */
	DownloadJob loadJob(String categoryId, int jobType);

	/** A rescan of the rings runs between open and close, as one transaction. */
	void open();

	boolean isOpen();

	void close();

	/** Removes every ring. */
	void clear();

	void insert(ArrayList<RingWrapper> rings);
}
