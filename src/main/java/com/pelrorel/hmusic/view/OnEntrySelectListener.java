package com.pelrorel.hmusic.view;

/**
 * Told which tab of a list was picked.
 */
interface OnEntrySelectListener {
    void onEntrySelect(int index);
}
