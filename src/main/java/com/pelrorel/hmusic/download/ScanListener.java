package com.pelrorel.hmusic.download;

import android.content.ContentUris;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.pelrorel.hmusic.RingExpertManager;
import com.pelrorel.hmusic.util.MediaStoreHelper;

/**
 * Scans the saver's file once the scanner connects and hands the result back: scanResult leaves
 * -1 (the media id, or 0 with no media row) and wrapper holds the scanned ring.
 */
final class ScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final DownloadSaver saver;
    private String path;

    ScanListener( DownloadSaver s ) {
        saver = s;
    }

    final void setPath( String p ) {
        path = p;
    }

    @Override
    public final void onMediaScannerConnected() {
        try {
            saver.scanner.scanFile( path, null );
        } catch ( IllegalStateException e ) {
            Log.e( "EveMediaScanner", "scan failed: " + e.getLocalizedMessage() );
            saver.scanResult = 0;
        }
    }

    @Override
    public final void onScanCompleted( String p, Uri uri ) {
        Log.d( "EveMediaScanner", "scanned " + p + " -> " + uri );
        if ( uri != null )
            saver.wrapper = MediaStoreHelper.findByUri( RingExpertManager.getApplication(), uri );
        saver.scanResult = uri != null ? ContentUris.parseId( uri ) : 0;
    }
}
