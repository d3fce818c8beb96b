/*
 * Holds the state of one download and drives it. start() checks storage and launches a
 * DownloadTask, which reports back through updateProgress, notifyProgress, notifyDownloadEnded or
 * notifyFailed, and these forward to the DownloadListener. A theme job (jobType 1) fetches three
 * entries in turn: setupEntries stores them and picks the first uncached one, selectEntry copies
 * that entry's ids into the job's own fields, and notifyDownloadEnded selects the next entry and
 * calls start() again until themeType 2 completes. Progress for a theme counts all three files
 * against a total three times one file's size. When a plain job completes, flags decide which
 * ringtones and contact ringtones are set.
 */
package com.pelrorel.hmusic.download;

import android.media.RingtoneManager;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.contacts.ContactRingtoneHelper;
import com.pelrorel.hmusic.data.RingDatabase;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.widget.ToastUtil;

import java.io.Serializable;

public final class DownloadJob implements Serializable {
    /**
     * updateProgress recomputes this from totalBytes for themeType 1 and 2, and only
     * selectEntry(0) resets it to 0.
     */
    public int    offset;       // 作为特定广告铃声的不同主题的起始偏移
    private int  state;         // 任务状态: 0 等待, 1 下载中, 2 暂停, 3 完成, 4 失败
    
    /**
     * For jobType 1, setTotalBytes stores three times the size passed in, so this total spans all
     * three theme files.
     */
    private int totalBytes;
    private int downloadedBytes;
    public String categoryId;
    /**
     * Index of the theme entry being fetched; selectEntry sets it and notifyDownloadEnded advances
     * it from 0 to 1 to 2.
     */
    public int themeType = 0;  // circled scene, 0, 1, 2
    public String description = null;
    public String coverUrl = null; // cover url
    /**
     * Bit 0x100 makes notifyDownloadEnded set the ringtone of each id in songIds, and the bits
     * left over are passed to MediaStoreHelper.applyRingtones; cancel() clears all bits and
     * setupEntries sets 128.
     */
    public int flags = 0;

    public EveCategoryEntry entry0;
    public EveCategoryEntry entry1;
    public EveCategoryEntry entry2;
    
    /**
     * Read only when flags has bit 0x100, and then it must be non-null because its length is
     * looped over.
     */
    public long[]            songIds = null;
    public String            entryName0;
    public String            entryName1;
    public String            entryName2;
    private DownloadListener listener;
    /**
     * The running DownloadTask; start() replaces it, while cancel() and the final completion set
     * it to null.
     */
    private DownloadTask     task;
    public String destinationFile;
    /**
     * Values last sent to the listener by notifyProgress, used to throttle later notices.
     */
    private int lastNotifiedProgress = 0;
    private int lastNotifiedBytes = 0;
    
    public long               createdTime;
    private int              progress;
    
    public String musicId;

    public String localId;
    public String trackName;
    public String title;
    public int jobType;     // 1: 主题铃声，分3次下载

    public String streamUrl;
    
    // music provider
    public int musicProvider;
    public String opMusicId;
    public boolean enabled;

    public DownloadJob() {
        this.offset = 0;
    }
    
    public final int getState() {
        return state;
    }
    
    public final void setListener( DownloadListener l ) {
        listener = l;
    }
    
    // 设置下载文件路径和文件名
    public final void setDestinationFile( String path ) {
        destinationFile = path;
    }
    
    /**
     * Copies identity fields only; createdTime, streamUrl and jobType keep their defaults, so
     * jobType is 0.
     */
    public DownloadJob( EveCategoryEntry e ) {
        musicId = e.musicId;
        categoryId = e.categoryId;
        trackName = e.trackName;
        
        opMusicId    = e.opMusicId;
        localId      = e.localId;
        musicProvider = e.musicProvider;        
    }
    
    /**
     * Unlike the one-argument constructor, this stamps createdTime and takes the entry's stream
     * URL, so DownloadTask skips the online lookup when the URL is already known.
     */
    public DownloadJob( int jobType, EveCategoryEntry e ) {
        createdTime = System.currentTimeMillis();
        musicId = e.musicId;
        categoryId = e.categoryId;
        trackName = e.trackName;
        opMusicId = e.opMusicId;
        localId = e.localId;         
        musicProvider = e.musicProvider;
        this.jobType = jobType;
        streamUrl = e.streamUrl;
    }

