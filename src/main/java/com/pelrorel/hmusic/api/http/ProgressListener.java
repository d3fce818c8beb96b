package com.pelrorel.hmusic.api.http;

/**
 * What HttpCaller.downloadFile reports while it downloads: the progress, the end, and whether the
 * download is to stop.
 */
public interface ProgressListener {
	boolean isCancelled();

	void onCancelled();

	void onProgress(int total, int downloaded, String file);

	void onComplete(int total, String file);

	void onFailed();
}
