/*
 * Search button handler. Typed text is searched as it is. With an empty box and at least one hot
 * word, the hint is copied into the box, userTyped is cleared and that hint is searched. In every
 * other case the click does nothing.
 */
package com.pelrorel.hmusic.view;

import android.view.View;

final class EveOnlineSearchGoListener
    implements android.view.View.OnClickListener
{
    final EveOnlineSearchView searchView;
    
    EveOnlineSearchGoListener(EveOnlineSearchView eveonlinesearchview)
    {
        searchView = eveonlinesearchview;
    }
    
    @Override
    public final void onClick(View view)
    {
        if(searchView.searchEdit.getText().toString().length() > 0)
            searchView.search();
        else
        if(searchView.hotWordCount > 0)
        {
            searchView.userTyped = false;
            searchView.searchEdit.setText(searchView.searchEdit.getHint());
            searchView.search();
        }
    }
}
