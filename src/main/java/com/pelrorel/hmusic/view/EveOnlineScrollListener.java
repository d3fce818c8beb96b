/*
 * Forwards list scrolling to the list view's scroll screen. While the first visible item is at
 * position 0 or before, and a scroll screen is set, it passes false and the header view's bottom
 * edge. Scroll-state changes are ignored.
 */
package com.pelrorel.hmusic.view;

import android.widget.AbsListView;

final class EveOnlineScrollListener
    implements android.widget.AbsListView.OnScrollListener
{
    final EveOnlineListView listView;
    
    EveOnlineScrollListener(EveOnlineListView eveonlinelistview)
    {
        listView = eveonlinelistview;
    }
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(listView.scrollScreen != null && firstVisibleItem <= 0)
            listView.scrollScreen.onContentScroll(false, listView.headerView.getBottom());
    }
    
    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i)
    {
    }
}
