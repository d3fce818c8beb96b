/*
 * Keeps rings and download jobs in two SQLite tables and mirrors the rings in an in-memory list.
 * loadRings refills that list from the table and returns the same list object each time.
 * recordRing, clear and insert change that list later, while insertRing and updateRing touch only
 * the table. Jobs are keyed by category id and job type: writeJob updates the row with that pair
 * or adds one, and loadJob reads it back. A rescan brackets its writes between open and close,
 * which begin and commit one transaction.
 */
package com.pelrorel.hmusic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.media.RingWrapper;

import java.util.ArrayList;

/**
 * SQLite store of the rings (downloaded or found on storage) and of the download jobs.
 */
public final class RingDatabase implements RingStore {
	/**
	 * This order fixes the indexes readRing uses, from 0 for _id to 9 for update_time.
	 */
	private static final String[] RING_COLUMNS = { "_id", "path", "title", "media_id", "music_id",
			"category_id", "source_type", "tags", "size", "update_time" };

	private final Helper helper;
	/**
	 * The one list loadRings hands out; changes to it synchronize on the list itself.
	 */
	private final ArrayList<RingWrapper> rings = new ArrayList<RingWrapper>();
	/**
	 * Non-null only between open and close; volatile so that isOpen sees the value set by another
	 * thread.
	 */
	private volatile SQLiteDatabase scanDb;

	public RingDatabase(Context context) {
		helper = new Helper(context);
	}

	private static final class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "rings.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// path is UNIQUE, so storing a ring whose path is already present replaces that row,
			// as insertRing relies on.
			db.execSQL("CREATE TABLE rings (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE,"
					+ " title TEXT, media_id INTEGER, music_id TEXT, category_id TEXT,"
					+ " source_type INTEGER, tags TEXT, size INTEGER, update_time INTEGER)");
			// The UNIQUE pair (category_id, job_type) is the key that writeJob and loadJob use, so
			// there is one row per pair.
			db.execSQL("CREATE TABLE jobs (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT,"
					+ " job_type INTEGER, music_id TEXT, track_name TEXT, op_music_id TEXT,"
					+ " local_id TEXT, music_provider INTEGER, enabled INTEGER, title TEXT,"
					+ " stream_url TEXT, destination TEXT, entry0 TEXT, entry1 TEXT, entry2 TEXT,"
					+ " theme_type INTEGER, state INTEGER, UNIQUE (category_id, job_type))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static RingWrapper readRing(Cursor c) {
		RingWrapper w = new RingWrapper();
		w.id = c.getLong(0);
		w.path = c.getString(1);
		w.title = c.getString(2);
		w.mediaId = c.getLong(3);
		w.musicId = c.getString(4);
		w.categoryId = c.getString(5);
		w.sourceType = c.getInt(6);
		w.tags = c.getString(7);
		w.size = c.getLong(8);
		w.updateTime = c.getLong(9);
		return w;
	}

	/**
	 * Every column except _id, so inserts get a new id and updates keep the id named in their
	 * where clause.
	 */
	private static ContentValues ringValues(RingWrapper w) {
		ContentValues v = new ContentValues();
		v.put("path", w.path);
		v.put("title", w.title);
		v.put("media_id", w.mediaId);
		v.put("music_id", w.musicId);
		v.put("category_id", w.categoryId);
		v.put("source_type", w.sourceType);
		v.put("tags", w.tags);
		v.put("size", w.size);
		v.put("update_time", w.updateTime);
		return v;
	}

	// The list is locked only around its own changes, never across a database call, so a
	// rescan's open transaction cannot deadlock against it.
	public ArrayList<RingWrapper> loadRings() {
		ArrayList<RingWrapper> list = new ArrayList<RingWrapper>();
		Cursor c = helper.getReadableDatabase().query("rings", RING_COLUMNS, null, null, null,
				null, "_id");
		try {
			while (c.moveToNext())
				list.add(readRing(c));
		} finally {
			c.close();
		}
		// The shared list is refilled in place rather than replaced, so references handed out
		// earlier see the new rows.
		synchronized (rings) {
			rings.clear();
			rings.addAll(list);
		}
		return rings;
	}

	public RingWrapper findRingByPath(String path) {
		Cursor c = helper.getReadableDatabase().query("rings", RING_COLUMNS, "path = ?",
				new String[] { path }, null, null, null);
		try {
			// Paths are unique, so at most one row matches, and no match gives null.
			return c.moveToFirst() ? readRing(c) : null;
		} finally {
			c.close();
		}
	}

