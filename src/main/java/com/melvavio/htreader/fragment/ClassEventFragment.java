/*
 * Shows a class's activities in a pull-to-refresh list with three tabs (all, in progress,
 * finished), chosen by the shared `status` field (0, 1, 2). Each tab has its own data list,
 * adapter and last loaded page. `loadEvent` posts the page and status, and the response fills the
 * list of whatever tab is current, then puts that tab's adapter on the ListView. Tapping a row
 * opens a homework, responder, notice, discussion or sign-in screen, based on activity type, state
 * and whether the user is a teacher. The host must be a `ClassMainActivity`, whose `classId` and
 * `bookId` go into every request, and the adapters must exist before the first response arrives.
 */
package com.melvavio.htreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.ClassNotificationDetailActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.adapter.EventListAdapter;
import com.melvavio.htreader.bean.ClassEventInfo;
import com.melvavio.htreader.classsign.ClassSignInfoActivity;
import com.melvavio.htreader.classsign.TeacherSignInActivity;
import com.melvavio.htreader.discuss.DiscussDetailActivity;
import com.melvavio.htreader.homework.HomeWorkActivity;
import com.melvavio.htreader.homework.TeacherHomeworkActivity;
import com.melvavio.htreader.responder.ResponderActivity;
import com.melvavio.htreader.responder.ResponderDetailActivity;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ClassEventFragment extends MyFragment {
    /**
     * Set in onAttach and used for the request's classId and bookId and for `getSignCode`; the
     * cast there fails with ClassCastException if the host is any other activity.
     */
    private ClassMainActivity activity;

    private TextView allTV, ingTV, finishTV;
    private PullToRefreshListView mListView;

    /**
     * The three lists are only cleared and appended to, never reassigned, so the objects handed to
     * the adapters in onActivityCreated stay the ones being filled.
     */
    private List<ClassEventInfo.Data> mAllList = new ArrayList<>();
    private List<ClassEventInfo.Data> mIngList = new ArrayList<>();
    private List<ClassEventInfo.Data> mEndList = new ArrayList<>();
    private EventListAdapter allAdapter, ingAdapter, endAdapter;

    /**
     * Last page loaded for each tab; pull-up asks for one more, e.g. allPage 2 loads page 3. Only
     * onResponse changes these, so after an error the next pull-up asks for the same page again.
     */
    private int allPage = 1, ingPage = 1, endPage = 1;
    /**
     * Selected tab: 0 all, 1 in progress, 2 finished. It is read both when a request is built and
     * when its response is handled.
     */
    int status = 0;

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        // Kept for the fragment's lifetime; requests and the sign-in path read classId, bookId and
        // getSignCode from it.
        this.activity = (ClassMainActivity) _activity;
    }

    public static ClassEventFragment newInstance() {
        Bundle args = new Bundle();
        ClassEventFragment fragment = new ClassEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allTV = (TextView) view.findViewById(R.id.tv_all);
        ingTV = (TextView) view.findViewById(R.id.tv_ing);
        finishTV = (TextView) view.findViewById(R.id.tv_finish);

        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the current tab's
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadEvent(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Picks the stored page of the selected tab; a status outside 0–2 would leave 0
                // and so load page 1.
                int nextPage = 0;
                // 0全部 1进行中 2已经结束
                nextPage = (status == 0) ? allPage : nextPage;
                nextPage = (status == 1) ? ingPage : nextPage;
                nextPage = (status == 2) ? endPage : nextPage;
                loadEvent(nextPage + 1);
            }
        });

        setListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapters are created here, after onViewCreated has set up the listeners, and before
        // the first load whose response calls notifyDataSetChanged on them.
        allAdapter = new EventListAdapter(getActivity(), mAllList);
        ingAdapter = new EventListAdapter(getActivity(), mIngList);
        endAdapter = new EventListAdapter(getActivity(), mEndList);

        loadEvent(1);
        // Matches the initial status 0 so the "all" tab shows as selected.
        allTV.setSelected(true);
    }

    /**
     * Fetches one page of activities for the current tab; page 1 replaces that tab's list and
     * higher pages append to it.
     */
    private void loadEvent(final int page) {
        // apikey | bookId | classId
        PostFormBuilder builder = OkHttpUtils.post()
                .url(Const.mUrl + "/api/activity/get_activity_list_v167")
                .addParams("classId", String.valueOf(activity.classId))
                .addParams("bookId", activity.bookId)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("page", String.valueOf(page));
        // "All" is requested by leaving the status parameter out rather than sending 0.
        if (status > 0) { // 0不需要传本参数
            builder.addParams("status", String.valueOf(status));
        }

        // The callback shows the progress dialog before the request and dismisses it afterwards;
        // onError also ends the pull animation so the list does not stay in its refreshing state.
        builder.build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                mListView.onRefreshComplete();
            }
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressDialog.show();
            }
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                // Ends the pull animation before parsing, so it stops whatever the body contains.
                mListView.onRefreshComplete();
                ClassEventInfo info = GsonUtils.from(response, ClassEventInfo.class);
                // Each branch records the page, clears the list on page 1, appends the data and
                // puts its adapter on the list. For example, page 2 for status 1 sets ingPage to 2
                // and adds to mIngList.
                if (status == 0) {
                    allPage = page;
                    if (page == 1) {
                        mAllList.clear();
                    }
                    // A null data array adds nothing, but the page number is still stored; on page
                    // 1 the list was already cleared, so the tab shows empty.
                    if (info.getData() != null) {
                        mAllList.addAll(info.getData());
                    }
                    allAdapter.notifyDataSetChanged();
                    // Setting the adapter on every response is what switches the visible rows when
                    // the tab changes.
                    mListView.setAdapter(allAdapter);
                } else if (status == 1) {
                    ingPage = page;
                    if (page == 1) {
                        mIngList.clear();
                    }
                    if (info.getData() != null) {
                        mIngList.addAll(info.getData());
                    }
                    ingAdapter.notifyDataSetChanged();
                    mListView.setAdapter(ingAdapter);
                } else if (status == 2) {
                    endPage = page;
                    if (page == 1) {
                        mEndList.clear();
                    }
                    if (info.getData() != null) {
                        mEndList.addAll(info.getData());
                    }
                    endAdapter.notifyDataSetChanged();
                    mListView.setAdapter(endAdapter);
                }
                // The empty state follows the adapter currently on the refreshable ListView, which
                // is the one just set.
                setEmpty(mListView.getRefreshableView().getAdapter().isEmpty());
            }
        });
    }

    /**
     * Wires the three tab labels and the row clicks; it runs once from onViewCreated.
     */
    private void setListener() {
        allTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab updates all three selected flags so only the chosen label is
                // highlighted, then reloads page 1 of that tab.
                status = 0;
                allTV.setSelected(status == 0);
                ingTV.setSelected(status == 1);
                finishTV.setSelected(status == 2);
                loadEvent(1);
            }
        });
        ingTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 1;
                allTV.setSelected(status == 0);
                ingTV.setSelected(status == 1);
                finishTV.setSelected(status == 2);
                loadEvent(1);
            }
        });
        finishTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = 2;
                allTV.setSelected(status == 0);
                ingTV.setSelected(status == 1);
                finishTV.setSelected(status == 2);
                loadEvent(1);
            }
        });

    /*
    * 活动类型：
    * 2 = 作业
    * 3 = 抢答
    * 4 = 公告通知
    * 6 = 讨论
    * 7=手势签到
    *
    * 活动状态：
    * 1 = 开始
    * 2 = 提交
    * 3 = 结束
    *
    * 抢答抢答状态：
    * 1-未开始
    * 2-抢答中
    * 3-已结束
    * */

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read from the adapter of the tab currently selected, matching the
                // adapter the last response put on the list.
                EventListAdapter adapter = null;
                if (status == 0) {
                    adapter = allAdapter;
                } else if (status == 1) {
                    adapter = ingAdapter;
                } else {
                    adapter = endAdapter;
                }
                // ListView positions are offset by one, so tapping the first row gives position 1
                // and item 0.
                ClassEventInfo.Data data = adapter.getItem(position - 1);// id从1开始
                Intent intent = new Intent();
                // Every target screen receives the activity status under the key "statu".
                intent.putExtra("statu", data.getStatus());

                switch (data.getActType()) {
                    case 2:// 作业
                        if (MyApp.isTeacher()) {
                            // otherStatus 3 sends a teacher to the statistics web page; oldtab 1
                            // chooses the older page URL instead.
                            if (data.getOtherStatus() == 3) {// 布置了题目
                                intent.setClass(getContext(), NewWebViewActivity.class);
                                String cUrl = Const.mUrl + "/h5/classwork_new/statistics?classworkId=" + data.getActPkid();
                                // 旧版老师，跳转老的批阅h5页面
                                String oldUrl = Const.mUrl + "/h5/classwork/statistics?classworkId=" + data.getActPkid();
                                cUrl = (data.getOldtab() == 1) ? oldUrl : cUrl;
                                // Title and URL go in a Bundle here and straight into extras in
                                // the student branch; both end up as extras on the same intent.
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "作业答案详情");
                                bundle.putString("url", cUrl);
                                intent.putExtras(bundle);
                            } else {
                                intent.setClass(getContext(), TeacherHomeworkActivity.class);
                                intent.putExtra("bookId", String.valueOf(data.getBookId()));
                                intent.putExtra("classId", String.valueOf(data.getClassId()));
                                // The screen gets otherStatus minus one, so 1 becomes 0 and 2
                                // becomes 1.
                                intent.putExtra("status", data.getOtherStatus() - 1);
                            }
                            startActivity(intent);
                        } else {
                            if (data.getOtherStatus() == 3) {// 显示作业答案
                                intent.setClass(getContext(), NewWebViewActivity.class);
                                String cUrl = Const.mUrl + "/h5/classwork_new/get_classwork_show?classworkId="
                                        + data.getActPkid() + "&userId=" + MyApp.USER_ID + "&flag=1&type=1";
                                String oldUrl = Const.mUrl + "/h5/classwork/get_classwork_show?pkid="
                                        + data.getActPkid() + "&userId=" + MyApp.USER_ID;
                                // 旧版老师，跳转老的批阅h5页面
                                cUrl = (data.getOldtab() == 1) ? oldUrl : cUrl;
                                intent.putExtra("title", "作业答案详情");
                                intent.putExtra("url", cUrl);
                                startActivity(intent);
                            } else {
                                // Students pass three checks in order: the class status must be 0,
                                // the work must not be in marking (otherStatus 2), and the start
                                // time must have passed.
                                if (ClassMainActivity.classStatu != 0) {
                                    MyToast.showShort(getContext().getString(R.string.class_statu_error_student));
                                    return;
                                }
                                if (data.getOtherStatus() == 2) {// 2=批阅中，3=已结束
                                    MyToast.showShort("批阅中,请稍后查看结果!");
                                    return;
                                }
                                // startTime is compared with the current time in seconds. If
                                // startTime is 1000 and now is 999 s, the dialog shows and nothing
                                // opens.
                                if (data.getStartTime() > System.currentTimeMillis() / 1000) {
                                    DialogUtil.alert(getContext(), "尚未到作答时间,请耐心等待");
                                    return;
                                }
                                intent.setClass(getContext(), HomeWorkActivity.class);// 正常待作答
                                intent.putExtra("bookId", String.valueOf(data.getBookId()));
                                intent.putExtra("classId", String.valueOf(data.getClassId()));
                                startActivity(intent);
                            }
                        }
                        break;
                    case 3:// 抢答
                        // Status 1 opens the responder screen and status 2 the detail screen. Any
                        // other status sets no component, so the check below starts nothing.
                        if (data.getStatus() == 1) {// 抢答未开始
                            intent.setClass(getContext(), ResponderActivity.class);
                            intent.putExtra("classId", String.valueOf(data.getClassId()));
                            intent.putExtra("bookId", String.valueOf(data.getBookId()));
                        }
                        if (data.getStatus() == 2) {
                            intent.setClass(getContext(), ResponderDetailActivity.class);
                            intent.putExtra("classId", String.valueOf(data.getClassId()));
                            intent.putExtra("time", DateUtils.stampToDate(data.getCreateTime()));
                            intent.putExtra("bookId", String.valueOf(data.getBookId()));
                            intent.putExtra("title", data.getActTitle());
                            // getExtraInfo() is dereferenced only for status 2, when the detail
                            // screen needs its unique code.
                            intent.putExtra("unCode", data.getExtraInfo().getUniqueCode());
                            intent.putExtra("pkId", String.valueOf(data.getActPkid()));
                        }
                        if (intent.getComponent() != null) startActivity(intent);
                        break;
                    case 4:// 公告通知
                        intent.setClass(getContext(), ClassNotificationDetailActivity.class);
                        intent.putExtra("pkId", String.valueOf(data.getActPkid()));
                        // pkId and msgId both carry the activity's pkid.
                        intent.putExtra("msgId", String.valueOf(data.getActPkid()));
                        intent.putExtra("classId", String.valueOf(data.getClassId()));
                        startActivity(intent);
                        break;
                    case 6:// 讨论
                        intent.setClass(getContext(), DiscussDetailActivity.class);
                        intent.putExtra("discussId", String.valueOf(data.getActPkid()));
                        intent.putExtra("title", data.getActTitle());
                        // The creation time is passed raw here, while the responder detail gets it
                        // formatted by stampToDate.
                        intent.putExtra("time", data.getCreateTime());
                        startActivity(intent);
                        break;
                    case 7:// 手势签到
                        // Teachers open the sign-in screen for status 1 and the results for status
                        // 2. That screen gets classId as the getter's own type, not a string;
                        // other statuses start nothing.
                        if (MyApp.isTeacher()) {
                            if (data.getStatus() == 1) {// 开始签到
                                intent.setClass(getContext(), TeacherSignInActivity.class);
                                intent.putExtra("classId", data.getClassId());
                            } else if (data.getStatus() == 2) {
                                intent.setClass(getContext(), ClassSignInfoActivity.class);
                                intent.putExtra("pkId", String.valueOf(data.getActPkid()));
                                intent.putExtra("classId", String.valueOf(data.getClassId()));
                            }
                            if (intent.getComponent() != null) startActivity(intent);
                        } else {
                            // Unlike homework, which blocks any nonzero class status, sign-in
                            // blocks students only when classStatu is 1. Otherwise the status goes
                            // as a string to the host's getSignCode.
                            if (ClassMainActivity.classStatu == 1) {// 未关注
                                MyToast.showShort(getContext().getString(R.string.class_statu_error_teacher));
                                return;
                            }
                            // 输入手势
                            activity.getSignCode(String.valueOf(data.getStatus()));
                        }
                        break;
                    // Types not listed above do nothing when tapped.
                    default:
                        break;
                }
            }
        });
    }
}
