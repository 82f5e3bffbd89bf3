/*
 * Settings screen that shows the installed version name and links to change password, personal
 * info, account cancellation and the protocol page. Logging out goes through a confirmation dialog
 * and then returns to HomeActivity. The version check posts a request; its callback stores the
 * parsed VersionInfo in the info field and sends an empty message to mHandler, which compares
 * version codes and either shows a toast or offers an update dialog.
 */
package com.melvavio.htreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.VersionInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.PopupDialog;
import com.ixleria.kooreader.kooreader.KooReaderApp;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class SetingActivity extends MyActivity {

    private TextView exitView;

    private View mVersion;
    private TextView mVersionTV;
    private VersionInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        title("设置");
        back();
        mVersion = findViewById(R.id.relativeLayout_version);
        mVersionTV = (TextView) findViewById(R.id.tv_version);

        exitView = (TextView) this.findViewById(R.id.exit);
        // The label shows "V " followed by the installed version name, for example "V 2.3.1".
        mVersionTV.setText("V " + MyApp.instance.getApkVersionName());
        findViewById(R.id.reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.userinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetingActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });

        mVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVersion();
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showConfirmDialog();
            }
        });

        findViewById(R.id.cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CancellationActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.protocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ProtocalActivity.class);
                startActivity(intent);
            }
        });
    }

    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("您确定要退出当前用户吗");
        // A null listener means "cancel" just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        builder.show();
    }

    public void exit() {
        KooReaderApp.Instance();
        // The session is cleared and the app's exit routine runs before HomeActivity is started.
        MyApp.instance.logout();
        MyApp.instance.exit();
        Intent intent = new Intent();
        intent.setClass(context , HomeActivity.class);
        startActivity(intent);
    }

    /*
    * 获取版本*/
    private void getVersion() {
        OkHttpUtils.post().url(Const.GET_VERSION).addParams("apikey",MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                // info is written here and read in mHandler, so the message must be sent after
                // this assignment.
                info = GsonUtils.from(response, VersionInfo.class);
                mHandler.sendEmptyMessage(0);
            }

        });
    }

    /**
     * Created with no looper argument during construction, so it runs handleMessage on the main
     * thread; the message's what value is not inspected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A response that parsed to null ends the check with no toast or dialog.
            if (info == null) {
                return;
            }
            // Only the integer version codes are compared: local 12 against server 12 gives the
            // toast, while server 13 opens the update dialog.
            if (MyApp.instance.getApkVersionCode() >= info.getVersionCode()) {
                MyToast.showShort("当前是最新版本");
            } else {
                PopupDialog dialog = PopupDialog.createMuilt(SetingActivity.this, "版本更新", "更新内容\n" + info.getUpdateInfo(), new PopupDialog.PopupClickListener() {
                    @Override
                    public void onClick(int button) {
                        // Only button value 2 starts the update by opening the server's update
                        // URL; other values do nothing here.
                        if (button == 2) {
                            MyApp.instance.startUpdateWebView(info.getUpdateUrl());
                        }
                    }
                });
                // The confirm button is relabelled from its default text.
                dialog.setOkText("更新");
                dialog.show();
            }
        }
    };
}
