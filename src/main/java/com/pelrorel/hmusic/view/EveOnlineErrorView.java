package com.pelrorel.hmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;

/**
 * What a list shows when its load failed: a message that a tap retries (the owner sets the click
 * listener).
 */
public class EveOnlineErrorView extends TextView {

    public EveOnlineErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0)
            setText(RingExpertManager.stringRes(context, "online_error_retry"));
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
