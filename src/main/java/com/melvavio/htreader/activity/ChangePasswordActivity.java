/*
 * Lets the user request a verification code for a phone number, then send that number, the code
 * and a new password to the server. Tapping the code link checks the phone and posts it; when the
 * reply has error 0, the link is disabled and a 60-second countdown starts. The waiting flag and
 * the timer together block a second code request until the countdown ends or the request fails.
 * The done button runs changePwd, which checks the fields in order and stops at the first failure
 * with a toast. Then change posts the encrypted password and closes the screen when the server
 * returns error 0.
 */
package com.melvavio.htreader.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.EncryptUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.regex.Pattern;

import okhttp3.Call;

public class ChangePasswordActivity extends MyActivity  {

    private EditText phone;
    private EditText code;
    private EditText pwd;
    private EditText pwd2;
    private Button doneV;
    private TextView getCodeTx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        back();
        title("修改密码");
        phone = (EditText) findViewById(R.id.tv_phone);
        code = (EditText) findViewById(R.id.code);
        pwd = (EditText) findViewById(R.id.pwd);
        pwd2 = (EditText) findViewById(R.id.pwd2);
        getCodeTx = findViewById(R.id.getcode);
        doneV = (Button) findViewById(R.id.done);
        getCodeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap when ClickUtil.isFastClick reports a rapid repeat; phone checks
                // and the request are skipped.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Trimmed here, but changePwd reads the field without trimming, so there leading
                // or trailing spaces count toward the 11-character length.
                String strPhone = phone.getText().toString().trim();
                if (judgePhoneNums(strPhone)) {
                    getCode(strPhone);
                }
            }
        });
        doneV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwd();
            }
        });
    }

    /**
     * Checks run phone, code, password, password rule, confirmation, match; each failure shows one
     * toast and returns, so the user sees only the first problem.
     */
    private void changePwd(){
        String strPhone = phone.getText().toString();
        if (!judgePhoneNums(strPhone)){
            return;
        }
        String strCode = code.getText().toString();
        if (TextUtils.isEmpty(strCode)){
            Toast.makeText(this,"请输入验证码！",Toast.LENGTH_SHORT).show();
            return;
        }
        String strPwd = pwd.getText().toString();
        if (TextUtils.isEmpty(strPwd)){
            Toast.makeText(this,"请输入密码！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Allows 8 to 20 characters drawn from digits, ASCII letters, comma and period; the two
        // lookaheads reject all-digit or all-letter input, e.g. "12345678" and "abcdefgh" fail
        // while "abcd1234" passes.
        if (!Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z,\\.]{8,20}$",strPwd)){
            Toast.makeText(this,"请输入8-20位数字+字母密码",Toast.LENGTH_SHORT).show();
            return;
        }
        String strPwd2 = pwd2.getText().toString();
        if (TextUtils.isEmpty(strPwd2)){
            Toast.makeText(this,"请再次输入密码！",Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison of the untrimmed strings.
        if (!strPwd.equals(strPwd2)){
            Toast.makeText(this,"两次密码必须相同！",Toast.LENGTH_SHORT).show();
            return;
        }
        change(strPhone,strCode,strPwd);
    }

    /**
     * Set before the code request is sent, so repeated taps cannot start a second request while
     * one is pending. It is cleared on a network error, a non-zero server error or the end of the
     * countdown.
     */
    boolean waiting;

    private void getCode(final String strPhone) {

        // A request or countdown is already in progress, so this tap does nothing.
        if (waiting)
            return;
        waiting = true;

        OkHttpUtils.post().url(Const.GET_CODE)
                .addParams("to", strPhone)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Clearing the flag lets the user retry right away, since no countdown was
                        // started.
                        waiting = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Error 0 means the code was sent; the server's body text is shown as a
                        // toast for success and failure alike.
                        MessageResultInfo ri = GsonUtils.from(response, MessageResultInfo.class);
                        MyToast.showShort(ri.getBody());
                        if (ri.getError() == 0) {
                            // 开始倒计时
                            getCodeTx.setEnabled(false);
                            // Waiting stays true through the whole countdown and is cleared only
                            // in onFinish.
                            timer.start();
                        } else {
                            waiting = false;
                        }
                    }
                });
    }

    /**
     * Posts phone and code as typed, and the password after EncryptUtil.encrypt.
     */
    private void change(String strMobile, String strCode, String strPassword) {
        OkHttpUtils.post().url(Const.FIND_PASSWORD)
                .addParams("telphone", strMobile)
                .addParams("code", strCode)
                .addParams("password", EncryptUtil.encrypt(strPassword))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a toast is shown; the fields keep their values so the user can tap
                        // done again.
                        MyToast.showShort(MyApp.instance.getString(R.string.net_work_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null){
                            MessageResultInfo resultInfo = GsonUtils.from(response,MessageResultInfo.class);
                            MyToast.showShort(resultInfo.getBody());
                            if (resultInfo.getError() == 0){
                                // The screen closes only on error 0; on any other error it stays
                                // open with the input intact after showing the server message.
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only for a non-empty, 11-character number that passes isMobileNO, e.g.
     * "13812345678"; "12812345678" fails on the second digit. Each failure shows its own toast.
     */
    private boolean judgePhoneNums(final String phoneNums) {
        if (TextUtils.isEmpty(phoneNums)){
            MyToast.showShort("请输入手机号");
            return false;
        }
        if (isMatchLength(phoneNums, 11)
                && isMobileNO(phoneNums)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        String telRegex = "[1][3456789]\\d{9}";// "[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8,9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return mobiles.matches(telRegex);
    }

    /**
     * Expects a non-null string; empty returns false, otherwise the result is exact length
     * equality.
     */
    public static boolean isMatchLength(String str, int length) {
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length;
        }
    }


    /**
     * Created once with the activity and restarted on each successful code request: 60,000 ms
     * total, ticking every 1,000 ms.
     */
    CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms remaining shows "59".
            long l = millisUntilFinished / 1000;
            getCodeTx.setText(String.valueOf(l));
        }

        @Override
        public void onFinish() {
            getCodeTx.setText("获取验证码");
            getCodeTx.setEnabled(true);
            // Ends the lockout so a new code can be requested.
            waiting = false;
        }
    };
}
