/*
 * Robolectric tests that drive the launcher's category list and search box against StubServer's
 * JSON catalogue and check which song titles the library view lists. Each test calls launch first
 * and then waits in library(child) for a library view on top of the mainContent frame whose
 * flipper shows the given child. Child 0 shows while the server is down, child 2 once songs are
 * listed, and child 3 after a search with no match. titles reads the rows of that view's list,
 * while songs computes the expected titles from StubServer's data.
 */
package com.pelrorel.hmusic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelrorel.hmusic.R;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.TestHost;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Browse and search from the launcher, on the stub server's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class EveOnlineBrowseTest {
	/**
	 * Reassigned by every launch, so the helpers always work on the activity started last.
	 */
	private EveMainActivity activity;
	/**
	 * The frame that screens are stacked in; top() takes its last child as the screen in front.
	 */
	private FrameLayout content;

	@Test
	public void categoryShowsItsSongsAndTheFooterAppendsTheNextPage() throws Exception {
		launch();
		tapCategory("c101");
		EveOnlineMusicLibraryView library = library(2);
		List<String> songs = songs("c101");
		// The first page holds ten rows, so only the category's first ten titles are listed before
		// the footer is tapped.
		assertEquals(songs.subList(0, 10), titles(library));
		EveOnlineListView list = (EveOnlineListView) library.getChildAt(2);
		// Tapping the footer loads the next page; waitFor polls until more than ten titles are
		// listed, and the next assertion needs the whole category in data order.
		list.footerFlipper.performClick();
		assertTrue(TestHost.waitFor(() -> titles(library).size() > 10));
		assertEquals(songs, titles(library));
		// A tap once everything is listed turns the footer to child 2 and appends nothing, so the
		// list still equals the category.
		list.footerFlipper.performClick();
		assertTrue(TestHost.waitFor(() -> list.footerFlipper.getDisplayedChild() == 2));
		assertEquals(songs, titles(library));
	}

	@Test
	public void unreachableServerShowsTheErrorViewAndItsTapRetries() throws Exception {
		launch();
		// With the server stopped the category load fails and the library lands on child 0;
		// finally restarts the server even if library(0) times out, so later tests still reach it.
		StubServer.stop();
		EveOnlineMusicLibraryView library;
		try {
			tapCategory("c102");
			library = library(0);
		} finally {
			StubServer.start();
		}
		// Tapping child 0 loads again, and the assertion needs the same library instance, not a
		// new one, to reach child 2 with the category's songs.
		library.getChildAt(0).performClick();
		assertEquals(library, library(2));
		assertEquals(songs("c102"), titles(library));
	}

	@Test
	public void searchShowsTheKeywordsSongsOrTheEmptyState() throws Exception {
		launch();
		// The first search below expects the one-title result that the preceding comment ties to
		// the SDK's catalogue, so the test waits until cmmSupported is true.
		assertTrue(TestHost.waitFor(() -> RingExpertManager.cmmSupported));
		EveOnlineSearchView search = activity.findViewById(R.id.searchView);
		search.searchEdit.setText("邓丽君");
		// Child 2 of the search view acts as the search button and child 1 as the clear button, as
		// the empty-text check further down shows.
		search.getChildAt(2).performClick();
		// the SDK's catalogue holds the songs with a CRBT id
		assertEquals(Arrays.asList("月亮代表我的心"), titles(library(2)));
		// With cmmSupported off the same keyword yields two titles; finally sets the static back
		// to true so other tests see it enabled.
		RingExpertManager.cmmSupported = false;
		try {
			search.getChildAt(2).performClick();
			assertEquals(Arrays.asList("月亮代表我的心", "甜蜜蜜"), titles(library(2)));
			search.getChildAt(1).performClick();
			assertEquals("", search.searchEdit.getText().toString());
			search.searchEdit.setText("没有这首歌");
			search.getChildAt(2).performClick();
			// A keyword with no match must leave the library on child 3; library fails the test if
			// it never does.
			library(3);
		} finally {
			RingExpertManager.cmmSupported = true;
		}
	}

	@Test
	public void sdkSearchFooterAppendsEachNextPage() throws Exception {
		// Adds 22 songs by 新人 to StubServer's data before launch, so the search has two pages of
		// 20 and 2 rows.
		List<String> added = new ArrayList<String>();
		for (int i = 0; i < 22; i++) {
			added.add("新歌" + i);
			StubServer.data().getJSONArray("songs").put(new JSONObject().put("id", String.valueOf(2000 + i))
					.put("title", "新歌" + i).put("singer", "新人").put("crbtId", "600902000020" + i)
					.put("ring", "ring_1001.mp3").put("song", "song_1001.mp3"));
		}
		launch();
		assertTrue(TestHost.waitFor(() -> RingExpertManager.cmmSupported));
		EveOnlineSearchView search = activity.findViewById(R.id.searchView);
		search.searchEdit.setText("新人");
		search.getChildAt(2).performClick();
		EveOnlineMusicLibraryView library = library(2);
		assertEquals(added.subList(0, 20), titles(library));
		EveOnlineListView list = (EveOnlineListView) library.getChildAt(2);
		list.footerFlipper.performClick();
		// After the second page the footer goes back to child 0 before all 22 titles are compared.
		assertTrue(TestHost.waitFor(() -> list.footerFlipper.getDisplayedChild() == 0));
		assertEquals(added, titles(library));
		// A third tap turns the footer to child 2 and appends nothing.
		list.footerFlipper.performClick();
		assertTrue(TestHost.waitFor(() -> list.footerFlipper.getDisplayedChild() == 2));
		assertEquals(added, titles(library));
	}

	@Test
	public void emptyBoxSearchesTheHotWordOrNothing() throws Exception {
		// With no hot words, searching an empty box pushes nothing: after settling, content still
		// has only its base child.
		StubServer.data().put("hotwords", new JSONArray());
		launch();
		EveOnlineSearchView search = activity.findViewById(R.id.searchView);
		search.getChildAt(2).performClick();
		TestHost.settle(300);
		assertEquals(1, content.getChildCount());

		// The first hot word becomes the hint, and an empty-box search searches for it while
		// leaving the box empty.
		StubServer.data().put("hotwords", new JSONArray().put("晴天").put("稻香"));
		launch();
		search = activity.findViewById(R.id.searchView);
		assertEquals("晴天", search.searchEdit.getHint().toString());
		search.getChildAt(2).performClick();
		assertEquals(Arrays.asList("晴天"), titles(library(2)));
		assertEquals("", search.searchEdit.getText().toString());
	}

	/** Starts the launcher and waits for its categories (loaded after the hot words). */
	private void launch() {
		// Builds and sets up a fresh activity; the wait for a non-empty category adapter keeps
		// taps from landing before the categories are loaded.
		activity = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		content = activity.findViewById(R.id.mainContent);
		ListView list = activity.findViewById(R.id.categoryList);
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() > 0));
	}

	private void tapCategory(String id) throws Exception {
		ListView list = activity.findViewById(R.id.categoryList);
		// A category's position is taken to be its index in the server's codes.home array, and the
		// view built for that row is clicked; an id not in the array clicks nothing.
		JSONArray home = StubServer.data().getJSONObject("codes").getJSONArray("home");
		for (int i = 0; i < home.length(); i++)
			if (home.getString(i).equals(id))
				list.getAdapter().getView(i, null, list).performClick();
	}

	/** The library view on top, once it shows the child. */
	private EveOnlineMusicLibraryView library(int child) {
		// The check repeats until the screen in front is a library view showing the child, so
		// callers block until the load ends, and assertTrue fails the test on timeout.
		assertTrue(TestHost.waitFor(() -> top() instanceof EveOnlineMusicLibraryView
				&& ((EveOnlineMusicLibraryView) top()).getDisplayedChild() == child));
		return (EveOnlineMusicLibraryView) top();
	}

	private View top() {
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static List<String> titles(EveOnlineMusicLibraryView library) {
		// Rows that are not EveCategoryEntry, or that have a null title, are skipped, so only
		// titled entries count.
		ListAdapter rows = ((EveOnlineListView) library.getChildAt(2)).contentList.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof EveCategoryEntry && ((EveCategoryEntry) rows.getItem(i)).title != null)
				titles.add(((EveCategoryEntry) rows.getItem(i)).title);
		return titles;
	}

	/** The titles of the category's songs in the server's data. */
	private static List<String> songs(String category) throws Exception {
		JSONObject data = StubServer.data();
		List<String> titles = new ArrayList<String>();
		JSONArray categories = data.getJSONArray("categories");
		JSONArray songs = data.getJSONArray("songs");
		// For each category with a matching id, every item id is mapped to its song's title in
		// item order; an id with no song adds nothing, and an id listed twice adds its title
		// twice.
		for (int i = 0; i < categories.length(); i++)
			if (categories.getJSONObject(i).getString("id").equals(category)) {
				JSONArray items = categories.getJSONObject(i).getJSONArray("items");
				for (int j = 0; j < items.length(); j++)
					for (int k = 0; k < songs.length(); k++)
						if (songs.getJSONObject(k).getString("id").equals(items.getString(j)))
							titles.add(songs.getJSONObject(k).getString("title"));
			}
		return titles;
	}
}
