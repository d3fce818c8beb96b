package com.pelrorel.hmusic.adapter;

/**
 * Receives what a row of an adapter asks for: position is the row, action the code of the button
 * or tap (0 opens the row's entry).
 */
public interface AdapterListener {
    void onAction(int position, int action);
}
