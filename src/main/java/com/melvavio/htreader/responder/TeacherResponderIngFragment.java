/*
 * Shows the teacher the current quick-answer round for the host ResponderActivity's class and
 * book, and lets the teacher refresh, close or reset it. getData posts classId and bookId, keeps
 * the parsed reply in info, and setInfo draws either the round or the no-round view. setInfo also
 * copies classId, bookId and pkid from the reply into the fields that closeResponder and
 * resetResponder send. repeat polls getData every 5 seconds while ClassMainActivity.classStatu is
 * 0, and getData does nothing unless the fragment is started and not hidden. A successful close or
 * reset posts a MyEvent on EventBus.
 */
package com.melvavio.htreader.responder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.bean.CurrentResponderResultInfo;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class TeacherResponderIngFragment extends MyFragment {
    private View view;
    private TextView noInfo;
    private TextView mTitleTV, mNameTV, mTimeTV;
    private View infoV;
    private Button mRestRseponder;
    private CurrentResponderResultInfo info;
    /**
     * Round status from the last successful reply; setInfo branches on 1 and 3.
     */
    private int status;
    /**
     * Copied from the reply in setInfo rather than from the activity; close and reset send these,
     * so they stay null until a round has been shown once.
     */
    private String bookId, classId; //当前抢答的书和班级
    private String pkId; //本次抢答的pk编号
    private ResponderActivity activity;
    private TextView startTimeTx;

    /**
     * Close and refresh controls, visible only while a round is shown.
     */
    View closeV;
    View refreshV;
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.activity = (ResponderActivity) mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teacher_respondering, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view1, Bundle savedInstanceState) {
        super.onViewCreated(view1, savedInstanceState);
        infoV = view1.findViewById(R.id.infov);
        mTitleTV = (TextView) view1.findViewById(R.id.tv_title);
        mNameTV = (TextView) view1.findViewById(R.id.tv_name);
        startTimeTx = (TextView) view1.findViewById(R.id.start_time);
        mTimeTV = (TextView) view1.findViewById(R.id.tv_time);
        mRestRseponder = (Button) view1.findViewById(R.id.bt_rest_responder);
        noInfo = view1.findViewById(R.id.tv_no);

        refreshV = view1.findViewById(R.id.refresh);
        refreshV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A classStatu of 1 blocks the manual refresh with the teacher class-state
                // message.
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                getData();
            }
        });
        closeV = view1.findViewById(R.id.close);
        closeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is blocked the same way; otherwise the teacher must confirm in a dialog
                // first.
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                showConfirmDialog();
            }
        });
        mRestRseponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored, then a classStatu of 1 blocks the reset.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));

                } else {
                    resetResponder();
                }
            }
        });
    }

    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("确定要关闭此抢答么");
        // A null listener makes the cancel button just dismiss the dialog; only the positive
        // button calls closeResponder.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeResponder();
            }
        });
        builder.show();
    }

    public void closeResponder() {
        // The endpoint is built from Const.mUrl plus a path, and the call also sends the teacher's
        // id with the cached bookId, classId and pkid.
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/close_answer")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("teacherId", MyApp.USER_ID + "")
                .addParams("pkid", pkId)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp resp = GsonUtils.from(response,
                                HttpResp.class);
                        // The server's body text is shown whether or not the close succeeded.
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {

                            // Success posts MyEvent(1), whereas resetResponder posts MyEvent()
                            // with no argument.
                            EventBus.getDefault().post(new MyEvent(1));
                        }
                    }
                });
    }

    /**
     * Created with the no-argument constructor, so it runs the polling Runnable on the looper of
     * the thread that builds the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Fetches first, then reschedules itself 5000 ms later only while classStatu is 0; e.g. with
     * classStatu 0 it fetches at 0, 5, 10 s and so on, and the first time classStatu is not 0 the
     * chain ends after that fetch.
     */
    public void repeat() {
        getData();
        if (ClassMainActivity.classStatu !=0 ){
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                repeat();
            }
        }, 5000);
    }
/**
 * True between onStart and onStop; while false, getData returns at once though repeat keeps
 * rescheduling.
 */
boolean  active;
    @Override
    public void onStart() {
        super.onStart();
        active =true;
        // Fetches straight away on start rather than waiting up to 5 seconds for the next poll.
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing every pending message cancels the next repeat, ending the polling loop when the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        repeat();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }

    /**
     * 获得当前抢答数据（仅在可见且处于活动状态时）
     */
    public void getData() {
        // Both guards keep polls, manual refreshes and re-shows from sending requests while the
        // fragment is stopped or hidden.
        if (!active){
            return;
        }
        if (isHidden()){
            return;
        }
        OkHttpUtils.post()
                .url(Const.GET_CURRENT_RESPONDER)
                .addParams("classId", activity.classId)
                .addParams("bookId", activity.bookId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // info is replaced on every reply, even one with a non-zero error, and
                        // setInfo decides what to show.
                        info = GsonUtils.from(response, CurrentResponderResultInfo.class);
                        setInfo();
                    }
                });

    }

    /**
     * 为数据显示赋值
     */
    public void setInfo() {

        if (info.getError() == 0) {
            infoV.setVisibility(View.VISIBLE);
            noInfo.setVisibility(View.GONE);
            closeV.setVisibility(View.VISIBLE);
            refreshV.setVisibility(View.VISIBLE);
            // createTime goes through DateUtils.stampToDate before display.
            startTimeTx.setText("发起时间：" + DateUtils.stampToDate(info.getData().getCreateTime()));
            mTitleTV.setText("抢答题目：" + info.getData().getTitle());
            status = info.getData().getStatus();
            classId = String.valueOf(info.getData().getClassId());
            bookId = String.valueOf(info.getData().getBookId());
            pkId = String.valueOf(info.getData().getPkid()); //抢答的pk
            // Status 1 means no student answered yet, so the time and reset button are hidden;
            // status 3 shows the answerer's nickname, answer time in seconds and the reset button.
            // Any other status leaves these three views as last set.
            if (status == 1) {
                mNameTV.setText("抢答人：无学员抢答");
                mTimeTV.setVisibility(View.INVISIBLE);
                mRestRseponder.setVisibility(View.INVISIBLE);
            } else if (status == 3) {

                mNameTV.setText("抢答人：" + info.getData().getNickname());
                mTimeTV.setVisibility(View.VISIBLE);
                mRestRseponder.setVisibility(View.VISIBLE);
                mTimeTV.setText("答题用时：" + info.getData().getUserAnswerTime() + "s");
            }

        } else {
            // With no current round, everything but the no-info text is hidden; the cached
            // classId, bookId and pkId keep their earlier values.
            mRestRseponder.setVisibility(View.INVISIBLE);
            infoV.setVisibility(View.GONE);
            noInfo.setVisibility(View.VISIBLE);
            closeV.setVisibility(View.GONE);
            refreshV.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the classId, bookId and pkid cached by setInfo; with no onError override, failures get
     * MyCallback's default handling, and success posts MyEvent() and shows the server's text.
     */
    private void resetResponder() {
        OkHttpUtils.post().url(Const.RESET_RESPONDER)
                .addParams("classId", classId)
                .addParams("bookId", bookId)
                .addParams("pkid", pkId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                        MyToast.showShort(resultInfo.getBody());
                        if (resultInfo.getError() == 0) {
                            EventBus.getDefault().post(new MyEvent());
                        }
                    }
                });
    }
}
