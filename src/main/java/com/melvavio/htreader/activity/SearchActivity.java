/*
 * Searches books by keyword and lists them. The right title button reads the search box, and
 * search then requests the list, shows a progress indicator for the request, fills the adapter and
 * updates the empty view. Tapping a row opens BookDetailActivity with that book's id.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.base.VericalItemDecoration;
import com.melvavio.htreader.bean.BaseBean;
import com.melvavio.htreader.bookmarket.BookListAdapter;
import com.melvavio.htreader.home.Book;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Request;

/**
 * Book search: the books whose details match the keyword; a row opens the book.
 */
public class SearchActivity extends MyActivity {
    TextView searchTx;
    /**
     * Made once in onCreate, so every search result is set into the same adapter.
     */
    BookListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        back();
        title("搜索");
        right("搜索");
        searchTx = findViewById(R.id.search);
        RecyclerView rv = findViewById(R.id.rv);
        rv.addItemDecoration(new VericalItemDecoration(10));
        adapter = new BookListAdapter();
        adapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(int position) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                // The id is read from the adapter at click time, so it matches the rows of the
                // latest search.
                intent.putExtra("bookId", adapter.getItem(position).id);
                startActivity(intent);
            }
        });
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the right title button starts a search; other views do nothing here.
        if (view.getId() == R.id.right) {
            String keyword = searchTx.getText().toString().trim();
            // Blank input shows a toast and sends no request.
            if (TextUtils.isEmpty(keyword)) {
                MyToast.showShort("请输入书名");
                return;
            }
            search(keyword);
        }
    }

    private void search(String keyword) {
        OkHttpUtils.get().url(Const.mUrl + "/api/xskt/v2/get/book/lists")
                .addParams("keyword", keyword)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // onAfter below dismisses what this shows, so the two must stay paired.
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseBean<List<Book>> bean = GsonUtils.from(response, new TypeToken<BaseBean<List<Book>>>() {
                        }.getType());
                        adapter.setData(bean.data);
                        // setEmpty is told whether the new rows are empty, with the message to
                        // show in that case.
                        setEmpty(adapter.isEmpty(), "暂无相关书籍");
                    }
                });
    }
}
