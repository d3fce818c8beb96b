/*
 * Sets a contact's custom ringtone to an audio row of the media store, through one shared helper
 * instance.
 */
package com.pelrorel.hmusic.contacts;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.MediaStore;

/**
 * Gives a contact its own ringtone: a ring of the media store by its media id.
 */
public final class ContactRingtoneHelper {
	private static ContactRingtoneHelper instance;
	private final Context context;

	private ContactRingtoneHelper(Context context) {
		// Only the application context is kept, since the shared instance outlives whoever first
		// asked for it.
		this.context = context.getApplicationContext();
	}

	public static synchronized ContactRingtoneHelper getInstance(Context context) {
		if (instance == null)
			instance = new ContactRingtoneHelper(context);
		return instance;
	}

	public boolean setContactRingtone(long contactId, long mediaId) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId).toString());
		// True only when a contact row was updated; an unknown contact id gives false.
		return context.getContentResolver().update(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				values, null, null) > 0;
	}
}
