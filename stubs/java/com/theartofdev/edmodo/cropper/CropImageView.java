/* Stand-in for the Android-Image-Cropper library (not served here): shows an image from a Uri and saves its centred square crop. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    private static final int MAX_SIZE = 2048;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnCropImageCompleteListener cropListener;
    private OnSetImageUriCompleteListener setUriListener;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setUriListener = listener;
    }

    /**
     * No EXIF orientation is applied here, so a rotated photo shows as stored; the library rotates
     * the bitmap by its EXIF data when loading.
     */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                Exception error = null;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(in, null, o);
                    }
                    o.inSampleSize = 1;
                    while (o.outWidth / o.inSampleSize > MAX_SIZE || o.outHeight / o.inSampleSize > MAX_SIZE) {
                        o.inSampleSize *= 2;
                    }
                    o.inJustDecodeBounds = false;
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        b = BitmapFactory.decodeStream(in, null, o);
                    }
                    if (b == null) {
                        throw new IllegalArgumentException("Failed to load bitmap: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = b;
                final Exception err = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            bitmap = loaded;
                            setImageBitmap(loaded);
                        }
                        if (setUriListener != null) {
                            setUriListener.onSetImageUriComplete(CropImageView.this, uri, err);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * No crop window is shown, so the saved area never depends on the user; the library saves the
     * region under its crop window, with any rotation applied.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality) {
        final Bitmap source = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (source == null) {
                        throw new IllegalStateException("No image loaded");
                    }
                    int size = Math.min(source.getWidth(), source.getHeight());
                    Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(format, quality, out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                final CropResult result = new CropResult(saveUri, error);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null) {
                            cropListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Holds only the Uri and whether the crop failed; the library's CropResult also exposes the
     * error itself and the crop rectangle.
     */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
