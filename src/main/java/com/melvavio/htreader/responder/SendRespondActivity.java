/*
 * Lets the user type and send one answer to the question whose title, pkId and answerId arrive in
 * the intent. The send button rejects empty input and calls sendData, which uses the waiting flag
 * to post one answer at a time. On success it posts a MyEvent and finishes; on an error code or a
 * failed request, waiting is reset so the user can retry. The on-screen back button and the system
 * back key both go through onBack, which asks for confirmation before closing.
 */
package com.melvavio.htreader.responder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.IsResponderInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SendRespondActivity extends MyActivity {
    EditText inputTx;
    String pkId, answerId;
    /**
     * Stays true from the start of a send until it fails; after a success it remains true because
     * the activity is finishing.
     */
    boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respond);
        inputTx = (EditText) findViewById(R.id.anser);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);

        title("抢答");
        ((TextView) findViewById(R.id.question)).setText(getIntent().getStringExtra("title"));
        pkId = getIntent().getStringExtra("pkId");
        answerId = getIntent().getStringExtra("answerId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBack();
                break;
            case R.id.send:
                if (ClickUtil.isFastClick()) return;
                // Empty text shows a toast and sends nothing.
                if (TextUtils.isEmpty(inputTx.getText())) {
                    MyToast.showShort("您尚未输入任何答案");
                    return;
                }
                sendData(inputTx.getText().toString());
                break;
        }
    }

    private void sendData(final String answerInfo) {
        if (waiting) return;
        waiting = true;
        OkHttpUtils.post().url(Const.SEND_ANSWER)
                .addParams("pkid", pkId)
                .addParams("answerInfo", answerInfo)
                .addParams("ansewerId", answerId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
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
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        waiting = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        IsResponderInfo info = GsonUtils.from(response, IsResponderInfo.class);
                        MyToast.showShort(info.getBody());
                        if (info.getError() == 0) {
                            // The event reaches any registered subscriber, such as
                            // ResponderActivity's onEvent.
                            EventBus.getDefault().post(new MyEvent());
                            finish();
                        } else waiting = false;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确认要退出吗");
        builder.setMessage("退出后将失去本题抢答权限!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the positive button closes the screen; the negative one dismisses the
                // dialog and keeps the typed answer.
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
