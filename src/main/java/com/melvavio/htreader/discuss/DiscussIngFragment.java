/*
 * Shows a paged, pull-to-refresh list of discussions requested with status "1" for the host
 * DiscussActivity's class and book. Two tabs choose the sort type sent with each request. Changing
 * the tab, pulling down or becoming visible reloads page 1, and pull-up fetches mPage + 1. The
 * list and adapter are created in onActivityCreated, after onViewCreated has found the views, and
 * then the first page is loaded. A progress indicator is shown around every request, and a tapped
 * row opens DiscussDetailActivity.
 */
package com.melvavio.htreader.discuss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.melvavio.htreader.adapter.DiscussIngAdapter;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class DiscussIngFragment extends MyFragment
{
    /**
     * Created in onActivityCreated rather than onViewCreated, so this and the adapter exist only
     * once that callback has run. getData clears and appends to it in place.
     */
    public List<DiscussListInfo.Data> mList;
    private DiscussIngAdapter adapter;
    private PullToRefreshListView mListView;
    /**
     * Advances only when a reply has error 0, so a failed page is requested again on the next
     * pull-up, as in DiscussFinishFragment.
     */
    public int mPage = 1;
    private DiscussActivity activity;
    private TextView sortTime;
    private TextView sortHot;
    /**
     * Sort order sent as the "type" parameter: "1" is set by the time tab and "2" by the hot tab.
     * It persists across pulls, so paging keeps the chosen order.
     */
    private String type = "1";


    public static DiscussIngFragment newInstance()
    {
        Bundle bundle = new Bundle();
        DiscussIngFragment fragment = new DiscussIngFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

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
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = (DiscussActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_discuss, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        sortTime = (TextView) view.findViewById(R.id.sort_bytime);
        sortHot = (TextView) view.findViewById(R.id.sort_byhot);
        // Each tab stores its type, restarts from page 1 so the list isn't mixed across orders,
        // and swaps the highlight colour between the two tabs.
        sortTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                type = "1";
                getData(1);
                sortTime.setTextColor(Color.parseColor("#a40000"));
                sortHot.setTextColor(Color.parseColor("#888888"));
            }
        });
        sortHot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                type = "2";
                getData(1);
                sortHot.setTextColor(Color.parseColor("#a40000"));
                sortTime.setTextColor(Color.parseColor("#888888"));
            }
        });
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
                if (ClickUtil.isFastClick())
                {
                    return;
                }
                // the list position counts the pull-to-refresh header
                DiscussListInfo.Data data = adapter.getItem(position - 1);
                // Uses getContext() for the intent, whereas DiscussFinishFragment uses the stored
                // activity.
                Intent intent = new Intent(getContext(), DiscussDetailActivity.class);
                intent.putExtra("title", data.getTitle());
                intent.putExtra("time", data.getCreateTime());
                intent.putExtra("discussId", String.valueOf(data.getPkid()));
                // Only this list sends the "statu" extra, with value 1, so the detail screen can
                // tell which list opened it.
                intent.putExtra("statu", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Done here, after onViewCreated has set mListView, so the adapter is attached before the
        // first getData reply touches it.
        mList = new ArrayList<>();
        adapter = new DiscussIngAdapter(getActivity(), mList);
        mListView.setAdapter(adapter);
        getData(mPage);
    }

    /**
     * Like the finished-list request, but with status "1" and the current sort type. It clears
     * mList on page 1, appends on error 0 and records the page.
     */
    public void getData(final int page)
    {
        OkHttpUtils.post()
                .url(Const.GET_DISCUSS_LIST)
                .addParams("classId", activity.classId)
                .addParams("bookId", activity.bookId)
                .addParams("page", String.valueOf(page))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("status", "1")
                .addParams("type", type)
                .build()
                .execute(new MyCallback()
                {
                    // showProgress runs before each request and is paired with dismissProgress in
                    // onAfter, so pulls and tab switches also show the progress indicator.
                    @Override
                    public void onBefore(Request request, int id)
                    {
                        super.onBefore(request, id);
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id)
                    {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        super.onError(call, e, id);
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        mListView.onRefreshComplete();
                        DiscussListInfo info = GsonUtils.from(response, DiscussListInfo.class);
                        // The list is cleared before error is checked, so a failed page-1 reply
                        // shows an empty list.
                        if (page == 1)
                        {
                            mList.clear();
                        }
                        if (info.getError() == 0)
                        {
                            mPage = page;
                            if (info.getData() != null)
                            {
                                mList.addAll(info.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        setEmpty(mList);
                    }
                });
    }
}
