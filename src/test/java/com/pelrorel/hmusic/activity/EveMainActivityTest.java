/*
 * Checks that the launcher's category list shows the titles of the stub server's home categories,
 * in their order. The expected titles are built from the server's own data, so the test follows
 * changes to the stub data. The shown titles are read by drawing each adapter row and joining its
 * text.
 */
package com.pelrorel.hmusic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrorel.hmusic.R;
import com.pelrorel.hmusic.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EveMainActivityTest {
	@Test
	public void launcherListsTheServersCategories() throws Exception {
		EveMainActivity activity = Robolectric.buildActivity(EveMainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.categoryList);
		// "codes.home" holds category ids in display order, and each id is matched against
		// "categories" to find its title. An id with no match adds nothing, and a repeated id adds
		// its title twice.
		JSONArray home = StubServer.data().getJSONObject("codes").getJSONArray("home");
		JSONArray all = StubServer.data().getJSONArray("categories");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < home.length(); i++)
			for (int j = 0; j < all.length(); j++)
				if (all.getJSONObject(j).getString("id").equals(home.getString(i)))
					expected.add(all.getJSONObject(j).getString("title"));
		// The list fills after a background load, so the rows are read only once the count
		// matches.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == expected.size()));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(text(list.getAdapter().getView(i, null, list)));
		assertEquals(expected, shown);
	}

	/**
	 * A TextView gives its own text. A ViewGroup joins its children's text depth first, so two
	 * TextViews "A" and "B" give "AB". Any other view gives "".
	 */
	private static String text(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			text += text(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
