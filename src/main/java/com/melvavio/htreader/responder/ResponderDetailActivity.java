/*
 * Shows one finished item. The title and start time arrive as extras, and getData fetches the
 * answerer, answer and answer time by unCode. For teachers, the right button posts a restart
 * request with the class, book and pkId. The waiting flag blocks further taps until onResponse or
 * onError runs. A successful restart posts a MyEvent, which ResponderActivity handles, and closes
 * this screen.
 */
package com.melvavio.htreader.responder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ResponderDetailActivity extends MyActivity {
    private TextView creatTimeTV;
    private TextView mQuestionTV, mAnswerNameTV, mAnswerTV, mTimeTV;
    /**
     * All six fields are read from the extras bundle that ResponderFinishFragment writes, under
     * the keys title, time, unCode, bookId, classId and pkId.
     */
    private String mQuestion, mTime, unCode, pkId, bookId, classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_detail);

        title("抢答详情");
        back();
        creatTimeTV = (TextView) findViewById(R.id.create_time);
        mQuestionTV = (TextView) findViewById(R.id.tv_question);
        mAnswerTV = (TextView) findViewById(R.id.tv_answer);
        mTimeTV = (TextView) findViewById(R.id.tv_time);
        mAnswerNameTV = (TextView) findViewById(R.id.tv_answerName);
        if (MyApp.isTeacher()) {
            right("重启抢答");
        }
        if (ClassMainActivity.classStatu == 1) {
            rightDisable();
        }
        Bundle bundle = getIntent().getExtras();
        mQuestion = bundle.getString("title");
        mTime = bundle.getString("time");
        unCode = bundle.getString("unCode");
        bookId = bundle.getString("bookId");
        classId = bundle.getString("classId");
        pkId = bundle.getString("pkId");

        // The sender has already formatted time, so it is shown as given.
        creatTimeTV.setText("发起时间：" + mTime);
        mQuestionTV.setText("抢答题目：" + mQuestion);
        getData();
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waiting) return;
                waiting = true;
                resetResponder();
            }
        });
    }

    /**
     * This flag is shared by the click handler and resetResponder's callbacks, and it is true
     * while a restart request is in flight.
     */
    boolean waiting = false;

    private void getData() {
        OkHttpUtils.post().url(Const.GET_RESPONDER_DETAIL)
                .addParams("unCode", unCode)
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onResponse(String response, int id) {
                ResponderFinishDetailInfo info = GsonUtils.from(response, ResponderFinishDetailInfo.class);
                // Error 0 fills in the answerer and answer time. Any other value is shown as no
                // answer, and the answer and time lines are hidden.
                if (info.getError() == 0) {
                    mAnswerNameTV.setText("抢答人：" + info.getData().getStateName());

                    // An empty answer leaves the layout's text for that line unchanged.
                    if (!TextUtils.isEmpty(info.getData().getAnswerInfo())) {
                        mAnswerTV.setText("答题内容：" + info.getData().getAnswerInfo());
                    }
                    mTimeTV.setText("答题时间：" + DateUtils.stampToDate(info.getData().getCreateTime()));
                }else {
                    mAnswerNameTV.setText("抢答人：无学员抢答");
                    mAnswerTV.setVisibility(View.GONE);
                    mTimeTV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    private void resetResponder() {
        // The request parameter is named pkid, while the extra it comes from is pkId.
        OkHttpUtils.post().url(Const.RESET_RESPONDER)
                .addParams("classId", classId)
                .addParams("bookId", bookId)
                .addParams("pkid", pkId)
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
            }

            @Override
            public void onResponse(String response, int id) {
                // The flag is cleared before parsing, so a response with a nonzero error leaves
                // the button usable again.
                waiting = false;
                MessageResultInfo info = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(info.getBody());
                if (info.getError() == 0) {
                    // On success, subscribers are told to refresh before this screen closes; on
                    // failure, only the returned message is shown.
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                }
            }
        });
    }
}
