package com.pelrorel.hmusic.util;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.service.MediaPlaybackService;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's calls on the media store (audio rows by path or Uri, new rows for downloaded rings,
 * the scan of the rings on storage), the phone's default sounds, and the binding of
 * MediaPlaybackService.
 */
public final class MediaStoreHelper {
	/** The bound playback service, null until it connects. */
	public static MediaPlaybackService.LocalBinder service;
	private static int bindCount;

	private static final String[] COLUMNS = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.SIZE };
	private static final int[] SOUND_TYPES = { RingtoneManager.TYPE_RINGTONE,
			RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };

	/**
	 * The default ringtone, notification and alarm sounds as last read or set. They belong to the
	 * SIM in use, so EveUserInfo resets and clears them when the SIMs change.
	 */
	private static final Uri[] defaultSounds = new Uri[3];
	private static boolean loaded;

	/**
	 * Starts and binds the playback service; service is set once it connects.
	 */
	public static ServiceToken bindToService(Context context) {
		Context app = context.getApplicationContext();
		if (context instanceof android.app.Activity)
			MediaPlaybackService.context = (android.app.Activity) context;
		Intent intent = new Intent(app, MediaPlaybackService.class);
		app.startService(intent);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = (MediaPlaybackService.LocalBinder) binder;
			}

			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		if (!app.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			return null;
		bindCount++;
		return new ServiceToken(app, connection);
	}

	/**
	 * Unbinds one bindToService; after the last one, service is null.
	 */
	public static void unbindFromService(ServiceToken token) {
		if (token == null)
			return;
		token.context.unbindService(token.connection);
		if (--bindCount <= 0)
			service = null;
	}

	/**
	 * The id of the ring the service has open, or -1.
	 */
	public static long getCurrentRingId() {
		if (service == null || service.getService().currentSong == null)
			return -1;
		return service.getService().currentSong.id;
	}

	private static RingWrapper readRing(Cursor c) {
		RingWrapper w = new RingWrapper();
		w.id = c.getLong(0);
		w.mediaId = w.id;
		w.path = c.getString(1);
		w.title = c.getString(2);
		w.size = c.getLong(3);
		return w;
	}

	private static ArrayList<RingWrapper> query(Context context, Uri uri, String selection,
			String[] args) {
		ArrayList<RingWrapper> list = new ArrayList<RingWrapper>();
		Cursor c = context.getContentResolver().query(uri, COLUMNS, selection, args, null);
		if (c != null) {
			try {
				while (c.moveToNext())
					list.add(readRing(c));
			} finally {
				c.close();
			}
		}
		return list;
	}

	public static RingWrapper findByPath(Context context, String path) {
		ArrayList<RingWrapper> list = query(context,
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA
						+ " = ?", new String[] { path });
		return list.isEmpty() ? null : list.get(0);
	}

	public static RingWrapper findByUri(Context context, Uri uri) {
		ArrayList<RingWrapper> list = query(context, uri, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The audio on external storage that matches selection.
	 */
	public static ArrayList<RingWrapper> queryRings(Context context, String selection) {
		return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, null);
	}

	/**
	 * Adds the ring's file to the media store as a ringtone, notification and alarm sound.
	 */
	public static Uri insertRing(Context context, RingWrapper ring) {
		File file = new File(ring.path);
		String ext = CacheUtil.getExtension(ring.path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, ring.path);
		values.put(MediaStore.Audio.Media.TITLE, ring.title != null ? ring.title : file.getName());
		values.put(MediaStore.Audio.Media.MIME_TYPE, ".m4a".equals(ext) ? "audio/mp4"
				: ".aac".equals(ext) ? "audio/aac" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.SIZE, file.length());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
		values.put(MediaStore.Audio.Media.IS_ALARM, 1);
		values.put(MediaStore.Audio.Media.IS_MUSIC, 0);
		return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				values);
	}

	/**
	 * Completes a ring read from the media store for the database: a file under the app's
	 * directory is one it downloaded.
	 */
	public static void fillRingInfo(RingWrapper ring) {
		File file = new File(ring.path);
		ring.sourceType = ApiConfig.ROOT_DIR != null && ring.path.startsWith(ApiConfig.ROOT_DIR)
				? 2 : 1;
		ring.updateTime = file.lastModified();
		if (ring.size <= 0)
			ring.size = file.length();
	}

	/**
	 * Makes the media row the default sound of type (a RingtoneManager type); with showDone the
	 * user is told.
	 */
	public static void setRingtone(Context context, long mediaId, int type, boolean showDone) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
		ContentValues values = new ContentValues();
		values.put(type == RingtoneManager.TYPE_RINGTONE ? MediaStore.Audio.Media.IS_RINGTONE
				: type == RingtoneManager.TYPE_NOTIFICATION ? MediaStore.Audio.Media.IS_NOTIFICATION
						: MediaStore.Audio.Media.IS_ALARM, 1);
		context.getContentResolver().update(uri, values, null, null);
		RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		for (int i = 0; i < SOUND_TYPES.length; i++)
			if (SOUND_TYPES[i] == type)
				defaultSounds[i] = uri;
		if (showDone)
			Toast.makeText(context, "铃声设置成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets the ring as each default sound whose RingtoneManager type bit is in flags (1 ringtone,
	 * 2 notification, 4 alarm); the user is told once.
	 */
	public static void applyRingtones(Context context, long mediaId, int flags) {
		int last = 0;
		for (int type : SOUND_TYPES)
			if ((flags & type) != 0)
				last = type;
		for (int type : SOUND_TYPES)
			if ((flags & type) != 0)
				setRingtone(context, mediaId, type, type == last);
	}

	/** Reads the default sounds, once until reset. */
	public static void load() {
		if (!loaded) {
			refresh();
			loaded = true;
		}
	}

	/** Reads the default sounds again. */
	public static void refresh() {
		for (int i = 0; i < SOUND_TYPES.length; i++)
			defaultSounds[i] = RingtoneManager.getActualDefaultRingtoneUri(
					RingExpertManager.getApplication(), SOUND_TYPES[i]);
	}

	/** The next load reads the default sounds again. */
	public static void reset() {
		loaded = false;
	}

	/** Forgets the default sounds. */
	public static void clear() {
		for (int i = 0; i < defaultSounds.length; i++)
			defaultSounds[i] = null;
	}
}
