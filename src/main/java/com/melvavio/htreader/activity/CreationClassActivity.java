/*
 * Creates a class for the book passed in the intent. It checks that the name is not blank and is
 * at most 18 characters, then optionally attaches a cover image picked through GalleryActivity. On
 * error 0 it returns the server's invite code to the caller as the "code" extra with RESULT_OK and
 * closes.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.GalleryActivity;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.CreateClassResultInfo;
import com.melvavio.htreader.photo.BitmapUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

public class CreationClassActivity extends MyActivity {


    private EditText mClassNameET;
    private ImageView mClassTitleIM;
    private Button mButton;
    private String bookId;
    /**
     * Path of the picked cover image. It stays null until the gallery returns a result, and while
     * it is empty no file part is sent.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_creationclass);
        back();
        title("创建班级");
        mClassNameET = findViewById(R.id.edit_class_name);
        // The shared name filters limit what can be typed, while the length check below still
        // guards the final trimmed text.
        mClassNameET.setFilters(Const.NAME_INPUT_FILTERS);
        mClassTitleIM = findViewById(R.id.image);
        mButton = findViewById(R.id.button);
        bookId = getIntent().getStringExtra("bookId");

        mClassTitleIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putExtra("crop", false);
                // Request code 1 is set here, but onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String className = mClassNameET.getText().toString().trim();
                if (TextUtils.isEmpty(className)) {
                    MyToast.showShort("请填写班级名称");
                    return;
                }
                // Counts Java chars after trimming, so a 19-char name is refused and an 18-char
                // name is accepted.
                if (className.length() > 18) {
                    MyToast.showShort("班级名称长度不得超过18个字符");
                    return;
                }
                createClass(className);
            }
        });
    }

    /**
     * Builds a multipart form with the book id, user id, title and API key, then adds the cover
     * image only when one was picked.
     */
    private void createClass(String title) {
        PostFormBuilder builder = OkHttpUtils.post()
                .url(Const.CREATE_CLASS)
                .addParams("bookId", bookId)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("title", title)
                .addParams("apikey", MyApp.API_KEY);
        if (!TextUtils.isEmpty(path)) {
            // The picture is compressed to a 500 by 500 limit before upload and sent as the "file"
            // part under its compressed file name.
            File file = BitmapUtils.compressImgFile(context, path, 500, 500);
            builder.addFile("file", file.getName(), file);
        }
        builder.build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        CreateClassResultInfo info = GsonUtils.from(response, CreateClassResultInfo.class);
                        // The server's message is shown for both success and failure. A failure
                        // keeps the screen open so the user can try again.
                        MyToast.showShort(info.getBody());
                        if (info.getError() == 0) {
                            Intent intent = new Intent();
                            // The invite code goes back to the caller through setResult before
                            // finish, so it arrives in the caller's onActivityResult.
                            intent.putExtra("code", info.getData().getInviteCode());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is treated as a gallery pick, and the returned "path" replaces any earlier
        // choice.
        if (resultCode == RESULT_OK) {
            path = data.getStringExtra("path");
            // Shows the chosen image in place as a preview, using the app's shared Glide options.
            Glide.with(this).load(path).apply(MyApp.options).into(mClassTitleIM);
        }
    }

}
