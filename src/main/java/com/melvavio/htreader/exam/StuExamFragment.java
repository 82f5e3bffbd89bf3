/*
 * Shows one tab's paged list of a student's exams, filtered by the status passed to newInstance.
 * It reads bookId and classId from the host StuExamActivity and loads page 1 once the activity
 * exists, then again each time the fragment is re-shown. Pulling down reloads page 1 and pulling
 * up asks for the page after the last good one. A tap on status 1 fetches the test paper and opens
 * TestpaperActivity with the raw response. Status 3 opens the exam result web page, and status 2
 * only shows a toast. Statuses 1 and 2 are refused while ClassMainActivity.classStatu is 1.
 */
package com.melvavio.htreader.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.quesBean.TestPaperQuestionResult;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class StuExamFragment extends MyFragment {


    /**
     * Set by a cast in onAttach, so attaching to any other activity throws ClassCastException.
     */
    private StuExamActivity activity;
    private PullToRefreshListView mListView;
    private List<ExamListInfo.DataBean> mList;
    private StuExamAdapter adapter;
    /**
     * The last page loaded successfully. It changes only on a successful response, so a failed
     * load-more is retried with the same next page number.
     */
    private int mPage = 1;
    /**
     * Copied from the arguments in onCreate. It is sent as examStatus and also chooses what a tap
     * does.
     */
    int statu;
    /**
     * Set while a test paper request is in flight so repeated taps send only one request. It is
     * cleared on response or error.
     */
    boolean waiting;

    /**
     * The status is kept in the arguments bundle, so it survives when the system recreates the
     * fragment.
     */
    public static StuExamFragment newInstance(int statu) {
        Bundle args = new Bundle();
        args.putInt("statu", statu);
        StuExamFragment fragment = new StuExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host's showFrag hides and shows this fragment on tab switches. Coming back into view
     * reloads page 1 and replaces the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getExamList(1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (StuExamActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statu = getArguments().getInt("statu");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_testpaper_ing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        ((ListView) mListView.getRefreshableView()).setFooterDividersEnabled(true);
        // BOTH enables pull-down and pull-up together, and the listener below maps each gesture to
        // a page request.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getExamList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If page 2 was the last good load, pulling up requests page 3.
                getExamList(mPage + 1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) return;
                if (statu == 1) {
                    if (ClassMainActivity.classStatu == 1) {
                        MyToast.showShort(getString(R.string.class_statu_error_student));
                        return;
                    }
                    // The click position is one ahead of the adapter index, so position 1 maps to
                    // the first exam.
                    ExamListInfo.DataBean item = adapter.getItem(position - 1);
                    loadTestPaper(item);
                } else if (statu == 3) {
                    // Placeholders are filled by plain text replacement. For example, pkid 7, user
                    // 42 and a non-teacher give .../show/7/42/2, and role is "1" for a teacher.
                    String testUrl = Const.mUrl + "/h5/exam/examQuesLog/show/examId/userId/role";
                    ExamListInfo.DataBean item = adapter.getItem(position - 1);
                    Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                    intent.putExtra("url", testUrl.replace("examId", ""+item.getPkid()).replace("userId",""+MyApp.USER_ID).replace("role",MyApp.isTeacher()?"1":"2"));
                    intent.putExtra("title", "考试结果");
                    startActivity(intent);
                } else if (statu == 2) {
                    if (ClassMainActivity.classStatu == 1){
                        MyToast.showShort(getString(R.string.class_statu_error_student));
                        return;
                    }
                    // For status 2 the tap only reports that marking is under way.
                    MyToast.showShort("批阅中...");
                }
            }
        });

    }

    /**
     * Posts the apikey, testPaperId, examId and userId. A reply whose error is 0 opens
     * TestpaperActivity with type "1", the title, bookId, both ids and the whole response string.
     * Any other error shows the reply body as a toast.
     */
    private void loadTestPaper(ExamListInfo.DataBean item) {
        Log.i("cyd","loadTestPaper");
        // Drops the tap while an earlier paper request has not yet answered.
        if (waiting) return;
        waiting=true;
        OkHttpUtils.post().url(Const.GET_TESTPAPER)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("testPaperId", "" + item.getTestPaperId())
                .addParams("examId", "" + item.getPkid())
                .addParams("userId", "" + MyApp.USER_ID)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        Log.i("cyd","onError");
                        // Clearing the flag on failure lets a later tap retry.
                        waiting=false;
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
                        waiting=false;
                        TestPaperQuestionResult bean = GsonUtils.from(response, TestPaperQuestionResult.class);
                        if (bean.getError() != 0) {
                            MyToast.showShort(bean.getBody());
                        } else {
                            Intent intent = new Intent(getContext(), TestpaperActivity.class);
                            intent.putExtra("type", "1");
                            intent.putExtra("title", item.getExamTitle());
                            intent.putExtra("bookId", activity.bookId);
                            intent.putExtra("examId", String.valueOf(item.getPkid()));
                            intent.putExtra("testPaperId", String.valueOf(item.getTestPaperId()));
                            intent.putExtra("response", response);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * The list and adapter are created here, after onViewCreated has found mListView. The adapter
     * shares the same mList instance that getExamList clears and fills, and the first load uses
     * mPage's initial value of 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mList = new ArrayList<>();
        adapter = new StuExamAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        getExamList(mPage);

    }

    /**
     * Page 1 replaces the list and any other page appends to it. The request posts bookId,
     * classId, apikey, page and the tab's status.
     */
    private void getExamList(int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/exam_lists_v162")
                .addParams("bookId", activity.bookId)
                .addParams("classId", activity.classId)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("page", String.valueOf(page))
                .addParams("examStatus", statu + "")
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
                        // The pull indicator is ended on both success and failure, so the gesture
                        // does not keep spinning.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mListView.onRefreshComplete();
                        ExamListInfo bean = GsonUtils.from(response, ExamListInfo.class);
                        // The clear happens before the error check, so a page-1 reply with an
                        // error empties the list.
                        if (page == 1) {
                            mList.clear();
                        }
                        if (bean.getError() == 0) {
                            // Only a successful reply moves mPage. For example, after page 3
                            // succeeds, the next pull-up asks for page 4.
                            mPage = page;
                            if (bean.getData() != null) {
                                mList.addAll(bean.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setEmpty(mList);
                    }
                });
    }

}
