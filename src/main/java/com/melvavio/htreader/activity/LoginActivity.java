/*
 * Signs a user in either with phone and password or with phone and SMS code, choosing between them
 * by whether the get-code link is visible. Password mode posts straight to the login endpoint.
 * Code mode first asks the server whether the phone is registered: if it is, the SMS login runs at
 * once, and if not, the user picks a role that is sent with the SMS login. On success, both logins
 * store the returned user on MyApp.instance, close this screen and post a LoginEvent. Requesting a
 * code starts a 60-second countdown on the get-code link.
 */
package com.melvavio.htreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bean.BaseResp;
import com.melvavio.htreader.event.LoginEvent;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.EncryptUtil;
import com.melvavio.htreader.utils.MyOnClickListener;
import com.luck.picture.lib.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends MyActivity {

    private EditText phoneTx, pwdTx;
    /**
     * byPwd and byCode are the two mode tabs. getCodeTx also serves as the mode flag: GONE means
     * password mode and VISIBLE means code mode, and the login button reads it.
     */
    TextView byPwd, byCode, getCodeTx;
    Timer timer;
    /**
     * Seconds left in the resend countdown; it is decremented on the timer thread and shown on the
     * UI thread in count().
     */
    int countTime;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatuBar(Color.WHITE);
        lightStatuBar();
        setContentView(R.layout.activity_login);
        context = this;
        back();
        title("登录");
        phoneTx = findViewById(R.id.et_phone);
        pwdTx = findViewById(R.id.et_pwd);
        byPwd = findViewById(R.id.bypwd);
        byCode = findViewById(R.id.bycode);
        getCodeTx = findViewById(R.id.getcode);
        // Switches to password mode by highlighting this tab, dimming the other and hiding the
        // get-code link; the single pwdTx field now takes the password.
        byPwd.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                byPwd.setBackgroundResource(R.drawable.round_theme_bg);
                byPwd.setTextColor(getColor(R.color.white));
                byCode.setBackgroundResource(R.color.transparent);
                byCode.setTextColor(getColor(R.color.dark));
                getCodeTx.setVisibility(View.GONE);
                pwdTx.setHint("密码");
            }
        });
        // Switches to code mode, mirroring the password tab; the same pwdTx field now takes the
        // SMS code.
        byCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                byCode.setBackgroundResource(R.drawable.round_theme_bg);
                byCode.setTextColor(getColor(R.color.white));
                byPwd.setBackgroundResource(R.color.transparent);
                byPwd.setTextColor(getColor(R.color.dark));
                getCodeTx.setVisibility(View.VISIBLE);
                pwdTx.setHint("验证码");
            }
        });

        // Validates the phone before asking for a code, so an empty or malformed number sends no
        // request.
        getCodeTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneTx.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(context, "请输入手机号");
                    return;
                }
                if (!isMobile(phone)) {
                    ToastUtils.showToast(context, "请输入正确的手机号");
                    return;
                }
                getCode(phone);
            }
        });

        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneTx.getText().toString().trim();
                String pwd = pwdTx.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    MyToast.showShort(MyApp.instance.getString(R.string.not_username));
                    return;
                }
                // The get-code link's visibility is the only record of the mode, so a hidden link
                // means password login.
                if (getCodeTx.getVisibility() == View.GONE) {
                    if (TextUtils.isEmpty(pwd)) {
                        MyToast.showShort(MyApp.instance.getString(R.string.not_pwd));
                        return;
                    }
                    login(phone, pwd);
                } else {
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToast(context, "请输入验证码");
                        return;
                    }
                    // Code mode does not log in directly; it first checks whether the phone has an
                    // account, which decides whether a role must be chosen.
                    isPhoneExit(phone, pwd);
                }
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts the phone and the EncryptUtil-encrypted password. onBefore and onAfter show and hide a
     * progress dialog around the request.
     */
    public void login(String user, String pwd) {
        OkHttpUtils
                .post()
                .url(Const.LOGIN)
                .addParams("telphone", user)
                .addParams("password", EncryptUtil.encrypt(pwd))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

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
                    public void onResponse(String response, int id) {

                        System.out.println("login:" + response);
                        // The body is parsed twice: first untyped to read the error flag and the
                        // body text shown in the toast, then, only when error is 0, with a
                        // TypeToken so that data becomes a UserInfo.
                        BaseResp base = GsonUtils.from(response, BaseResp.class);
                        ToastUtils.showToast(context, base.getBody());
                        // A non-zero error leaves the screen open, and the server's message has
                        // already been shown.
                        if (base.getError() == 0) {
                            //成功
                            BaseResp<UserInfo> info = GsonUtils.from(response,
                                    new TypeToken<BaseResp<UserInfo>>() {
                                    }.getType());
                            MyApp.instance.setUserInfo(info.data);
                            finish();
                            EventBus.getDefault().post(new LoginEvent());
                        }
                    }

                });
    }

    /**
     * Asks the server whether the phone is registered. A code of 200 leads to codeLogin with no
     * role; any other code opens the role dialog, so a new user's first SMS login carries a role.
     */
    public void isPhoneExit(String phone, String code) {
        OkHttpUtils
                .get()
                .url(Const.mUrl + "/api/xskt/v2/check_user_exist")
                .addParams("mobile", phone)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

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
                    public void onResponse(String response, int id) {

                        System.out.println("isPhoneExit:" + response);
                        BaseBean base = GsonUtils.from(response, BaseBean.class);
                        if (base.code == 200) {
                            codeLogin(phone, code, null);
                        } else {
                            selRoleDialog(phone, code);
                        }
                    }

                });
    }

    /**
     * Requests an SMS code for the phone. Only a response whose error is 0 starts the countdown;
     * otherwise the server message is shown and the link stays enabled.
     */
    private void getCode(String phone) {
        OkHttpUtils
                .post()
                .url(Const.GET_CODE)
                .addParams("to", phone)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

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
                    public void onResponse(String response, int id) {

                        System.out.println("GET_CODE:" + response);
                        BaseResp base = GsonUtils.from(response, BaseResp.class);
                        ToastUtils.showToast(context, base.getBody());
                        if (base.getError() == 0) {
                            //成功
                            count();
                        }
                    }

                });
    }

    /**
     * Lets the user of an unregistered phone pick a role. Cancel only dismisses the dialog, so no
     * login happens until the next attempt.
     */
    private void selRoleDialog(String phone, String code) {
        Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_roles);
        RadioButton stuTx = dialog.findViewById(R.id.stu);
        RadioButton teachTx = dialog.findViewById(R.id.teach);
        stuTx.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                stuTx.setChecked(true);
            }
        });
        teachTx.setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                teachTx.setChecked(true);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new MyOnClickListener() {
            @Override
            public void click(View v) {
                dialog.dismiss();
                // If neither button is checked, the role falls back to "teacher", because only a
                // checked student button yields "student".
                String role = stuTx.isChecked() ? "student" : "teacher";
                codeLogin(phone, code, role);
            }
        });
        dialog.show();
    }

    /**
     * SMS login. role is added only when it is not null, which happens only after the existence
     * check and the role dialog.
     */
    private void codeLogin(String phone, String code, String role) {
        PostFormBuilder builder = OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/xskt/v2/sms/login")
                .addParams("mobile", phone)
                .addParams("smsCode", code);
        if (role != null) {
            builder.addParams("role", role);
        }
        builder.build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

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
                    public void onResponse(String response, int id) {

                        System.out.println("codeLogin:" + response);
                        // Uses the same two-pass parse as login(), but on BaseBean, where success
                        // is code 200 and the message is msg.
                        BaseBean base = GsonUtils.from(response, BaseBean.class);
                        ToastUtils.showToast(context, base.msg);
                        if (base.code == 200) {
                            //成功
                            BaseBean<UserInfo> info = GsonUtils.from(response,
                                    new TypeToken<BaseBean<UserInfo>>() {
                                    }.getType());
                            MyApp.instance.setUserInfo(info.data);
                            finish();
                            EventBus.getDefault().post(new LoginEvent());
                        }
                    }

                });
    }

    /**
     * Starts a repeating one-second countdown from 60 and disables the get-code link, so no second
     * code can be requested while it runs.
     */
    private void count() {
        if (timer != null) {
            timer.cancel();
        }
        countTime = 60;
        getCodeTx.setEnabled(false);
        // With a delay of 0 and a period of 1000 ms, the first tick runs at once and shows "59s";
        // 59 ticks later countTime reaches 0.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                // The value is decremented on the timer thread, while the label update is posted
                // to the main thread, because views may only be touched there.
                countTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countTime == 0) {
                            // cancel() resolves to the enclosing TimerTask, which stops further
                            // ticks before the link's label is restored and the link is
                            // re-enabled.
                            cancel();
                            getCodeTx.setText("获取验证码");
                            getCodeTx.setEnabled(true);
                        } else {
                            getCodeTx.setText(countTime + "s");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Requires the whole string to match 11 digits, so "13812345678" passes, while "12812345678"
     * (second digit 2) and "1381234567" (10 digits) fail.
     */
    public boolean isMobile(String number) {
        String num = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。


        if (number.matches(num)) {
            return true;
        } else {
            return false;
        }
    }
}
