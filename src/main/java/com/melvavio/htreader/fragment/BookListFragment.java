/*
 * Shows one paged category of the user's books, selected by the type argument and sent as a query
 * parameter. Page 1 requests clear the adapter, and later pages append to it. mPage remembers the
 * last page that returned data, so load-more asks for the next one. The fragment is subscribed to
 * EventBus from onCreate to onDestroy. Collect, buy and trial events reload page 1 only when type
 * is 2, 3 or 1 respectively.
 */
package com.melvavio.htreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bookmarket.MyBookAdapter;
import com.melvavio.htreader.event.BuyEvent;
import com.melvavio.htreader.event.CollectEvent;
import com.melvavio.htreader.event.TrialEvent;
import com.melvavio.htreader.home.Book;
import com.melvavio.htreader.util.GsonUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookListFragment extends MyFragment {
    SmartRefreshLayout refreshLayout;
    RecyclerView rv;
    /**
     * Read from arguments in onCreate. It filters the server request and decides which event
     * triggers a reload.
     */
    int type;
    MyBookAdapter adapter;
    /**
     * mPage is the last page that returned at least one book. It starts at 1 and only moves
     * forward on a non-empty response.
     */
    int mPage=1;

    public static BookListFragment newInstance(int type) {

        Bundle bundle = new Bundle();
        // Storing type in the arguments Bundle lets onCreate read it back.
        bundle.putInt("type", type);

        BookListFragment fragment = new BookListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, which newInstance guarantees.
        type = getArguments().getInt("type");
        // The subscription is tied to the fragment's lifetime, not the view's, and is removed in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A collect event refreshes only the list whose type is 2.
     */
    @Subscribe
    public void onEvent(CollectEvent event) {
        if(type==2){
            getMyBooks(1);
        }
    }

    @Subscribe
    public void onEvent(BuyEvent event) {
        if(type==3){
            getMyBooks(1);
        }
    }

    @Subscribe
    public void onEvent(TrialEvent event) {
        if(type==1){
            getMyBooks(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_rv, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Paging happens only on an explicit pull-up, not automatically when the list end is
        // reached.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMyBooks(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with mPage 3 this requests page 4. mPage becomes 4 only if that
                // page returns books.
                getMyBooks(mPage+1);
            }
        });
        rv = (RecyclerView) v.findViewById(R.id.rv);
        rv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        adapter = new MyBookAdapter();
        rv.setAdapter(adapter);
        adapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int position) {
                Book book = adapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(getContext(), BookDetailActivity.class);
                // Unlike the home screen, this list passes Book.bookId as the detail screen's
                // bookId extra.
                intent.putExtra("bookId", book.bookId);
                startActivity(intent);
            }
        });
        // On a new fragment mPage is 1, so this first load also goes through the page-1 clear
        // path.
        getMyBooks(mPage);
    }

    private void getMyBooks(final int page) {
        OkHttpUtils.get()
                .url(Const.mUrl + "/api/xskt/v2/get/user/book/lists")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("type", String.valueOf(type))
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The blocking progress indicator is shown only for loads not started by a
                        // pull gesture, which already display their own animation.
                        if(!refreshLayout.isRefreshing()&&!refreshLayout.isLoading()){
                            showProgress();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("mybooks:" + response);
                        BaseBean<List<Book>> bookBean = GsonUtils.from(response, new TypeToken<BaseBean<List<Book>>>() {
                        }.getType());
                        // Page 1 replaces the list contents; any other page appends.
                        if (page == 1) {
                            adapter.clear();
                        }
                        // An empty page leaves mPage unchanged. With mPage 2 and an empty page 3,
                        // the next pull asks for page 3 again.
                        if(!bookBean.data.isEmpty()){
                            mPage=page;
                            adapter.addData(bookBean.data);
                        }
                        // The empty state follows the adapter's merged contents, not just this
                        // response, so an empty later page keeps earlier items visible.
                        setEmpty(adapter.isEmpty());
                    }
                });
    }
}
