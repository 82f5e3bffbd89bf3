/*
 * Verifies a phone number by SMS before completing login. On start it sends a code to the `mobile`
 * extra and locks the resend button during a 60-second countdown. A worker thread runs the
 * countdown and posts ticks to a Handler that updates the button. Confirming posts the typed code
 * with the apikey from the `userString` extra. On success the user info is stored and
 * `HomeActivity` opens. A separate registration request posts a form and opens `LoginActivity` on
 * success.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.LoginInfo;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.bean.RegisterInfo;
import com.melvavio.htreader.util.BaseActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.EncryptUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;

public class ValidPhoneActivity extends BaseActivity{
    protected TextView detailMsg;
    private EditText code;
    private Button valid_request_code_btn;
    /**
     * Seconds left on the resend countdown. The worker thread decrements it, the Handler displays
     * it, and message -8 resets it to 60.
     */
    private int i = 60;
    private String mobile;
    LoginInfo userInfo;
    @Override
    public void getLayout() {
        setContentView(R.layout.activity_valid_phone);
    }

    @Override
    public void findView() {
        super.findView();
        detailMsg = (TextView) findViewById(R.id.textViewDetailMsg);
        code = (EditText) findViewById(R.id.valid_sms_code);
        valid_request_code_btn = (Button) findViewById(R.id.valid_request_code_btn);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initData() {
        super.initData();
        mobile = getIntent().getStringExtra("mobile");
        detailMsg.setText("验证码已通过短信发送至  " + mobile);
        // This only needs `mobile`, so it can run before `userInfo` is parsed.
        sendSmSCode();
        // Requires the `userString` extra. Every occurrence of the text `pkid` in the raw JSON,
        // values included, becomes `userId` before Gson parses it into `LoginInfo`.
        userInfo = GsonUtils.from(getIntent().getStringExtra("userString").replace("pkid","userId"), LoginInfo.class);
    }

    @Override
    public void setListener() {
        super.setListener();
        valid_request_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmSCode();
            }
        });
    }

    /**
     * The field is initialised while the activity is constructed on the main thread, so
     * `handleMessage` runs there and may touch the button. Message -9 shows the current `i`, and
     * -8 restores the enabled style.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -9) {
                valid_request_code_btn.setText("重新发送(" + i + ")");
            } else if (msg.what == -8) {
                valid_request_code_btn.setText("获取验证码");
                valid_request_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_back));
                valid_request_code_btn.setTextColor(Color.parseColor("#ffffff"));
                valid_request_code_btn.setClickable(true);
                i = 60;
            }
        }

    };

    /**
     * The SMS request goes out first, then the button is locked. The thread counts `i` down with
     * one-second sleeps and posts -9 per tick and -8 at the end. Starting from 60, it shows 60
     * down to 1 over about a minute before the button unlocks.
     */
    protected void sendSmSCode() {
        getCode(mobile);
        valid_request_code_btn.setClickable(false);
        valid_request_code_btn.setText("重新发送(" + i + ")");
        valid_request_code_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_back_no));
        valid_request_code_btn.setTextColor(Color.parseColor("#646464"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (; i > 0; i--) {
                    timeHandler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                timeHandler.sendEmptyMessage(-8);
            }
        }).start();
    }

    private void getCode(final String phone) {
        // Only the `to` parameter is sent; whatever body the server returns is shown as a toast.
        OkHttpUtils.post().url(Const.host("https://www.reader.example/mobile_set_msg")).addParams("to", phone).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    MessageResultInfo messageResultInfo = GsonUtils.from(response, MessageResultInfo.class);
                    MyToast.showShort(messageResultInfo.getBody());
                }
            }
        });
    }

    public void sureClick(View v) {
        // Anything but exactly four characters is rejected before a request is made.
        if(code.getText().toString().length()!=4){
            Toast.makeText(this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpUtils.post().url(Const.host("https://www.reader.example/api/mobilemsg/sms_verify"))
                .addParams("apikey",userInfo.data.apikey)
                .addParams("mobile",mobile)
                .addParams("smscode",code.getText().toString())
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        MyToast.showShort(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RegisterInfo registerInfo=GsonUtils.from(response, RegisterInfo.class);
                        MyToast.showShort(registerInfo.getBody());
                        if (registerInfo.getError()==0){
                            // `commit()` writes synchronously, so the stored user info is in place
                            // before `HomeActivity` starts.
                            MyApp.sp.edit().putString("userInfo", GsonUtils.parse(userInfo)).commit();
                            MyApp.instance.setUserInfo(userInfo);
                            Intent intent =new Intent(context, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * The password is passed through `EncryptUtil.encrypt` before sending, and `inviteCode` is
     * added only when non-empty. Error 0 opens `LoginActivity` and closes this screen.
     */
    private void regist(String telphone,String code,String email,String password,String inviteCode){
        PostFormBuilder requestBuilder = OkHttpUtils.post().url(Const.host("https://www.reader.example/api_register_v131"))
                .addParams("telphone", telphone)
                .addParams("email", email)
                .addParams("password", EncryptUtil.encrypt(password))
                .addParams("code", code);
        if(!TextUtils.isEmpty(inviteCode))requestBuilder.addParams("inviteCode", inviteCode);
        requestBuilder.build().execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RegisterInfo registerInfo=GsonUtils.from(response, RegisterInfo.class);
                        MyToast.showShort(registerInfo.getBody());
                        if (registerInfo.getError()==0){
                            Intent intent =new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    private boolean verify() {
        return true;
    }
}
