/*
 * Lets the user set up an exam for the class and test paper whose ids arrive as intent extras. A
 * radio group picks between the realtime and timing modes. In timing mode the start and end rows
 * are shown, each filled from a TimeDialog that stores both the displayed text and an epoch value
 * from DateUtils. setExam checks the inputs, posts the form to the set_exam endpoint once at a
 * time, and on success closes the screen and broadcasts MyEvent and ExitEvent over EventBus.
 */
package com.melvavio.htreader.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.TimeDialog;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ExamSetActivity extends MyActivity {

    TextView startTimeTx;
    TextView endTimeTx, examTitleTx;
    String classId, testpaperId;
    /**
     * Set only from the TimeDialog callbacks and 0 until a time is picked. They are compared in
     * setExam and sent as decimal strings.
     */
    long startTime, endTime;
    RadioGroup group;
    View end, start;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examset);
        back();
        title("设置考试");
        classId = getIntent().getStringExtra("classId");
        testpaperId = getIntent().getStringExtra("testpaperId");

        start = findViewById(R.id.start);
        end = findViewById(R.id.end);
        group = (RadioGroup) findViewById(R.id.group_type);
        // INVISIBLE rather than GONE keeps the space of the time rows in the layout, so switching
        // modes does not shift the rest of the form.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(i==R.id.realtime){
                    start.setVisibility(View.INVISIBLE);
                    end.setVisibility(View.INVISIBLE);
                }else{
                    start.setVisibility(View.VISIBLE);
                    end.setVisibility(View.VISIBLE);
                }
            }
        });

        examTitleTx = findViewById(R.id.exam_title);
        // Pre-fills the title with a fixed prefix plus the current date string. The user may edit
        // it, and setExam trims it before sending.
        examTitleTx.setText("考试"+DateUtils.getDateStr());

        startTimeTx = findViewById(R.id.start_time);
        endTimeTx = findViewById(R.id.end_time);
        startTimeTx.setOnClickListener(this);
        endTimeTx.setOnClickListener(this);

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickUtil throttles rapid taps, and the waiting flag in setExam blocks a second
                // request while one is in flight.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                setExam();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.end_time:
                // The callback updates both the label and the numeric timestamp, so the text
                // checks in setExam and the startTime/endTime comparison see the same choice.
                new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String s) {
                        endTimeTx.setText(s);
                        endTime = DateUtils.getTimeStamp(s);
                    }
                }, "", "all").show();
                break;
            case R.id.start_time:
                new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String s) {
                        startTimeTx.setText(s);
                        startTime = DateUtils.getTimeStamp(s);
                    }
                }, "", "all").show();
                break;

        }
    }

    /**
     * Set just before the request and cleared only by a network error or a non-zero error code. On
     * success the activity finishes, so the flag is never reset.
     */
    boolean waiting;
    public void setExam() {
        String examTitle = examTitleTx.getText().toString().trim();
        // Times are validated only in timing mode. In realtime mode they are neither checked nor
        // sent.
        if (group.getCheckedRadioButtonId()==R.id.timing) {
            if (TextUtils.isEmpty(startTimeTx.getText().toString())) {
                MyToast.showShort("请选择考试开始时间");
                return;
            }
            if (TextUtils.isEmpty(endTimeTx.getText().toString())) {
                MyToast.showShort("请选择考试结束时间");
                return;
            }
            // The start must be strictly earlier than the end. For example, start 1000 and end
            // 1000 is rejected, and start 1000 with end 2000 passes.
            if(startTime>=endTime){
                MyToast.showShort("开始时间不能大于等于结束时间");
                return;
            }
        }

        if (waiting) return;
        waiting = true;
        PostFormBuilder builder = OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/set_exam_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("testPaperId", testpaperId)
                .addParams("examTitle", examTitle);
        // Only timing mode adds startTime and endTime, so the server can tell the modes apart by
        // whether these parameters are present.
        if (group.getCheckedRadioButtonId()==R.id.timing){
            builder.addParams("startTime", startTime+"");
            builder.addParams("endTime", endTime+"");
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                waiting = false;
            }

            @Override
            public void onResponse(String s, int i) {
                // The body is shown as a toast whatever the outcome. An error code of 0 is treated
                // as success.
                HttpResp resp = GsonUtils.from(s, HttpResp.class);
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0){
                    // The activity finishes before the events are posted. MyEvent and ExitEvent(1)
                    // let other EventBus subscribers react to the new exam.
                    finish();
                    EventBus.getDefault().post(new MyEvent());
                    EventBus.getDefault().post(new ExitEvent(1));
                }else{
                    waiting = false;
                }
            }
        });
    }
}
