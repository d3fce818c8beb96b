package com.pelrorel.hmusic.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.EveCategoryEntry;

import java.util.ArrayList;

/**
 * Rows of online entries. A song or ring-back tone row has buttons for play (6), ring (2), full
 * song (9), ring-back tone (1), gift (10), apply (3) and detail (5), a theme row the last two;
 * any other row (a category) reports a tap as action 0.
 * With flag 0x80 two entries share a row, each cell reporting action 7 (left) or 8 (right).
 * With a footer view, the list's last item is a placeholder shown as that view.
 */
public final class CategoryAdapter extends BaseAdapter {
    private static final int[] ACTIONS = { 6, 2, 9, 1, 10, 3, 5 };
    private static final String[] LABELS = { "试听", "铃声", "全曲", "彩铃", "赠送", "应用", "详情" };

    private final Activity activity;
    private ArrayList list;
    private AdapterListener listener;
    private int flags = 0;
    private View footerView;

    public CategoryAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    public final void setListener(AdapterListener adapterListener) {
        listener = adapterListener;
    }

    public final void setFlags(int f) {
        flags = f;
    }

    public final void setList(ArrayList arraylist) {
        list = arraylist;
        notifyDataSetChanged();
    }

    public final void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    /**
     * Drops the footer: every item of the list is an entry again.
     */
    public final void reset() {
        setFooterView(null);
    }

    public final boolean hasFooter() {
        return footerView != null && list != null && list.size() > 0;
    }

    private boolean isGrid() {
        return (flags & 0x80) != 0;
    }

    private int entryCount() {
        if (list == null)
            return 0;
        return hasFooter() ? list.size() - 1 : list.size();
    }

    private int rowCount() {
        return isGrid() ? (entryCount() + 1) / 2 : entryCount();
    }

    @Override
    public int getCount() {
        return rowCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (position >= rowCount())
            return list.get(list.size() - 1);
        return list.get(isGrid() ? position * 2 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= rowCount() ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= rowCount())
            return footerView;
        if (!isGrid())
            return makeRow((EveCategoryEntry) list.get(position), position, -1);
        LinearLayout row = new LinearLayout(activity);
        for (int cell = 0; cell < 2; cell++) {
            int index = position * 2 + cell;
            View view = index < entryCount()
                    ? makeRow((EveCategoryEntry) list.get(index), position, cell == 0 ? 7 : 8)
                    : new View(activity);
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    /**
     * One entry: its image when it has one on disk, title and singer, and the song buttons. A
     * cell (action 7 or 8) or a category row reports a tap on itself.
     */
    private View makeRow(EveCategoryEntry entry, final int position, final int tapAction) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        Bitmap bitmap = entry.needsImage() ? RingExpertManager.loadBitmap(entry.getImageFile()) : null;
        if (bitmap != null) {
            ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            row.addView(image);
        }
        TextView title = new TextView(activity);
        title.setText(entry.singer == null ? entry.title : entry.title + " - " + entry.singer);
        if (entry.isPlaying())
            title.setText(title.getText() + " ♪");
        title.setPadding(8, 8, 8, 8);
        row.addView(title);
        int kind = entry.getKind();
        boolean song = kind == EveCategoryEntry.KIND_SONG || kind == EveCategoryEntry.KIND_CRBT;
        if (tapAction >= 0 || !song && kind != EveCategoryEntry.KIND_THEME) {
            final int action = tapAction >= 0 ? tapAction : 0;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAction(position, action);
                }
            });
            return row;
        }
        LinearLayout buttons = new LinearLayout(activity);
        for (int i = song ? 0 : ACTIONS.length - 2; i < ACTIONS.length; i++) {
            final int action = ACTIONS[i];
            Button button = new Button(activity);
            button.setText(action == 6 && entry.isPlaying() ? "停止" : LABELS[i]);
            button.setFocusable(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAction(position, action);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        row.addView(buttons);
        return row;
    }
}
