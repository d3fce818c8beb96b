/*
 * ViewFlipper that fetches either a keyword search or a category and shows the outcome in an
 * EveOnlineListView. The children used here are 0 after a failed or empty load, 1 while loading
 * (the starting state), 2 with results, and 3 for an empty result from EveOnlineCategoryTask.
 * queryCategory builds or fills categoryEntry from the constructor arguments and starts
 * EveOnlineCategoryTask or EveOnlineEntryTask. Those tasks read categoryId, categoryEntry and
 * showSingerTab back from this view and call showResults or setDisplayedChild when they finish.
 */
package com.pelrorel.hmusic.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.widget.EveScrollScreen;

import java.util.ArrayList;

public final class EveOnlineMusicLibraryView extends ViewFlipper {
    private EveOnlineErrorView errorView;
    private EveOnlineListView listView;
    EveCategoryEntry categoryEntry;
    private String searchKeyword = null;
    String categoryId = null;
    private String categoryName = null;
    /**
     * Guards loadMore so that only one query starts until showList clears the flag again.
     */
    private boolean loaded = false;
    boolean showSingerTab = false;
    /**
     * Starts true, and EveOnlineEntryTask later overwrites it with its success.
     */
    boolean hasMore = true;
    Context context;

    /**
     * The string is used as the search keyword.
     */
    public EveOnlineMusicLibraryView(Context context, String searchKeyword) {
        this(context, searchKeyword, false);
    }

    public EveOnlineMusicLibraryView(Context context, String categoryId,
            String categoryName) {
        this(context, categoryId, categoryName, false);
    }

    /**
     * The category name becomes the entry type.
     */
    public EveOnlineMusicLibraryView(Context context, String categoryId,
            String categoryName, boolean showSingerTab) {
        this(context);
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.showSingerTab = showSingerTab;
    }

    public EveOnlineMusicLibraryView(Context context, String searchKeyword,
            boolean showSingerTab) {
        this(context);
        this.searchKeyword = searchKeyword;
        this.showSingerTab = showSingerTab;
    }

    public final void setCategoryEntry(EveCategoryEntry eveonlinecategoryentry) {
        categoryEntry = eveonlinecategoryentry;
    }

    public final void setScrollScreen(EveScrollScreen scrollScreen) {
        listView.setScrollScreen(scrollScreen);
    }

    public final void showResults(ArrayList entries,
            EveCategoryEntry entry, ArrayList extras) {
        listView.setEntries(entries, entry, extras, false);
        setDisplayedChild(2);
    }

    public final boolean hasMore() {
        return hasMore;
    }

    public final void loadMore() {
        // The first call sets loaded and queries. Later calls do nothing until showList resets the
        // flag.
        if (!loaded) {
            loaded = true;
            queryCategory();
        }
    }

    public final void showList() {
        setDisplayedChild(1);
        loaded = false;
    }

    /**
     * Inflates the layout into this flipper and looks up the error and list views. Every public
     * constructor chains here, so listView exists before setScrollScreen, showResults or
     * releaseList can run.
     */
    private EveOnlineMusicLibraryView(Context context) {
        super(context);
        View view = inflate(context, RingExpertManager.layoutRes("eve_online_musiclibrary"),
                this);
        errorView = (EveOnlineErrorView) view
                .findViewById(RingExpertManager.idResource("errorView"));
        listView = (EveOnlineListView) view.findViewById(RingExpertManager.idResource("listView"));
        this.context = context;
        setDisplayedChild(1);
        errorView.setOnClickListener(new EveOnlineMusicLibraryRetryListener(this));
    }

    public final void queryCategory() {
        // Does nothing when both searchKeyword and categoryId are empty, and in that case no task
        // starts.
        if (!TextUtils.isEmpty(searchKeyword) || !TextUtils.isEmpty(categoryId)) {
            Log.i("EveOnlineMusicLibrary", "QueryCategory mCategoryEntry = " + categoryEntry);
            if (categoryEntry == null)
                categoryEntry = new EveCategoryEntry();
            // An entry already marked KIND_KEYWORD goes to the category search task, which
            // searches by categoryId, and skips the field setup below.
            if (categoryEntry.getKind() == EveCategoryEntry.KIND_KEYWORD) {
                (new EveOnlineCategoryTask(this, (byte) 0)).execute(new Void[0]);
                return;
            }
            // Category mode sets the id, takes the type from the name, and sets parent type
            // "category". Keyword mode stores the keyword as the code, so EveOnlineEntryTask
            // queries by code. A keyword equal to "singer", in any case, gets type
            // "singercategory".
            if (TextUtils.isEmpty(searchKeyword)) {
                categoryEntry.setId(categoryId);
                categoryEntry.setType(categoryName);
                categoryEntry.setParentType("category");
            } else {
                categoryEntry.setCode(searchKeyword);
                if (searchKeyword.equalsIgnoreCase("singer"))
                    categoryEntry.setType("singercategory");
                else
                    categoryEntry.setType("category");
            }
            (new EveOnlineEntryTask(this, (byte) 0)).execute(new Void[0]);
        }
    }

    public final View getTabView() {
        // Returns null unless showSingerTab is on.
        return !showSingerTab ? null : listView.getTabView();
    }

    public final void releaseList() {
        listView.release();
    }
}
