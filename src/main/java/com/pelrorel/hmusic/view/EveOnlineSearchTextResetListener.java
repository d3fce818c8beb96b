/*
 * Clears the search box text. The hint is left in place, so the search button can still fall back
 * to it.
 */
package com.pelrorel.hmusic.view;

import android.view.View;

final class EveOnlineSearchTextResetListener
    implements android.view.View.OnClickListener
{
    final EveOnlineSearchView searchView;
    
    EveOnlineSearchTextResetListener(EveOnlineSearchView eveonlinesearchview)
    {
        searchView = eveonlinesearchview;
    }
    
    @Override
    public final void onClick(View view)
    {
        searchView.searchEdit.setText("");
    }
}
