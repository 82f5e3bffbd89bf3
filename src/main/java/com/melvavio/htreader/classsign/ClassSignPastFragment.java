/*
 * Shows a paged, pull-to-refresh list of class sign-in records for one class, requested with a
 * "status" of 2, and opens a detail screen when a row is tapped. The class id comes from the
 * arguments bundle built by newInstance and read in onCreate, so the fragment has to be created
 * through newInstance. onCreateView builds the list, adapter and refresh listeners, and the first
 * load starts in onActivityCreated. Every later load goes through getSignInList, which both
 * refresh gestures and re-showing the fragment call. mList is shared with the adapter, so it is
 * edited in place and the adapter is notified afterwards.
 */
package com.melvavio.htreader.classsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.adapter.ClassSignListAdapter;
import com.melvavio.htreader.bean.ClassSignListInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ClassSignPastFragment extends Fragment {

    private ClassSignListAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View view;

    /**
     * Last page number that loaded successfully. Pull-up asks for mPage + 1, and mPage only moves
     * forward when the server reports error 0, so a failed page is asked for again on the next
     * pull.
     */
    private int mPage = 1;

    /**
     * Backing list handed to the adapter by reference. Replacing it, instead of clearing and
     * adding to it, would leave the adapter showing stale rows.
     */
    private List<ClassSignListInfo.Data> mList;

    private PullToRefreshListView mListView;
    private String classId;

    public static ClassSignPastFragment newInstance(String classId) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        ClassSignPastFragment fragment = new ClassSignPastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getArguments().getString("classId");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getSignInList(1);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_class_sign_list, null);

        emptyView = view.findViewById(R.id.tv_no_sign);
        mListView = view.findViewById(R.id.mListView);
        listView = mListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) return; //快速点击不给过
                Intent intent = new Intent(getContext(), ClassSignInfoActivity.class);
                Bundle bundle = new Bundle();
                // The click position counts one row before the adapter items, so position 1 maps
                // to adapter item 0. The pkid is turned into a string by concatenation.
                bundle.putString("pkId", adapter.getItem(position - 1).getPkid() + "");
                bundle.putString("classId", classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // BOTH turns on pull-down to reload the first page and pull-up to load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        mList = new ArrayList<>();
        adapter = new ClassSignListAdapter(getActivity(), mList);

        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSignInList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getSignInList(mPage + 1);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getSignInList(mPage);
    }

    /**
     * Posts a page request. The callback always ends the refresh animation, then replaces the list
     * for page 1 or appends to it for later pages. Example: with mPage at 2, pulling up requests
     * page 3. A reply with error 0 sets mPage to 3 and appends its data; any other error leaves
     * mPage at 2.
     */
    public void getSignInList(final int page) {
        OkHttpUtils.post().url(Const.GET_CLASS_SIGN_LIST)
                .addParams("classId", String.valueOf(classId))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("page", String.valueOf(page))
                .addParams("status", String.valueOf(2))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        //请求失败
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mListView.onRefreshComplete();
                        ClassSignListInfo signCollectListInfo = GsonUtils.from(response, ClassSignListInfo.class);
                        // Page 1 clears the list even when the reply carries a nonzero error,
                        // which leaves the empty view showing.
                        if (page == 1) {
                            mList.clear();
                        }
                        if (signCollectListInfo.getError() == 0) {
                            mPage = page;
                            if (signCollectListInfo.getData() != null) {
                                mList.addAll(signCollectListInfo.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view is visible only when no rows remain after this reply.
                        emptyView.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
