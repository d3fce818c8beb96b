/*
 * Downloads one category entry's image to that entry's image file on a background thread, logs the
 * outcome and reports it to the list view through onImageLoaded. The entry comes from the first
 * execute argument, which must be an EveCategoryEntry array. An entry with a null imageUrl counts
 * as a failure and makes no download call.
 */
package com.pelrorel.hmusic.view;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;

final class EveOnlineImageDownloadTask extends AsyncTask
{
    private EveOnlineImageDownloadTask(EveOnlineListView eveonlinelistview)
    {
        listView = eveonlinelistview;
    }
    
    @Override
    public final Object doInBackground(Object[] aobj)
    {
        entry = ((EveCategoryEntry[])aobj)[0];
        OnlineApi api = new HttpOnlineApi();
        boolean flag;
        if(entry.imageUrl == null)
            flag = false;
        else
            flag = api.downloadImage(entry.imageUrl, entry.getImageFile());
        return Boolean.valueOf(flag);
    }
    
    @Override
    public final void onPostExecute(Object obj)
    {
        boolean flag = ((Boolean)obj).booleanValue();
        if(flag)
            Log.d("EveOnlineListView", (new StringBuilder("DownloadImage success, imageFile=")).append(entry.getImageFile()).toString());
        else
            Log.d("EveOnlineListView", (new StringBuilder("DownloadImage failed, imageFile=")).append(entry.getImageFile()).toString());
        listView.onImageLoaded(entry, flag);
    }
    
    EveOnlineImageDownloadTask(EveOnlineListView eveonlinelistview, byte byte0)
    {
        this(eveonlinelistview);
    }

    /**
     * Set in doInBackground and read back in onPostExecute, so each task instance carries exactly
     * one entry.
     */
    private EveCategoryEntry entry;
    final EveOnlineListView listView;
}
