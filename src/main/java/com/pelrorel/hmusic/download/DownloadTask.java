/*
 * Runs one download attempt for a DownloadJob off the UI thread. doDownload first handles a file
 * already on disk, then resolves a stream URL and destination path and saves the job to
 * RingDatabase, and finally streams the file with HttpCaller and registers it through
 * DownloadSaver. onPostExecute passes the result back to the job, whose notifyDownloadEnded may
 * start a new task for the next theme entry. Job types 0 and 4 fetch a single file and type 1
 * fetches the theme entry chosen by themeType; any other type goes straight to the download with
 * the job's current URL and path.
 */
package com.pelrorel.hmusic.download;

import android.os.AsyncTask;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.api.ApiConfig;
import com.pelrorel.hmusic.api.CategoryLoader;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpCaller;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.data.RingDatabase;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.CacheUtil;
import com.pelrorel.hmusic.util.Logger;

import java.io.File;
import java.util.ArrayList;

public final class DownloadTask extends AsyncTask<Object, Integer, Boolean> {
    DownloadJob             mJob;

    public DownloadTask( DownloadJob job ) {
        super();
        mJob = job;
    }
    
    private Boolean doDownload() {
        Boolean ret = false;
        
        if (RingExpertManager.debug) Logger.info("EveDownloadTask",
                "download task doInBackground mJob.getJobType():" + mJob.getJobType()
                        + " mJob = " + mJob.categoryId);
        
        // A task cancelled before it runs returns false without touching disk or database.
        if ( isCancelled() ) {
            Logger.info("EveDownloadTask", "download task is cancelled");
            return ret;
        }
        
        // Job types 0 and 4 share this path and differ only in the file they check and build: the
        // ring, or the full song.
        if ((mJob.getJobType() == 0)
                || (mJob.getJobType() == 4)) {
            // For type 4 the name checked here always ends in .mp3.
            String fname = mJob.getJobType() == 0 ? CacheUtil.getRingPath(mJob.categoryId,
                    mJob.trackName) : CacheUtil.buildRingFile(mJob.categoryId, mJob.trackName, ".mp3", true);
            if ((fname != null) && 
                CacheUtil.exists(fname)) {
                RingExpertManager eveContext = RingExpertManager.getInstance();
                RingDatabase db = eveContext.getRepository();
                RingWrapper ringWrapper = db.findRingByPath(fname);
                // A cached file without a MediaStore id is scanned and its id stored, with a
                // record inserted when none exists; either way the job is finished, and returning
                // true makes notifyDownloadEnded apply any ringtone flags.
                if (ringWrapper == null ||
                        ringWrapper.mediaId <= 0) {
                    // file exists
                    DownloadSaver saver = new DownloadSaver(fname, mJob);
                    saver.scanAndLoad();
                    if (ringWrapper == null)
                        db.insertRing(saver.wrapper);
                    else {
                        ringWrapper.mediaId = saver.wrapper.mediaId;
                        db.updateRing(ringWrapper);
                    }
                    db.finishJob(mJob);
                    return true;
                }
                // a registered file is not downloaded again
                db.finishJob(mJob);
                return true;
            }
            
            // Only a job without a URL is resolved online: first by musicId, then, for
            // musicProvider 1, by the prelisten query on localId. With still no URL the task
            // returns false and the job fails.
            if (mJob.streamUrl == null) {
                CategoryLoader song = new CategoryLoader();
                OnlineApi api = new HttpOnlineApi();
                api.loadSongInfo(mJob.musicId, song);
                if (song.streamUrl == null) {
                    Logger.debug("EveDownloadTask",
                            "doInBackground mMusicProvider="
                                    + mJob.musicProvider
                                    + " mOpMusicId="
                                    + mJob.opMusicId);
                    if (mJob.musicProvider == 1) {
                        CrbtManager cm = new CrbtManager(
                                RingExpertManager.getApplication());
                        song.streamUrl = cm
                                .queryPrelisten(mJob.localId);
                    }
                }
                if (song.streamUrl == null)
                    return false;

                String extension = ".mp3";
                if (song.streamUrl != null) {
                    extension = CacheUtil.getExtension(song.streamUrl);
                    if (extension.length() == 0 ||
                            !extension.equals(".aac") || !extension.equals(".m4a"))
                        extension = ".mp3";
                }
                // Naming follows the same split as the cache check: buildRingPath for type 0,
                // buildRingFile for type 4.
                if (mJob.getJobType() == 0)
                    mJob.setDestinationFile(CacheUtil
                            .buildRingPath(mJob.categoryId, mJob.trackName, extension));
                else
                    mJob.setDestinationFile(CacheUtil
                            .buildRingFile(mJob.categoryId, mJob.trackName,
                                    extension, true));
                if (mJob.destinationFile == null ||
                    mJob.destinationFile.length() == 0) {
                    Logger.debug("EveDownloadTask",
                            "doInBackground failed because DestinationRingFile is empty");
                    return false;
                }
                Logger.debug("EveDownloadTask",
                        "doInBackground mRingStreamURL="
                                + song.streamUrl);
                mJob.setStreamUrl(song.streamUrl);
                RingExpertManager eveContext = RingExpertManager.getInstance();
                RingDatabase db = eveContext.getRepository();
                // The job is stored with its resolved URL and path before any bytes are fetched.
                db.saveJob(mJob);
            }
            
            // Reached when the job arrived with a streamUrl but no destination, so the path is
            // derived here from the stored URL.
            if (mJob.destinationFile == null ||
                mJob.destinationFile.length() == 0) {
                String extension = ".mp3";
                if (mJob.streamUrl != null)
                    extension = CacheUtil.getExtension(mJob.streamUrl);

                if (extension == null ||
                        !extension.equals(".aac") || !extension.equals(".m4a"))
                    extension = ".mp3";
                String destinationFile = null;
                if (mJob.getJobType() == 0)
                    destinationFile = CacheUtil.buildRingPath(mJob.categoryId, mJob.trackName, extension);
                else
                    destinationFile = CacheUtil.buildRingFile(mJob.categoryId, mJob.trackName, extension, true);
                mJob.setDestinationFile(destinationFile);
            }

            Logger.debug("EveDownloadTask",
                    "doInBackground mDestinationRingFile = "
                            + mJob.destinationFile
                            + " mJob.mJobDownloadURL = " + mJob.streamUrl);
        } else if (mJob.getJobType() == 1) {
            // 主题铃声，按themeType依次下载3个文件
            String mediaName = null;
            String ringName = null;
            // Each themeType reads its own entry and returns false when that entry is null.
            if (mJob.themeType == 0) {
                if (mJob.entry0 == null)
                    return false;
                // 第一个默认缓存文件的处理
                ringName = mJob.entry0.categoryId;
                mediaName = mJob.entry0.trackName;
                // Only the first entry writes the theme directory, its list file and its cover;
                // any exception, including from a null entry1 or entry2 here, ends the task with
                // false.
                try {
                    File dir = new File(ApiConfig.ROOT_DIR + "/" + mJob.categoryId);
                    dir.mkdirs();
                        
                    ArrayList<String> savedName = new ArrayList<String>();
                    // The list always holds four lines: description or the literal placeholder
                    // "empty", then the three entry file names.
                    if (mJob.description != null)
                        savedName.add(mJob.description);
                    else
                        savedName.add("empty");
                    savedName.add(CacheUtil.getThemeRingFile(mJob.categoryId, mJob.entry0.categoryId, mJob.entry0.trackName, ".mp3"));
                    savedName.add(CacheUtil.getThemeRingFile(mJob.categoryId, mJob.entry1.categoryId, mJob.entry1.trackName, ".mp3"));
                    savedName.add(CacheUtil.getThemeRingFile(mJob.categoryId, mJob.entry2.categoryId, mJob.entry2.trackName, ".mp3"));
                    CacheUtil.saveThemeList(ApiConfig.ROOT_DIR + "/"
                            + mJob.categoryId, savedName);
                    CacheUtil.saveThemeCover(ApiConfig.ROOT_DIR + "/"
                            + mJob.categoryId, mJob.coverUrl);
                } catch (Exception e) {
                    Logger.error("EveDownloadTask", "doInBackground dir = "
                            + ApiConfig.ROOT_DIR
                            + "/"
                            + mJob.categoryId
                            + " Exception = "
                            + e.getLocalizedMessage());
                    return false;
                }
            } else if (mJob.themeType == 1) {
                if (mJob.entry1 == null)
                    return false;
                ringName = mJob.entry1.categoryId;
                mediaName = mJob.entry1.trackName;
            } else if (mJob.themeType == 2) {
                if (mJob.entry2 == null)
                    return false;
                ringName = mJob.entry2.categoryId;
                mediaName = mJob.entry2.trackName;
            }
            
            // A cached entry with a MediaStore id returns true at once, and one without is scanned
            // and its record inserted or updated. Either way only the last entry (themeType 2)
            // finishes the job, because entries 0 and 1 go on to the next file.
            String fname = CacheUtil.getThemeRingPath(mJob.categoryId, ringName, mediaName);
            if (fname != null &&
                CacheUtil.exists(fname)) {
                RingExpertManager eveContext = RingExpertManager.getInstance();
                RingDatabase db = eveContext.getRepository();
                RingWrapper ringWrapper = db.findRingByPath(fname);
                if (ringWrapper != null &&
                        ringWrapper.mediaId > 0) {
                    if (mJob.themeType == 2)
                        db.finishJob(mJob);
                    return true;
                }
                // file exists
                DownloadSaver saver = new DownloadSaver(fname, mJob);
                saver.scanAndLoad();
                if (ringWrapper == null)
                    db.insertRing(saver.wrapper);
                else {
                    ringWrapper.mediaId = saver.wrapper.mediaId;
                    db.updateRing(ringWrapper);
                }
                if (mJob.themeType == 2)
                    db.finishJob(mJob);
                
                return true;
            }
            
            // Same lookup as the single-file path, but the extension comes straight from the URL
            // with no default, and the job is saved with saveThemeJob.
            if (mJob.streamUrl == null) {
                CategoryLoader song = new CategoryLoader();
                OnlineApi api = new HttpOnlineApi();
                api.loadSongInfo(mJob.musicId, song);
                if (song.streamUrl == null) {
                    if (RingExpertManager.debug) Logger.debug("EveDownloadTask",
                            "doInBackground JOBTYPE_RINGTONETHEME mMusicProvider="
                                    + mJob.musicProvider
                                    + " mOpMusicId="
                                    + mJob.opMusicId);
                    if (mJob.musicProvider == 1) {
                        CrbtManager cm = new CrbtManager(
                                RingExpertManager.getApplication());
                        song.streamUrl = cm
                                .queryPrelisten(mJob.localId);
                    }
                }
                if (song.streamUrl == null)
                    return false;

                String extension = song.streamUrl != null
                        ? CacheUtil.getExtension(song.streamUrl) : ".mp3";

                mJob.setDestinationFile(CacheUtil.getThemeRingFile(mJob.categoryId, ringName, mediaName, extension));
                if (mJob.destinationFile == null ||
                    mJob.destinationFile.length() == 0) {
                    Logger.debug("EveDownloadTask",
                            "doInBackground failed because DestinationRingFile is empty");
                    return false;
                }
                if (RingExpertManager.debug) Logger.debug("EveDownloadTask",
                        "doInBackground mRingStreamURL="
                                + song.streamUrl);
                mJob.setStreamUrl(song.streamUrl);
                RingExpertManager eveContext = RingExpertManager.getInstance();
                RingDatabase db = eveContext.getRepository();
                db.saveThemeJob(mJob);
            }
        }
       
        ProgressListener listener = new ProgressListener( this );
        // State is set to 1 here as well, so notifyProgress throttles updates while bytes arrive.
        mJob.setState( 1 );
        ret = HttpCaller.downloadFile( 
                mJob.streamUrl, 
                mJob.destinationFile,
                true,
                100 * 1024,
                listener );

        // A cancelled task skips registration even if the file finished, and a failed download
        // returns false with nothing saved.
        if ( ret == true && !isCancelled() ) {
            DownloadSaver saver = new DownloadSaver( mJob.destinationFile,  mJob );
            saver.scanAndLoad();
            saver.saveToDatabase( saver.wrapper );
        }
            
        return ret;
    }

    @Override
    public final Boolean doInBackground( Object... params ) {
        return doDownload();
    }
    
    @Override
    public final void onPostExecute( Boolean result ) {
        // A cancelled task reports nothing here, since pause() and cancel() already notified the
        // listener.
        if ( isCancelled() ) {
            Logger.info("EveDownloadTask", "download task is cancelled");
            return;
        }
        
        // true advances or completes the job; false marks it failed and shows the failure toast.
        if ( result.booleanValue() == true )
            mJob.notifyDownloadEnded();
        else {
            Logger.debug("EveDownloadTask", "onPostExecute download failed" +
                    " mJob.mDestinationRingFile=" +
                    mJob.destinationFile + 
                    " songInfo.mRingStreamURL=" + mJob.streamUrl);
            mJob.notifyFailed();
        }
    }
    
    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before doInBackground and fires the listener's onStarted with the
        // current percentage.
        mJob.refreshProgress();
        super.onPreExecute();
    }
}
