/*
 * Shows the resource files of one category in a ResFileListFragment and, for teachers, lets them
 * add resources. The book, class and category ids arrive as intent extras and are passed both to
 * the fragment and to the upload requests. The header's right button opens a popup with four
 * choices: web links go through a dialog and addUrlRes, files first fetch an upload address in
 * getUploadPath, and images or videos open UploadFileActivity. A successful link upload posts a
 * MyEvent on EventBus, which this activity also receives in onEvent, so the fragment fetches its
 * data again.
 */
package com.melvavio.htreader.resourse;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 资源列表
 */
public class ResListActivity extends MyActivity {
    /**
     * Request code passed to requestPermissions; it only has to be distinct among this activity's
     * request codes.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 0;
    ResFileListFragment resFragment;

    /**
     * Built once in showResTypePop and reused afterwards; the web, file, img and video views exist
     * only inside it, so it is never null when onClick dismisses it in those branches.
     */
    PopupWindow resTypePop;
    /**
     * Holds the most recent link dialog so addUrlRes can close it after a successful upload.
     */
    AlertDialog popDialog;
    private String bookId;
    private String classId;
    private String cateId;
    /**
     * Anchor for the add popup; it is looked up only in the teacher branch of onCreate, the same
     * branch that shows the add button.
     */
    TextView rightTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Registered here and unregistered in onDestroy so the activity receives the MyEvent it
        // posts itself after a link upload.
        EventBus.getDefault().register(this);
        back();
        // A category title passed as cateName, as ResSubCataActivity does, replaces the default
        // title 资源.
        if (TextUtils.isEmpty(getIntent().getStringExtra("cateName"))){
            title("资源");
        } else {
            title(getIntent().getStringExtra("cateName"));
        }
        if (MyApp.isTeacher()) {
            rightTx = findViewById(R.id.right);
            right("添加资源");
            // A class status of 1 greys out the add button; onClick checks the same status again
            // and shows a toast instead of the popup.
            if(ClassMainActivity.classStatu == 1){
                rightDisable();
            }
        }
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        cateId = getIntent().getStringExtra("cateId");
        // Type 0 with the category id set separately; TecResActivity creates file-list fragments
        // only with types 1 to 3.
        resFragment = ResFileListFragment.newInstance(0, bookId, classId);
        resFragment.setCateId(cateId);
        getSupportFragmentManager().beginTransaction().add(R.id.content, resFragment).commit();
    }

    //申请sdcard的写权限
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fires for any MyEvent posted on the default bus, not only the one from addUrlRes, and asks
     * the fragment to fetch its data again with 1.
     */
    @Subscribe
    public void onEvent(MyEvent myEvent) {
        resFragment.getData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right) {
            if(ClassMainActivity.classStatu == 1){
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
                return;
            }
            showResTypePop();
        } else if (v.getId() == R.id.web) {
            showUpUrlDiolog();
            resTypePop.dismiss();
        } else if (v.getId() == R.id.file) {
            getUploadPath();
            resTypePop.dismiss();
        } else if (v.getId() == R.id.video || v.getId() == R.id.img) {
            resTypePop.dismiss();
            Intent intent = new Intent();
            intent.setClass(context, UploadFileActivity.class);
            intent.putExtra("type", v.getId());
            intent.putExtra("bookId", bookId);
            intent.putExtra("classId", classId);
            intent.putExtra("pkId", cateId);
            startActivity(intent);
        }
    }

    public void showResTypePop() {
        // Created focusable; the background drawable together with outside-touchable lets a tap
        // outside the popup dismiss it.
        if (resTypePop == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_add_res, null);
            TextView web = view.findViewById(R.id.web);
            TextView file = view.findViewById(R.id.file);
            web.setOnClickListener(this);
            file.setOnClickListener(this);
            view.findViewById(R.id.img).setOnClickListener(this);
            view.findViewById(R.id.video).setOnClickListener(this);
            resTypePop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            resTypePop.setBackgroundDrawable(new BitmapDrawable());
            resTypePop.setOutsideTouchable(true);
        }
        resTypePop.showAsDropDown(rightTx);
    }

    public void showUpUrlDiolog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_add_res, null);
        TextView title = v.findViewById(R.id.title);
        TextView url = v.findViewById(R.id.url);
        // Shows the info view of the dialog layout and prefills the title with 网址 plus the current
        // date string, so only a URL has to be typed.
        v.findViewById(R.id.info).setVisibility(View.VISIBLE);
        title.setHint("请输入网址标题" + Const.TITLE_LENGTH_TIP);
        title.setText("网址" + DateUtils.getDateStr());
        title.setFilters(Const.TITLE_INPUT_FILTERS);
        url.requestFocus();

        builder.setView(v);
        builder.setTitle("上传网址资源");
        // Null listeners here and real ones attached after show: getButton returns null before
        // show, and a listener set directly on the button keeps the dialog open on empty input
        // instead of the builder's automatic dismiss.
        builder.setPositiveButton("上传", null);
        builder.setNegativeButton("上传并推送", null);
        popDialog = builder.create();
        popDialog.show();

        // Plain upload trims both fields and sends ispush 2.
        popDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tString = title.getText().toString().trim();
                String uString = url.getText().toString().trim();
                if (!TextUtils.isEmpty(tString) && !TextUtils.isEmpty(uString)) {
                    addUrlRes(tString, uString, 2);
                } else {
                    Toast.makeText(context, "标题或网址不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Upload and push sends ispush 1; as with the plain upload, both title and URL must be
        // non-empty.
        popDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tString = title.getText().toString();
                String uString = url.getText().toString();
                if (!TextUtils.isEmpty(tString) && !TextUtils.isEmpty(uString)) {
                    addUrlRes(tString, uString, 1);
                } else {
                    Toast.makeText(context, "标题或网址不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 添加网址资源
    public void addUrlRes(String title, String url, int ispush) {
        // Posts the link with the book, class, category and user ids as form fields; a failed
        // request is handled only by MyCallback's onError.
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/upload_hyperlinks_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("cateId", cateId)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("title", title)
                .addParams("url", url)
                .addParams("ispush", ispush + "")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The server's body text is toasted on success and failure alike; error 0
                        // marks success, which closes the dialog and posts MyEvent so onEvent
                        // calls getData on the fragment.
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
                        if (resp.getError() == 0) {
                            popDialog.dismiss();
                            EventBus.getDefault().post(new MyEvent());
                        }
                    }
                });
    }


    // 获取文件上传域名
    public void getUploadPath() {
        Log.i("cyd", classId + "| " + cateId);
        // Asks the server for an upload address for this book, class and category; on error 0 the
        // address and the body text go to UploadUrlActivity as url and tip, otherwise only the
        // body is shown in a toast.
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_uploadresource_url")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("cateId", cateId)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UpUrl resp = GsonUtils.from(response, UpUrl.class);
                        if (resp.getError() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("url", resp.getData().getUrl());
                            intent.putExtra("tip", resp.getBody());
                            intent.setClass(context, UploadUrlActivity.class);
                            startActivity(intent);
                        } else {
                            MyToast.showShort(resp.getBody());
                        }

                    }
                });

    }
}
