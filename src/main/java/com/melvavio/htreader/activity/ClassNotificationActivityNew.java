/*
 * Shows a paged, pull-to-refresh list of notifications for the book and class given in the launch
 * intent. Pull-down and any MyEvent on the default EventBus reload page 1, and pull-up asks for
 * the page after mPage. mPage only moves forward once the server answers with error 0. Teachers
 * get a right-hand button that opens SetEventActivity to post a new notification, unless
 * ClassMainActivity.classStatu is 1. Tapping a row opens ClassNotificationDetailActivity with that
 * row's ids.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.adapter.ClassnotificationAdapter;
import com.melvavio.htreader.bean.ClassNotificationInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClassNotificationActivityNew extends MyActivity {

    private PullToRefreshListView mListView;
    private ClassnotificationAdapter adapter;
    /**
     * Last page loaded successfully. It is changed only in onResponse, so a failed pull-up from
     * page 2 asks for page 3 again on the next try.
     */
    private int mPage = 1;
    private String bookId;
    private String classId;

    /**
     * Registered in onCreate and unregistered in onDestroy. Any MyEvent posted to the default bus
     * while the screen exists reloads the list from page 1.
     */
    @Subscribe
    public void onEvent(MyEvent event) {
        loadData(1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notification);

        EventBus.getDefault().register(this);

        back();
        title("通知");
        if (MyApp.isTeacher()) {
            right("发起通知");
            // A classStatu of 1 greys out the button here, and onClick checks the same value again
            // before opening the editor.
            if (ClassMainActivity.classStatu == 1) {
                rightDisable();
            }
        }
        mListView = findViewById(R.id.mListView);
        // BOTH turns on pull-down (reload page 1) and pull-up (next page), which the listener
        // below handles.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that ClickUtil reports as too close together, so one item does not
                // open two detail screens.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, ClassNotificationDetailActivity.class);
                // The list position counts the pull-to-refresh header ahead of the adapter rows,
                // so position 1 maps to adapter item 0.
                intent.putExtra("pkId", String.valueOf(adapter.getItem(position - 1).getPkid()));
                // The detail screen fetches its content with this message id, while pkId marks the
                // notification as read and builds the read/unread list URLs.
                intent.putExtra("msgId", String.valueOf(adapter.getItem(position - 1).getMsgParameter().getPkid()));
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(mPage + 1);
            }
        });

        // Both ids must be read before the first loadData, because they go into every request.
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        adapter = new ClassnotificationAdapter(this);
        mListView.setAdapter(adapter);
        loadData(mPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen comes back to the foreground, without fetching
        // data again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.right) {
            if (ClassMainActivity.classStatu == 1) {
                MyToast.showShort(getString(R.string.class_statu_error_teacher));
            } else {
                Intent intent = new Intent(context, SetEventActivity.class);
                intent.putExtra("type", "通知");
                intent.putExtra("classId", classId);
                intent.putExtra("bookId", bookId);
                startActivity(intent);
            }

        }
    }

    /**
     * Posts bookId, classId, the API key and the page number. The result goes to the adapter
     * together with whether the page is above 1, so a pull-up from mPage 2 sends page 3 and true.
     */
    public void loadData(final int page) {
        OkHttpUtils.post()
                .url(Const.GET_CLASS_NOTIFICATION)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // The refresh indicator has to be stopped on failure as well, or the list
                        // stays in its loading state.
                        mListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        mListView.onRefreshComplete();
                        ClassNotificationInfo info = GsonUtils.from(response, ClassNotificationInfo.class);
                        if (info.getError() == 0) {
                            // The page number is stored only after a successful answer, so the
                            // next pull-up carries on from the last good page.
                            mPage = page;
                            adapter.addData(info.getData(), page > 1);
                        }
                        // Runs even when the server returns an error code, so the empty view shows
                        // whenever the adapter holds no rows.
                        setEmpty(adapter.isEmpty());

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
