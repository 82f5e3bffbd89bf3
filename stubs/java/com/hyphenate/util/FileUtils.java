/* Stand-in for the Hyphenate IM SDK (native, needs the Easemob cloud): MIME type from a file name's extension. */
package com.hyphenate.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtils {

    public static String getMIMEType(File file) {
        return getMIMEType(file.getName());
    }

    public static String getMIMEType(String fileName) {
        String end = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type == null ? "*/*" : type;
    }
}
