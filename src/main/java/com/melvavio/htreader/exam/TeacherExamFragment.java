/*
 * Shows a paged, pull-to-refresh list of exams for the status value passed in the fragment
 * arguments, and sends a tapped exam to a different screen or server call depending on whether the
 * user is a teacher and on that status. getExamList posts the class id from the hosting
 * TeacherExamActivity, the status and a page number; page 1 replaces the list, later pages append,
 * and mPage moves forward only on a successful response. onCreate must read the status and
 * onAttach must capture the activity before any request runs, because getExamList, closeExam and
 * loadTestPaper read activity.classId. A teacher's tap on status "1" opens a bottom sheet whose
 * entries call preview, detail, export and closeExam. A student's tap on "1" fetches the test
 * paper and passes the raw response to the next screen.
 */
package com.melvavio.htreader.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.homeworkAndExam.StudentListActivity;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.quesBean.TestPaperQuestionResult;
import com.melvavio.htreader.resourse.UpUrl;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class TeacherExamFragment extends MyFragment {
    private TeacherExamAdapter adapter;
    /**
     * Shared backing list owned by the adapter; getExamList changes it in place and then notifies,
     * so it must never be replaced by a new list.
     */
    private List<ExamListInfo.DataBean> mList;
    private PullToRefreshListView mListView;
    /**
     * Last page loaded without error. Pull-up asks for mPage + 1, and a page that fails leaves
     * this value alone, so the next pull-up retries that same page.
     */
    private int mPage = 1;
    /**
     * Exam status code ("1", "2" or "3"), sent as examStatus and compared in the click handler to
     * choose what a tap does.
     */
    private String status;
    private TeacherExamActivity activity;
    /**
     * Bottom sheet kept in a field so its own item listener can dismiss it.
     */
    Dialog d;

    /**
     * The status goes into the arguments Bundle so it survives fragment recreation; onCreate reads
     * it back.
     */
    public static TeacherExamFragment newInstance(String param1) {
        TeacherExamFragment fragment = new TeacherExamFragment();
        Bundle args = new Bundle();
        args.putString("status", param1);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads page 1 each time the fragment is shown again, which clears any pages appended
        // earlier.
        if(!hidden) {
            getExamList(1);
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getString("status");
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (TeacherExamActivity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView already exists when the adapter is attached.
        mList = new ArrayList<>();
        adapter = new TeacherExamAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        getExamList(mPage);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homework_ing, container, false);
        mListView = (PullToRefreshListView)v.findViewById(R.id.mListView);
        mListView.getRefreshableView().setFooterDividersEnabled(true);
        // BOTH lets pull-down reload page 1 and pull-up load the next page.
        mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
                getExamList(1);
            }
            @Override
            public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
                // Example: after page 2 loads, mPage is 2 and this requests page 3; mPage becomes
                // 3 only if that response has error 0.
                getExamList(mPage+1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores rapid repeated taps so one exam doesn't open two screens.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Log.i("onItemClick","action");
                // position 0 is the pull-to-refresh header
                ExamListInfo.DataBean bean = adapter.getItem(position - 1);
                // The teacher branch uses separate ifs, but the status codes differ, so at most
                // one of them runs.
                if(MyApp.isTeacher()){
                    if (status.equals("1")) {
                        showSheet(bean.getPkid());
                    }
                    if(status.equals("2")){
                        Intent intent = new Intent(getContext(), StudentListActivity.class);
                        intent.putExtra("type","exam");
                        intent.putExtra("title",bean.getExamTitle());
                        intent.putExtra("examId",String.valueOf(bean.getPkid()));
                        startActivity(intent);
                    }
                    if(status.equals("3")){
                        Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                        String url = Const.mUrl + "/h5/exam_statistic_result_show_v162?examId=" + bean.getPkid();
                        Bundle bundle = new Bundle();
                        bundle.putString("title","考试结果");
                        bundle.putString("url",url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }else{
                   // Student branch: status 1 starts the exam, 2 only shows a wait message, and 3
                   // opens that student's result.
                   if(status.equals("1")){
                       loadTestPaper(bean);
                   }else if(status.equals("2")){
                       Toast.makeText(getContext(),"教师正在批阅试卷,请耐心等待",Toast.LENGTH_SHORT).show();
                   }else if(status.equals("3")){
                       Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                       // Adds the user id so the results page shows only this student's answers.
                       String URL = Const.mUrl +  "/h5/exam_students_result_show_v162?examId=" + bean.getPkid()+"&userId="+MyApp.USER_ID;
                       Bundle bundle = new Bundle();
                       bundle.putString("title","考试结果");
                       bundle.putString("url", URL);
                       Log.i("url", URL);
                       intent.putExtras(bundle);
                       startActivity(intent);
                   }
                }
            }
        });
        return v;
    }


    public void showSheet(final int examId){
        // Position order matters: indexes 0 to 3 match the cases in the switch below.
        String[] items = new String[]{"预览","详情","导出","结束"};
        d = DialogUtil.bottomList(getContext(), items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Dismisses the sheet first, so it is closed before the chosen action starts.
                d.dismiss();
                switch (position){
                    case 0:
                        preview(examId);
                        break;
                    case 1:
                        detail(examId);
                        break;
                    case 2:
                        export(examId);
                        break;
                    case 3:
                        // The first attempt sends affirm 0; the server may then ask for
                        // confirmation (see closeExam).
                        closeExam(examId,0);
                        break;
                }
            }
        });
    }

    public void preview(int examId){
        String url = Const.mUrl+"/h5/exam_preview_v162?examId="+examId;
        Intent intent = new Intent();
        intent.setClass(getContext(),NewWebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","考试预览");
        startActivity(intent);
    }

    public void export(int examId){
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/export_exam_testpaper_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("examId", String.valueOf(examId))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // The body text is toasted whatever the error code; only on error 0 is the export
                // URL shown in a copyable dialog.
                UpUrl upUrl = GsonUtils.from(response, UpUrl.class);
                MyToast.showShort(upUrl.getBody());
                if(upUrl.getError()==0){
                    DialogUtil.alertWithTitleCopy(getContext(),"导出地址",upUrl.getData().getUrl());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Asks the server to end an exam, first with affirm 0. On error 0 it posts a MyEvent for
     * subscribers. On error 11 it shows the server's message as a confirmation, and accepting it
     * calls this method again with affirm 1.
     */
    public void closeExam(final int examId, final int affirm) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/exam_end_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", activity.classId)
                .addParams("examId", String.valueOf(examId))
                .addParams("affirm", String.valueOf(affirm))
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                // Success also falls through to the else branch below, since 0 is not 11, so the
                // body is toasted as well.
                if (resp.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                }
                // error 11: server asks for confirmation before ending the exam
                if (resp.getError() == 11) {
                    DialogUtil.confirm(getContext(), resp.getBody(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Repeats the same request with affirm 1 once the user confirms; this
                            // is the only caller that passes 1.
                            closeExam(examId, 1);
                        }
                    });
                } else {
                    MyToast.showShort(resp.getBody());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }


    public void detail(int examId){
        String url = Const.mUrl+"/h5/exam_detail_v162?examId="+examId;
        Intent intent = new Intent();
        intent.setClass(getContext(),NewWebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title","考试详情");
        startActivity(intent);
    }
    /**
     * Loads one page of exams for this class and status into mList and refreshes the adapter; page
     * 1 replaces the contents, later pages append.
     */
    public void getExamList(final int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/exam_lists_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", activity.classId)
                .addParams("examStatus", status)
                .addParams("page", String.valueOf(page))
                .build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Stops the pull-to-refresh indicator once the request finishes, so the list
                // doesn't stay in its refreshing state.
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                ExamListInfo list = GsonUtils.from(response, ExamListInfo.class);
                // Clears before the error check. Example: a page-1 refresh that returns an error
                // leaves mList empty, and mPage keeps its old value.
                if (page == 1) {
                    mList.clear();
                }
                if (list.getError() == 0) {
                    mPage = page;
                    // The null check keeps a successful but empty page from throwing; mPage still
                    // advances.
                    if (list.getData() != null) mList.addAll(list.getData());
                }
                adapter.notifyDataSetChanged();
                setEmpty(mList);
            }
        });
    }
    /**
     * Blocks a second test-paper request while one is in progress; cleared in onError and
     * onResponse.
     */
    boolean waiting;
    private void loadTestPaper(final ExamListInfo.DataBean bean) {
        if(waiting)return;
        waiting = true;
        OkHttpUtils.post().url(Const.mUrl + "/api/exam/student_get_exam_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("classId", activity.classId)
                .addParams("examId", String.valueOf(bean.getPkid()))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Shows the progress dialog before the request; onAfter hides it again.
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                // Reset before parsing, so the guard is already lifted when the response is
                // handled.
                waiting = false;
                TestPaperQuestionResult status_result = GsonUtils.from(response, TestPaperQuestionResult.class);
                if (status_result.getError() != 0) {
                    MyToast.showShort(status_result.getBody());
                } else {
                    Intent intent = new Intent(getContext(), TestpaperActivity.class);
                    intent.putExtra("type","1");
                    intent.putExtra("title",bean.getExamTitle());
                    intent.putExtra("bookId",activity.bookId);
                    intent.putExtra("examId",String.valueOf(bean.getPkid()));
                    intent.putExtra("testPaperId",String.valueOf(bean.getTestPaperId()));
                    // Passes the full response JSON string as an extra, with the exam, paper and
                    // book ids, to the test paper screen.
                    intent.putExtra("response",response);
                    startActivity(intent);
                }
            }
        });
    }

}
