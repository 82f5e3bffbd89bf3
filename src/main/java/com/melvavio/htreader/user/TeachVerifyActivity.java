/*
 * Collects a teacher certification made of school, department, province and an attachment image
 * picked through GalleryActivity. Submitting runs two requests in sequence. upload validates the
 * fields and posts the image file; the uri in its response, prefixed with Const.mUrl, becomes
 * picUrl. identify then sends picUrl together with the text fields read again. The progress dialog
 * shown in upload stays up across both requests, and the activity closes only when identify
 * returns code 200.
 */
package com.melvavio.htreader.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.GalleryActivity;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.luck.picture.lib.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

//教师认证
public class TeachVerifyActivity extends MyActivity {
    TextView schoolTx, departmentTx, provinceTx;
    /**
     * Local path of the chosen attachment, set in onActivityResult. upload refuses to start while
     * it is empty.
     */
    String path;
    ImageView extraImg;
    /**
     * Full server URL of the uploaded attachment; it is set from the upload response and read by
     * identify.
     */
    String picUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_qualify);
        back();
        title("教师认证");
        schoolTx = findViewById(R.id.school);
        departmentTx = findViewById(R.id.department);
        provinceTx = findViewById(R.id.province);
        extraImg = findViewById(R.id.extra);
        extraImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("crop", false);
                // onActivityResult does not check request code 10; any RESULT_OK result is treated
                // as a picked image.
                startActivityForResult(intent, 10);
            }
        });
        findViewById(R.id.submit).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The "path" extra replaces any earlier choice, and the new image is previewed at
            // once.
            path = data.getStringExtra("path");
            Glide.with(context).load(path).into(extraImg);
        }
    }

    private void upload() {
        String school = schoolTx.getText().toString().trim();
        String department = departmentTx.getText().toString().trim();
        String province = provinceTx.getText().toString().trim();
        // Fields are checked in order. The first empty one shows its view's hint as the message
        // and stops the submit.
        if (school.isEmpty()) {
            ToastUtils.showToast(context, schoolTx.getHint().toString());
            return;
        }
        if (department.isEmpty()) {
            ToastUtils.showToast(context, departmentTx.getHint().toString());
            return;
        }
        if (province.isEmpty()) {
            ToastUtils.showToast(context, provinceTx.getHint().toString());
            return;
        }
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(context, "请添加附件");
            return;
        }
        // The dialog is dismissed in the response callbacks: after an upload with no data, or
        // after identify answers.
        progressDialog.show();
        OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/xskt/v2/upload/teacher/certification")
                .addParams("apikey", MyApp.API_KEY)
                .addFile("file", new File(path).getName(), new File(path))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("postFile:" + response);
                        BaseBean<UploadRes> bean = GsonUtils.from(response, new TypeToken<BaseBean<UploadRes>>() {
                        }.getType());
                        // With no parsed bean or no data, the dialog is dismissed, the server
                        // message is shown if one was parsed, and identify is skipped.
                        if (bean == null || bean.data == null) {
                            dismissProgress();
                            if (bean != null) {
                                ToastUtils.showToast(context, bean.msg);
                            }
                            return;
                        }
                        // For example, a uri of "/x.jpg" becomes Const.mUrl + "/x.jpg".
                        picUrl = Const.mUrl + bean.data.uri;
                        identify();
                    }
                });
    }

    //教师认证
    private void identify() {
        // The fields are read again at send time, so edits made during the upload are what get
        // submitted.
        String school = schoolTx.getText().toString().trim();
        String department = departmentTx.getText().toString().trim();
        String province = provinceTx.getText().toString().trim();
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/xskt/v2/teacher/certification")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("school", school)
                .addParams("faculty", department)
                .addParams("province", province)
                .addParams("certificate_file", picUrl)
                .addParams("type", "1")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgress();
                        System.out.println("identify:" + response);
                        BaseBean bean = GsonUtils.from(response, BaseBean.class);
                        ToastUtils.showToast(context, bean.msg);
                        // A toast shows for every reply, but only code 200 closes the form; any
                        // other code leaves the entries in place for another try.
                        if (bean.code == 200) {
                            finish();
                        }
                    }
                });
    }

}
