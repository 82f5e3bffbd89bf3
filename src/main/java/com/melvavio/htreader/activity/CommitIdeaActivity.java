/*
 * Sends the user's trimmed feedback text, with their user id and the API key, to the SEND_IDEA
 * endpoint. A progress dialog shows while the request runs. The server's message is shown as a
 * toast, and the screen closes only when the reply has error 0.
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
import okhttp3.Request;

public class CommitIdeaActivity extends MyActivity {

    private EditText mEditInfoTV;
    private Button mCommitBT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_idea);
        back();
        title("意见反馈");

        mEditInfoTV = findViewById(R.id.edit_info);
        mCommitBT = findViewById(R.id.bt_commit);

        mCommitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIdea();
            }
        });
    }

    private void sendIdea() {
        // Text that is empty or only whitespace is rejected here before any request, and the same
        // trimmed text is what gets sent.
        if (TextUtils.isEmpty(mEditInfoTV.getText().toString().trim())) {
            MyToast.showShort("内容为空！");
            return;
        }
        String content = mEditInfoTV.getText().toString().trim();
        OkHttpUtils.post()
                .url(Const.SEND_IDEA)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("content", content)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Opened before the request starts and closed in onAfter, which runs once
                        // the request has finished, so the dialog does not stay up after an error.
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                            // The server's body text is shown whether it reports success or
                            // failure.
                            MyToast.showShort(info.getBody());
                            if (info.getError() == 0) {
                                // Only error 0 closes the screen. Any other code keeps the typed
                                // text so the user can send it again.
                                finish();
                            }
                        }
                    }
                });
    }
}
