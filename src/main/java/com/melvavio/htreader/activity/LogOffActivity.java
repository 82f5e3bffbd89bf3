/*
 * Screen that deletes the logged-in user's account after password confirmation. The username field
 * is prefilled. On submit, an empty password is rejected locally; otherwise the user id, the
 * encrypted password and the isSure flag are posted to the log-off endpoint. Error 0 logs out
 * locally, exits through MyApp and starts ResultActivity. Error 3 shows the server's message and
 * sets isSure to 1, so the next submit sends the confirmation. Any other error only shows the
 * message.
 */
package com.melvavio.htreader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.EncryptUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 用户注销账户
 */

public class LogOffActivity extends MyActivity {

    /**
     * Set to this in onCreate; the network callbacks use it for dialogs and the result intent.
     */
    protected Context context;
    // 控件
    public EditText userText, passwordText;
    public Button sureBtn;

    /**
     * 0 on the first attempt; becomes 1 after an error-3 response and stays 1 for the rest of the
     * screen's life.
     */
    private int isSure = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_off);
        back();
        title("注销账户");
        context = this;
        // 控件实例化
        userText =  findViewById(R.id.et_user_off);
        String curUsername = MyApp.instance.getUserInfo().username;
        userText.setText(curUsername);
        passwordText =  findViewById(R.id.et_pwd_off);
        // 按钮实例化
        sureBtn =  findViewById(R.id.bt_login_off);
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Snapshot of the flag at click time, sent as "0" or "1".
                Integer isSureF = new Integer(isSure);
                //判断密码是否为空
                String password = String.valueOf(passwordText.getText());
                if (TextUtils.isEmpty(password)) {
                    MyToast.showShort(MyApp.instance.getString(R.string.not_pwd));
                } else {
                    // Hidden again in both onError and onResponse.
                    progressDialog.show();
                    //网络获取数据操作
                    OkHttpUtils.post().url(Const.mUrl + "/api" + "/user_logged_off")
                            .addParams("apikey", MyApp.API_KEY)
                            .addParams("userId", MyApp.USER_ID + "")
                            .addParams("password", EncryptUtil.encrypt(password))
                            .addParams("isSure", isSureF.toString())
                            .build()
                            .execute(new MyCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    super.onError(call, e, id);
                                    progressDialog.hide();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    progressDialog.hide();
                                    HttpResp resp = GsonUtils.from(response, HttpResp.class);
                                    // Error codes drive the flow: 0 is success, 3 asks for
                                    // confirmation, anything else is a failure shown as is.
                                    if (resp.getError() == 0) {
                                        exitLocal();
                                        Intent mIntent = new Intent();
                                        mIntent.setClass(context, ResultActivity.class);
                                        startActivity(mIntent);
                                    } else if (resp.getError() == 3) {
                                        new AlertDialog.Builder(context)
                                                .setTitle("温馨提示")
                                                .setMessage(resp.getBody())
                                                .setPositiveButton("确定", null)
                                                .show();
                                        // Set after the dialog is shown, so the user's next press
                                        // of the button confirms the deletion.
                                        isSure = 1;
                                    } else {
                                        new AlertDialog.Builder(context)
                                                .setTitle("错误")
                                                .setMessage(resp.getBody())
                                                .setPositiveButton("确定", null)
                                                .show();
                                    }
                                }
                            });
                }
            }

        });
    }

    /**
     * Clears the local login state, then exits the app through MyApp.
     */
    public void exitLocal() {
        MyApp.instance.logout();
        MyApp.instance.exit();
    }

}
