/*
 * A dialog whose whole content is one ImageView. The constructor builds and wires the view, then
 * setPath loads an image into it with Glide, showing the error mipmap as a placeholder until the
 * load finishes.
 */
package com.melvavio.htreader.bookmarket;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.R;

/**
 * Shows a book cover large; a tap closes it.
 */
public class ImageDialog extends Dialog {
    ImageView imageView;

    public ImageDialog(Context context) {
        super(context, R.style.dialog_alert);
        imageView = new ImageView(context);
        // Lets the view resize to keep the image's aspect ratio.
        imageView.setAdjustViewBounds(true);
        setContentView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPath(String url) {
        // Glide binds the load to the dialog's context. Calling again on the same view cancels the
        // earlier load and replaces the image.
        Glide.with(getContext()).load(url).placeholder(R.mipmap.icon_book_error).into(imageView);
    }
}
