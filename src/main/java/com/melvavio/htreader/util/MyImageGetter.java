/*
 * Supplies Html.fromHtml with placeholder drawables and fills each one in once Glide has loaded
 * its bitmap.
 */
package com.melvavio.htreader.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class MyImageGetter implements Html.ImageGetter {
    TextView textView;

    public MyImageGetter(TextView textView, String html) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The drawable is returned empty with zero bounds, so text rendering never waits. The span
        // keeps this same object, so filling it later changes what is drawn.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(textView).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                drawable.addLevel(1, 1, new BitmapDrawable(textView.getResources(), bitmap));
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.setLevel(1);
                // Setting the same text again makes the TextView measure the span anew with the
                // new bounds, so the image appears at its pixel size.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return drawable;
    }
}
