package com.pelrorel.hmusic.view;

import android.os.AsyncTask;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.NotificationScheduler;
import com.pelrorel.hmusic.api.http.LocalNotificationSource;
import com.pelrorel.hmusic.crbt.CrbtManager;

import java.util.ArrayList;

/**
 * Searches with categoryId as the keyword, always on page 1. extras is passed on but never filled
 * here.
 */
final class EveOnlineCategoryTask extends AsyncTask
{
    final EveOnlineMusicLibraryView libraryView;
    private ArrayList entries;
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
        NotificationScheduler notificationscheduler = new LocalNotificationSource();
        Boolean boolean1 = Boolean.valueOf(false);
        if(RingExpertManager.cmmSupported)
        {
            CrbtManager crbtmanager = new CrbtManager(libraryView.context);
            notificationscheduler.setKeyword(libraryView.categoryId);
            if(crbtmanager.searchSongByKey(libraryView.categoryId, 1, entries))
                boolean1 = Boolean.valueOf(true);
        } else
        if(notificationscheduler.search(libraryView.categoryId, 1, entries))
            boolean1 = Boolean.valueOf(true);
        return boolean1;
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // Results show the list, an empty success shows child 3, and a failure shows child 0.
        if(boolean1.booleanValue() && entries.size() > 0)
            libraryView.showResults(entries, libraryView.categoryEntry, extras);
        else
        if(boolean1.booleanValue() && entries.size() == 0)
            libraryView.setDisplayedChild(3);
        else
            libraryView.setDisplayedChild(0);
        super.onPostExecute(boolean1);
    }

    EveOnlineCategoryTask(EveOnlineMusicLibraryView eveonlinemusiclibraryview, byte byte0)
    {
        this(eveonlinemusiclibraryview);
    }
}
