/*
 * Turns a picked uri into a file path that java.io can open. A file uri gives its path directly. A
 * content uri is first asked for its DATA column. If that path is missing or unreadable, the
 * stream behind the uri is copied into the cache folder and the copy's path is returned.
 */
package com.melvavio.htreader.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {

    /**
     * The file path behind a picked content or file uri; a content uri without a readable path is
     * copied into the cache folder. Null when the uri cannot be read.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // The projection holds only DATA, so column 0 is that path; any failure here is logged and
        // falls through to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The millisecond timestamp keeps copies from separate picks apart; the copy is left in
        // the cache after returning.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the stream cannot be opened or read.
        return null;
    }
}
