/*
 * Runs a keyword search for the library view's categoryId on a background thread, then picks which
 * flipper child to show. When RingExpertManager.cmmSupported is set, the search for page 1 goes
 * through CrbtManager; otherwise it goes through HttpOnlineApi. Both paths fill this task's own
 * entries list. Back on the main thread, a successful non-empty result goes to showResults, a
 * successful empty result shows child 3, and a failure shows child 0.
 */
package com.pelrorel.hmusic.view;

import android.os.AsyncTask;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.crbt.CrbtManager;

import java.util.ArrayList;

final class EveOnlineCategoryTask extends AsyncTask
{
    final EveOnlineMusicLibraryView libraryView;
    private ArrayList entries;
    /**
     * Nothing in this task adds to extras, so showResults always receives it empty.
     */
    private ArrayList extras;

    private EveOnlineCategoryTask(EveOnlineMusicLibraryView eveonlinemusiclibraryview)
    {
        entries = new ArrayList();
        extras = new ArrayList();
        libraryView = eveonlinemusiclibraryview;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        OnlineApi api = new HttpOnlineApi();
        Boolean success = Boolean.valueOf(false);
        if(RingExpertManager.cmmSupported)
        {
            CrbtManager crbtmanager = new CrbtManager(libraryView.context);
            api.setKeyword(libraryView.categoryId);
            if(crbtmanager.searchSongByKey(libraryView.categoryId, 1, entries))
                success = Boolean.valueOf(true);
        } else
        if(api.search(libraryView.categoryId, 1, entries))
            success = Boolean.valueOf(true);
        return success;
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        Boolean success = (Boolean)obj;
        if(success.booleanValue() && entries.size() > 0)
            libraryView.showResults(entries, libraryView.categoryEntry, extras);
        else
        if(success.booleanValue() && entries.size() == 0)
            libraryView.setDisplayedChild(3);
        else
            libraryView.setDisplayedChild(0);
        super.onPostExecute(success);
    }

    /**
     * The byte argument is ignored; this constructor only gives other classes in the package a way
     * to create the task.
     */
    EveOnlineCategoryTask(EveOnlineMusicLibraryView eveonlinemusiclibraryview, byte byte0)
    {
        this(eveonlinemusiclibraryview);
    }
}
