/*
 * Shows the resource categories of one book in a pull-to-refresh list and opens a follow-up screen
 * for the tapped category. The book id, class id and book type arrive in the argument bundle that
 * newInstance builds, and onCreate reads them back, so the fragment must be created through that
 * factory or with equal arguments. getData posts the book id to the resource-list endpoint once
 * the activity exists and again on each pull. The parsed result goes to ResCateAdapter, which
 * shares the fragment's dataList and either replaces or extends its contents depending on page.
 */
package com.melvavio.htreader.resourse;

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
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ResCataFragment extends MyFragment {
    private ResCateAdapter adapter;
    private String bookId;
    private String classId;
    private int bookType;
    private PullToRefreshListView mListView;
    /**
     * Page counter: reset to 1 on pull-down and raised by one on pull-up. getData uses it only to
     * decide whether a response replaces or extends the list.
     */
    private int page = 1;

    /**
     * Handed to ResCateAdapter by reference, so adapter.pushData clears and fills this same list.
     */
    private List<ResCate.DataBean> dataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null unless arguments were set, so a fragment built without
        // newInstance fails at this line.
        bookId = getArguments().getString("bookId");
        classId = getArguments().getString("classId");
        bookType = getArguments().getInt("bookType");
    }

    public static ResCataFragment newInstance(String bookId, String classId, int bookType) {
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putString("classId", classId);
        args.putInt("bookType", bookType);
        ResCataFragment fragment = new ResCataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter is kept in a field so the item click handler and getData's response callback
        // can both reach it.
        mListView.setAdapter(adapter = new ResCateAdapter(dataList));
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page += 1;
                getData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops a tap that ClickUtil judges to follow the previous one too quickly, so a
                // double tap does not start two activities.
                if (ClickUtil.isFastClick()) return;

                // the pull-to-refresh header takes position 0
                ResCate.DataBean res = adapter.getItem(position - 1);
                Intent intent = new Intent();
                // A category with book type 3 opens ResListActivity with its title and id. The id
                // is turned into a string by concatenation, so pkid 12 becomes "12". Any other
                // type opens ResSubCataActivity with the whole DataBean, which therefore has to be
                // storable as an Intent extra.
                if (res.getBookType() == 3) {
                    intent.setClass(getContext(), ResListActivity.class);
                    intent.putExtra("cateName", res.getCateTitle());
                    intent.putExtra("cateId", "" + res.getPkid());
                } else {
                    intent.setClass(getContext(), ResSubCataActivity.class);
                    intent.putExtra("res", res);
                }
                // Both branches also pass on the fragment's own bookId and classId.
                intent.putExtra("bookId", bookId);
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onViewCreated has set mListView and adapter, which the
        // response callback uses.
        getData();
    }

    /**
     * Loads the category list for bookId, showing the progress indicator in onBefore and hiding it
     * in onAfter around each request.
     */
    private void getData() {
        String url = Const.mUrl + "/api/teacher/get_resource_list_v1";
        OkHttpUtils.post()
                .url(url)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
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
                // Ends the pull animation on failure too, so the list does not stay in its
                // refreshing state.
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                mListView.onRefreshComplete();
                ResCate resCate = GsonUtils.from(response, ResCate.class);
                // Only an error code of 0 updates the list. Any other code leaves the items and
                // the empty state as they were, although the refresh indicator has already
                // stopped.
                if (resCate.getError() == 0) {
                    // When page is above 1 the new items are appended; on page 1 the old ones are
                    // cleared first. The empty view is then shown exactly when the adapter holds
                    // no items.
                    adapter.pushData(resCate.getData(), page > 1);
                    setEmpty(adapter.getCount() == 0);
                }
            }
        });
    }
}
