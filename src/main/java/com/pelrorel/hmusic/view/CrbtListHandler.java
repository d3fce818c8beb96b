/*
 * Handler that switches the loading indicator on the list view's activity on or off, depending on
 * the message code it receives.
 */
package com.pelrorel.hmusic.view;

import android.os.Handler;
import android.os.Message;

final class CrbtListHandler extends Handler
{
    CrbtListHandler(EveCRBTListView crbtlistview)
    {
        listView = crbtlistview;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            return;

        case 1: // '\001'
            listView.activity.setLoading(true);
            return;

        case 2: // '\002'
            // Removes any message 1 still in the queue, so that a delayed show cannot turn loading
            // back on after this hide.
            removeMessages(1);
            listView.activity.setLoading(false);
            return;
        }
    }

    final EveCRBTListView listView;
}
