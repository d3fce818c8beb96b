/*
 * Opens the list entry under a clicked row and ignores clicks while the current entry is loading.
 * The clicked position is shifted by the list's header count to get an entry index. Clicks that
 * land on headers or past the last entry, such as a footer, are dropped.
 */
package com.pelrorel.hmusic.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.pelrorel.hmusic.api.EveCategoryEntry;

final class EveOnlineListItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final EveOnlineListView listView;
    
    EveOnlineListItemClickListener(EveOnlineListView eveonlinelistview)
    {
        listView = eveonlinelistview;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int index, long id)
    {
        Log.d("EveOnlineListView", String.format("onItemClick, index=%d,time=%d", new Object[] { Integer.valueOf(index), Long.valueOf(id) }));
        if(listView.currentEntry == null || !listView.currentEntry.isLoading())
        {
            // With two headers, position 3 maps to entries[1]. Positions 0 and 1 become negative
            // and are skipped by the range check below.
            index -= listView.headerCount;
            if(index >= 0 && index < listView.entries.size())
            {
                EveCategoryEntry entry = (EveCategoryEntry) listView.entries.get(index);
                listView.openEntry(entry, index);
            }
        }
    }
}
