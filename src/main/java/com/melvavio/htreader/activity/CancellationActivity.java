/*
 * Account-deletion screen that lists what the user will lose. Its cancel button opens
 * LogOffActivity. showConfirmDialog asks for confirmation and then calls exit. exit posts the API
 * key and user id to /api/user_logged_off and shows the reply body as a toast. Only error 0 leads
 * to exitLocal, which runs MyApp.instance's logout and exit and then starts LoginActivity.
 */
package com.melvavio.htreader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class CancellationActivity extends MyActivity {

    public TextView phone;
    public TextView detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        back();
        title("注销账户");

        phone = (TextView) findViewById(R.id.cancel_phone);
        detail = (TextView) findViewById(R.id.cancel_detail);

        // Both warning texts are set here in code, not in the layout.
        phone.setText("账户注销后,您将永久失去以下内容:");
        detail.setText("1 该账号的全部个人资料和历史信息将无法找回\n" +
                "2 与该账号有关的数字教材,课堂助手,在线考试等数据将无法找回或导出\n" +
                "3 该账号已经下载的内容将清空\n" +
                "4 该账号将无法再次登录");

        // This button opens LogOffActivity; it does not show the confirmation dialog in this
        // class.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, LogOffActivity.class);
                startActivity(intent);
            }
        });
    }

    //注销确认的弹出窗口
    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("您确定已经仔细阅读以上内容,并坚持注销此账号吗?");
        // A null listener means 取消 just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server request starts only after the positive button is pressed.
                exit();
            }
        });
        builder.show();
    }

    private void exit() {
        /* form 表单形式上传 */
        OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/user_logged_off")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", "" + MyApp.USER_ID)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are left to MyCallback's default handling.
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        // The server message comes as a toast whether or not deletion succeeded.
                        MyToast.showShort(resp.getBody());
                        // Any error value other than 0 leaves local login state as it is.
                        if (resp.getError() == 0) {
                            exitLocal();
                        }
                    }
                });
    }

    public void exitLocal() {
        // MyApp's logout and exit both run before the login screen is started.
        MyApp.instance.logout();

        MyApp.instance.exit();

        // Opens the login screen from this activity after the local state has been cleared.
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);

    }

}
