/*
 * Builds the online list screen in code and drives it. setEntries and openCategory fill the
 * entries list that CategoryAdapter draws, and both keep footerEntry as its last item.
 * onEntriesLoaded takes each page back and chooses between replacing and appending by the current
 * entry's page. The footer flipper shows the paging state. Playback goes through
 * MediaStoreHelper's bound service, a metachanged receiver redraws the rows, and release stops
 * playback and unregisters that receiver.
 */
package com.pelrorel.hmusic.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelrorel.hmusic.AlertDialogs;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.adapter.CategoryAdapter;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.util.PreferenceHelper;
import com.pelrorel.hmusic.util.download.Downloader;
import com.pelrorel.hmusic.widget.EveScrollScreen;

import java.util.ArrayList;

/**
 * The online list of a category or a search: a tab bar when the query has tabs, the entries of
 * the pages loaded so far (the last item of entries is the footer's placeholder), a tips header
 * until it is closed, and a footer that loads the next page. Footer children: 0 more, 1 loading,
 * 2 no more, 3 failed (a tap retries).
 */
public class EveOnlineListView extends LinearLayout {
    /**
     * Cast in the constructor, so this view only works with an Activity context; any other context
     * throws ClassCastException there.
     */
    Activity activity;
    /**
     * Shared with the adapter by reference: the rows of all pages so far, then footerEntry.
     */
    ArrayList entries = new ArrayList();
    /**
     * The category whose pages are shown. Its page number and loading flag drive paging, and the
     * tab holding this same object is highlighted.
     */
    EveCategoryEntry currentEntry;
    ArrayList tabEntries = new ArrayList();
    CategoryAdapter adapter;
    ListView contentList;
    View headerView;
    View tipsView;
    /**
     * 1 for the spacer, 2 when the tips header is added; ListView item positions count these
     * headers.
     */
    int headerCount = 0;
    ViewFlipper footerFlipper;
    EveScrollScreen scrollScreen;
    private LinearLayout tabView;
    /**
     * Compared only by identity; it has no data of its own.
     */
    private final EveCategoryEntry footerEntry = new EveCategoryEntry();
    /**
     * The playback service sends this broadcast when a song starts loading and when it starts
     * playing, so the rows can show their new play state.
     */
    private final BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    public EveOnlineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        setOrientation(VERTICAL);
        tabView = new LinearLayout(context);
        tabView.setVisibility(GONE);
        addView(tabView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentList = new ListView(context);
        addView(contentList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // room above the rows for a scroll screen laid over the list's top
        headerView = new View(context);
        // Not selectable, so the spacer takes no item clicks.
        contentList.addHeaderView(headerView, null, false);
        headerCount++;
        // Read once, when the view is built; the default true shows the tips until the preference
        // is stored as false.
        if (new PreferenceHelper(context).getBoolean("pref_nee_show_tips_theme", true)) {
            LinearLayout tips = new LinearLayout(context);
            tips.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(context);
            text.setText(RingExpertManager.stringRes(context, "online_tips_theme"));
            // A width of 0 with weight 1 lets the text take the room left of the close button.
            tips.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            Button close = new Button(context);
            close.setText(RingExpertManager.stringRes(context, "online_tips_close"));
            close.setOnClickListener(new EveOnlineTipsCloseListener(this));
            tips.addView(close);
            tipsView = tips;
            contentList.addHeaderView(tipsView, null, false);
            headerCount++;
        }

        footerFlipper = new ViewFlipper(context);
        footerFlipper.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The order of these adds fixes the indices that setDisplayedChild uses below; inserting a
        // child here would shift them all.
        footerFlipper.addView(footerText("online_more"));
        LinearLayout loading = new LinearLayout(context);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        loading.addView(footerText("online_loading"));
        footerFlipper.addView(loading);
        footerFlipper.addView(footerText("online_no_more"));
        footerFlipper.addView(footerText("online_load_failed"));
        // One listener serves the whole footer, whichever child is showing.
        footerFlipper.setOnClickListener(new EveOnlineRefreshListener(this));

        adapter = new CategoryAdapter(activity, entries);
        adapter.setListener(new EveOnlineItemActionListener(this));
        adapter.setFooterView(footerFlipper);
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(new EveOnlineListItemClickListener(this));
        contentList.setOnScrollListener(new EveOnlineScrollListener(this));
        // Registered on the constructor's context; release unregisters through getContext, which
        // returns that same object.
        context.registerReceiver(metaReceiver, new IntentFilter("com.pelrorel.hmusic.metachanged"));
    }

    private TextView footerText(String name) {
        TextView text = new TextView(getContext());
        text.setText(RingExpertManager.stringRes(getContext(), name));
        text.setGravity(Gravity.CENTER);
        // The 16 is in raw pixels, not dp.
        text.setPadding(0, 16, 0, 16);
        return text;
    }

    public final void setScrollScreen(EveScrollScreen screen) {
        scrollScreen = screen;
        // getHeight is 0 until the screen is laid out, and then the spacer leaves no room.
        headerView.setMinimumHeight(screen.getHeight());
    }

    /**
     * Shows list as the entries of entry (added to the present ones with append). extras, when
     * given and not empty, are the tabs; else the tabs are the entry's own.
     */
    public final void setEntries(ArrayList list, EveCategoryEntry entry, ArrayList extras,
            boolean append) {
        // Taken out first, so that an appended page does not end up below the placeholder.
        entries.remove(footerEntry);
        if (!append)
            entries.clear();
        entries.addAll(list);
        entries.add(footerEntry);
        currentEntry = entry;
        // A null extras (as onEntriesLoaded passes) leaves the tabs and tab bar as they were; an
        // empty list falls back to entry.getTabs().
        if (extras != null) {
            tabEntries = extras.size() > 0 ? extras : entry.getTabs();
            buildTabs();
        }
        // Every page that arrives puts the footer back to "more", so the next page can be asked
        // for.
        footerFlipper.setDisplayedChild(0);
        adapter.setFlags(entry.getFlags());
        adapter.notifyDataSetChanged();
        // Only the new page is scanned. An entry whose image file already has data is skipped.
        for (int i = 0; i < list.size(); i++) {
            EveCategoryEntry e = (EveCategoryEntry) list.get(i);
            if (e.needsImage() && !CacheUtil.isCached(e.getImageFile()))
                new EveOnlineImageDownloadTask(this, (byte) 0).execute(new EveCategoryEntry[] { e });
        }
    }

    private void buildTabs() {
        tabView.removeAllViews();
        tabView.setVisibility(tabEntries.size() > 0 ? VISIBLE : GONE);
        for (int i = 0; i < tabEntries.size(); i++) {
            // Copied into a final so the listener can use it; a tap selects by position in
            // tabEntries.
            final int index = i;
            EveCategoryEntry tab = (EveCategoryEntry) tabEntries.get(i);
            TextView text = new TextView(getContext());
            text.setText(tab.title);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 12, 0, 12);
            text.setEnabled(!tab.isDisabled());
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EveOnlineEntryClickListener(EveOnlineListView.this).onEntrySelect(index);
                }
            });
            tabView.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Highlights currentEntry's tab as soon as the tabs are built.
        markTab();
    }

    /**
     * Assumes tabView's children line up with tabEntries, which holds after buildTabs ran for the
     * present tabEntries.
     */
    private void markTab() {
        for (int i = 0; i < tabView.getChildCount(); i++)
            tabView.getChildAt(i).setBackgroundColor(
                    tabEntries.get(i) == currentEntry ? Color.LTGRAY : Color.TRANSPARENT);
    }

    public final View getTabView() {
        return tabView;
    }

    /**
     * Replaces the entries with the first page of entry.
     */
    final void openCategory(EveCategoryEntry entry) {
        currentEntry = entry;
        // Set before the task starts, so onEntriesLoaded sees page 1 and replaces the entries
        // instead of appending.
        entry.setPage(1);
        entry.setLoading(true);
        entries.clear();
        // Until the page comes back, the list shows only the footer, at child 1 (loading).
        entries.add(footerEntry);
        footerFlipper.setDisplayedChild(1);
        adapter.notifyDataSetChanged();
        // When the new category is one of the tabs, its tab lights up at once.
        markTab();
        new EveOnlineLoadTask(this, (byte) 0).execute(new EveCategoryEntry[] { entry });
    }

    /**
     * A category opens in this list; a song or ring-back tone plays, or stops while it plays; a
     * theme shows its detail.
     */
    final void openEntry(EveCategoryEntry entry, int index) {
        // Kinds other than the five checked here do nothing.
        int kind = entry.getKind();
        if (kind == EveCategoryEntry.KIND_CATEGORY || kind == EveCategoryEntry.KIND_KEYWORD) {
            openCategory(entry);
        } else if (kind == EveCategoryEntry.KIND_THEME) {
            showEntryDetail(entry);
        } else if (kind == EveCategoryEntry.KIND_SONG || kind == EveCategoryEntry.KIND_CRBT) {
            // A tap on the row that is playing stops it. Otherwise a downloaded ring plays from
            // disk (mode 32), and any other entry plays from its stream.
            if (entry.isPlaying())
                stopPlaying(entry);
            else
                play(entry, entry.isRingDownloaded() ? 32 : 0);
            // Redraws at once; the metachanged broadcasts redraw again as playback moves on.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A page came back: a first page replaces the entries, a later one is added to them. A
     * failed or empty page is not counted, so the footer asks for the same page again.
     */
    final void onEntriesLoaded(boolean success, ArrayList results) {
        currentEntry.setLoading(false);
        // For example, a failed page 3 sets the page back to 2 and shows child 3; an empty page 3
        // shows child 2 instead.
        if (!success || results.size() == 0) {
            currentEntry.setPage(currentEntry.getPage() - 1);
            footerFlipper.setDisplayedChild(success ? 2 : 3);
            return;
        }
        // For example, page 1 replaces the entries, while page 2 or later appends; the null extras
        // keeps the tabs.
        setEntries(results, currentEntry, null, currentEntry.getPage() > 1);
    }

    final void onImageLoaded(EveCategoryEntry entry, boolean success) {
        if (success)
            adapter.notifyDataSetChanged();
    }

    /**
     * Plays the entry through the playback service: with mode 32 its downloaded file, else its
     * stream.
     */
    final void play(EveCategoryEntry entry, int mode) {
        // onServiceConnected arrives later on the main thread, so right after binding the service
        // is still null. This tap ends at the next check, and a later tap plays.
        if (MediaStoreHelper.service == null)
            MediaStoreHelper.bindToService(activity);
        if (MediaStoreHelper.service == null)
            return;
        RingWrapper ring = new RingWrapper(entry);
        // Mode 32 keeps the path RingWrapper took from the entry; any other mode clears it.
        if (mode != 32)
            ring.path = null;
        try {
            // The previous song is stopped before the new ring is opened and played.
            MediaStoreHelper.service.stop();
            MediaStoreHelper.service.open(ring);
            MediaStoreHelper.service.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    static void stopPlaying(EveCategoryEntry entry) {
        // Only an entry that reports playing stops the service, so releasing a list with nothing
        // playing leaves other playback running.
        if (MediaStoreHelper.service != null && entry.isPlaying()) {
            try {
                MediaStoreHelper.service.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the service's current song again.
     */
    static void startPreview() {
        if (MediaStoreHelper.service != null) {
            try {
                MediaStoreHelper.service.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A theme downloads its three rings as one job (those already on disk are applied at once);
     * a ring downloads and becomes the ringtone, or becomes it at once when it is on disk.
     */
    final void applyEntry(EveCategoryEntry entry) {
        Downloader downloader = RingExpertManager.getInstance().getDownloader();
        ArrayList rings = entry.getRings();
        // A theme with fewer than three rings falls through and is handled as a single ring.
        if (entry.getKind() == EveCategoryEntry.KIND_THEME && rings.size() >= 3) {
            DownloadJob job = new DownloadJob(1, entry);
            job.title = entry.title;
            // The job is queued only when setupEntries returns true.
            if (job.setupEntries(entry.getId(), entry.desc, entry.imageUrl,
                    (EveCategoryEntry) rings.get(0), (EveCategoryEntry) rings.get(1),
                    (EveCategoryEntry) rings.get(2)))
                downloader.addJob(job);
            return;
        }
        // If the repository has no row for the downloaded path, the ring is downloaded again like
        // a new one.
        if (entry.isRingDownloaded()) {
            RingWrapper ring = RingExpertManager.getInstance().getRepository()
                    .findRingByPath(entry.downloadKey);
            if (ring != null) {
                // The true argument makes setRingtone show its confirmation toast.
                MediaStoreHelper.setRingtone(activity, ring.mediaId, RingtoneManager.TYPE_RINGTONE, true);
                return;
            }
        }
        // Looks up the job by downloadKey, so a second tap does not queue a duplicate. The OR
        // keeps that job's other flag bits and adds bit 1.
        DownloadJob job = downloader.findJob(entry.downloadKey);
        if (job == null) {
            job = new DownloadJob(0, entry);
            job.title = entry.title;
            job.flags = 1;
            downloader.addJob(job);
        } else {
            job.flags |= 1;
        }
    }

    final void showEntryDetail(EveCategoryEntry entry) {
        // The singer on its own line, then desc. With both null, the dialog has a title but no
        // message text.
        StringBuilder text = new StringBuilder();
        if (entry.singer != null)
            text.append(entry.singer).append('\n');
        if (entry.desc != null)
            text.append(entry.desc);
        AlertDialogs.show(activity, entry.title, text.toString(), "确定");
    }

    /**
     * Stops what this list plays and lets go of the playback broadcasts.
     */
    public final void release() {
        // stopPlaying checks each entry's isPlaying, so only rows that report playing stop the
        // service.
        for (int i = 0; i < entries.size(); i++)
            stopPlaying((EveCategoryEntry) entries.get(i));
        // A second release throws IllegalArgumentException because the receiver is already gone;
        // the exception is swallowed, so release can be called more than once.
        try {
            getContext().unregisterReceiver(metaReceiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
