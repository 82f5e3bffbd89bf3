/*
 * Shows the questions that match the chosen book, chapter range and question type, lets the
 * teacher tick them, and hands the ticked ones back. onCreate reads the score and source from the
 * intent, wires pull-to-refresh to loadData and starts the first load. Each checkbox click flips
 * the bean's check flag and keeps selList in step. The add button stamps the score on each
 * selected bean, posts the list and a FinishEvent on EventBus, and closes the screen. Request
 * parameters come from static fields of AddTestpaperActivity and QuesTypeActivity, which must be
 * filled before this screen opens.
 */
package com.melvavio.htreader.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.resourse.UpUrl;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class QuesListActivity extends MyActivity {
    PullToRefreshListView pullView;
    ListView listView;
    QuesAdapter adapter;
    /**
     * Also drives the request: 0 sends teacherId "0", any other value sends the signed-in user's
     * id.
     */
    int from;//0平台上传的题目 1:自己上传的题目

    /**
     * Beans ticked since the last load; every successful response clears it.
     */
    List<QuesData.DataBean> selList = new ArrayList<>();

    /**
     * Taken from the intent with default 0, and written onto each selected bean when add is
     * pressed.
     */
    int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ques_list);
        pullView = findViewById(R.id.list);
        pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        listView = pullView.getRefreshableView();
        back();
        title("添加题目");
        score = getIntent().getIntExtra("score", 0);
        from = getIntent().getIntExtra("from", 0);
        findViewById(R.id.add).setOnClickListener(this);

        // Starts with no list; the adapter counts null as empty until loadData answers.
        adapter = new QuesAdapter(context, null);

        // Must be set before the adapter is attached, since the adapter wires it only into newly
        // inflated rows.
        adapter.setOcl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuesData.DataBean bean = (QuesData.DataBean) v.getTag();
                // The CheckBox has already toggled its own display, so flipping the bean keeps the
                // model in step and a recycled row redraws the right state.
                bean.setCheck(!bean.check);
                if (bean.isCheck()) {
                    selList.add(bean);
                } else {
                    selList.remove(bean);
                }
                Log.i("cyd:", "selList:" + selList.size());
            }
        });
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add:

                // Each selected bean takes the score picked on the type screen; for example, score
                // 5 stamps 5 on all of them.
                for (QuesData.DataBean bean : selList) {
                    bean.setScore(score);
                }
                // Posts the list itself on EventBus, so subscribers receive it by the List type.
                EventBus.getDefault().post(selList);
                // QuesTypeActivity subscribes to FinishEvent and finishes as well, so both picking
                // screens close together.
                EventBus.getDefault().post(new QuesTypeActivity.FinishEvent());
                finish();
                break;
            // The view with id right starts the chapter-upload path through chooseChapter.
            case R.id.right:
                chooseChapter();
                break;
        }
    }

    public void loadData() {

        // quesType is the type id chosen on QuesTypeActivity, and the chapter range and book come
        // from AddTestpaperActivity's statics.
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/choice_question_list")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", AddTestpaperActivity.bookId)
                .addParams("teacherId", from == 0 ? "0" : "" + MyApp.USER_ID)
                .addParams("chapterIdStart", AddTestpaperActivity.chapterStartId)
                .addParams("chapterIdEnd", AddTestpaperActivity.chapterEndId)
                .addParams("quesType", "" + QuesTypeActivity.quesTypeId)
                .build().execute(new MyCallback() {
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
                // Ends the refresh spinner on failure too, so the list can be pulled again.
                pullView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                pullView.onRefreshComplete();
                if (response != null) {
                    QuesData baseBean = GsonUtils.from(response, QuesData.class);
                    // The response replaces every bean, so earlier selections are dropped together
                    // with the old list.
                    selList.clear();
                    adapter.setDataList(baseBean.getData());
                    // The adapter is attached only after data has arrived and its list has been
                    // set.
                    listView.setAdapter(adapter);
                    setEmpty(baseBean.getData());
                }
            }
        });
    }

    /**
     * Asks the server for an import page for one chapter of the current class and book. On error 0
     * it opens UploadUrlActivity with the returned url and with the response body as the tip;
     * other error codes do nothing in this method.
     */
    public void getUploadQuestUrl(final int chapterId) {
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/get_exam_import_url")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", AddTestpaperActivity.classId)
                .addParams("bookId", AddTestpaperActivity.bookId)
                .addParams("chapterId", chapterId + "").build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            UpUrl url = GsonUtils.from(response, UpUrl.class);
                            if (url.getError() == 0) {
                                Intent intent = new Intent();
                                intent.setClass(context, UploadUrlActivity.class);
                                intent.putExtra("url", url.getData().getUrl());
                                intent.putExtra("tip", url.getBody());
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    public void chooseChapter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择章节");
        builder.setNegativeButton("取消", null);
        builder.setItems(AddTestpaperActivity.chapterItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index i in chapterItems must line up with index i in chapterList, because the
                // tapped label's position picks the chapter id.
                int chapterId = AddTestpaperActivity.chapterList.get(i).getPkid();
                getUploadQuestUrl(chapterId);

            }
        });
        builder.show();
    }
}
