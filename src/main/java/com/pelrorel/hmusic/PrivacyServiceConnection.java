/*
 * Connection callbacks for the service bound by RingExpertManager.bindPrivacyService. On connect
 * the binder is wrapped into RingExpertManager.privacyService, and on disconnect that field is
 * cleared; reportEvent and exit depend on this field.
 */
package com.pelrorel.hmusic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrorel.hmusic.util.Logger;
import com.pelrorel.privacyservice.PrivacyServiceStub;

final class PrivacyServiceConnection implements ServiceConnection{

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		Logger.info(RingExpertManager.TAG, "PrivacyService connected");
		RingExpertManager.privacyService = PrivacyServiceStub.asInterface(ibinder);
		// Only while cmm is not yet supported, a new thread runs InitCmmRunnable, so this callback
		// returns without waiting for it.
		if (RingExpertManager.cmmSupported)
			return;
		new Thread(new InitCmmRunnable(this)).start();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		Logger.warn(RingExpertManager.TAG, "Service has unexpectedly disconnected");
		RingExpertManager.privacyService = null;
	}
}
