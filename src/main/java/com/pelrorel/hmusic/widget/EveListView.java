package com.pelrorel.hmusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelrorel.hmusic.adapter.AdapterListener;
import com.pelrorel.hmusic.api.EveCategoryEntry;

/**
 * The ListView the app's lists extend. It is the AdapterListener of their adapters: a row's
 * action 0 plays (or sets) the row's entry through playEntry, action 1 asks to delete it through
 * confirmDelete; the subclasses say what those do.
 */
public class EveListView extends ListView implements AdapterListener {

    public EveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EveListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle == 0 ? android.R.attr.listViewStyle : defStyle);
    }

    @Override
    public void onAction(int position, int action) {
        Object item = getItemAtPosition(position + getHeaderViewsCount());
        if (!(item instanceof EveCategoryEntry))
            return;
        if (action == 0)
            playEntry((EveCategoryEntry) item);
        else if (action == 1)
            confirmDelete((EveCategoryEntry) item);
    }

    protected void playEntry(EveCategoryEntry entry) {
    }

    protected void confirmDelete(EveCategoryEntry entry) {
    }
}
