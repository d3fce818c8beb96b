/*
 * Hosts the theme grid in a flipper and picks a child during construction: the busy child while
 * RingExpertManager.themeBusy is set, otherwise the empty child or the grid child depending on the
 * size of the shared theme list. The constructor registers ThemeChangeReceiver for the theme list
 * update broadcast, so unregister must be called once to release it. A second unregister call
 * would throw IllegalArgumentException.
 */
package com.pelrorel.hmusic.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.activity.EveBaseActivity;

/**
 * Flipper children: 0 when there are no themes, 1 for the theme grid, 2 while
 * RingExpertManager.themeBusy is set.
 */
public class EveThemeManagerView extends LinearLayout {
    private EveBaseActivity activity = null;
    EveThemeGridView gridView;
    ViewFlipper flipper;
    private final BroadcastReceiver receiver = new ThemeChangeReceiver(this);
    private Handler handler = new ThemeManagerHandler(this);
    
    public EveThemeManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (EveBaseActivity) context;
        View view = View.inflate(context, RingExpertManager.layoutRes("eve_theme_manager_view"), this);
        flipper = (ViewFlipper) view.findViewById(RingExpertManager.idResource("viewFlipper"));
        gridView = (EveThemeGridView) view.findViewById(RingExpertManager.idResource("themeGridView"));
        // Registered on the constructor's context. unregister later uses getContext(), which
        // returns that same context.
        context.registerReceiver(receiver, new android.content.IntentFilter("com.pelrorel.hmusic.theme.listupdate"));
        
        if (RingExpertManager.themeBusy) {
            flipper.setDisplayedChild(2);
            // While busy, empty message 0 goes to ThemeManagerHandler after 200 ms.
            handler.sendEmptyMessageDelayed(0, 200);
        } else {
            if (RingExpertManager.getInstance().themeList.size() == 0) {
                flipper.setDisplayedChild(0);
            } else {
                flipper.setDisplayedChild(1);
            }
        }
    }

    /**
     * Lets go of the theme list receiver; the launcher calls it when it is destroyed.
     */
    public final void unregister() {
        getContext().unregisterReceiver(receiver);
    }
}