    /**
     * Builds a job from every value at once; offset, state, flags and the byte counts stay at
     * their defaults.
     */
    public DownloadJob(String musicId, String categoryId, String trackName, String opMusicId,
            String localId, int musicProvider, boolean enabled, int jobType, String title,
            String streamUrl, String destinationFile, String entryName0, String entryName1,
            String entryName2, int themeType) {
        super();
        this.createdTime = System.currentTimeMillis();
        this.musicId = musicId;
        this.categoryId = categoryId;
        this.trackName = trackName;
        this.opMusicId = opMusicId;
        this.localId = localId;
        this.musicProvider = musicProvider;
        this.enabled = enabled;
        this.jobType = jobType;
        this.title = title;
        this.streamUrl = streamUrl;
        this.destinationFile = destinationFile;
        this.entryName0 = entryName0;
        this.entryName1 = entryName1;
        this.entryName2 = entryName2;
        this.themeType = themeType;
    }
    
    public final int getJobType() {
        return jobType;
    }
    
    public final void setState( int s ) {
        state = s;
    }
    
    public final void setStreamUrl( String url ) {
        streamUrl = url;
    }
    
    /**
     * State 3 (finished) has no case, so it and any unknown state give an empty label.
     */
    public final String getStateLabel() {
        String s = "";
        switch( state ) {
            case 0:
                s = "等待下载";
                break;
            case 1:
                s = "正在下载";
                break;
            case 2:
                s = "暂停下载";
                break;
            case 4:
                s = "下载失败";
                break;          
        }
        return s;
    }
    
    /**
     * Turns the bytes of the current file into a job-wide count and percentage. Example: a theme
     * job after setTotalBytes(1000) has totalBytes 3000; with themeType 1 the offset becomes 1000,
     * so 500 bytes downloaded give downloadedBytes 1500 and progress 50. For themeType 0 the
     * offset stays as selectEntry(0) left it.
     */
    public final void updateProgress( int downloaded ) {
        if (jobType == 1) {
            // 主题分3次下载，按totalBytes平分估计当前文件的起始偏移
            if (totalBytes != 0) {
                if (themeType == 1) {
                    offset = totalBytes / 3;
                } else if (themeType == 2) {
                    offset = totalBytes / 3 * 2;
                }
            }
            downloadedBytes = offset + downloaded;
        } else {
            downloadedBytes = downloaded;
        }
        
        // Before setTotalBytes is called the total is 0, which gives 0 percent rather than a
        // division by zero.
        if (totalBytes != 0)
            progress = (int) (downloadedBytes * 100 / totalBytes);
        else
            progress = 0;
    }
    
    public final int getDownloadedBytes() {
        return downloadedBytes;
    }
    
    public final void setTotalBytes( int bytes ) {
        if (jobType == 1) {
            totalBytes = bytes * 3;
        } else {
            totalBytes = bytes;
        }
    }
    
    public final int getTotalBytes() {
        return totalBytes;
    }
    
