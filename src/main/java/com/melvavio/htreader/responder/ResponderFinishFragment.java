/*
 * Lists finished items for the hosting ResponderActivity's class and book in a pull-to-refresh
 * list, one page at a time. onActivityCreated builds the list and adapter and loads page 1.
 * Pulling down reloads page 1, pulling up asks for mPage + 1, and being shown again by showFrag
 * reloads page 1. getData clears the list only for page 1 and appends results, and mPage moves
 * only on error 0. Tapping a row opens ResponderDetailActivity with that row's fields.
 */
package com.melvavio.htreader.responder;

import android.app.Activity;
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
import com.melvavio.htreader.adapter.ResponderFinishAdapter;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ResponderFinishFragment extends MyFragment {
    private View view;
    /**
     * This is the last page loaded with error 0; a pull-up requests the page after it.
     */
    private int mPage = 1;
    private PullToRefreshListView mListView;
    private List<ResponderFinishInfo.Data> mList;
    private ResponderFinishAdapter adapter;
    /**
     * The host is cast in onAttach, so this fragment works only inside ResponderActivity; getData
     * reads classId and bookId from it.
     */
    private ResponderActivity activity;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        activity = (ResponderActivity) a;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // ResponderActivity.showFrag shows this fragment again when its tab returns, so a
            // change from hidden to shown refreshes from page 1.
            getData(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) return;
                // Reading through parent instead of mList accounts for any header rows the
                // pull-to-refresh list places before the data.
                final ResponderFinishInfo.Data info = (ResponderFinishInfo.Data) parent.getItemAtPosition(position);
                Intent intent = new Intent(activity, ResponderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", info.getTitle());
                // The timestamp is formatted here and the numeric ids are turned into strings,
                // under the keys ResponderDetailActivity reads.
                bundle.putString("time", DateUtils.stampToDate(info.getCreateTime()));
                bundle.putString("unCode", info.getUniqueCode());
                bundle.putString("bookId", String.valueOf(info.getBookId()));
                bundle.putString("classId", String.valueOf(info.getClassId()));
                bundle.putString("pkId", String.valueOf(info.getPkid()));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are created after onViewCreated has set mListView. The adapter
        // keeps this same list, so getData only changes mList and notifies.
        mList = new ArrayList<>();
        adapter = new ResponderFinishAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        getData(1);
    }

    private void getData(final int page) {
        OkHttpUtils.post().url(Const.GET_RESPONDER_FINISH)
                .addParams("classId", activity.classId)
                .addParams("bookId", activity.bookId)
                .addParams("page", String.valueOf(page))
                .addParams("apikey", MyApp.API_KEY)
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
                        // Both callbacks end the refresh animation, and an error leaves mList and
                        // mPage untouched.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mListView.onRefreshComplete();
                        ResponderFinishInfo info = GsonUtils.from(response, ResponderFinishInfo.class);
                        // Page 1 clears the list before the error code is checked, so a failed
                        // first page leaves the list empty.
                        if (page == 1) mList.clear();

                        if (info.getError() == 0) {
                            // Example: with mPage 2, a pull-up asks for page 3. If page 3 fails,
                            // mPage stays 2 and the next pull-up asks for page 3 again.
                            mPage = page;
                            if (info.getData() != null) {
                                mList.addAll(info.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setEmpty(mList);
                    }
                });
    }
}
