package com.pelrorel.hmusic.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.activity.EveMainActivity;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;

import java.util.ArrayList;

/**
 * The search box: its hint is the first hot word the server gives, a clear button empties it and
 * the search button searches the typed text, or the hint when nothing is typed. The results show
 * in an EveOnlineMusicLibraryView of the activity.
 */
public class EveOnlineSearchView extends LinearLayout {
    EditText searchEdit;
    int hotWordCount = 0;
    /** false while the box holds a hot word that was copied in from the hint. */
    boolean userTyped = true;

    public EveOnlineSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button clear = new Button(context);
        clear.setText(RingExpertManager.stringRes(context, "search_clear"));
        clear.setOnClickListener(new EveOnlineSearchTextResetListener(this));
        addView(clear);
        Button search = new Button(context);
        search.setText(RingExpertManager.stringRes(context, "search_go"));
        search.setOnClickListener(new EveOnlineSearchGoListener(this));
        addView(search);

        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... params) {
                ArrayList words = new ArrayList();
                return new HttpOnlineApi().queryByCode("hotword", 1, words, null) ? words : null;
            }

            @Override
            protected void onPostExecute(ArrayList words) {
                if (words == null || words.size() == 0)
                    return;
                hotWordCount = words.size();
                searchEdit.setHint(((EveCategoryEntry) words.get(0)).title);
            }
        }.execute();
    }

    /**
     * Shows the songs of the keyword in the box. A hot word leaves the box empty again, so that
     * the hint shows.
     */
    final void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (keyword.length() == 0)
            return;
        EveCategoryEntry entry = new EveCategoryEntry();
        entry.setKind(EveCategoryEntry.KIND_KEYWORD);
        entry.setId(keyword);
        entry.setKeyword(keyword);
        entry.title = keyword;
        ((EveMainActivity) getContext()).showLibrary(entry);
        if (!userTyped)
            searchEdit.setText("");
        userTyped = true;
    }
}
