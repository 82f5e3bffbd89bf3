/*
 * Lets the web layer pick a document through the system picker and copies it into a new folder
 * under the app cache, replying with its file URI, name and size. choose stores the callback in
 * pending and launches the picker. onActivityResult copies the file on a background thread and
 * posts the outcome to the UI thread, where finish clears pending and replies. Codes are 0 for
 * success, 1 for cancel and -1 for errors.
 */
package com.melvavio.htreader.files;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class XSKTFilePickerModule extends UniModule {
    /**
     * Request code that onActivityResult uses to tell this picker's result from others passed to
     * the module.
     */
    private static final int REQUEST = 4837;
    /**
     * Callback of the pick in progress; non-null means the picker is open, and finish always
     * clears it.
     */
    private UniJSCallback pending;

    @UniJSMethod(uiThread = true)
    public void choose(JSONObject args, UniJSCallback callback) {
        if (pending != null) {
            reply(callback, -1, "文件选择器已打开", null);
            return;
        }
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            reply(callback, -1, "无法打开文件选择器", null);
            return;
        }
        pending = callback;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST);
        } catch (Exception ignored) {
            // The callback is already stored at this point, so the failure goes through finish,
            // which clears pending so that later picks can open.
            finish(-1, "无法打开文件选择器", null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish(1, "已取消", null);
            return;
        }
        Uri uri = data.getData();
        // Taken on the UI thread before the worker starts; the worker uses this activity for the
        // resolver, the cache folder and posting back.
        Activity activity = (Activity) mWXSDKInstance.getContext();
        new Thread(() -> {
            String name = "resource";
            String displayName = "resource";
            long size = 0;
            File output = null;
            try {
                try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (column >= 0) displayName = cursor.getString(column);
                    }
                }
                // A missing display name keeps the default file name
                if (displayName != null) name = new File(displayName).getName();
                // A random UUID subfolder keeps two picked files with the same name from
                // overwriting each other.
                File directory = new File(activity.getCacheDir(), "xskt-resources/" + UUID.randomUUID());
                if (!directory.mkdirs()) throw new IOException();
                output = new File(directory, name);
                try (
                    InputStream input = activity.getContentResolver().openInputStream(uri);
                    FileOutputStream writer = new FileOutputStream(output)
                ) {
                    if (input == null) throw new IOException();
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        size += read;
                        // The limit is checked before each write, so a file one byte over fails on
                        // the chunk that crosses 52,428,800 bytes, and nothing past the limit is
                        // written.
                        if (size > 50L * 1024L * 1024L) throw new IOException("文件不能超过50MB");
                        writer.write(buffer, 0, read);
                    }
                }
                JSONObject result = new JSONObject();
                result.put("path", Uri.fromFile(output).toString());
                result.put("name", name);
                result.put("size", size);
                activity.runOnUiThread(() -> finish(0, "", result));
            } catch (Exception error) {
                // Removes a partly written copy; output is still null if the failure came before
                // the file was named.
                if (output != null) output.delete();
                // Only the size error shows its own text; any other failure, such as a null
                // stream, gets the generic message.
                String message = "文件不能超过50MB".equals(error.getMessage()) ? error.getMessage() : "无法读取文件，请下载到手机后重试";
                activity.runOnUiThread(() -> finish(-1, message, null));
            }
        }).start();
    }

    private void finish(int code, String message, JSONObject result) {
        UniJSCallback callback = pending;
        pending = null;
        reply(callback, code, message, result);
    }

    private void reply(UniJSCallback callback, int code, String message, JSONObject result) {
        if (result == null) result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        if (callback != null) callback.invoke(result);
    }
}
