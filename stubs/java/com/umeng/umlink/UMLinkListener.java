/* Stand-in for the Umeng U-Link SDK (not served here): deep-link and install-parameter results. */
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap<String, String> queryParams);

    void onInstall(HashMap<String, String> params, Uri uri);

    void onError(String message);
}
