/*
 * Shrinks one image file in two stages: a power-of-two sample size during decoding cuts memory,
 * then an exact scale brings the bitmap within the limits before it is saved as a JPEG at quality
 * 80.
 */
package com.melvavio.htreader.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvavio.htreader.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Scales the image down to fit within maxW x maxH and writes it as a JPEG into the
     * "compress" folder. An image that cannot be read or written is returned as it is.
     */
    public static File compressImgFile(Context context, String path, int maxW, int maxH) {
        File src = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving once more would still cover both limits. For example, a
        // 4000x3000 image with limits of 1000x1000 stops at sample 2, since 3000/4 is under 1000.
        while (options.outWidth / (sample * 2) >= maxW && options.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return src;
        }
        // The scale never goes above 1, so small images are not enlarged. In the example, the
        // 2000x1500 decode gets scale 0.5 and becomes 1000x750.
        float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped, so a.b.png becomes a.b.jpg, and a name starting with
        // a dot is kept whole. An existing file with the same name is overwritten.
        File out = new File(FileUtil.getFileDir(context, "compress"), (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (IOException e) {
            return src;
        }
        return out;
    }
}
