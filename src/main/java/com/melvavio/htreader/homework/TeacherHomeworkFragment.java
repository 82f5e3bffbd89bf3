/*
 * Shows a teacher's homework list for one status value, loading it page by page from the server
 * into a pull-to-refresh list. The status arrives through newInstance's arguments and is read in
 * onCreate. onAttach keeps the host activity, whose bookId and classId go into every request.
 * onCreateView builds the list view, and onActivityCreated then creates the shared mList and
 * adapter before the first load. getHomeWorkList is the only loader: page 1 replaces mList, later
 * pages append to it, and mPage advances only on a successful response. Tapping a row opens a
 * different screen depending on status.
 */
package com.melvavio.htreader.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.bean.HomeWorkInfo;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class TeacherHomeworkFragment extends MyFragment {


    private TeacherHomeworkAdapter homeWorkListAdapter;
    private String status;
    private PullToRefreshListView mListView;
    /**
     * Shared with the adapter and only ever cleared or added to in place, so notifyDataSetChanged
     * is enough for the adapter to see new rows.
     */
    private List<HomeWorkInfo.Data> mList;
    /**
     * Set by a cast in onAttach, so the host must be a TeacherHomeworkActivity or attaching throws
     * ClassCastException.
     */
    private TeacherHomeworkActivity activity;
    /**
     * Last page loaded successfully; pull-up asks for mPage + 1. Example: after pages 1 and 2
     * succeed, mPage is 2 and pull-up requests 3; if page 3 fails, mPage stays 2, so the next
     * pull-up requests 3 again.
     */
    private int mPage = 1;

    /**
     * Puts status into the fragment arguments, which Android restores when it recreates the
     * fragment.
     */
    public static TeacherHomeworkFragment newInstance(String status) {
        TeacherHomeworkFragment fragment = new TeacherHomeworkFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the fragment having been built by newInstance; without arguments,
        // getArguments() returns null and this line throws.
        status = getArguments().getString("status");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it reloads page 1, which replaces the current rows
        // once the response arrives.
        if (!hidden) {
            getHomeWorkList(1);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (TeacherHomeworkActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so mListView already exists here, and mList
        // is ready before any response callback touches it.
        mList = new ArrayList<>();
        homeWorkListAdapter = new TeacherHomeworkAdapter(getActivity(), mList, status);
        mListView.setAdapter(homeWorkListAdapter);
        getHomeWorkList(mPage);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homework_ing, container, false);

        mListView = view.findViewById(R.id.mListView);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which requests the next
        // page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeWorkList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHomeWorkList(mPage + 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops rapid repeat taps so one gesture does not start the same screen twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The item is read through the list view's own adapter lookup rather than by
                // indexing mList with position.
                HomeWorkInfo.Data item = (HomeWorkInfo.Data) parent.getItemAtPosition(position);

                // Status "1" offers a choice sheet, "2" goes straight to the student list, and any
                // other value opens the statistics web page.
                if (status.equals("1")) {
                    showSheet(item);

                } else if (status.equals("2")) {
                    Intent intent = new Intent(getContext(), ReadStuListActivity.class);
                    intent.putExtra("status", status);
                    intent.putExtra("type", "homeWork");
                    intent.putExtra("title", item.getClassworkTitle());
                    // The numeric id is passed as a String extra.
                    intent.putExtra("homeWorkId", item.getPkid() + "");

                    startActivity(intent);
                } else {
                    String url = Const.mUrl + "/h5/classwork_new/statistics?classworkId=" + item.getPkid();
                    Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                    // When oldtab is 1, the URL uses the classwork path instead of classwork_new.
                    if (item.getOldtab() == 1) {
                        url = Const.mUrl + "/h5/classwork/statistics?classworkId=" + item.getPkid();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "作业答案详情");
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    /**
     * Kept in a field so the sheet's click listener can dismiss its own dialog; it is assigned
     * when bottomSheet returns, before any click can reach the listener.
     */
    Dialog dialog;

    public void showSheet(final HomeWorkInfo.Data info) {
        dialog = DialogUtil.bottomSheet(getContext(), new String[]{"批阅", "预览"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The first option opens the student list with the same extras as a tap with
                    // status "2".
                    case R.id.text1:
                        dialog.dismiss();
                        Intent intent2 = new Intent(getContext(), ReadStuListActivity.class);
                        intent2.putExtra("status", status);
                        intent2.putExtra("type", "homeWork");
                        intent2.putExtra("title", info.getClassworkTitle());
                        intent2.putExtra("homeWorkId", info.getPkid() + "");
                        startActivity(intent2);
                        break;
                    case R.id.text2:
                        dialog.dismiss();
                        preview(info.getPkid());
                        break;
                }
            }
        });
    }

    /**
     * Opens the preview web page for one classwork id. Extras are put straight on the intent
     * instead of in a Bundle; both end up in the same extras map.
     */
    public void preview(int pid) {
        String url = Const.mUrl + "/h5/tea_preview_by_list?classworkId=" + pid;
        Intent intent = new Intent();
        intent.setClass(getContext(), NewWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "作业预览");
        startActivity(intent);
    }

    /**
     * Posts the book, class, status and page. Progress is shown in onBefore, and onAfter, which
     * runs after both success and error, hides it and stops the refresh animation.
     */
    public void getHomeWorkList(int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/teacher_gets_classwork_lists_v167")
                .addParams("bookId", activity.bookId)
                .addParams("classId", activity.classId)
                .addParams("status", status)
                .addParams("page", String.valueOf(page))
                .addParams("apikey", MyApp.API_KEY)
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
                // Ends the pull-to-refresh indicator; leaving this out would keep the header or
                // footer spinning after every load.
                mListView.onRefreshComplete();

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HomeWorkInfo homeWorkInfo = GsonUtils.from(response, HomeWorkInfo.class);
                // Page 1 is cleared before the error check. Example: with 20 rows shown, a
                // pull-down whose response carries a non-zero error leaves an empty list and the
                // empty state.
                if (page == 1) {
                    mList.clear();
                }

                if (homeWorkInfo.getError() == 0) {
                    // mPage moves only here, so a failed page never counts as loaded.
                    mPage = page;
                    if (homeWorkInfo.getData() != null) {
                        mList.addAll(homeWorkInfo.getData());
                    }
                }

                homeWorkListAdapter.notifyDataSetChanged();
                // setEmpty receives the list after every response, including failed ones.
                setEmpty(mList);
            }
        });
    }


}
