package com.pelrorel.hmusic.view;

/**
 * Told which banner of an EveCategoryGalleryView was tapped (its index in the list given to
 * setOnlineList).
 */
public interface GalleryListener {
    void onGalleryItemClick(int index);
}
