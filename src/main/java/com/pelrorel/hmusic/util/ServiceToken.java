package com.pelrorel.hmusic.util;

import android.content.Context;
import android.content.ServiceConnection;

/**
 * What MediaStoreHelper.bindToService hands back: the context that bound and its connection,
 * for unbindFromService.
 */
public final class ServiceToken {
	final Context context;
	final ServiceConnection connection;

	ServiceToken(Context context, ServiceConnection connection) {
		this.context = context;
		this.connection = connection;
	}
}
