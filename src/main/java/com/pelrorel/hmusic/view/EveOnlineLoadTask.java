/*
 * Fetches one page of results for an EveCategoryEntry on a background thread and passes success
 * and the results list to the list view's onEntriesLoaded. An entry of type "search", in any case,
 * runs a keyword search: through CrbtManager when cmmSupported is set, and through HttpOnlineApi
 * otherwise. Other entries are queried by code when they have one, or else by type, parent type,
 * id and page. The page is read from the entry, so callers such as the refresh listener advance it
 * before executing.
 */
package com.pelrorel.hmusic.view;

import android.os.AsyncTask;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.crbt.CrbtManager;

import java.util.ArrayList;

final class EveOnlineLoadTask extends AsyncTask
{
    private EveOnlineLoadTask(EveOnlineListView eveonlinelistview)
    {
        results = new ArrayList();
        crbtManager = null;
        listView = eveonlinelistview;
    }

    @Override
    public final Object doInBackground(Object aobj[])
    {
        entry = ((EveCategoryEntry[])aobj)[0];
        OnlineApi api = new HttpOnlineApi();
        boolean flag;
        // getType() is dereferenced directly, so the entry must have a non-null type or this
        // throws.
        if(entry.getType().equalsIgnoreCase("search"))
        {
            if(RingExpertManager.cmmSupported)
            {
                // With crbt enabled, search goes through CrbtManager. The keyword is still stored
                // on the API.
                crbtManager = new CrbtManager(listView.activity);
                flag = crbtManager.searchSongByKey(entry.getKeyword(), entry.getPage(), results);
                api.setKeyword(entry.getKeyword());
            } else
            {
                flag = api.search(entry.getKeyword(), entry.getPage(), results);
                // After the API's search, the entry's page is overwritten with the page the
                // API reports.
                entry.setPage(api.getPage());
            }
        } else
        if(entry.getCode() != null)
            flag = api.queryByCode(entry.getCode(), entry.getPage(), results, entry);
        else
            flag = api.queryCategory(entry.getType(), entry.getParentType(), entry.getId(), entry.getPage(), results, entry);
        return Boolean.valueOf(flag);
    }

    @Override
    public final void onPostExecute(Object obj)
    {
        boolean flag = ((Boolean)obj).booleanValue();
        listView.onEntriesLoaded(flag, results);
    }

    EveOnlineLoadTask(EveOnlineListView eveonlinelistview, byte byte0)
    {
        this(eveonlinelistview);
    }

    private EveCategoryEntry entry;
    private ArrayList results;
    /**
     * Package-visible. It is set only on the crbt search path and stays null on every other path.
     */
    CrbtManager crbtManager;
    final EveOnlineListView listView;
}
