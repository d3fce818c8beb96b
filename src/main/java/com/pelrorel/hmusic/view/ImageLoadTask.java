package com.pelrorel.hmusic.view;

import android.os.AsyncTask;
import android.util.Log;

import com.pelrorel.hmusic.api.EveCategoryEntry;
import com.pelrorel.hmusic.api.OnlineApi;
import com.pelrorel.hmusic.api.http.HttpOnlineApi;

/**
 * Downloads one banner image to the entry's image path, then hands the entry back to the gallery,
 * which shows the image and starts the next download.
 */
final class ImageLoadTask extends AsyncTask {
    final EveCategoryGalleryView galleryView;
    private EveCategoryEntry entry;

    private ImageLoadTask(EveCategoryGalleryView eveCategoryGalleryView) {
        galleryView = eveCategoryGalleryView;
    }

    ImageLoadTask(EveCategoryGalleryView eveCategoryGalleryView, byte unused) {
        this(eveCategoryGalleryView);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        entry = ((EveCategoryEntry[]) params)[0];
        OnlineApi api = new HttpOnlineApi();
        return Boolean.valueOf(api.downloadImage(entry.imageUrl, entry.getImagePath()));
    }

    @Override
    public final void onPostExecute(Object result) {
        Log.d("EveCategoryGalleryView", "DownloadImage " + result + ", imageFile=" + entry.getImagePath());
        galleryView.removeEntry(entry);
    }
}
