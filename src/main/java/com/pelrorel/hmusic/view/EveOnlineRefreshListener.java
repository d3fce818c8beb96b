/*
 * Footer click handler that loads the next page. Unless the footer flipper already shows child 1,
 * it switches to child 1, increments the current entry's page and runs EveOnlineLoadTask on that
 * entry. The child check keeps repeated taps from starting another load while child 1 is showing.
 */
package com.pelrorel.hmusic.view;

import android.view.View;

import com.pelrorel.hmusic.api.EveCategoryEntry;

final class EveOnlineRefreshListener
    implements android.view.View.OnClickListener
{
    final EveOnlineListView listView;
    
    EveOnlineRefreshListener(EveOnlineListView eveonlinelistview)
    {
        listView = eveonlinelistview;
    }
    
    @Override
    public final void onClick(View view)
    {
        if(listView.footerFlipper.getDisplayedChild() != 1)
        {
            listView.footerFlipper.setDisplayedChild(1);
            EveCategoryEntry eveonlinecategoryentry = listView.currentEntry;
            eveonlinecategoryentry.setPage(eveonlinecategoryentry.getPage() + 1);
            (new EveOnlineLoadTask(listView, (byte)0)).execute(new EveCategoryEntry[] {
                listView.currentEntry
            });
        }
    }
}
