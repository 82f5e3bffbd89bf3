/*
 * Lets a user view and edit their profile: nickname, sex, student number (students only) and
 * avatar. The fields start from the static MyApp user values. An avatar chosen in GalleryActivity
 * comes back as a ChangeHeaderImageEvent that sets imgPath, so the activity stays registered on
 * EventBus from onCreate to onDestroy. updateInfo posts the form, along with the compressed avatar
 * if one was picked. On success it stores the returned UserInfo and broadcasts UpdateUserEvent.
 */
package com.melvavio.htreader.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.GalleryActivity;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BaseResp;
import com.melvavio.htreader.event.ChangeHeaderImageEvent;
import com.melvavio.htreader.event.UpdateUserEvent;
import com.melvavio.htreader.photo.BitmapUtils;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.luck.picture.lib.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonActivity extends MyActivity {

    private Button bt_sure;
    private TextView editText;
    private RadioGroup rg_sex;
    private RadioButton rb_male;
    private RadioButton rb_fowle;
    /**
     * "1" means female and anything else male, for both the icon and the radio group.
     */
    private String sex;
    private ImageView imageView_head;
    /**
     * Path of a newly picked avatar; it stays null until a ChangeHeaderImageEvent arrives, and
     * only then is a file uploaded.
     */
    private String imgPath;
    private TextView phoneTx;
    private TextView emailTx;
    /**
     * Bound only for non-teachers; teachers never touch it, because updateInfo skips "sno" for
     * them.
     */
    private TextView stunoTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        // Must be registered before the gallery can post ChangeHeaderImageEvent; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        back();
        title("用户信息");
        imageView_head = this.findViewById(R.id.imageView_head);
        editText = (TextView) findViewById(R.id.editText);
        editText.setFilters(Const.NAME_INPUT_FILTERS);

        if (MyApp.isTeacher()) {
            findViewById(R.id.stuno_view).setVisibility(View.GONE);
        } else {
            stunoTx = (TextView) findViewById(R.id.stu_no);
            String sno = TextUtils.isEmpty(MyApp.SNO) ? "" : MyApp.SNO;
            stunoTx.setText(sno);
            stunoTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stunoTx.setCursorVisible(true);
                }
            });
        }
        bt_sure = (Button) findViewById(R.id.bt_sure);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_fowle = (RadioButton) findViewById(R.id.rb_fowle);
        findViewById(R.id.avator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker straight away when READ_MEDIA_IMAGES is already granted.
                // Otherwise it shows an explanation dialog whose "同意" button opens the same
                // picker.
                if (XXPermissions.isGranted(context, Manifest.permission.READ_MEDIA_IMAGES)) {
                    goImagePicker();
                } else {
                    showPermissionDialog();
                }
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });
        sex = MyApp.USER_SEX;
        // The sex-based drawable is the background; Glide then loads the stored avatar into the
        // foreground on top of it.
        imageView_head.setBackgroundResource(sex.equals("1") ? R.drawable.icon_woman : R.drawable.icon_man);

        Glide.with(this).load(Const.GET_IMAGE + MyApp.USER_HEADER_IMAGE).into(imageView_head);

        //设置性别选中
        rg_sex.check(sex.equals("1") ? R.id.rb_fowle : R.id.rb_male);

        // Shows the nickname, falling back to USER_NAME when no nickname is set.
        if (MyApp.NICK_NAME.isEmpty()) {
            editText.setText(MyApp.USER_NAME);
        } else {
            editText.setText(MyApp.NICK_NAME);

        }
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setCursorVisible(true);// 再次点击显示光标
            }
        });

        phoneTx = (TextView) findViewById(R.id.tv_phone);
        emailTx = (TextView) findViewById(R.id.email);
        // The phone field shows USER_NAME, which holds the login name here.
        phoneTx.setText(MyApp.USER_NAME);
        emailTx.setText(MyApp.USER_EMAIL);

    }

    /**
     * Starts GalleryActivity without asking for a result; the chosen path comes back only through
     * EventBus.
     */
    public void goImagePicker() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请求相册权限");
        builder.setMessage("应用需要获取相册权限来设置头像");
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击同意按钮
                goImagePicker();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击取消按钮
                Toast.makeText(PersonActivity.this, "应用需要获取相册权限来设置头像", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }


    @Subscribe
    public void onEvent(ChangeHeaderImageEvent changeHeaderImageEvent) {
        // An empty path leaves the current image and keeps imgPath empty rather than null, so
        // updateInfo still tries to compress it.
        imgPath = changeHeaderImageEvent.getPath();
        if (!TextUtils.isEmpty(imgPath)) {
            Glide.with(this).load(imgPath).into(imageView_head);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Rejects a blank nickname after trimming. Nickname is sent only when it differs from the
     * trimmed stored one, and the avatar only when imgPath is set, so unchanged fields are left
     * out of the form.
     */
    public void updateInfo() {
        String nickname = editText.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            MyToast.showShort("昵称不能为空！");
            return;
        }

        PostFormBuilder post = OkHttpUtils.post()
                .url(Const.CHANGE_PERSONAL_DETAILS)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkid", String.valueOf(MyApp.USER_ID))
                .addParams("sex", rb_fowle.isChecked() ? "1" : "0")
                ;
        if (!MyApp.isTeacher()) {
            post.addParams("sno", stunoTx.getText().toString());
        }

        if (!nickname.equals(MyApp.NICK_NAME.trim())) {
            post.addParams("nickname", nickname);
        }

        File imgFile = null;
        if (imgPath != null) {
            // Shrinks the picked image to 500×500 bounds before upload.
            imgFile = BitmapUtils.compressImgFile(context, imgPath, 500, 500);
            post.addFile("file", imgFile.getName(), imgFile);
        }
        post.build().execute(new MyCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                super.onError(call, e, id);

            }

            @Override
            public void onResponse(String response, int id) {


                BaseResp resp = GsonUtils.from(response, BaseResp.class);
                ToastUtils.showToast(context, resp.getBody());
                if (resp.getError() == 0) {
                    // The same response is parsed twice: first as a raw BaseResp for the toast and
                    // error code, then typed as BaseResp<UserInfo> so its data can replace the
                    // cached user.
                    BaseResp<UserInfo> resp2 = GsonUtils.from(response, new TypeToken<BaseResp<UserInfo>>() {
                    }.getType());
                    MyApp.instance.setUserInfo(resp2.data);
                    // Carries the new avatar path, which may be null, to subscribers, then closes
                    // the screen.
                    EventBus.getDefault().post(new UpdateUserEvent(imgPath));
                    finish();
                }
            }
        });
    }
}
