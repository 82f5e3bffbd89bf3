/*
 * Lets the user pick a device image or take a new photo, then either returns its path or crops it
 * to a square. onCreate reads the crop extra, which is true when absent, and asks for
 * READ_MEDIA_IMAGES. Only after the permission is granted does it query all images into a
 * three-column grid; position 0 starts the camera and position n maps to image n - 1. Camera and
 * crop output go to a capture folder in the app's files directory, and their paths are kept in
 * outStorePath and crop_image for onActivityResult. Without crop, the caller gets RESULT_OK with a
 * path extra. After cropping, a ChangeHeaderImageEvent is posted on EventBus and the activity
 * finishes.
 */
package com.melvavio.htreader;

import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.event.ChangeHeaderImageEvent;
import com.melvavio.htreader.util.DateUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnQueryDataSourceListener;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GalleryActivity extends AppCompatActivity {
    private Context context;
    RecyclerView recyclerView;
    String outStorePath;
    String crop_image;
    String dirName="capture";
    /**
     * Request codes that onActivityResult uses to tell the camera result from the crop result.
     */
    static int CAPTURE_CODE=100;
    static int CROP_CODE=10;
    private boolean crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=this;

        setContentView(R.layout.activity_gallery);
        findView();

        crop=getIntent().getBooleanExtra("crop",true);

        // loadData runs only from onGranted, so if permission is denied the grid is never filled.
        XXPermissions.with(context)
                .permission(Permission.READ_MEDIA_IMAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        loadData();
                    }
                });

    }
    public void findView(){
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView=findViewById(R.id.recycler_view);
        GridLayoutManager manager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(manager);
    }
    public void loadData() {
        PictureSelector.create(this)
                .dataSource(SelectMimeType.ofImage())
                .isPageStrategy(false)
                .obtainMediaData(new OnQueryDataSourceListener<LocalMedia>() {
                    @Override
                    public void onComplete(List<LocalMedia> result) {
                        RecyclerAdapter recyclerAdapter=new RecyclerAdapter(result);
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerAdapter.setOcl(new RecyclerAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The click handler treats position 0 as the camera entry, so each
                                // image index is position - 1.
                                if(position==0){
                                    takePhoto();
                                }else {
                                    if(crop){
                                       // The crop app gets a MediaStore content URI built from the
                                       // image id, not a file path.
                                       Uri path= ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result.get(position - 1).getId());

                                        cropPicture(path);
                                    }else {
                                        Intent intent=new Intent();
                                        // Without crop, the caller receives the real file path
                                        // rather than a URI.
                                        intent.putExtra("path",result.get(position - 1).getRealPath());
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }

                                }
                            }
                        });
                    }
                });
    }
    public String getFilePath(){

        File file=new File(getFilesDir(),dirName);
        if (!file.exists()) {
            file.mkdir();
        }

        // The file name comes from DateUtils.getTimeStr() plus .jpg, placed inside files/capture.
        File file1=new File(file,  DateUtils.getTimeStr()+".jpg");
        return file1.getPath();
    }
    public String getCropPath(){
        File file=new File(getFilesDir(),dirName);
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1=new File(file,  "crop_"+DateUtils.getTimeStr()+".jpg");
        return file1.getPath();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the activity stays open.
        if(resultCode==RESULT_OK){
            //拍照
            if(requestCode==CAPTURE_CODE){
                // A captured photo goes to crop, or is returned as the "path" extra when crop is off.
                if(crop){
                    // The authority must match the declared FileProvider, which is the package
                    // name plus .fileProvider. getUriForFile throws if the file lies outside the
                    // provider's configured paths.
                    cropPicture(FileProvider.getUriForFile(context, getPackageName()+".fileProvider", new File(outStorePath)));
                }else {
                    Intent intent=new Intent();
                    intent.putExtra("path",outStorePath);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else if(requestCode==CROP_CODE){
                //裁剪完成
                EventBus.getDefault().post(new ChangeHeaderImageEvent(crop_image));
                // crop_image was set in cropPicture before the crop started, and the event carries
                // that file path, not a URI.
                finish();
            }

        }
    }
    public void takePhoto(){
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Kept in a field because the camera reports only success; onActivityResult then reads the
        // photo from this path.
        outStorePath=getFilePath();
        Uri uri = null;
            uri = FileProvider.getUriForFile(context, getPackageName()+".fileProvider", new File(outStorePath));
            // 授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent,CAPTURE_CODE);
    }
    public void cropPicture(Uri uri) {
        crop_image=getCropPath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置要保存截取后的图片Uri
        Uri destinationUri = FileProvider.getUriForFile(context, getPackageName()+".fileProvider", new File(crop_image));

        // 授予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Putting the output URI in ClipData extends the read and write grant flags to it as well
        // as to the data URI, so the crop app can write its result there.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, destinationUri));

        intent.setDataAndType(uri, "image/*");
        // 设置调用系统裁剪图片 Action
        intent.putExtra("crop", "true");
        // 等比裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // 设置输出图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
        intent.putExtra("noFaceDetection", true); // no face detection
        // 开启切图后界面
        startActivityForResult(intent, CROP_CODE);
    }
}
