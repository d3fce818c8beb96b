/*
 * Drives the launcher's order and present buttons through the view tree, with the CmmBackend stub
 * switched between unpaid and paid. It then checks the toasts, the results posted to the stub
 * server and the CRBT list screen. The public static helpers launch, tap, click and find walk and
 * click the view tree. tap opens the first category if the library list isn't showing, waits for
 * the row with the given title and clicks the button with the given label. The @After hook sets
 * the backend back to unpaid so a paid test doesn't carry into the next one.
 */
package com.pelrorel.hmusic.crbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CmmBackend;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.view.EveCRBTListView;
import com.pelrorel.hmusic.view.EveCRBTView;
import com.pelrorel.hmusic.view.EveCategoryListView;
import com.pelrorel.hmusic.view.EveOnlineListView;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrbtOrderTest {
	@After
	public void unpay() {
		CmmBackend.setPaid(false);
	}

	/** The launcher with its categories, once the start has bound the privacy service and started the SDK. */
	public static EveMainActivity launch() {
		EveMainActivity a = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		ListView list = (ListView) find(a.getWindow().getDecorView(), v -> v instanceof EveCategoryListView);
		// The wait covers cmmSupported as well as a non-empty list, so that no order button is
		// tapped before the SDK side is ready.
		assertTrue(TestHost.waitFor(() -> RingExpertManager.cmmSupported && list.getCount() > 0));
		return a;
	}

	/** Taps a button of the song's row in the first category, which it opens if need be. */
	public static EveCategoryEntry tap(EveMainActivity a, String title, String button) {
		View root = a.getWindow().getDecorView();
		Predicate<View> library = v -> v instanceof EveOnlineListView;
		// find returns null when no EveOnlineListView is in the tree, meaning no category is open
		// yet. Clicking the first category's drawn row opens one.
		if (find(root, library) == null) {
			EveCategoryListView categories = (EveCategoryListView) find(root, v -> v instanceof EveCategoryListView);
			categories.getCategoryAdapter().getView(0, null, categories).performClick();
		}
		ListView rows = (ListView) find(find(root, library), v -> v instanceof ListView);
		// The one-element array lets the lambda store the row index. "(at[0] = i) >= 0" stores i
		// and is always true, so the wait ends at the first entry whose title matches. Rows that
		// aren't EveCategoryEntry are skipped.
		int[] at = { -1 };
		assertTrue(TestHost.waitFor(() -> {
			for (int i = 0; i < rows.getCount(); i++)
				if (rows.getItemAtPosition(i) instanceof EveCategoryEntry
						&& title.equals(((EveCategoryEntry) rows.getItemAtPosition(i)).title))
					return (at[0] = i) >= 0;
			return false;
		}));
		// The row is drawn fresh from the adapter, so the click works whether or not the row is
		// laid out in the ListView.
		click(rows.getAdapter().getView(at[0], null, rows), button);
		return (EveCategoryEntry) rows.getItemAtPosition(at[0]);
	}

	public static void click(View root, String text) {
		find(root, v -> v instanceof Button && text.equals(((Button) v).getText().toString())).performClick();
		// Each click is followed by a 50 ms settle, so looper work the click posted has run before
		// the caller checks toasts or dialogs.
		TestHost.settle(50);
	}

	/**
	 * Search is preorder and depth first: the view itself is tested, then each child subtree in
	 * order, and the first match wins. It returns null when nothing matches, so callers that use
	 * the result directly then throw NullPointerException.
	 */
	public static View find(View v, Predicate<View> p) {
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void unpaidOrderAndPresentFailAndAreRecorded() throws Exception {
		EveMainActivity a = launch();
		tap(a, "晴天", "彩铃");
		// The unpaid backend makes the order fail with this toast. The present tap below also
		// fails, and each attempt posts one result.
		assertEquals("订购失败，请重试!", ShadowToast.getTextOfLatestToast());
		tap(a, "晴天", "赠送");
		assertTrue(TestHost.waitFor(() -> StubServer.results().size() == 2));
		int types = 0;
		for (JSONObject r : StubServer.results()) {
			assertEquals("60090200001001", r.getString("musicId"));
			assertEquals(0, r.getInt("success"));
			types += r.getInt("type");
		}
		// Summing the types checks both results without depending on the order they arrive in. A
		// total of 9 holds for type 1 with type 8.
		assertEquals(1 + 8, types);
	}

	@Test
	public void paidOrderIsListedThenDeletedAfterConfirm() {
		CmmBackend.setPaid(true);
		EveMainActivity a = launch();
		View crbtButton = a.findViewById(RingExpertManager.idRes(a, "crbtButton"));
		crbtButton.performClick();
		EveCRBTView crbt = (EveCRBTView) find(a.getWindow().getDecorView(), v -> v instanceof EveCRBTView);
		// Child 0 is the state seen again at the end, after the delete and a reload. Child 2 is
		// the state the order's broadcast leads to.
		assertTrue(TestHost.waitFor(() -> crbt.getDisplayedChild() == 0));
		// Back returns to the launcher, so tap can reach the library list.
		a.onBackPressed();
		tap(a, "晴天", "彩铃");
		// the order's broadcast reloads the CRBT screen
		assertTrue(TestHost.waitFor(() -> crbt.getDisplayedChild() == 2));
		assertEquals("订购成功!", ShadowToast.getTextOfLatestToast());
		crbtButton.performClick();
		EveCRBTListView list = (EveCRBTListView) find(crbt, v -> v instanceof EveCRBTListView);
		// After reopening, the list inside the CRBT view holds exactly the one ordered tone.
		assertEquals(1, list.getCount());
		list.getAdapter().getView(0, null, list).performClick();
		// the row plays the tone's prelisten file
		assertTrue(TestHost.waitFor(() -> MediaStoreHelper.service.getService().currentSong != null
				&& MediaStoreHelper.service.getService().currentSong.status == 3));
		// Delete only opens a confirm dialog naming the song, and the row stays until the dialog's
		// negative button is pressed. That button is the one that performs the delete.
		click(list.getAdapter().getView(0, null, list), "删除");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
				&& v.getId() == RingExpertManager.idResource("confirm_message"))).getText().toString().contains("晴天"));
		assertEquals(1, list.getCount());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestHost.waitFor(() -> list.getCount() == 0));
		// After a reload the screen is back at child 0, so the deletion outlasts a fresh load.
		crbt.load(true);
		assertTrue(TestHost.waitFor(() -> crbt.getDisplayedChild() == 0));
	}
}
