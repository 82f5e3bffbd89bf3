/*
 * Lets the user pick a start and end time for a manually composed test paper, then previews or
 * submits it, reusing the auto screen's layout. The launching screen passes a
 * ManualGenerateActivity.CommitData; initData copies both picked timestamps into it before it is
 * turned into JSON. Create requires both times and start before end, while preview requires only
 * that both are picked. A successful submit posts MyEvent and ExitEvent on EventBus and finishes;
 * otherwise the error code is kept so a retry can send is_exist.
 */
package com.melvavio.htreader.exam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.TimeDialog;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class SelectTimeManualActivity extends MyActivity {

    TextView startTimeTx, endTimeTx;

    /**
     * Guards postData against duplicate submits; reset on network failure or non-zero server
     * error, left set on success since the screen closes.
     */
    boolean waiting = false;

    /**
     * Set by the start picker through DateUtils.getTimeStamp; 0 until then.
     */
    public long startTime;

    public long endTime;

    /**
     * Read from the "data" intent extra in onCreate; initData writes into it, so the extra must be
     * present.
     */
    ManualGenerateActivity.CommitData commitData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the auto screen, so the same view ids are looked up below.
        setContentView(R.layout.activity_select_time_auto);
        back();
        title("选择时间");
        startTimeTx = findViewById(R.id.start_time);
        endTimeTx = findViewById(R.id.end_time);
        startTimeTx.setOnClickListener(this);
        endTimeTx.setOnClickListener(this);
        findViewById(R.id.create).setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);

        commitData = (ManualGenerateActivity.CommitData)getIntent().getSerializableExtra("data");

    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.create:
                // The label text shows whether a time was picked, since the numeric fields default
                // to 0.
                if (TextUtils.isEmpty(startTimeTx.getText().toString())) {
                    MyToast.showShort("请选择考试开始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTimeTx.getText().toString())) {
                    MyToast.showShort("请选择考试结束时间");
                    return;
                }
                // Rejects equal times too; the start must be strictly earlier than the end.
                if (startTime >= endTime) {
                    MyToast.showShort("开始时间不能大于等于结束时间");
                    return;
                }

                postData();

                break;

            case R.id.end_time: {
                // Updates the visible label and endTime in one callback so validation and
                // submission agree.
                TimeDialog mTimePicker = new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String datetime) {
                        endTimeTx.setText(datetime);
                        endTime = DateUtils.getTimeStamp(datetime);
                    }
                }, "", "all");
                mTimePicker.show();
                break;
            }
            // Preview skips the order check, so a start after the end can still be previewed.
            case R.id.preview: {
                if (TextUtils.isEmpty(startTimeTx.getText().toString())) {
                    MyToast.showShort("请选择考试开始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTimeTx.getText().toString())) {
                    MyToast.showShort("请选择考试结束时间");
                    return;
                }

                preview();

            }
            break;


            case R.id.start_time: {
                TimeDialog mTimePicker = new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String datetime) {
                        startTimeTx.setText(datetime);
                        startTime = DateUtils.getTimeStamp(datetime);
                    }
                }, "", "all");
                mTimePicker.show();
                break;
            }
        }
    }


    /**
     * Same flow as the auto preview but against the manual preview page; the JSON text is appended
     * directly after data=.
     */
    public void preview(){
        initData();
        String data = new Gson().toJson(commitData);
        String url = Const.mUrl+"/h5/manual/papers/preview";
        String newUrl = url + "?data="+data;
        Intent intent = new Intent();
        intent.setClass(context, NewWebViewActivity.class);
        intent.putExtra("url",newUrl);
        intent.putExtra("title","试卷预览");
        startActivity(intent);
    }


    /**
     * Times become decimal strings; an unpicked value would be "0", which create's checks prevent.
     */
    public void initData(){
        commitData.setStartTime(""+startTime);
        commitData.setEndTime(""+endTime);
    }

    /**
     * Last server error code from postData; 0 until a response arrives.
     */
    int net_error;

    /**
     * Runs after create's checks; puts the times into commitData, serializes it and posts it to
     * the manual endpoint.
     */
    public void postData() {
        if (waiting) {
            return;
        }
        waiting = true;

        initData();

        PostFormBuilder builder =  OkHttpUtils.post().url(Const.mUrl + "/api/teacher/manual_testpaper")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", new Gson().toJson(commitData));

        // A retry after a response with error code 3 adds is_exist=1.
        if(net_error==3){
            builder.addParams("is_exist","1");
        }

        builder.build().execute(new MyCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Network failure clears waiting so create can be pressed again.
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
                        // Runs after both success and failure, closing the progress shown in
                        // onBefore.
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        HttpResp resp = GsonUtils.from(result, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        // Kept for the next attempt's code-3 check.
                        net_error = resp.getError();
                        if (resp.getError() == 0) {
                            // MyEvent triggers a reload on screens listening for it, and ExitEvent
                            // is sent before this screen finishes.
                            EventBus.getDefault().post(new MyEvent(0));
                            EventBus.getDefault().post(new ExitEvent());
                            finish();
                        } else {
                            waiting = false;
                        }
                    }

                });
    }
}
