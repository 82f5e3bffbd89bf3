/*
 * Lists the user's classes in a pull-to-refresh list, with a search box that filters by keyword.
 * Every reload goes through loadData(), which picks the all-classes endpoint for teachers and the
 * own-classes endpoint for everyone else. Reloads happen on start, on pull-down, on a search, on
 * clearing the search, and on any ClassChangeEvent posted to EventBus. Tapping a class opens
 * ClassMainActivity with that class's title, id, book id and status.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.adapter.MyClassesAdapter;
import com.melvavio.htreader.bean.MyClassesInfo;
import com.melvavio.htreader.event.ClassChangeEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyClassesActivity extends MyActivity {

    private MyClassesAdapter adapter;
    private PullToRefreshListView pullView;
    private ListView myListView;
    EditText searchTx;
    /**
     * Sent with every request; empty means no filter. It changes only on a search action or a
     * clear.
     */
    String keyword = "";//搜索关键字
    View clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_classes);
        // Registered here and unregistered in onDestroy, so a ClassChangeEvent posted elsewhere
        // reloads this list only while the activity exists.
        EventBus.getDefault().register(this);
        back();
        title("我的班级");
        pullView = findViewById(R.id.list);
        // 设置显示模式
        pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置监听事件
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        myListView = pullView.getRefreshableView();

        searchTx = findViewById(R.id.search);
        searchTx.setFilters(new InputFilter[]{Const.LENGTH_FILTER_18});
        searchTx.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs only on the keyboard search action and only for non-blank text;
                // the keyword keeps the untrimmed text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        keyword = v.getText().toString();
                        loadData();
                    }
                }
                // Returning true consumes every editor action, including ones that are not search.
                return true;
            }
        });
        clear = findViewById(R.id.delet);
        searchTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. Emptying the field by hand also
                // resets the keyword and reloads, which brings back the full list.
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() == 0) {
                    clear();
                }
            }
        });
        findViewById(R.id.delet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });

        adapter = new MyClassesAdapter(context);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores rapid repeat taps, so one class is not opened twice.
                if (ClickUtil.isFastClick()) return;
                MyClassesInfo.Data item = (MyClassesInfo.Data) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, ClassMainActivity.class);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("classId", item.getPkid());
                // bookId is passed as a String, while classId and status keep their item types.
                intent.putExtra("bookId", String.valueOf(item.getBookId()));
                intent.putExtra("statu", item.getStatus());
                startActivity(intent);
            }
        });
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(ClassChangeEvent event) {
        loadData();
    }

    public void loadData() {
        // Teachers see all classes and others see only their own; both endpoints take the same
        // request parameters.
        if (MyApp.isTeacher()) {
            loadClasses(Const.GET_ALL_CLASS);
        } else {
            loadClasses(Const.GET_MY_CLASSES);
        }
    }

    /**
     * Empties the field, resets the keyword and reloads the unfiltered list.
     */
    public void clear() {
        searchTx.getText().clear();
        keyword = "";
        loadData();
    }

    /**
     * Posts the user id, the API key and the current keyword. onBefore and onAfter show and hide a
     * progress dialog around the request.
     */
    private void loadClasses(String url) {
        OkHttpUtils
                .post()
                .url(url)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .addParams("keyword", keyword)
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
                // The refresh is ended on both error and response, so the pull header does not
                // keep spinning.
                pullView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                pullView.onRefreshComplete();

                final MyClassesInfo info = GsonUtils.from(response, MyClassesInfo.class);
                // Null data leaves the previous rows in place instead of clearing them.
                if (info.getData() != null) {
                    adapter.setData(info.getData());
                }
                // The empty message is decided by the adapter after the update, so null data after
                // an earlier load keeps the old rows and shows no message.
                setEmpty(adapter.isEmpty(), "暂无班级");
            }
        });
    }
}
