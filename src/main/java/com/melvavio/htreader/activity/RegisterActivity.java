/*
 * Reuses the password-change screen and its layout, renames the title and done button, and points
 * the button at register. register reads the fields, stops at the first failed check with a toast,
 * then posts the phone, code and encrypted password. The server's body is always shown, and the
 * screen closes only when error is 0.
 */
package com.melvavio.htreader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.RegisterInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.EncryptUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

/**
 * Creates an account from a phone number, an SMS code and a password entered twice, on the password
 * reset screen (its SMS code request and countdown). Success goes back to the login screen.
 */
public class RegisterActivity extends ChangePasswordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title("注册");
        Button doneV = findViewById(R.id.done);
        doneV.setText("注册");
        // Setting the listener here replaces any the parent gave this button, so a press registers
        // instead.
        doneV.setOnClickListener(v -> register());
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void register() {
        String strPhone = text(R.id.tv_phone).trim();
        String strCode = text(R.id.code).trim();
        // The password is not trimmed, so spaces typed around it make it fail the pattern.
        String strPwd = text(R.id.pwd);
        if (!isMobileNO(strPhone)) {
            MyToast.showShort("手机号码输入有误");
            return;
        }
        if (TextUtils.isEmpty(strCode)) {
            MyToast.showShort("请输入验证码！");
            return;
        }
        // Allows 8 to 20 digits, letters, commas and dots, but not all digits or all letters:
        // "abc12345" passes, while "12345678" and "abcdefgh" fail.
        if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z,\\.]{8,20}$", strPwd)) {
            MyToast.showShort("请输入8-20位数字+字母密码");
            return;
        }
        if (!strPwd.equals(text(R.id.pwd2))) {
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
}
