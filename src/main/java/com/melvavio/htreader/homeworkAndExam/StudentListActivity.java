/*
 * Shows a teacher the students for one exam or one homework, fetching the list from the endpoint
 * chosen by the "type" extra. Tapping a student who is not yet reviewed opens
 * ReaderTestpaperActivity for that student. The activity is registered on the default EventBus
 * from onCreate to onDestroy, and each ReadTestpaperEvent reloads the list. For homework, the
 * right title button closes the assignment after confirmation, then posts MyEvent(2) and finishes.
 * While ClassMainActivity.classStatu is 1, opening students and closing homework are blocked.
 */
package com.melvavio.htreader.homeworkAndExam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.event.ReadTestpaperEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StudentListActivity extends MyActivity {
    private PullToRefreshListView mListView;
    private List<StudentsInfo.DataBean> mList;
    private StudentAdapter adapter;
    /**
     * Either "exam" or "homeWork"; it decides whether examId or homeWorkId is filled and which
     * endpoint and parameter name are used.
     */
    private String type;
    private String examId;
    private String homeWorkId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_list);
        // Registered here and unregistered in onDestroy, so events only reach this activity while
        // it exists.
        EventBus.getDefault().register(this);
        back();
        title("学员列表");
        type = getIntent().getStringExtra("type");
        // The intent must carry "type"; without it this comparison fails.
        if (type.equals("homeWork")) {
            right("结束作业");
            // When classStatu is 1 the button is disabled; onClick also checks the status again
            // before acting.
            if (ClassMainActivity.classStatu == 1) {
                rightDisable();
            }
        }
        mListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        type = getIntent().getStringExtra("type");
        if (type.equals("exam")) {
            examId = getIntent().getStringExtra("examId");
        }
        if (type.equals("homeWork")) {
            homeWorkId = getIntent().getStringExtra("homeWorkId");
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that ClickUtil.isFastClick2 reports as a rapid repeat is ignored.
                if (ClickUtil.isFastClick2()) {
                    return;
                }
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                // position is offset by the pull-to-refresh header
                StudentsInfo.DataBean data=mList.get(position-1);
                // Students with status 1 are already reviewed, so a toast is shown and nothing is
                // opened.
                if (data.getStatus()==1){
                    MyToast.showShort("已批阅");
                    return;
                }
                Intent intent = new Intent(context, ReaderTestpaperActivity.class);
                intent.putExtra("type", type);
                // The grading screen receives the same type, and pkId carries either examId or
                // homeWorkId to match it.
                intent.putExtra("studentId", String.valueOf(data.getUserId()));
                if (type.equals("exam")) {
                    intent.putExtra("pkId", examId);
                }
                if (type.equals("homeWork")) {
                    intent.putExtra("pkId", homeWorkId);
                }
                startActivity(intent);
            }
        });
        mList = new ArrayList<>();
        adapter = new StudentAdapter(this, mList);
        mListView.setAdapter(adapter);
        // The adapter wraps the same mList instance, which onResponse clears and refills in place
        // before notifying.
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right title button is handled here; other clicks are left to the base class
        // through super.
        switch (v.getId()){
            case R.id.right:
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                DialogUtil.confirm(context, "您确定要关闭本次作业吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeHomework();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any ReadTestpaperEvent posted on the default bus reloads the student list.
     */
    @Subscribe
    public void onEvent(ReadTestpaperEvent readtestPaperEvent) {
        getData();
    }

    /**
     * The apikey is always sent. The URL and the id parameter depend on type: examId for exams and
     * classworkId for homework. A progress indicator is shown for the length of the request.
     */
    public void getData() {
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post();
        postFormBuilder.addParams("apikey", MyApp.API_KEY);
        if (type.equals("exam")) {
            postFormBuilder.url(Const.mUrl + "/api/teacher/waiting_lists_v162");
            postFormBuilder.addParams("examId", examId);
        }
        if (type.equals("homeWork")) {
            postFormBuilder.url(Const.mUrl + "/api/htclassworknew/gets_classwork_students_list_v167");
            postFormBuilder.addParams("classworkId", homeWorkId);
        }

        postFormBuilder.build().execute(new MyCallback() {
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
                // The pull-to-refresh indicator is stopped on errors too, so it does not keep
                // spinning.
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                mListView.onRefreshComplete();
                StudentsInfo entity = GsonUtils.from(response, StudentsInfo.class);
                // The list is replaced only when data is present; otherwise the current rows stay
                // as they are. setEmpty then updates the empty state from the refilled list.
                if (entity.getData() != null) {
                    mList.clear();
                    mList.addAll(entity.getData());
                    adapter.notifyDataSetChanged();
                    setEmpty(mList);
                }
            }
        });
    }

    /**
     * Sends homeWorkId as classworkId. The server's message is shown in either case, and only
     * error 0 posts MyEvent(2) and closes this screen.
     */
    private void closeHomework() {
        PostFormBuilder post = OkHttpUtils.post();
        post.url(Const.mUrl + "/api/htclassworknew/manually_close_classwork_v167");
        post.addParams("classworkId", homeWorkId);
        post.addParams("apikey", MyApp.API_KEY);
        post.build().execute(new MyCallback() {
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
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp entity = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(entity.getBody());
                if (entity.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent(2));
                    finish();
                }
            }
        });

    }

}
