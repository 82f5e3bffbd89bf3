/* Stand-in for the Umeng share SDK (not served here): no share platform is available here, so open() reports onStart then onError. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        // Umeng shows a panel to pick from displayList; here its first entry is reported as the
        // platform.
        SHARE_MEDIA p = platform != null ? platform : displayList != null && displayList.length > 0 ? displayList[0] : null;
        if (listener != null) {
            listener.onStart(p);
            listener.onError(p, new Throwable("分享不可用"));
        }
    }
}
