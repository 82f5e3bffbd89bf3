/*
 * One form that creates a notice, a discussion or a quick-answer question for a class, depending
 * on the "type" intent extra. onCreate sets the hints and filters for that type, and the notice
 * form keeps its title row prefilled with the word and today's date, while the other two hide it.
 * A live counter tracks the content length. On submit, a fast-click guard comes first and then the
 * method for that type, and each method checks its input, uses the waiting flag to block repeat
 * requests, shows progress around the request, and on a zero error code posts a MyEvent and
 * finishes. A failure clears waiting so the user can try again.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SetEventActivity extends MyActivity {


    private EditText mTitleET;
    private EditText mInfoET;

    /**
     * The three values come from the intent; type also becomes the screen title and chooses the
     * submit method.
     */
    private String classId,bookId,type;
    private TextView countTx;

    /**
     * waiting is true while a create request is in flight; the submit methods refuse to start
     * another one while it is set.
     */
    boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_event);
        back();
        mTitleET = (EditText) findViewById(R.id.edit_title);
        mInfoET = (EditText) findViewById(R.id.edit_info);
        countTx = findViewById(R.id.count);

        // Focus moves to the content field so typing starts in the body, even for the notice form
        // whose title is already filled.
        mTitleET.clearFocus();
        mInfoET.requestFocus();

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        bookId = intent.getStringExtra("bookId");
        classId = intent.getStringExtra("classId");
        title(type);
        // The "type" extra is required, because equals is called on it directly; a value matching
        // none of the three strings leaves the default layout, and its submit button does nothing.
        if (type.equals("通知")) {
            // The notice title defaults to the type word plus DateUtils.getDateStr(), so a notice
            // can be sent without typing a title.
            mTitleET.setText("通知" + DateUtils.getDateStr());
            mTitleET.setHint("请输入通知标题" + Const.TITLE_LENGTH_TIP);
            mTitleET.setFilters(Const.TITLE_INPUT_FILTERS);
            mInfoET.setHint("请输入通知内容");
        }

        if (type.equals("讨论")) {
            type = "讨论";
            mInfoET.setHint("请输入讨论内容");
            findViewById(R.id.titlev).setVisibility(View.GONE);
        }

        if (type.equals("抢答")) {
            type = "抢答";
            mInfoET.setHint("请输入抢答题目：");
            findViewById(R.id.titlev).setVisibility(View.GONE);
        }

        // The counter starts at 0 over Const.CONTENT_MAX_LENGTH, and LENGTH_FILTER_500 limits what
        // the content field accepts.
        countTx.setText("0" + "/" + Const.CONTENT_MAX_LENGTH);
        mInfoET.setFilters(new InputFilter[]{
                Const.LENGTH_FILTER_500});
        mInfoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is taken after the input filters, so it shows what will be sent; for
                // example, 12 typed characters show "12/" followed by the maximum.
                countTx.setText(s.length() + "/" + Const.CONTENT_MAX_LENGTH);
            }
        });
        findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped before any input is read.
                if (ClickUtil.isFastClick())
                    return;
                // These are separate ifs, not else-ifs, but type matches at most one of them, so
                // at most one request starts per tap.
                if (type.equals("通知")) {
                    setNotification();
                }
                if (type.equals("讨论")) {
                    setDiscuss();
                }
                if (type.equals("抢答")) {
                    setResponder();
                }
            }
        });
    }

    /*
    * 设置通知
    * */
    private void setNotification() {
        // Content is checked before the title, so when both are empty only the content message
        // appears.
        final String content = mInfoET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyToast.showShort("请输入通知内容！");
            return;
        }
        final String title = mTitleET.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            MyToast.showShort("请输入通知标题！");
            return;
        }
        // The flag is set before the request is built; onError or a nonzero error code clears it,
        // and on success it stays set while the activity finishes.
        if (waiting)
            return;
        waiting = true;
        // teacherId is the logged-in user's id from MyApp.USER_ID, sent as a string; the notice is
        // the only type that sends both title and info.
        OkHttpUtils.post().url(Const.SET_NOTIFICATION).addParams("bookId", bookId).addParams("classId", classId)
                .addParams("teacherId", String.valueOf(MyApp.USER_ID)).addParams("title", title).addParams("info",
                content).addParams("apikey",MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The progress indicator opens in onBefore and closes in onAfter, so it spans the
                // whole request whichever way it ends.
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }


            @Override
            public void onResponse(String response, int id) {
                MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(info.getBody());
                if (info.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                } else
                    waiting = false;
            }
        });
    }

    /*
    * 抢答
    *
    * */
    private void setResponder() {
        final String content = mInfoET.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            MyToast.showShort("题目不能为空！");
            return;
        }
        if (waiting)
            return;
        waiting = true;
        // The question text is sent under the "title" parameter, with no info parameter.
        OkHttpUtils.post().url(Const.SET_RESPONDER).addParams("classId", classId).addParams("bookId", bookId).addParams("teacherId", String.valueOf(MyApp.USER_ID)).addParams("title", content)
                .addParams("apikey",MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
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
                MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(info.getBody());
                if (info.getError() == 0) {
                    // This posts the no-argument MyEvent, the same as a notice, while a discussion
                    // posts MyEvent(0), so listeners can tell these cases apart.
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                } else
                    waiting = false;
            }
        });
    }

    /*
    * 设置讨论
    * */
    private void setDiscuss() {
        final String content = mInfoET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MyToast.showShort("请填写内容!");
            return;
        }
        if (waiting)
            return;
        waiting = true;
        // A discussion, like a quick answer, sends its content as "title".
        OkHttpUtils.post().url(Const.SET_DISCUSS).addParams("classId", classId).addParams("bookId", bookId).addParams("teacherId", String.valueOf(MyApp.USER_ID)).addParams("title", content)
                .addParams("apikey",MyApp.API_KEY).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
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
                MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(info.getBody());
                if (info.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent(0));
                    finish();
                } else
                    waiting = false;
            }
        });
    }
}
