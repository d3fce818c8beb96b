package com.pelrorel.hmusic;

/**
 * Robolectric uses this in place of KaolaMusicApplication: the host prepares the phone, then the
 * app's own onCreate runs.
 */
public class TestKaolaMusicApplication extends KaolaMusicApplication {
	@Override
	public void onCreate() {
		TestHost.prepare(this);
		super.onCreate();
		TestHost.registerPlayback(this);
	}
}
