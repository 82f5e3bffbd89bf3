/*
 * Shows one status-filtered, paged homework list inside HomeWorkActivity and opens the matching
 * screen when an entry is tapped. The status comes from the arguments set by newInstance, and it
 * is sent with every list request together with the host activity's bookId and classId. getData
 * loads the first page when the activity is created, again whenever the fragment is unhidden, and
 * on pull-down. Pull-up loads the next page, and mPage records the last page loaded. Taps on
 * in-progress or returned entries fetch the detail through loadHomeWork, while ended entries open
 * an answer page in a web view.
 */
package com.melvavio.htreader.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.bean.HomeWorkInfo;
import com.melvavio.htreader.bean.UrlData;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class HomeWorkFragment extends MyFragment {
    private PullToRefreshListView mListView;
    /**
     * Last page loaded successfully. Pull-up asks for mPage + 1, so this only advances when a
     * request succeeds.
     */
    private int mPage = 1;

    private HomeWorkActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to HomeWorkActivity, and getData reads
        // bookId and classId from it.
        this.activity = (HomeWorkActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, so instances must be created through newInstance.
        statu = getArguments().getInt("statu");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from page 1 each time the tab becomes visible again, because the activity hides
        // and shows fragments instead of recreating them.
        if (!hidden) {
            getData(1);
        }
    }

    /**
     * Status values used by HomeWorkActivity are 1 for in progress, 4 for sent back for redo, and
     * 3 for ended.
     */
    public static HomeWorkFragment newInstance(int statu) {
        Bundle args = new Bundle();
        args.putInt("statu", statu);
        HomeWorkFragment fragment = new HomeWorkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private HomeWorkAdapter adapter;
    private List<HomeWorkInfo.Data> mList;
    private int statu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homework_ing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.mListView);
        // BOTH turns on both gestures: pull-down to refresh and pull-up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter keeps this same list object, so getData changes it in place and notifies the
        // adapter instead of replacing the list.
        mList = new ArrayList<>();
        adapter = new HomeWorkAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(mPage + 1);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores rapid repeat taps so one entry does not open two screens.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // The code maps a list position i to mList index i - 1, so positions run one ahead
                // of the data.
                if (statu == 1 || statu == 4) {
                    loadHomeWork(mList.get(i - 1).getPkid());
                }
                if (statu == 3) {
                    HomeWorkInfo.Data homeWorkInfo = mList.get(i - 1);
                    Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
                    String url = Const.mUrl + "/h5/classwork_new/get_classwork_show?classworkId=" + homeWorkInfo.getPkid() + "&userId=" + MyApp.USER_ID + "&flag=1&type=1";
                    // Entries with oldtab == 1 use an older page path keyed by pkid instead of
                    // classworkId.
                    if (homeWorkInfo.getOldtab() == 1) {
                        url = Const.mUrl + "/h5/classwork/get_classwork_show?pkid=" + homeWorkInfo.getPkid() + "&userId=" + MyApp.USER_ID;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "作业答案详情");
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches one homework's detail and picks the destination from the error code. 0 opens
     * TestpaperActivity, 12 shows the body as a message, and any other code is parsed as a URL
     * payload and opened in a web view.
     */
    private void loadHomeWork(final int workId) {
        OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/htclassworknew/gets_classwork_detail_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkId", String.valueOf(workId))
                .addParams("userId", String.valueOf(MyApp.USER_ID))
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
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        if (resp.getError() == 0) {
                            // Even after a successful detail request, a class status of 1 blocks
                            // opening the paper and only shows a message.
                            if (ClassMainActivity.classStatu == 1) {
                                MyToast.showShort(getString(R.string.class_statu_error_student));
                                return;
                            }
                            Intent intent = new Intent(getActivity(), TestpaperActivity.class);
                            intent.putExtra("type", "2");
                            // The whole JSON response is passed on unparsed for TestpaperActivity
                            // to read.
                            intent.putExtra("homeworkInfo", response);
                            intent.putExtra("homeworkId", "" + workId);
                            startActivity(intent);
                        } else if (resp.getError() == 12) {
                            MyToast.showShort(resp.getBody());
                        } else {
                            UrlData data = GsonUtils.from(response, UrlData.class);
                            Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
                            intent.putExtra("title", "作业答案详情");
                            intent.putExtra("url", data.getData().getUrl());
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses mPage, which is 1 for a new fragment.
        getData(mPage);
    }

    /**
     * Loads one page of the list for this fragment's status. Page 1 replaces the current contents
     * and higher pages append to them.
     */
    private void getData(final int page) {
        OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/htclassworknew/gets_classwork_lists_v167")
                .addParams("bookId", activity.bookId)
                .addParams("classId", activity.classId)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("status", String.valueOf(statu))
                .addParams("page", String.valueOf(page))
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
                        // Stops the pull-to-refresh indicator on failure so the list can be pulled
                        // again. mPage is left unchanged, so the next pull-up asks for the same
                        // page again.
                        dismissProgress();
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mListView.onRefreshComplete();
                        HomeWorkInfo info = GsonUtils.from(response, HomeWorkInfo.class);
                        // The list is cleared for page 1 before the error code is checked, so a
                        // failed first-page request leaves the list empty.
                        if (page == 1) {
                            mList.clear();
                        }
                        if (info.getError() == 0) {
                            // For example, after page 2 succeeds mPage becomes 2 and the next
                            // pull-up requests page 3.
                            mPage = page;
                            if (info.getData() != null) {
                                mList.addAll(info.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Runs for empty and failed results too, so the empty state always matches
                        // the current list.
                        setEmpty(mList);
                    }

                });
    }

}
