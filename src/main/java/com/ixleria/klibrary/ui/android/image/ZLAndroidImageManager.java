/*
 * A lazily created singleton that wraps an image's bytes for decoding; only ZLImageProxy is
 * supported, and any other image gives null.
 */
package com.ixleria.klibrary.ui.android.image;

import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;

public class ZLAndroidImageManager {
    private static ZLAndroidImageManager ourInstance;

    public static ZLAndroidImageManager Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLAndroidImageManager();
        }
        return ourInstance;
    }

    public ZLAndroidImageData getImageData(ZLImage image) {
        if (!(image instanceof ZLImageProxy)) {
            return null;
        }
        // The bytes are null until the proxy is synchronized, and the wrapper then decodes to no
        // bitmap.
        return new ZLAndroidImageData(((ZLImageProxy) image).getData());
    }
}
