/*
 * Registers a downloaded audio file. scanAndLoad asks the media scanner to index the path, waits
 * up to about five seconds, then resolves a RingWrapper from MediaStore, creating an entry from
 * the job if none exists. saveToDatabase then fills that wrapper from the job and writes it to
 * RingDatabase. DownloadTask calls the two in that order.
 */
package com.pelrorel.hmusic.download;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.data.RingDatabase;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.util.RingTag;
import com.pelrorel.hmusic.util.RingTagStore;

import java.util.ArrayList;

public final class DownloadSaver {
    public DownloadJob job;
    MediaScannerConnection scanner;
    /**
     * -1 means no scan result yet; scanAndLoad polls until it changes or the wait runs out.
     */
    long scanResult;
    private String path = null;
    private ScanListener scanListener;   
    /**
     * Result of scanAndLoad; it stays null only when MediaStore has no entry and job is null, and
     * if the insert returns no Uri it keeps the unregistered wrapper built from the job.
     */
    public RingWrapper wrapper = null;
    

    public DownloadSaver( String p, DownloadJob j ) {
        super();
        
        path = p;
        job = j;
        scanResult = -1;
    }
    
    public final void saveAsync(){
        SaveTask task = new SaveTask(this);
        task.execute(new Void[0]);
    }
    
    /**
     * The argument must be non-null, since its fields are written straight away.
     */
    public final void saveToDatabase(RingWrapper ringWrapper) {
        Log.d("EveMediaScanner", "saveDownloadedFile");
        RingExpertManager eveContext = RingExpertManager.getInstance();
        RingDatabase db = null;
        
        String ringId = job.categoryId;
        ringWrapper.title = job.trackName;
        // For theme jobs the id and title come from the entry that matches themeType instead of
        // from the job.
        if (job.jobType == 1) {
            if (job.themeType == 0) {
                ringId = job.entry0.categoryId;
                ringWrapper.title = job.entry0.trackName;
            }
            else if (job.themeType == 1) {
                ringId = job.entry1.categoryId;
                ringWrapper.title = job.entry1.trackName;
            }
            else if (job.themeType == 2) {
                ringId = job.entry2.categoryId;
                ringWrapper.title = job.entry2.trackName;
            }
        }

        ringWrapper.sourceType = 2;
        ringWrapper.musicId = job.musicId;
        ringWrapper.categoryId = ringId;
        // Tag names are joined with no separator, so tags pop and rock give poprock.
        ArrayList<RingTag> tags = RingTagStore.getInstance().getTags(ringId);
        ringWrapper.tags = "";
        for (RingTag tag : tags) {
            ringWrapper.tags += tag.name;
        }
        ringWrapper.updateTime = System.currentTimeMillis();
        db = eveContext.getRepository();
        ringWrapper.id = db.getRingId(ringWrapper.path);
        // A new record is inserted and its id read back; an existing one is rewritten only when
        // size is positive, otherwise only recordRing touches it.
        if (ringWrapper.id == -1)
        {
            db.insertRing(ringWrapper);
            ringWrapper.id = db.getRingId(ringWrapper.path);
        } else if (ringWrapper.size > 0)
            db.updateRing(ringWrapper);
        db.recordRing(ringWrapper);
        // 主题任务在最后一个文件完成后才结束
        if (job.jobType != 1 || job.themeType == 2)
            db.finishJob(job);
    }
    
    /**
     * The listener and connection are reused across calls; scanResult is reset first so an earlier
     * result cannot end this wait.
     */
    public final void scanAndLoad() {
        scanResult = -1;
        if ( scanListener == null )
            scanListener =  new ScanListener(this);
        if ( scanner == null )
            scanner = new MediaScannerConnection( RingExpertManager.getApplication(), scanListener );
        scanListener.setPath( path );
        scanner.connect();
        
        // 等待扫描结果，最多5秒
        long startT = System.currentTimeMillis();
        // Polls every 200 ms, about 25 times at most; an interrupt is only printed and the wait
        // goes on.
        while( scanResult == -1 && 
               System.currentTimeMillis() - startT <= 5 * 1000 ) { 
            try {
                Thread.sleep( 200 );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }   
        }
        if ( scanner.isConnected() == true )
            scanner.disconnect();
        
        // A wrapper set before this call is kept; otherwise MediaStore is searched by path, and
        // failing that a new entry is built from the job and inserted.
        if (wrapper == null) {
            wrapper = MediaStoreHelper.findByPath(RingExpertManager.getApplication(), path);
        }
        if (wrapper == null && job != null) {
            wrapper = new RingWrapper(job);
            wrapper.path = path;
            Uri ret = MediaStoreHelper.insertRing(RingExpertManager.getApplication(), wrapper);
            if (ret != null) {
                wrapper = MediaStoreHelper.findByUri(RingExpertManager.getApplication(), ret);
            }
        }
    }
}