    /**
     * Without an SD card it returns and leaves state unchanged; with too little space it marks the
     * job failed (4) but calls no listener.
     */
    public final void start() {
        Log.d( "EveDownloadJob", "start" );
        
        if (!CacheUtil.isSdCardReady()) {
            ToastUtil.makeText(RingExpertManager.getApplication(), RingExpertManager.stringRes("playback_miss_sd_card"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Only jobType 0 is checked, so theme jobs skip this test. The threshold is the larger of
        // 10 and 15/(themeType+1), in the units getAvailableSpace returns: 15 for themeType 0, and
        // 10 for themeType 1 or 2.
        if ((CacheUtil.getAvailableSpace() < 10 && jobType == 0) ||
            (jobType == 0 && CacheUtil.getAvailableSpace() < 15 / (themeType + 1))) {
            ToastUtil.makeText(RingExpertManager.getApplication(), RingExpertManager.stringRes("message_storage_is_full"),
                    Toast.LENGTH_SHORT).show();
            state = 4;
            return;
        }
            
        // A new task is made on every call because an AsyncTask can execute only once; this is
        // what lets notifyDownloadEnded call start() again for the next theme entry.
        task = new DownloadTask( this );
        task.execute();
        state = 1;
    }
    
    public final void pause() {
        Log.d( "EveDownloadJob", "pause" );
        
        // Pause keeps the task reference and flags, and a later start() replaces the task;
        // notifyProgress always fires here because state is no longer 1.
        state = 2;
        if ( task != null )
            task.cancel( true );
        notifyProgress();
    }

    public final void cancel() {
        Log.d( "EveDownloadJob", "cancel" );

        // Uses the same state 2 as pause, but also clears flags, so no ringtone is applied if the
        // job is restarted and completes.
        state = 2;
        if ( task != null ) {
            task.cancel( true );
            task = null;
        }
        flags = 0;
        notifyProgress();
    }
    
    /**
     * Called from DownloadTask.onPreExecute to recompute the percentage and announce the start to
     * the listener.
     */
    public final void refreshProgress() {
        if (totalBytes != 0)
            progress = (int) (downloadedBytes * 100 / totalBytes);
        else
            progress = 0;
        if ( listener != null )
            listener.onStarted();
    }
    
    public final void notifyDownloadEnded() {
        boolean isSuccess = true;
        
        // Theme entries 0 and 1 chain to the next entry instead of completing; only entry 2, or a
        // job of another type, reaches the completion branch.
        if (jobType == 1 && themeType != 2) {
            // 主题的下一个文件
            if (themeType == 0)
                isSuccess = this.selectEntry( 1 );
            else if (themeType == 1)
                isSuccess = this.selectEntry( 2 );
            
            // A null next entry fails the whole job through notifyFailed.
            if ( isSuccess == true ) {
                this.start();
            } else {
                Log.i("EveDownloadJob","notifyDownloadEnded mThemeTypeDownloading=" + themeType + " isSuccess=" + isSuccess);
                this.notifyFailed();
            }
        } else {
            // Completion pins progress at 100 and drops the task before the listener sees it.
            state = 3;
            task = null;
            progress = 100;        

            if ( listener != null )
                listener.onCompleted( this );
            // The broadcast action download_theme_finished carries the theme id in the extra
            // "theme".
            if (jobType == 1)
                RingExpertManager.getApplication().sendBroadcast(new android.content.Intent("download_theme_finished").putExtra("theme", categoryId));
            
            // Ringtone assignment needs the saved file's record, found by destinationFile; if
            // there is none, nothing is applied and flags stay set.
            if (jobType == 0 && flags > 0) {
                RingExpertManager eveContext = RingExpertManager.getInstance();
                RingWrapper w = eveContext.getRepository().findRingByPath(destinationFile);
                if (w != null) {
                    if ((flags & 0x100) != 0) {
                        // The contact bit is cleared first so the remaining bits can be checked
                        // and passed to applyRingtones alone; the success toast shows only when no
                        // other ringtone type was requested.
                        flags &= ~0x100;
                        int i = 0;
                        for (; i < songIds.length; i ++) {
                            ContactRingtoneHelper.getInstance(RingExpertManager.getApplication()).setContactRingtone(songIds[i], w.mediaId);
                        }
                        if (flags == 0) {
                            Toast.makeText(RingExpertManager.getApplication(), "铃声设置成功", Toast.LENGTH_LONG).show();
                        }
                    }
                    MediaStoreHelper.applyRingtones(RingExpertManager.getApplication(), w.mediaId, flags);
                }
            }
        }
    }
    
    /**
     * Fires when progress has risen by at least 10 points or the byte count by at least 50 KiB
     * since the last notice, or when the job is not downloading. Example: last notice at 20% and
     * 100000 bytes; 25% with 140000 bytes stays silent, while 25% with 151200 bytes fires.
     */
    public final void notifyProgress() {
        // 通知进度要避免过于密集 
        if ( listener != null &&
             ( progress - lastNotifiedProgress >= 10 || 
               downloadedBytes - lastNotifiedBytes >= 50 * 1024 ||
               state != 1 ) ) {
            lastNotifiedProgress = progress;
            lastNotifiedBytes = downloadedBytes;
            listener.onProgress();
        }
    }
    
    /**
     * State is set to 4 before notifyProgress so the throttle lets this final update through, then
     * onFailed follows.
     */
    public final void notifyFailed() {
        state = 4;
        ToastUtil.makeText(RingExpertManager.getApplication(), RingExpertManager.getApplication().getString(
                RingExpertManager.stringRes("downloading_failed"), categoryId), Toast.LENGTH_SHORT)
                .show();
        
        notifyProgress();
        if ( listener != null )
            listener.onFailed();
    }
    
    /**
     * Copies the chosen entry's ids into the job and clears streamUrl, so DownloadTask looks the
     * URL up again for the new file. Returns false and changes nothing when the entry is null or
     * theme is outside 0 to 2.
     */
    public final boolean selectEntry(int theme) {
        EveCategoryEntry target = null;

        if (theme == 0) {
            target = entry0;
            offset = 0;
        }
        else if (theme == 1)
            target = entry1;
        else if (theme == 2)
            target = entry2;
            
        if (target != null) {
            musicId = target.musicId;
            trackName = target.trackName;
            opMusicId = target.opMusicId;
            localId = target.localId;
            musicProvider = target.musicProvider;
            jobType = 1;
            themeType = theme;
            streamUrl = null;
            
            return true;
        }
        
        return false;
    }
    
    /**
     * All three entries must be non-null. Entries already found in the database are applied as
     * ringtones in order, and the job starts at the first entry not found. Returns true when
     * something remains to download, false when all three are cached; with no database it returns
     * true with entry 0 selected.
     */
    public final boolean setupEntries(String themeId, String description, String cover, EveCategoryEntry ringtoneEntry, EveCategoryEntry notificationEntry, EveCategoryEntry alarmEntry) {
        categoryId = themeId;
        this.description = description;
        entry0 = ringtoneEntry;
        entryName0 = ringtoneEntry.musicId;
        entry1 = notificationEntry;
        entryName1 = notificationEntry.musicId;
        entry2 = alarmEntry;
        entryName2 = alarmEntry.musicId;
        coverUrl = cover;
        // select entry0 as initial status
        selectEntry(0);

        RingExpertManager eveContext = RingExpertManager.getInstance();
        RingDatabase db = eveContext.getRepository();
        // Flags become 128 before any lookup, whatever the method then returns.
        flags = 128;
        if (db != null) {
            // Each entry is looked up by its theme path in order; a cached one is applied at once,
            // and the first missing one is selected and ends the method, leaving later entries
            // unchecked.
            String fname = CacheUtil.getThemeRingPath(themeId, ringtoneEntry.categoryId, ringtoneEntry.trackName);
            RingWrapper ringWrapper = db.findRingByPath(fname);
            if (ringWrapper != null) {
                MediaStoreHelper.setRingtone(RingExpertManager.getApplication(), ringWrapper.mediaId,
                        RingtoneManager.TYPE_RINGTONE,
                        false);
            } else
                return true;
            
            fname = CacheUtil.getThemeRingPath(themeId, notificationEntry.categoryId, notificationEntry.trackName);
            ringWrapper = db.findRingByPath(fname);
            if (ringWrapper != null) {
                MediaStoreHelper.setRingtone(RingExpertManager.getApplication(), ringWrapper.mediaId,
                        RingtoneManager.TYPE_NOTIFICATION,
                        false);
            } else {
                this.selectEntry(1);
                return true;
            }

            fname = CacheUtil.getThemeRingPath(themeId, alarmEntry.categoryId, alarmEntry.trackName);
            ringWrapper = db.findRingByPath(fname);
            if (ringWrapper != null) {
                MediaStoreHelper.applyRingtones(RingExpertManager.getApplication(), ringWrapper.mediaId,
                        RingtoneManager.TYPE_ALARM);
            } else {
                this.selectEntry(2);
                return true;
            }
            // 三个文件均已缓存
            return false;
        }
        
        return true;
    }
}
