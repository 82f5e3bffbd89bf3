/*
 * Lets the user crop a local image and passes the result on through EventBus. onCreate loads the
 * file named by the "path" intent extra into the crop view asynchronously. The confirm button
 * saves the crop to a new JPEG in app storage. The completion listener then posts a
 * ChangeHeaderImageEvent with that file's path, calls closePrevious and finishes.
 */
package com.melvavio.htreader.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.ChangeHeaderImageEvent;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CropImageActivity extends MyActivity {

    String path;
    CropImageView cropView;

    private CropImageOptions mOptions = new CropImageOptions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        back();
        path = getIntent().getStringExtra("path");

        cropView = findViewById(R.id.cropview);

        cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {

            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // If the save fails or returns no output Uri, the screen stays open and no event
                // is posted.
                if (!result.isSuccessful() || result.getUri() == null) {
                    return;
                }
                String latest_picture_path = result.getUri().getPath();
                ChangeHeaderImageEvent   event=new ChangeHeaderImageEvent(latest_picture_path);
                EventBus.getDefault().post(event);

                closePrevious();
                finish();
            }
        });
        cropView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener() {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
                System.out.println("onSetImageUriComplete:" + uri);
            }
        });
        // This needs the path extra to be set, because new File throws NullPointerException for a
        // null path.
        cropView.setImageUriAsync(Uri.fromFile(new File(path)));

        findViewById(R.id.confirm).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View view) {
                save();
            }
        });
    }

    private void save() {
        // Naming the file by the current milliseconds gives each save its own file in
        // getFilesDir(). The JPEG quality is 90.
        Uri uri = Uri.fromFile(new File(getFilesDir(), System.currentTimeMillis()+".jpg"));
        cropView.saveCroppedImageAsync(uri, Bitmap.CompressFormat.JPEG, 90);
    }
}
