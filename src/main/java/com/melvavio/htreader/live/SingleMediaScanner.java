/*
 * Asks the media scanner to index one file. The constructor connects, the connected callback scans
 * the file's absolute path with a MIME type taken from the file, and the completed callback
 * disconnects.
 */
package com.melvavio.htreader.live;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.hyphenate.util.FileUtils;

import java.io.File;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    private File mFile;
    private Context context;

    public SingleMediaScanner(Context context, File f) {
        this.context = context;
        mFile = f;
        mMs = new MediaScannerConnection(context, this);
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mMs.scanFile(mFile.getAbsolutePath(), FileUtils.getMIMEType(mFile));
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mMs.disconnect();
    }
}
