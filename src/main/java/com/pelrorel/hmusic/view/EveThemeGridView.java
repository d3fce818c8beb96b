/*
 * Builds a theme grid whose adapter receives the shared theme list and is loaded during
 * construction. From the grid, a theme can be opened in a detail activity with its title, image,
 * description and three sound entries, deleted after a confirmation dialog, or applied by setting
 * its sounds as system defaults through MediaStoreHelper. One background HandlerThread is started
 * when the class loads, and its handler is shared as databaseHandler by every instance. The other
 * handler and the lock are per instance.
 */
package com.pelrorel.hmusic.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.activity.EveBaseActivity;
import com.pelrorel.hmusic.activity.EveThemeDetailActivity;
import com.pelrorel.hmusic.adapter.ThemeAdapter;
import com.pelrorel.hmusic.adapter.ThemeAdapterListener;
import com.pelrorel.hmusic.dialog.AlertDialogBuilder;
import com.pelrorel.hmusic.media.Theme;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.widget.EveListView;

/**
 * Grid of themes backed by the shared RingExpertManager theme list. Item clicks and adapter callbacks are
 * routed through helper listener objects that hold this view.
 */
public class EveThemeGridView extends EveListView {
    private String logTag = "EveThemeGridView";
    /**
     * Started in the static initializer before databaseHandler is built on its looper, because
     * getLooper on a thread that has not started returns null.
     */
    private static final HandlerThread databaseThread = new HandlerThread("listMediator-database");
    static final Handler databaseHandler;
    EveBaseActivity activity = null;
    public ThemeAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener = new ThemeItemClickListener(this);
    private ThemeAdapterListener adapterListener = new ThemeAdapterCallback(this);
    Handler handler = new ThemeHandler(this);
    Object lock = new Object(); 
    
    static {
        databaseThread.start();
        databaseHandler = new Handler(databaseThread.getLooper());
    }
    
    public EveThemeGridView(Context context) {
        this(context, null, 0);
    }
    
    public EveThemeGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public EveThemeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        Log.d(logTag, "EveThemeGridView");
        // The context is cast to EveBaseActivity, so inflating this view under any other context
        // throws ClassCastException.
        activity = (EveBaseActivity) context;
        adapter = new ThemeAdapter(activity);
        adapter.setThemes(RingExpertManager.getInstance().themeList);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
        adapter.setListener(adapterListener);
        adapter.setGridView(this);
        adapter.load();
    }
    
    public final void refresh() {
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Instance shortcut for the static applyEntries that uses this grid's activity as the context.
     */
    protected final void applyEntries(Theme theme) {
        applyEntries(activity, theme);
    }

    /**
     * Sets the theme's three sounds as the default ringtone, notification and alarm, in that
     * order. Only the last call passes true. A null entry throws before any later sound is set.
     * A tap on the grid and a finished theme download both apply a theme through here.
     */
    public static void applyEntries(Context context, Theme theme) {
        MediaStoreHelper.setRingtone(context, theme.song.id, 
                RingtoneManager.TYPE_RINGTONE, false);
        MediaStoreHelper.setRingtone(context, theme.notify.id, 
                RingtoneManager.TYPE_NOTIFICATION, false);
        MediaStoreHelper.setRingtone(context, theme.alarm.id, 
                RingtoneManager.TYPE_ALARM, true);
    }
    
    /**
     * Starts EveThemeDetailActivity with the theme's fields as extras. The target class is
     * resolved against the application context, but the activity is started from this grid's
     * activity.
     */
    public final void openDetail(Theme theme) {
        Intent intent = new Intent();
        intent.setClass(RingExpertManager.getApplication(), EveThemeDetailActivity.class);
        intent.putExtra("theme_title", theme.title);
        intent.putExtra("theme_image", theme.image);
        intent.putExtra("theme_desc", theme.desc);
        intent.putExtra("entry_ring", theme.song);
        intent.putExtra("entry_notify", theme.notify);
        intent.putExtra("entry_alarm", theme.alarm);
        activity.startActivity(intent);
    }
    
    protected final void confirmDelete(Theme theme) {
        View view = null;
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(RingExpertManager.layoutRes("confirm_delete_file"), null);
        TextView messageTextView = (TextView)view.findViewById(RingExpertManager.idResource("confirm_message"));
        // The theme title fills the format argument of the confirmation string.
        String message = activity.getString(RingExpertManager.stringRes("message_delete_theme_confirm"), theme.title);
        String title = activity.getString(RingExpertManager.stringRes("title_delete_theme"));
        messageTextView.setText(message);
        ThemeDeleteListener listener = new ThemeDeleteListener(this, theme);
        
        Resources res = getResources();
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
        dialog.setTitle(title);
        // The message is cleared so that only the inflated layout, which carries its own message
        // text, appears in the dialog.
        dialog.setMessage(null);
        if (view != null) {
            dialog.setView(view);
        }
        // Cancel gets no listener. OK is wired to the ThemeDeleteListener built for this theme
        // above.
        dialog.setButton(res.getString(RingExpertManager.stringRes("dialog_cancel")), (DialogInterface.OnClickListener) null);
        dialog.setButton2(res.getString(RingExpertManager.stringRes("dialog_ok")), listener);
        dialog.show();
    }
}
