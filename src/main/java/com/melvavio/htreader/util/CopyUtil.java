/*
 * Puts a string on the system clipboard as plain text labelled "simple text copy" and then shows a
 * short toast confirming the copy.
 */
package com.melvavio.htreader.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class CopyUtil {
    public static void copy(Context context, String content){
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("simple text copy", content));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
