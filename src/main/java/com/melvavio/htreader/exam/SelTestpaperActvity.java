/*
 * Lists the test papers for one book and class in a pull-to-refresh list, and lets the user
 * preview, schedule, export or delete each one. getData loads pages into mList, which the adapter
 * shows. Pull-down reloads page 1 and pull-up asks for the page after mPage. Each row opens a
 * four-entry bottom menu that leads to preview, ExamSetActivity, export or a confirmed delete.
 * preview, export and del share the waiting flag, so only one of those requests runs at a time.
 * EventBus events from other screens reload the list or close this screen.
 */
package com.melvavio.htreader.exam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.bean.UrlData;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelTestpaperActvity extends MyActivity {

    PullToRefreshListView pullView;
    TestpaperListAdapter adapter;
    List<TestpaperList.DataBean> mList = new ArrayList<>();
    /**
     * Last page that loaded without a server error; pull-up asks for mPage + 1.
     */
    int mPage = 1;
    String bookId, classId;

    /**
     * Held in a field so the menu's own item listener can dismiss the dialog that contains it.
     */
    Dialog itemDialog;

    /**
     * Set by preview, export and del before they post and cleared in each onAfter, so a second tap
     * while a request is in flight is ignored.
     */
    boolean waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seltestpaper);
        // Registered here and unregistered in onDestroy, so the onEvent handlers below only run
        // while this screen exists.
        EventBus.getDefault().register(this);
        back();
        title("选择试卷");
        // Only teachers get the right-hand title button, which onClick turns into opening
        // AddTestpaperActivity.
        if (MyApp.isTeacher()) {
            right("添加试卷");
        }

        pullView = findViewById(R.id.list);
        // BOTH turns on pull-down and pull-up, which map to reload and next page in the listener
        // below.
        pullView.setMode(PullToRefreshBase.Mode.BOTH);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(mPage + 1);
            }
        });
        pullView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that ClickUtil reports as too close together, so one double tap
                // cannot open two menus.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Subtracts one because the pull-to-refresh list puts a header row at position 0,
                // so the first paper arrives as position 1.
                final TestpaperList.DataBean info = mList.get(position - 1);

                String[] dd = {"预览", "考试", "导出", "删除"};

                itemDialog = DialogUtil.bottomList(context, dd, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        itemDialog.dismiss();
                        // Menu indexes follow the order of dd: 0 previews, 1 opens
                        // ExamSetActivity, 2 exports and 3 asks for confirmation before deleting.
                        if (position == 0) {
                            preview(info.getPkid());
                        }
                        if (position == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ExamSetActivity.class);
                            intent.putExtra("classId", classId);
                            // The id is sent as a string extra, while preview, export and del take
                            // the int pkid directly.
                            intent.putExtra("testpaperId", String.valueOf(info.getPkid()));
                            startActivity(intent);
                        }
                        if (position == 2) {
                            export(info.getPkid());
                        }
                        if (position == 3) {
                            DialogUtil.confirm(context, "确定删除该试卷?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    del(info.getPkid());
                                }
                            });
                        }

                    }
                });

            }
        });

        // bookId and classId come from the launching intent and are sent with every request on
        // this screen; they must be read before the first getData call below.
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        adapter = new TestpaperListAdapter(mList);
        pullView.setAdapter(adapter);
        getData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        getData(1);
    }

    @Subscribe
    public void onEvent(ExitEvent event) {
        // Only a flag of 1 closes this screen; any other flag value is ignored.
        if (event.getFlag() == 1) {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.right) {
            Intent intent = new Intent();
            intent.setClass(context, AddTestpaperActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("classId", classId);
            startActivity(intent);
        }

    }

    /**
     * Posts the list query for the given page; page 1 replaces the list and later pages append to
     * it. Example: after page 2 loads, mPage is 2 and a pull-up asks for page 3; if page 3 returns
     * a non-zero error, mPage stays 2, so the next pull-up asks for page 3 again.
     */
    private void getData(final int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_testpaper_lists")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("page", String.valueOf(page))
                .addParams("teacherId", String.valueOf(MyApp.USER_ID))
                .build()
                .execute(new MyCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs after success or failure, so the pull-to-refresh spinner always
                        // stops.
                        pullView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        TestpaperList json = GsonUtils.from(result, TestpaperList.class);
                        // The list is cleared for page 1 before the error check, so a failed
                        // reload leaves an empty list and shows the empty state.
                        if (page == 1) {
                            mList.clear();
                        }
                        // mPage advances only when the server reports error 0.
                        if (json.getError() == 0) {
                            mPage = page;
                            mList.addAll(json.getData());
                        }

                        adapter.notifyDataSetChanged();
                        // Empty-state view toggles on the adapter after every response.
                        setEmpty(adapter.isEmpty());
                    }
                });
    }

    /**
     * Asks the server for a preview address for paper id in this class and opens it in
     * NewWebViewActivity.
     */
    public void preview(int id) {
        if (waiting) {
            return;
        }

        waiting = true;

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/testpaper_preview")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("testPaperId", String.valueOf(id))
                .addParams("classId", classId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Reset in onAfter rather than in onResponse, so a failed request also
                        // frees the shared waiting flag.
                        waiting = false;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        UrlData resp = GsonUtils.from(response, UrlData.class);
                        // On a non-zero error nothing is shown and the tap has no visible effect.
                        if (resp.getError() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(context, NewWebViewActivity.class);
                            intent.putExtra("url", resp.getData().getUrl());
                            intent.putExtra("title", "试卷预览");
                            startActivity(intent);
                        }

                    }
                });

    }


    /**
     * Requests an export address for the paper and shows it in a copyable dialog.
     */
    public void export(int id) {
        if (waiting) {
            return;
        }

        waiting = true;

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/import_testpaper_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("testPaperId", String.valueOf(id))
                .addParams("classId", classId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        waiting = false;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        UrlData resp = GsonUtils.from(response, UrlData.class);
                        // The server's body text is toasted whether or not the export succeeded.
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {
                            DialogUtil.alertWithTitleCopy(context, "导出地址", resp.getData().getUrl());
                        }
                    }
                });

    }


    /**
     * Deletes the paper after the confirm dialog and reloads page 1 on success, so the removed row
     * disappears.
     */
    public void del(int id) {
        if (waiting) {
            return;
        }

        waiting = true;

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/testpaper_delete")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("testPaperId", String.valueOf(id))
                .addParams("classId", classId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        waiting = false;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        if (resp.getError() == 0) {
                            getData(1);
                        }
                    }
                });


    }
}
