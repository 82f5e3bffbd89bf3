/*
 * Lets the user choose or capture an image or video, previews it with its name and size, and
 * uploads it as a multipart form with a title and the book, class and category ids from the
 * intent. Tapping the preview starts a permission request and then a picker or camera activity,
 * and onActivityResult stores the chosen path in filePath. Submit runs upload, which checks the
 * inputs. Videos are first compressed, and filePath is swapped to the compressed copy, before
 * uploadRequest checks the size and posts the form. The shared call and loading fields let
 * onBackPressed cancel an upload in progress, and a successful upload posts a MyEvent and closes
 * the screen.
 */
package com.melvavio.htreader.resourse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.UriUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import videocompressor.VideoCompress;

public class UploadFileActivity extends MyActivity {

    ImageView imgV;
    CheckBox ispushBox;
    TextView fileNameTx;
    TextView fileSizeTx;
    TextView resTitleTx;
    /**
     * Path of the file to send, set in onActivityResult and replaced by the compressed copy in
     * compress before the upload runs.
     */
    String filePath;
    String pkId;
    String classId;
    String bookId;
    /**
     * Upload type from the "type" extra, compared against R.id.img and R.id.video; it is -1 when
     * the extra is absent.
     */
    int id;

    /**
     * Kept so that the confirm dialog in onBackPressed can cancel the running upload.
     */
    RequestCall call;
    /**
     * True from onBefore to onAfter of the upload request, which is the window in which back asks
     * for confirmation.
     */
    boolean loading;
    /**
     * Camera output path, chosen before launching the camera and copied into filePath only when
     * the capture returns RESULT_OK.
     */
    String tempFilePath;
    /**
     * 20 × 1024 × 1024 bytes, matching the 20M limit named in the toast in uploadRequest.
     */
    int maxSize = 20971520;
    RequestOptions options = new RequestOptions();
    public int REQUEST_IMAGE = 100;
    public int REQUEST_VIDEO = 101;
    /**
     * Photo and video capture share this code and are handled identically in onActivityResult.
     */
    public int REQUEST_CAPTURE = 103;
    String dirName = "capture";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_res);

        back();
        // Any value other than R.id.img, including the -1 default, gets the video title and hints,
        // but upload only goes ahead for R.id.img or R.id.video.
        id = getIntent().getIntExtra("type", -1);
        if (id == R.id.img) {
            title("上传图片");
        } else {
            title("上传视频");
        }
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("bookId");
        pkId = getIntent().getStringExtra("pkId");
        imgV = (ImageView) findViewById(R.id.img);
        imgV.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        resTitleTx = (TextView) findViewById(R.id.res_title);
        if (id == R.id.img) {
            resTitleTx.setHint("请输入图片标题" + Const.TITLE_LENGTH_TIP);
            // The title is prefilled with a date string, so the empty-title check in upload passes
            // without typing.
            resTitleTx.setText("图片" + DateUtils.getDateStr());
        } else {
            resTitleTx.setHint("请输入视频标题" + Const.TITLE_LENGTH_TIP);
            resTitleTx.setText("视频" + DateUtils.getDateStr());
        }
        resTitleTx.setFilters(Const.TITLE_INPUT_FILTERS);
        fileNameTx = (TextView) findViewById(R.id.file_name);
        fileSizeTx = (TextView) findViewById(R.id.file_size);
        ispushBox = (CheckBox) findViewById(R.id.ispush);

        options.error(R.mipmap.icon_add);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // For images, tapping the preview offers album or camera; for videos it goes straight to
        // the video picker.
        if (v.getId() == R.id.img) {
            if (id == R.id.img) {
                showChoiseDialog();
            } else {
                pickVideo();
            }
        } else if (v.getId() == R.id.submit) {
            upload();
        }
    }


    /**
     * Requests READ_MEDIA_IMAGES and only after the grant opens the system content picker for
     * images, whose result returns with REQUEST_IMAGE.
     */
    public void pickImage() {
        XXPermissions.with(context).permission(Permission.READ_MEDIA_IMAGES)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_IMAGE);
                    }


                });
    }


    /**
     * Picks a timestamped target file and exposes it through the app's FileProvider authority
     * (package name + ".fileProvider") so the camera app can write there. The path is kept in
     * tempFilePath for onActivityResult.
     */
    public void captureImage() {
        XXPermissions.with(context).permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        tempFilePath = getImageFilePath();
                        Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", new File(tempFilePath));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_CAPTURE);
                    }
                });
    }


    public void pickVideo() {
        XXPermissions.with(context).permission(Permission.READ_MEDIA_VIDEO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, REQUEST_VIDEO);
                    }

                });
    }


    /**
     * Same as captureImage but records video to an .mp4 path; the result also returns with
     * REQUEST_CAPTURE.
     */
    public void captureVideo() {
        XXPermissions.with(context).permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        tempFilePath = getVideoPath();
                        Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", new File(tempFilePath));
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_CAPTURE);
                    }
                });
    }


    /**
     * Builds a path in the capture folder under the app-specific Pictures directory and creates
     * the folder if needed; the file itself is left for the camera to create.
     */
    public String getImageFilePath() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);
        if (!file.exists()) file.mkdir();
        return new File(file, DateUtils.getTimeStr() + ".jpg").getPath();
    }


    /**
     * Video counterpart of getImageFilePath, under the app-specific Movies directory with an .mp4
     * name.
     */
    public String getVideoPath() {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), dirName);
        if (!file.exists()) file.mkdir();
        return new File(file, DateUtils.getTimeStr() + ".mp4").getPath();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so filePath keeps any earlier selection.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VIDEO || requestCode == REQUEST_IMAGE) {
                // The picker returns a content URI. Glide previews the URI directly, while
                // UriUtils resolves a filesystem path because the size check and multipart upload
                // need a File.
                Uri uri = data.getData();
                Log.i("cyd", "uri:" + uri);
                Glide.with(context).load(uri).into(imgV);
                filePath = UriUtils.getRealPathFromUri(context, uri);
                File file = new File(filePath);
                fileNameTx.setText(file.getName());
                fileSizeTx.setText(getFileSize(file.length()));
                Log.i("cyd", "filePath:" + filePath);
            }
            if (requestCode == REQUEST_CAPTURE) {
                // The camera wrote to the path chosen before it launched, so the stored
                // tempFilePath is used rather than the returned intent.
                filePath = tempFilePath;
                Glide.with(context).load(filePath).into(imgV);
                File file = new File(filePath);
                fileNameTx.setText(file.getName());
                fileSizeTx.setText(getFileSize(file.length()));
                Log.i("cyd", "filePath:" + filePath);
            }
        }
    }


    // Formats a byte count with binary (1024-based) unit prefixes
    public String getFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        double d = size;
        // exp is the whole power of 1024 below size. For example, 1536 gives log(1536)/log(1024) ≈
        // 1.06, so exp is 1, the unit is 'K' and the result is "1.5 KB". Smaller sizes returned
        // earlier, so exp is at least 1 and charAt(exp - 1) starts at K.
        int exp = (int) (Math.log(d) / Math.log(1024));
        String unit = "" + "KMGTPE".charAt(exp - 1);
        return String.format("%.1f %sB", d / Math.pow(1024, exp), unit);
    }


    /**
     * Checks the title first, then the selection, showing a toast and returning if either is
     * missing. Videos are compressed before sending, and images are sent as they are.
     */
    public void upload() {
        if (TextUtils.isEmpty(resTitleTx.getText().toString())) {
            Toast.makeText(context, "请设置标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            if (id == R.id.img) {
                Toast.makeText(context, "请选择图片后上传", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "请选择视频后上传", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (id == R.id.video) {
            compress();
        } else if (id == R.id.img) {
            uploadRequest();
        }
    }


    /**
     * Compresses the selected video into getCompressPath() with low settings and shows a
     * horizontal 0–100 progress dialog. Upload starts only from onSuccess, so the size limit in
     * uploadRequest applies to the compressed output.
     */
    public void compress() {
        VideoCompress.CompressListener listener = new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("视频压缩中...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                showProgress();
            }

            @Override
            public void onSuccess() {
                // Recomputing the path gives the same file that was passed to compressVideoLow,
                // since it uses only the file name of filePath and a fixed cache folder.
                filePath = getCompressPath();
                uploadRequest();
            }

            @Override
            public void onFail() {
                // On failure the dialog closes and nothing is uploaded; filePath still points to
                // the original video.
                dismissProgress();
                MyToast.showShort("视频压缩失败");
            }

            @Override
            public void onProgress(float percent) {
                Log.i("cyd", "percent: " + percent);
                // The cast truncates, so 42.7 percent shows as 42.
                progressDialog.setProgress((int) (percent));
            }
        };
        VideoCompress.compressVideoLow(filePath, getCompressPath(), listener);
    }


    /**
     * Places the output in the app's external cache under HTReader/video with the source's file
     * name, so clip.mp4 becomes <cache>/HTReader/video/clip.mp4; mkdirs creates both folder
     * levels.
     */
    public String getCompressPath() {
        String name = new File(filePath).getName();
        File file = new File(getExternalCacheDir(), "HTReader/video");
        if (!file.exists()) file.mkdirs();
        return file.getPath() + "/" + name;
    }


    /**
     * Rejects files over maxSize, then posts a multipart form to the teacher upload endpoint with
     * the ids, the title and the file.
     */
    public void uploadRequest() {
        String title = resTitleTx.getText().toString();
        File file = new File(filePath);
        // A file of exactly 20971520 bytes still passes, because only larger files are rejected.
        if (file.length() > maxSize) {
            Toast.makeText(context, "文件最大允许20M", Toast.LENGTH_SHORT).show();
            return;
        }
        PostFormBuilder builder = OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/mobile_upload_resource_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("cateId", pkId)
                .addParams("ispush", ispushBox.isChecked() ? "1" : "2");

        builder.addFile("file", file.getName(), file);
        builder.addParams("title", title);
        // Stored in the field so that the back-button dialog can cancel this request.
        call = builder.build();
        call.execute(new MyCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressDialog.setMessage("请稍侯...");
                progressDialog.setCanceledOnTouchOutside(false);
                showProgress();
                // Set here and cleared in onAfter, so back asks for confirmation only while the
                // request is in flight, not during compression.
                loading = true;
            }


            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
                loading = false;
            }


            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }


            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                // An error of 0 means success: listeners get a MyEvent and the screen closes.
                // Otherwise the server's body text is shown and the user can retry.
                if (resp.getError() == 0) {
                    Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                } else {
                    Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * During an upload, back opens a dialog: 退出 cancels the request and closes the screen, while
     * 继续上传 only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        if (loading) {
            new AlertDialog.Builder(this).setTitle("上传中...确定要退出么?")
                    .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            call.cancel();
                            finish();
                        }
                    }).setPositiveButton("继续上传", null).show();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows a full-width bottom sheet with album (text1), capture (text2) and cancel. Each option
     * dismisses the sheet before starting its permission request.
     */
    public void showChoiseDialog() {
        Dialog d = new Dialog(context, R.style.dialog_alert);
        d.setContentView(R.layout.dialog_choise);
        TextView text1 = (TextView) d.findViewById(R.id.text1);
        TextView text2 = (TextView) d.findViewById(R.id.text2);
        text1.setText("相册");
        text2.setText("拍摄");
        text1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (id == R.id.img) {
                    pickImage();
                } else {
                    pickVideo();
                }
            }
        });
        text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (id == R.id.img) {
                    captureImage();
                } else {
                    captureVideo();
                }
            }
        });
        d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        // The window attributes are applied before show, so the sheet opens anchored to the bottom
        // at full width with the button animation.
        Window window = d.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.dialog_button_anim);
        d.show();
    }

}
