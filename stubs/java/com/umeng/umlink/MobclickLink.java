/* Stand-in for the Umeng U-Link SDK (not served here): parses deep-link Uris locally; there are no install parameters without the Umeng service. */
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) {
            listener.onError("uri is null");
            return;
        }
        HashMap<String, String> query = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                query.put(key, uri.getQueryParameter(key));
            }
        }
        String path = uri.getPath();
        listener.onLink(path == null ? "" : path, query);
    }

    public static void getInstallParams(Context context, UMLinkListener listener) {
        listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
    }
}
