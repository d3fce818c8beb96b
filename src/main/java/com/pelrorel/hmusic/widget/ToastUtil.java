package com.pelrorel.hmusic.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes toasts that replace each other: a new one cancels the one made before.
 */
public final class ToastUtil {
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(context, text, duration);
        return toast;
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
