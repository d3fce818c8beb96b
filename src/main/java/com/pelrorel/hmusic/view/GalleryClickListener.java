package com.pelrorel.hmusic.view;

import android.view.View;

/**
 * A tap on a banner: reports its screen, which shows the entry of the same index.
 */
final class GalleryClickListener implements View.OnClickListener {
    final EveCategoryGalleryView galleryView;

    GalleryClickListener(EveCategoryGalleryView eveCategoryGalleryView) {
        galleryView = eveCategoryGalleryView;
    }

    @Override
    public final void onClick(View view) {
        int index = galleryView.scrollScreen.indexOfChild(view);
        if (galleryView.listener != null && index >= 0)
            galleryView.listener.onGalleryItemClick(index);
    }
}
