package com.pelrorel.hmusic;

/**
 * Runs the CMM initialisation on the thread PrivacyServiceConnection starts for it.
 */
final class InitCmmRunnable implements Runnable {
	final PrivacyServiceConnection connection;

	InitCmmRunnable(PrivacyServiceConnection privacyserviceconnection) {
		connection = privacyserviceconnection;
	}

	@Override
	public final void run() {
		RingExpertManager.initCmm();
	}
}
