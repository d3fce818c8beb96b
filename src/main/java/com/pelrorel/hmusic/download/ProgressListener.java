/*
 * Forwards HttpCaller's download callbacks to the DownloadTask's job: byte counts update the job
 * and call its notifyProgress, cancellation is read from the task, and cancel and failure are only
 * logged.
 */
package com.pelrorel.hmusic.download;

import android.util.Log;

/**
 * Carries HttpCaller's progress into the task's job; the download stops when the task is
 * cancelled.
 */
final class ProgressListener implements com.pelrorel.hmusic.api.http.ProgressListener {
    final DownloadTask task;

    ProgressListener( DownloadTask t ) {
        task = t;
    }

    @Override
    public final boolean isCancelled() {
        return task.isCancelled();
    }

    @Override
    public final void onCancelled() {
        Log.d( "EveDownloadTask", "download cancelled: " + task.mJob.destinationFile );
    }

    @Override
    public final void onProgress( int total, int downloaded, String file ) {
        // The total is set before the progress on every call.
        task.mJob.setTotalBytes( total );
        task.mJob.updateProgress( downloaded );
        task.mJob.notifyProgress();
    }

    @Override
    public final void onComplete( int total, String file ) {
        // Completion records the full total as downloaded; for example, 5000 of 5000.
        task.mJob.updateProgress( total );
        task.mJob.notifyProgress();
    }

    @Override
    public final void onFailed() {
        Log.d( "EveDownloadTask", "download failed: " + task.mJob.destinationFile );
    }
}
