/*
 * Screen for joining a class with an invite code. The tap on the add button checks that the
 * trimmed code is not empty. It then posts the user id, code, API key and the bookId intent extra
 * to Const.ADD_CLASS. The reply is parsed as MessageResultInfo and its body is always shown as a
 * toast. Only error 0 sets RESULT_OK and closes the screen, so the screen that started it can tell
 * that the join succeeded.
 */
package com.melvavio.htreader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class AddClassActivity extends MyActivity {

    private EditText editText;
    private Button bt_add;
    private int bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class);
        editText = (EditText) findViewById(R.id.edit_add_code);
        bt_add = (Button) findViewById(R.id.tv_add);
        back();
        title("加入班级");
        // Is 0 when the caller passes no bookId, and that value is still sent.
        bookId = getIntent().getIntExtra("bookId",0);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinClass();
            }
        });
    }

    private void joinClass() {
        // Trimming makes input of only spaces count as empty, so no request is sent for it.
        String inviteCode = editText.getText().toString().trim();
        if (TextUtils.isEmpty(inviteCode)) {
            MyToast.showShort("请输入邀请码");
            return;
        }
        OkHttpUtils
                .post()
                .url(Const.ADD_CLASS)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("inviteCode", inviteCode)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", String.valueOf(bookId))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Error handling is left to MyCallback's default.
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body comes as a toast even on failure, so the server's reason
                        // reaches the user.
                        MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                        MyToast.showShort(info.getBody());
                        // Any other error value keeps the screen open so the user can try another
                        // code.
                        if(info.getError() == 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }
}
