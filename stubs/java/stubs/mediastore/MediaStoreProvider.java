// Stand-in for Android's media store, which Robolectric lacks: the audio tables of content://media.
package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A plain ContentProvider on authority "media" over an in-memory SQLite table, serving
 * content://media/{external,internal}/audio/media and its rows by id: query, insert (the new
 * row's Uri carries its id), update, delete and getType. A run or test registers it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
public class MediaStoreProvider extends ContentProvider {
	private static final int AUDIO = 1;
	private static final int AUDIO_ID = 2;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI("media", "*/audio/media", AUDIO);
		matcher.addURI("media", "*/audio/media/#", AUDIO_ID);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name makes SQLite keep the table in memory. Rows last only as long as this
		// provider object, unlike the device's media store, which keeps them on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " volume TEXT NOT NULL, _data TEXT, _display_name TEXT, title TEXT,"
						+ " artist TEXT, album TEXT, mime_type TEXT, _size INTEGER, duration INTEGER,"
						+ " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
						+ " is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
						+ " date_added INTEGER, date_modified INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The caller's selection narrowed to the Uri's volume, and to its row for an item Uri.
	 */
	private static String where(Uri uri, String selection) {
		String where = matcher.match(uri) == AUDIO_ID ? "volume = ? AND _id = ?" : "volume = ?";
		return selection == null || selection.length() == 0 ? where : where + " AND (" + selection
				+ ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		ArrayList<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(0));
		if (matcher.match(uri) == AUDIO_ID)
			args.add(uri.getLastPathSegment());
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[args.size()]);
	}

	private static void check(Uri uri) {
		if (matcher.match(uri) == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		check(uri);
		return helper.getReadableDatabase().query("audio", projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (matcher.match(uri) != AUDIO)
			throw new IllegalArgumentException("Cannot insert into " + uri);
		ContentValues row = new ContentValues(values);
		row.put("volume", uri.getPathSegments().get(0));
		if (!row.containsKey("date_added"))
			row.put("date_added", System.currentTimeMillis() / 1000);
		long id = helper.getWritableDatabase().insert("audio", null, row);
		if (id < 0)
			return null;
		Uri item = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		check(uri);
		int n = helper.getWritableDatabase().update("audio", values, where(uri, selection),
				args(uri, selectionArgs));
		if (n > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		int n = helper.getWritableDatabase().delete("audio", where(uri, selection),
				args(uri, selectionArgs));
		if (n > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		if (matcher.match(uri) == AUDIO)
			return "vnd.android.cursor.dir/audio";
		if (matcher.match(uri) != AUDIO_ID)
			return null;
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
