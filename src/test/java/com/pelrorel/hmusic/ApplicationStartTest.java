/*
 * Checks that starting the application under Robolectric yields a KaolaMusicApplication and the
 * RingExpertManager singleton with its ring list and repository. It also checks that channel
 * "ACME", platform "android" and the LightTheme.NoTitleBar theme come from the shipped
 * configuration.
 */
package com.pelrorel.hmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void setupReadsTheShippedConfiguration() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof KaolaMusicApplication);
		assertNotNull(RingExpertManager.getInstance());
		assertEquals("ACME", RingExpertManager.channel);
		assertEquals("android", RingExpertManager.platform);
		// The theme is compared as a resolved style resource id, not by name.
		assertEquals(RingExpertManager.styleRes("LightTheme.NoTitleBar"), RingExpertManager.getInstance().getThemeRes());
		assertNotNull(RingExpertManager.getInstance().getRingList());
		assertNotNull(RingExpertManager.getInstance().getRepository());
	}
}