	public long getRingId(String path) {
		RingWrapper w = findRingByPath(path);
		return w == null ? -1 : w.id;
	}

	public void insertRing(RingWrapper ring) {
		// With CONFLICT_REPLACE, SQLite deletes the row with the same path and inserts a new one,
		// so the ring gets a fresh id; a failed insert sets the id to -1.
		ring.id = helper.getWritableDatabase().insertWithOnConflict("rings", null,
				ringValues(ring), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateRing(RingWrapper ring) {
		// Matches by id, so a ring whose id is still -1 updates no row.
		helper.getWritableDatabase().update("rings", ringValues(ring), "_id = ?",
				new String[] { String.valueOf(ring.id) });
	}

	public void recordRing(RingWrapper ring) {
		synchronized (rings) {
			for (int i = 0; i < rings.size(); i++) {
				// Rings without a path never match, so they are appended.
				if (rings.get(i).path != null && rings.get(i).path.equals(ring.path)) {
					rings.set(i, ring);
					return;
				}
			}
			rings.add(ring);
		}
	}

	private void writeJob(DownloadJob job, boolean theme, int state) {
		ContentValues v = new ContentValues();
		v.put("category_id", job.categoryId);
		v.put("job_type", job.jobType);
		v.put("music_id", job.musicId);
		v.put("track_name", job.trackName);
		v.put("op_music_id", job.opMusicId);
		v.put("local_id", job.localId);
		v.put("music_provider", job.musicProvider);
		v.put("enabled", job.enabled ? 1 : 0);
		v.put("title", job.title);
		v.put("stream_url", job.streamUrl);
		v.put("destination", job.destinationFile);
		// Theme columns are written only when theme is true; otherwise an updated row keeps its
		// stored entries and a new row gets null there.
		if (theme) {
			v.put("entry0", job.entryName0);
			v.put("entry1", job.entryName1);
			v.put("entry2", job.entryName2);
			v.put("theme_type", job.themeType);
		}
		v.put("state", state);
		SQLiteDatabase db = helper.getWritableDatabase();
		// the row of this id and type is updated, or added when there is none
		if (db.update("jobs", v, "category_id = ? AND job_type = ?",
				new String[] { job.categoryId, String.valueOf(job.jobType) }) == 0)
			db.insert("jobs", null, v);
	}

	public void saveJob(DownloadJob job) {
		writeJob(job, false, job.getState());
	}

	public void saveThemeJob(DownloadJob job) {
		writeJob(job, true, job.getState());
	}

	public void finishJob(DownloadJob job) {
		// Job type 1 is saved with its theme entries, and the state is written as 3 whatever the
		// job's own state is.
		writeJob(job, job.jobType == 1, 3);
	}

	public DownloadJob loadJob(String categoryId, int jobType) {
		// The column order follows the DownloadJob constructor's arguments; state, at index 15, is
		// set after construction.
		Cursor c = helper.getReadableDatabase().query("jobs", new String[] { "music_id",
				"category_id", "track_name", "op_music_id", "local_id", "music_provider",
				"enabled", "job_type", "title", "stream_url", "destination", "entry0", "entry1",
				"entry2", "theme_type", "state" }, "category_id = ? AND job_type = ?",
				new String[] { categoryId, String.valueOf(jobType) }, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			DownloadJob job = new DownloadJob(c.getString(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4), c.getInt(5), c.getInt(6) != 0, c.getInt(7),
					c.getString(8), c.getString(9), c.getString(10), c.getString(11),
					c.getString(12), c.getString(13), c.getInt(14));
			job.setState(c.getInt(15));
			return job;
		} finally {
			c.close();
		}
	}

	public void open() {
		// The transaction stays open until close commits it; close uses scanDb, so it must come
		// after open.
		scanDb = helper.getWritableDatabase();
		scanDb.beginTransaction();
	}

	public boolean isOpen() {
		return scanDb != null;
	}

	public void close() {
		// Marking the transaction successful before ending it commits every write made inside it.
		scanDb.setTransactionSuccessful();
		scanDb.endTransaction();
		scanDb = null;
	}

	public void clear() {
		// Deletes every ring row; the jobs table is untouched.
		helper.getWritableDatabase().delete("rings", null, null);
		synchronized (rings) {
			rings.clear();
		}
	}

	public void insert(ArrayList<RingWrapper> list) {
		// Each ring goes through insertRing, so it has its row id before it joins the list.
		for (RingWrapper w : list)
			insertRing(w);
		synchronized (rings) {
			rings.addAll(list);
		}
	}
}
