package com.melvavio.htreader.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.bean.RegisterInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.EncryptUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * Creates an account from a phone number, an SMS code and a password entered twice, on the form of
 * the password reset screen. Success goes back to the login screen.
 */
public class RegisterActivity extends MyActivity {

    private EditText phone, code, pwd, pwd2;
    private TextView getCodeTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        back();
        title("注册");
        phone = findViewById(R.id.tv_phone);
        code = findViewById(R.id.code);
        pwd = findViewById(R.id.pwd);
        pwd2 = findViewById(R.id.pwd2);
        getCodeTx = findViewById(R.id.getcode);
        Button doneV = findViewById(R.id.done);
        doneV.setText("注册");
        getCodeTx.setOnClickListener(v -> {
            String strPhone = phone.getText().toString().trim();
            if (checkPhone(strPhone)) {
                getCode(strPhone);
            }
        });
        doneV.setOnClickListener(v -> register());
    }

    private boolean checkPhone(String strPhone) {
        if (!ChangePasswordActivity.isMobileNO(strPhone)) {
            MyToast.showShort("手机号码输入有误");
            return false;
        }
        return true;
    }

    private void register() {
        String strPhone = phone.getText().toString().trim();
        String strCode = code.getText().toString().trim();
        String strPwd = pwd.getText().toString();
        if (!checkPhone(strPhone)) {
            return;
        }
        if (TextUtils.isEmpty(strCode)) {
            MyToast.showShort("请输入验证码！");
            return;
        }
        if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z,\\.]{8,20}$", strPwd)) {
            MyToast.showShort("请输入8-20位数字+字母密码");
            return;
        }
        if (!strPwd.equals(pwd2.getText().toString())) {
            MyToast.showShort("两次密码必须相同！");
            return;
        }
        OkHttpUtils.post().url(Const.REGISTER)
                .addParams("telphone", strPhone)
                .addParams("code", strCode)
                .addParams("password", EncryptUtil.encrypt(strPwd))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        RegisterInfo info = GsonUtils.from(response, RegisterInfo.class);
                        MyToast.showShort(info.getBody());
                        if (info.getError() == 0) {
                            finish();
                        }
                    }
                });
    }

    private void getCode(String strPhone) {
        getCodeTx.setEnabled(false);
        OkHttpUtils.post().url(Const.GET_CODE)
                .addParams("to", strPhone)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        getCodeTx.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                        MyToast.showShort(info.getBody());
                        if (info.getError() == 0) {
                            timer.start();
                        } else {
                            getCodeTx.setEnabled(true);
                        }
                    }
                });
    }

    CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeTx.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getCodeTx.setText("获取验证码");
            getCodeTx.setEnabled(true);
        }
    };
}
