package com.pelrorel.hmusic.widget;

import android.view.View;

/**
 * Makes the view of one screen of an EveScrollScreen.
 */
public interface GalleryItemProvider {
    View getView(int index);
}
