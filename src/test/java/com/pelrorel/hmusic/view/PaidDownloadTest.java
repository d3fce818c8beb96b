/*
 * Robolectric tests of buying a ring or full-song download through the SDK's OrderActivity.
 * CrbtOrderTest's helpers launch the launcher and tap a song's button, returning its entry.
 * orderView then takes the intent that the tap started and builds OrderActivity from it, so the
 * test can read and click the SDK's views. CmmBackend.setPaid decides whether the confirm goes
 * through, and unpay resets it after each test.
 */
package com.pelrorel.hmusic.view;

import static com.pelrorel.hmusic.crbt.CrbtOrderTest.click;
import static com.pelrorel.hmusic.crbt.CrbtOrderTest.find;
import static com.pelrorel.hmusic.crbt.CrbtOrderTest.launch;
import static com.pelrorel.hmusic.crbt.CrbtOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CmmBackend;
import com.cmsc.cmmusic.common.OrderActivity;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaidDownloadTest {
	@After
	public void unpay() {
		// Runs after every test, failing ones included, so the next test starts unpaid.
		CmmBackend.setPaid(false);
	}

	/** The SDK's order activity the last tap asked for, as the phone starts it. */
	private static View orderView() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// peek waits without consuming the intent; getNextStartedActivity then takes it, so a
		// later call sees the next order.
		assertTrue(TestHost.waitFor(() -> app.peekNextStartedActivity() != null));
		return Robolectric.buildActivity(OrderActivity.class, app.getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
	}

	private static View text(View root, String prefix) {
		// Only shown TextViews count, so hidden tips never match; the assertions expect null when
		// no such text is showing.
		return find(root, v -> v instanceof TextView && v.isShown()
				&& ((TextView) v).getText().toString().startsWith(prefix));
	}

	@Test
	public void paidRingDownloadsThroughTheOrderView() {
		CmmBackend.setPaid(true);
		EveCategoryEntry e = tap(launch(), "晴天", "铃声");
		View order = orderView();
		assertEquals("标清版（40kbps）/2元  ", ((RadioButton) order.findViewById(100)).getText().toString());
		// Paid before the tap, so confirming leads straight to the ring download that the entry
		// reports.
		click(order, "确认");
		assertTrue(TestHost.waitFor(e::isRingDownloaded));
	}

	@Test
	public void fullSongViewPricesMembersAndNetPath() throws Exception {
		EveMainActivity a = launch();
		tap(a, "夜曲", "全曲");
		View order = orderView();
		// a free 00 entry shows price 0; no member level: the member tip
		assertEquals("标清版（40kbps）/0元", ((RadioButton) order.findViewById(100)).getText().toString());
		assertNotNull(text(order, "推荐："));
		// Unpaid, the confirm ends in the toast and one server result with type 4 and success 0,
		// which the test reads from StubServer.results().
		click(order, "确认");
		assertTrue(TestHost.waitFor(() -> StubServer.results().size() == 1
				&& "未付费，操作失败".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject r = StubServer.results().get(0);
		assertEquals(4, r.getInt("type"));
		assertEquals(0, r.getInt("success"));

		// a monthly 20 entry is free and reminds of the month, except for member level 3
		EveCategoryEntry e = tap(a, "小幸运", "全曲");
		order = orderView();
		// The option with id 101 is checked here, not 100 as in the first order.
		assertEquals("高清版（128kbps）/0元", ((RadioButton) order.findViewById(101)).getText().toString());
		assertNull(text(order, "您已开通"));
		assertNull(text(order, "推荐："));
		// Paying only after the view is shown leaves its texts unchanged and lets the same confirm
		// finish the song download.
		CmmBackend.setPaid(true);
		click(order, "确认");
		assertTrue(TestHost.waitFor(e::isSongDownloaded));
	}
}
