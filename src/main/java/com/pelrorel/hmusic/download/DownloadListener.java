package com.pelrorel.hmusic.download;

/**
 * What a DownloadJob tells about its course.
 */
public interface DownloadListener {
    void onStarted();

    void onProgress();

    void onCompleted( DownloadJob job );

    void onFailed();
}
