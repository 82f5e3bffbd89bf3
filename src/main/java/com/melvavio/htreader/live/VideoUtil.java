/*
 * Resolves a picked video Uri to a file path and, where the media store has it, a duration,
 * returning a VideoEntry or null. A document Uri is mapped to a media store row by the part of its
 * id after the colon. A content Uri is queried directly, and a file Uri gives its path without any
 * query. Any other scheme returns null.
 */
package com.melvavio.htreader.live;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

public class VideoUtil {
    public static VideoEntry getVideoData(Context context, Uri uri) {
        VideoEntry videoEntry = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            String selection = MediaStore.Video.Media._ID + "=?";
            // The document id is split at the colon and the part after it is used as the media
            // store row id. An id without a colon is no media store id, so the document itself
            // is queried.
            String[] idParts = id.split(":");
            if (idParts.length > 1) {
                // For a document id such as video:42, the query selects the row with _id 42 from
                // external video content.
                String[] selectionArgs = {idParts[1]};
                videoEntry = getDataColumn(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else {
                videoEntry = getDataColumn(context, uri, null, null);
            }
            Log.d("cyd", "document");
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            videoEntry = getDataColumn(context, uri, null, null);
            Log.d("cyd", "content");
        } else if ("file".equals(uri.getScheme())) {
            videoEntry = new VideoEntry();
            videoEntry.setPath(uri.getPath());
            Log.d("cyd", "file");
        }
        return videoEntry;
    }

    /**
     * Queries the data and duration columns and reads only the first row. A null cursor, no row,
     * or any failure reading the path returns an entry with nothing set. The duration is read in a
     * second step, so a failure there keeps the path already stored.
     */
    private static VideoEntry getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        VideoEntry entry = new VideoEntry();
        Cursor cursor = null;
        final String column = MediaStore.Video.Media.DATA;
        final String duration = MediaStore.Video.Media.DURATION;
        String[] projection = {column, duration};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Returns the empty entry, closing the cursor first when the query returned one.
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null)
                    cursor.close();
                return entry;
            }
            int index = cursor.getColumnIndexOrThrow(column);
            String str = cursor.getString(index);
            Log.d("video", str);
            entry.setPath(str);
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            return entry;
        }

        // duration is optional; a missing column leaves it unset
        try {
            int idx = cursor.getColumnIndexOrThrow(duration);
            int video_duration = cursor.getInt(idx);
            Log.d("video", "duration:" + video_duration);
            entry.setDuration(video_duration);
        } catch (Exception e) {

        } finally {
            // Every path that reaches the duration step closes the cursor here, since the first
            // block only closes it when it returns early.
            cursor.close();
        }

        return entry;
    }
}
