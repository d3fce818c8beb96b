package com.pelrorel.hmusic.download;

import android.os.AsyncTask;

/**
 * Registers a file already on disk off the main thread: the media scan, then the database.
 */
final class SaveTask extends AsyncTask<Void, Void, Void> {
    final DownloadSaver saver;

    SaveTask( DownloadSaver s ) {
        saver = s;
    }

    @Override
    protected final Void doInBackground( Void... params ) {
        saver.scanAndLoad();
        if ( saver.wrapper != null )
            saver.saveToDatabase( saver.wrapper );
        return null;
    }
}
