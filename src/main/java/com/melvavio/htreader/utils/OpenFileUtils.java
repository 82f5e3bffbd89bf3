package com.melvavio.htreader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the intent that hands a local file to another app, typed by its extension.
 */
public class OpenFileUtils {

    /**
     * Builds an ACTION_VIEW intent for a local file, shared through the app's FileProvider and
     * typed by its extension.
     */
    public static Intent openFile(Context context, String path) {
        File file = new File(path);
        // Takes the text after the last dot, lower-cased, so "Book.PDF" gives "pdf"; with no dot
        // the whole name is used.
        String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The authority must match the provider declared as package name + ".fileProvider", and
        // the file must lie under a path it shares, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // Lets the receiving app read the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
