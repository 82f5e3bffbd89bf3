/*
 * Shows a paged, pull-to-refresh list of discussions requested with status "2" for the class and
 * book held by the host DiscussActivity, and opens a detail screen for a tapped row. onAttach
 * stores the host so getData can read its classId and bookId. onViewCreated builds the list view,
 * mList and the adapter, and onActivityCreated then loads the first page. Pull-down and becoming
 * visible again reload page 1, and pull-up asks for mPage + 1. Each reply clears or appends to
 * mList and then notifies the adapter.
 */
package com.melvavio.htreader.discuss;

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
import com.melvavio.htreader.adapter.DiscussIngAdapter;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DiscussFinishFragment extends MyFragment
{
    /**
     * Filled in place by getData, after which the adapter built over it in onViewCreated is
     * notified.
     */
    private List<DiscussListInfo.Data> mList;
    private DiscussIngAdapter adapter;
    private PullToRefreshListView mListView;
    /**
     * Last page the server answered with error 0. Pull-up requests mPage + 1, and mPage moves only
     * on such a reply. For example, with mPage at 2 a pull-up asks for page 3: success sets mPage
     * to 3, while a nonzero error leaves it at 2, so the next pull-up asks for page 3 again.
     */
    public int mPage = 1;
    /**
     * Read by getData for classId and bookId. The cast in onAttach throws ClassCastException if
     * the fragment is attached to any other activity.
     */
    private DiscussActivity activity;
    private View view;

    public static DiscussFinishFragment newInstance()
    {
        Bundle bundle = new Bundle();
        DiscussFinishFragment fragment = new DiscussFinishFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (DiscussActivity) activity;
    }

    /**
     * Reloads from page 1 whenever a hide/show transaction makes the fragment visible again,
     * replacing whatever pages were loaded before.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            getData(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.layout_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // BOTH enables pull-down and pull-up, which the listener below maps to reloading page 1
        // and fetching the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mList = new ArrayList<>();
        adapter = new DiscussIngAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                getData(mPage + 1);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Drops the tap when ClickUtil flags it as too quick, so rapid taps don't start
                // several detail screens.
                if (ClickUtil.isFastClick())
                {
                    return;
                }
                // Reads through the AdapterView's own adapter, which counts any header rows, so
                // the raw position is used without an offset.
                DiscussListInfo.Data data = (DiscussListInfo.Data) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(activity, DiscussDetailActivity.class);
                intent.putExtra("title", data.getTitle());
                intent.putExtra("time", data.getCreateTime());
                // The numeric pkid is passed on as a String extra.
                intent.putExtra("discussId", String.valueOf(data.getPkid()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // mPage is 1 on a fresh instance, so the first load is page 1.
        getData(mPage);
    }

    /**
     * Posts the list request for one page with status fixed at "2". A network failure only stops
     * the refresh indicator, leaving mList and mPage as they were.
     */
    public void getData(final int page)
    {
        OkHttpUtils.post()
                .url(Const.GET_DISCUSS_LIST)
                .addParams("classId", activity.classId)
                .addParams("bookId", activity.bookId)
                .addParams("page", String.valueOf(page))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("status", "2")
                .build()
                .execute(new MyCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        super.onError(call, e, id);
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        // Stopped first, so the pull indicator ends whatever the reply contains.
                        mListView.onRefreshComplete();
                        DiscussListInfo info = GsonUtils.from(response, DiscussListInfo.class);
                        // The list is cleared before the error check, so a page-1 reply with a
                        // nonzero error leaves it empty.
                        if (page == 1)
                        {
                            mList.clear();
                        }
                        if (info.getError() == 0)
                        {
                            mPage = page;
                            // A reply with error 0 but null data still advances mPage and adds
                            // nothing.
                            if (info.getData() != null)
                            {
                                mList.addAll(info.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // setEmpty gets the list after every successful reply, including an
                        // emptied one.
                        setEmpty(mList);
                    }
                });
    }
}
