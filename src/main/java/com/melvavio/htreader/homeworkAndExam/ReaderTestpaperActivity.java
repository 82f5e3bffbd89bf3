/*
 * Lets a teacher grade one student's homework or exam answers, one question per ViewPager page,
 * and then submit the grades. type, pkId and studentId from the intent choose which endpoints load
 * and submit. Their concatenation is the tag under which ListDataSaveTeach keeps per-question
 * grades: the adapter writes them and the commit methods read them back. Grades under this tag are
 * cleared when the screen opens. After a successful submit it posts EventBus events and finishes.
 */
package com.melvavio.htreader.homeworkAndExam;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.bean.StudentGradesInfo;
import com.melvavio.htreader.bean.UserData;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.event.ReadTestpaperEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.ListDataSaveTeach;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ReaderTestpaperActivity extends MyActivity {


    private ViewPager mViewPager;
    private List<ReaderTestpaperInfo.Data> mList;
    private ReaderTestpaperAdapter adapter;
    private String type;
    private String pkId;
    private String studentId;
    ListDataSaveTeach listDataSaveTeach;
    /**
     * Storage key built from type, pkId and studentId, so each student's sheet for each paper has
     * its own slot.
     */
    String tag;
    View tipView;
    /**
     * True while a homework submission is in flight; set before the post and reset in onAfter.
     */
    boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_testpaper);
        back();
        title("批阅");
        right("提交");
        mViewPager = findViewById(R.id.mViewPager);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        pkId = intent.getStringExtra("pkId");
        studentId = intent.getStringExtra("studentId");

        listDataSaveTeach = new ListDataSaveTeach(context);
        tag = type + pkId + studentId;
        // Removes grades left under this tag by an earlier session so they cannot count toward the
        // completeness check.
        listDataSaveTeach.clear(tag);

        mList = new ArrayList<>();
        // The adapter gets the same store and tag, so grades it saves are the ones the commit
        // methods read.
        adapter = new ReaderTestpaperAdapter(this, mList, type, listDataSaveTeach, tag);
        mViewPager.setAdapter(adapter);

        tipView = findViewById(R.id.tipview);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipView.setVisibility(View.GONE);
            }
        });

        // Only "exam" and "homeWork" load anything; any other type leaves the pager empty, and a
        // null type throws here.
        if (type.equals("exam")) {
            loadExam();
        }

        if (type.equals("homeWork")) {
            loadHomeWork();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.right) {

            if (type.equals("exam")) {
                commitExam();
            }

            if (type.equals("homeWork")) {
                commitHomeWork();
            }


        }
    }


    private void loadHomeWork() {
        OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/get_student_classwork_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", studentId)
                .addParams("classworkId", pkId)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                // The tip overlay appears on any response, before the error check; tapping it
                // hides it.
                tipView.setVisibility(View.VISIBLE);
                ReaderTestpaperInfo readerTestpaperInfo = GsonUtils.from(response, ReaderTestpaperInfo.class);
                if (readerTestpaperInfo.getError() == 0) {
                    // Questions are appended to the list the adapter already holds, then the pager
                    // is refreshed.
                    mList.addAll(readerTestpaperInfo.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    // On a server error the body text is shown and the screen closes, since there
                    // is nothing to grade.
                    MyToast.showShort(readerTestpaperInfo.getBody());
                    finish();
                }
            }
        });
    }

    private void loadExam() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_student_exam_detail_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("examId", pkId)
                .addParams("userId", studentId)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                tipView.setVisibility(View.VISIBLE);
                ReaderTestpaperInfo readerTestpaperInfo = GsonUtils.from(response, ReaderTestpaperInfo.class);
                if (readerTestpaperInfo.getError() == 0) {
                    mList.addAll(readerTestpaperInfo.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    MyToast.showShort(readerTestpaperInfo.getBody());
                    finish();
                }
            }
        });
    }

    private void commitHomeWork() {

        // Saved entries fewer than questions means some question was never graded. Example: 5
        // questions and 4 saved entries blocks the submit. With no questions loaded, this count
        // check is skipped.
        List<UserData> dataList = listDataSaveTeach.getDataList(tag);
        if ((mList.size() > 0) && (dataList.size() < mList.size())) {
            MyToast.showShort("您还有题尚未评分!");
            return;
        }

        for (UserData data : dataList) {
            // Entries with is_Score 1 need a result, and entries with 2 need a score; any other
            // value passes without either.
            if (data.getIs_Score() == 1 && TextUtils.isEmpty(data.getUserResult())) {
                MyToast.showShort("您还有题尚未评分!");
                return;
            } else if (data.getIs_Score() == 2 && TextUtils.isEmpty(data.getUserScore())) {
                MyToast.showShort("您还有题尚未评分!");
                return;
            }
        }

        StudentGradesInfo info = new StudentGradesInfo();
        info.setClassworkId(pkId);
        info.setTeacherId(MyApp.USER_ID + "");
        info.setUserId(studentId);
        info.setUserData(dataList);
        // The in-flight check comes after validation, so the validation messages still show while
        // a request is pending.
        if (waiting)
            return;
        waiting = true;
        OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/review_classwork_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classworkData", new Gson().toJson(info))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after success or error, which allows another submit attempt once the
                // request ends.
                waiting = false;
            }

            @Override
            public void onResponse(String response, int id) {

                MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(resultInfo.getBody());
                // Listeners are notified and the screen closes only when error is 0; otherwise the
                // teacher stays on the page with the server's message.
                if (resultInfo.getError() == 0) {
                    EventBus.getDefault().post(new ReadTestpaperEvent());
                    finish();
                }
            }
        });


    }

    private void commitExam() {

        // Same completeness rule as homework, except every saved entry must carry a score whatever
        // its is_Score value.
        List<UserData> dataList = listDataSaveTeach.getDataList(tag);
        if ((mList.size() > 0) && (dataList.size() < mList.size())) {
            MyToast.showShort("您还有题尚未评分!");
            return;
        }

        for (UserData data : dataList) {
            if (TextUtils.isEmpty(data.getUserScore())) {
                MyToast.showShort("您还有题尚未评分!");
                return;
            }
        }

        StudentGradesInfo info = new StudentGradesInfo();
        info.setExamId(pkId);
        info.setUserId(studentId);
        info.setQuesData(dataList);

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/marking_students_exam_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", new Gson().toJson(info))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {

                MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                MyToast.showShort(resultInfo.getBody());
                if (resultInfo.getError() == 0) {
                    EventBus.getDefault().post(new ReadTestpaperEvent());
                    // Besides the grading event, exam submissions also post MyEvent(1).
                    EventBus.getDefault().post(new MyEvent(1));

                    finish();
                }
            }
        });
    }


}
