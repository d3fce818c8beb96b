/*
 * Empty interface that types the listener field ConfirmDialog holds and ButtonClickListener reads.
 */
package com.pelrorel.hmusic;

public interface DialogListener {
}
