/*
 * Loads the library view's categoryEntry on a background thread and shows the outcome. An entry
 * with a non-empty code is queried by code. Any other entry is queried by type, parent type, id
 * and page. When the main query succeeds and the singer tab is on, a second query fills extras,
 * with code "sqb_ad" or "nemo_rec" depending on the branch. That second result never changes the
 * reported success.
 */
package com.pelrorel.hmusic.view;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;

import java.util.ArrayList;

final class EveOnlineEntryTask extends AsyncTask
{
    private ArrayList entries;
    private ArrayList extras;
    final EveOnlineMusicLibraryView libraryView;

    private EveOnlineEntryTask(EveOnlineMusicLibraryView eveonlinemusiclibraryview)
    {
        entries = new ArrayList();
        extras = new ArrayList();
        libraryView = eveonlinemusiclibraryview;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        OnlineApi api = new HttpOnlineApi();
        boolean flag;
        if(!TextUtils.isEmpty(libraryView.categoryEntry.getCode()))
        {
            flag = api.queryByCode(libraryView.categoryEntry.getCode(), libraryView.categoryEntry.getPage(), entries, libraryView.categoryEntry);
            if(flag && libraryView.showSingerTab)
                api.queryByCode("sqb_ad", 1, extras, null);
        } else
        {
            flag = api.queryCategory(libraryView.categoryEntry.getType(), libraryView.categoryEntry.getParentType(), libraryView.categoryEntry.getId(), libraryView.categoryEntry.getPage(), entries, libraryView.categoryEntry);
            if(flag && libraryView.showSingerTab)
                api.queryByCode("nemo_rec", 1, extras, null);
        }
        return Boolean.valueOf(flag);
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        Boolean success = (Boolean)obj;
        // hasMore follows success alone. A successful query that returns zero entries still sets
        // hasMore to true, yet falls through to child 0.
        libraryView.hasMore = success.booleanValue();
        if(success.booleanValue() && entries.size() > 0)
            libraryView.showResults(entries, libraryView.categoryEntry, extras);
        else
            libraryView.setDisplayedChild(0);
        super.onPostExecute(success);
    }

    EveOnlineEntryTask(EveOnlineMusicLibraryView eveonlinemusiclibraryview, byte byte0)
    {
        this(eveonlinemusiclibraryview);
    }
}
