/*
 * Turns action codes from the online list adapter into behaviour on the owning EveOnlineListView:
 * opening entries, playing or stopping, preview, applying, ordering a ring, song or crbt,
 * presenting a crbt, showing details and recording downloads. Actions 1, 3 and 4 always check
 * CacheUtil.isNetworkAvailable and show an alert instead of acting when offline. Actions 2 and 9
 * make that check only when the file is not yet downloaded. An already downloaded file only gets a
 * toast, plus a saved DownloadJob record if the downloader has no job under its key. A missing
 * file has its status and download type reset and goes through CategoryLoader or the ring manager.
 */
package com.pelrorel.hmusic.view;

import android.widget.Toast;

import com.pelrorel.hmusic.AlertDialogs;
import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.adapter.AdapterListener;
import com.pelrorel.hmusic.api.CategoryLoader;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.download.DownloadSaver;
import com.pelrorel.hmusic.widget.ToastUtil;

/**
 * Dispatches adapter actions: position is the row and action the action code.
 */
final class EveOnlineItemActionListener implements AdapterListener {

    EveOnlineItemActionListener(EveOnlineListView eveonlinelistview) {
        listView = eveonlinelistview;
    }

    @Override
    public final void onAction(int position, int action) {
        // The entry at position is fetched before the switch, so position must be a valid index for
        // every action, including 7 and 8.
        EveCategoryEntry eveonlinecategoryentry = (EveCategoryEntry) listView.entries
                .get(position);
        // Counts real entries, leaving out the footer placeholder when the adapter has one.
        int entryCount = listView.adapter.hasFooter() ? listView.entries.size() - 1 : listView.entries
                .size();
        // Any action code not listed below falls out of the switch and does nothing.
        switch (action) {
        case 0: // '\0'
            listView.openEntry(eveonlinecategoryentry, position);
            return;

        case 6: // '\006'
            // A downloaded ring that is not playing plays with mode 32. Otherwise the action
            // toggles between stopping and playing with mode 0.
            if (eveonlinecategoryentry.isRingDownloaded() && !eveonlinecategoryentry.isPlaying()) {
                listView.play(eveonlinecategoryentry,
                        32);
                listView.adapter.notifyDataSetChanged();
                return;
            }
            if (eveonlinecategoryentry.isPlaying()) {
                EveOnlineListView.stopPlaying(eveonlinecategoryentry);
                return;
            } else {
                listView.play(eveonlinecategoryentry, 0);
                return;
            }

        case 7: // '\007'
            // Actions 7 and 8 serve two-cell grid rows: row n holds entries 2n and 2n+1, so row 3
            // opens entries[6] or entries[7]. An index >= entryCount is skipped, which covers the
            // footer and an empty right cell. openEntry receives the row, not the entry index.
            int left = position * 2;
            if (left < entryCount) {
                EveCategoryEntry leftEntry = (EveCategoryEntry) listView.entries
                        .get(left);
                listView
                        .openEntry(leftEntry, position);
            }
            return;

        case 8: // '\b'
            int right = position * 2 + 1;
            if (right < entryCount) {
                EveCategoryEntry rightEntry = (EveCategoryEntry) listView.entries
                        .get(right);
                listView
                        .openEntry(rightEntry, position);
            }
            return;

        // Preview uses no entry data. The network check only decides whether the alert is shown
        // instead.
        case 4: // '\004'
            if (!CacheUtil.isNetworkAvailable()) {
                AlertDialogs.show(listView.activity, "网络未连接",
                        "请先连接网络后再重新点击试听!",
                        "确定");
                return;
            } else {
                EveOnlineListView.startPreview();
                return;
            }

        // Applying needs the network. The entry at this position is passed straight to applyEntry.
        case 3: // '\003'
            if (!CacheUtil.isNetworkAvailable()) {
                AlertDialogs.show(listView.activity, "网络未连接",
                        "请先连接网络后再重新点击应用!",
                        "确定");
                return;
            } else {
                listView.applyEntry(eveonlinecategoryentry);
                return;
            }

        // For a ring that is already downloaded, the toast always shows. A DownloadSaver with job
        // type 0, keyed by downloadKey, is saved only when findJob finds no job under that key, so
        // repeated taps do not save a second record.
        case 2: // '\002'
            if (eveonlinecategoryentry.isRingDownloaded()) {
                ToastUtil.makeText(
                        listView.activity,
                        listView.activity.getString(
                                RingExpertManager.stringRes("downloading_already"),
                                eveonlinecategoryentry.title),
                        Toast.LENGTH_SHORT).show();
                if (RingExpertManager.getInstance().getDownloader()
                        .findJob(eveonlinecategoryentry.downloadKey) == null) {
                    DownloadJob downloadjob = new DownloadJob(
                            eveonlinecategoryentry);
                    downloadjob.jobType = 0;
                    DownloadSaver downloadsaver = new DownloadSaver(
                            eveonlinecategoryentry.downloadKey,
                            downloadjob);
                    downloadsaver.saveAsync();
                }
                return;
            }
            if (!CacheUtil.isNetworkAvailable()) {
                AlertDialogs.show(listView.activity, "网络未连接",
                        "请先连接网络后再重新点击铃声!",
                        "确定");
                return;
            }
            // Status 0 and downloadType 0 mark a fresh ring request. Case 9 sets downloadType 1
            // for the full song and otherwise follows the same path.
            eveonlinecategoryentry.status = 0;
            eveonlinecategoryentry.downloadType = 0;
            // A non-empty crbtId with crbt support goes to CategoryLoader, and anything else goes
            // to the ring manager's order. The null test comes first, so length() is never called
            // on null.
            if (eveonlinecategoryentry.crbtId != null
                    && RingExpertManager.cmmSupported
                    && eveonlinecategoryentry.crbtId.length() > 0) {
                new CategoryLoader(eveonlinecategoryentry).load(
                        listView.activity, eveonlinecategoryentry);
            } else {
                RingExpertManager.getInstance().getRingManager()
                        .order(eveonlinecategoryentry);
            }
            return;

        // Ordering a crbt creates a new CrbtManager on each tap and passes the entry's crbtId
        // unchanged.
        case 1: // '\001'
            if (!CacheUtil.isNetworkAvailable()) {
                AlertDialogs.show(listView.activity, "网络未连接",
                        "请先连接网络后再重新点击彩铃!",
                        "确定");
                return;
            } else {
                CrbtManager crbtmanager = new CrbtManager(
                        listView.activity);
                crbtmanager.orderCrbt(eveonlinecategoryentry.crbtId);
                return;
            }

        // Presenting a crbt has no network check, unlike ordering in case 1.
        case 10: // '\n'
            CrbtManager crbtmanager = new CrbtManager(
                    listView.activity);
            crbtmanager.presentCrbt(eveonlinecategoryentry.crbtId);
            return;

        // Detail display needs no network check and uses the entry at this position.
        case 5: // '\005'
            listView
                    .showEntryDetail(eveonlinecategoryentry);
            return;

        // Full-song counterpart of case 2. Job type is 4, the toast title gets a full-song suffix,
        // and the job key is a file path built from the entry's id and track name with ".mp3".
        case 9: // '\t'
            if (eveonlinecategoryentry.isSongDownloaded()) {
                // This built path doubles as the key for findJob and DownloadSaver, so an existing
                // job for the same file is found and not saved twice.
                String songFile = CacheUtil.buildRingFile(eveonlinecategoryentry.getId(),
                        eveonlinecategoryentry.trackName, ".mp3", true);
                ToastUtil.makeText(
                        listView.activity,
                        listView.activity.getString(
                                RingExpertManager.stringRes("downloading_already"),
                                (new StringBuilder(String
                                        .valueOf(eveonlinecategoryentry.title))).append("(全曲)")
                                        .toString()),
                        Toast.LENGTH_SHORT).show();
                if (RingExpertManager.getInstance().getDownloader()
                        .findJob(songFile) == null) {
                    DownloadJob songJob = new DownloadJob(
                            eveonlinecategoryentry);
                    songJob.jobType = 4;
                    DownloadSaver songSaver = new DownloadSaver(
                            songFile,
                            songJob);
                    songSaver.saveAsync();
                }
                return;
            }
            if (!CacheUtil.isNetworkAvailable()) {
                AlertDialogs.show(listView.activity, "网络未连接",
                        "请先连接网络后再重新点击歌曲!",
                        "确定");
                return;
            }
            eveonlinecategoryentry.status = 0;
            eveonlinecategoryentry.downloadType = 1;
            if (eveonlinecategoryentry.crbtId != null
                    && RingExpertManager.cmmSupported
                    && eveonlinecategoryentry.crbtId.length() > 0) {
                new CategoryLoader(eveonlinecategoryentry).load(
                        listView.activity, eveonlinecategoryentry);
            } else {
                RingExpertManager.getInstance().getRingManager()
                        .order(eveonlinecategoryentry);
            }
            return;
        }
    }

    final EveOnlineListView listView;
}
