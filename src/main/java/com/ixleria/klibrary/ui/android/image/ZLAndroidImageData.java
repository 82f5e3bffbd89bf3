/*
 * Decodes stored image bytes into a bitmap no larger than needed.
 */
package com.ixleria.klibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ZLAndroidImageData {
    private final byte[] myData;

    ZLAndroidImageData(byte[] data) {
        myData = data;
    }

    /**
     * Decodes at the largest power-of-two reduction that fits in maxWidth x maxHeight; null if the data is no image.
     */
    public Bitmap getBitmap(int maxWidth, int maxHeight) {
        // Null means never synchronized, and empty means a failed read; neither is decoded.
        if (myData == null || myData.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(myData, 0, myData.length, options);
        // Example: a 3000x2000 image asked for at 800x600 tries sample 1, then 2 (1500 wide, too
        // big), then 4 (750x500, fits), so it decodes at a quarter size. A zero or negative limit
        // keeps sample 1.
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(myData, 0, myData.length, options);
    }
}
