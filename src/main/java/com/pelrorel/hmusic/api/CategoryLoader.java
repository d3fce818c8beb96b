package com.pelrorel.hmusic.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.crbt.CrbtManager;
import com.pelrorel.hmusic.download.DownloadJob;
import com.pelrorel.hmusic.media.RingWrapper;
import com.pelrorel.hmusic.util.MediaStoreHelper;
import com.pelrorel.hmusic.widget.ToastUtil;

/**
 * The song info of an entry (its stream URL), and the loader of the entry's SDK actions: start
 * plays it, load gets its paid download URL from the music SDK and starts the download.
 */
public class CategoryLoader {
	public String categoryId;
	public String streamUrl;
	private EveCategoryEntry entry;

	public CategoryLoader() {
	}

	public CategoryLoader(EveCategoryEntry entry) {
		this.entry = entry;
		categoryId = entry.getId();
		streamUrl = entry.streamUrl;
	}

	/**
	 * Plays the entry's stream through the playback service.
	 */
	public void start(Activity activity) {
		if (MediaStoreHelper.service == null)
			MediaStoreHelper.bindToService(activity);
		if (MediaStoreHelper.service == null)
			return;
		if (streamUrl != null)
			entry.streamUrl = streamUrl;
		try {
			MediaStoreHelper.service.stop();
			MediaStoreHelper.service.open(new RingWrapper(entry));
			MediaStoreHelper.service.play();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the SDK for the ring's (downloadType 0) or the full song's (1) download URL, waits until
	 * the SDK has answered, then downloads from that URL or shows the SDK's message.
	 */
	public void load(final Activity activity, final EveCategoryEntry target) {
		final CrbtManager crbt = new CrbtManager(activity);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				if (target.downloadType == 1)
					crbt.getFullSongDownload(target.crbtId);
				else
					crbt.queryDownloadUrl(target.crbtId);
				while (!crbt.isFinished()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return null;
					}
				}
				return crbt.isSuccess() ? crbt.getDownloadUrl() : null;
			}

			@Override
			protected void onPostExecute(String url) {
				if (url == null) {
					ToastUtil.makeText(activity, crbt.getReturnMsg(), 0).show();
					return;
				}
				DownloadJob job = new DownloadJob(target.downloadType == 1 ? 4 : 0, target);
				job.title = target.title;
				job.setStreamUrl(url);
				RingExpertManager.getInstance().getDownloader().addJob(job);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
