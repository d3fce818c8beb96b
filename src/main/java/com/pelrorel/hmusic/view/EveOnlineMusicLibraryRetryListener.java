/*
 * Retry click handler for the library's error view: it switches the flipper back to child 1 and
 * reruns queryCategory, whose task then decides which child to show.
 */
package com.pelrorel.hmusic.view;

import android.view.View;

final class EveOnlineMusicLibraryRetryListener
    implements android.view.View.OnClickListener
{
    final EveOnlineMusicLibraryView libraryView;
    
    EveOnlineMusicLibraryRetryListener(EveOnlineMusicLibraryView eveonlinemusiclibraryview)
    {
        libraryView = eveonlinemusiclibraryview;
    }
    
    @Override
    public final void onClick(View view)
    {
        libraryView.setDisplayedChild(1);
        libraryView.queryCategory();
    }
}
