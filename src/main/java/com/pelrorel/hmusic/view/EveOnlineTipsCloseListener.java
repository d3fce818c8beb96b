/*
 * Closes the tips header. It stores false under the tips preference, removes the tips view from
 * the list's headers and decrements headerCount, so click positions still map to the right
 * entries.
 */
package com.pelrorel.hmusic.view;

import android.view.View;

import com.pelrorel.hmusic.util.PreferenceHelper;

final class EveOnlineTipsCloseListener
    implements android.view.View.OnClickListener
{
    final EveOnlineListView listView;
    
    EveOnlineTipsCloseListener(EveOnlineListView eveonlinelistview)
    {
        listView = eveonlinelistview;
    }
    
    @Override
    public final void onClick(View view)
    {
        PreferenceHelper preferencehelper = new PreferenceHelper(listView.activity);
        preferencehelper.putBoolean("pref_nee_show_tips_theme", false).commit();
        listView.contentList.removeHeaderView(listView.tipsView);
        listView.headerCount = listView.headerCount - 1;
    }
}
