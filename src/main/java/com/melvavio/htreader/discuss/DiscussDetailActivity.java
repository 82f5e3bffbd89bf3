/*
 * Shows one discussion's replies in a pull-to-refresh list, below a header with the title and time
 * from the intent. getData loads replies page by page: page 1 replaces the list, and each later
 * page is appended. When the intent's status is 1, students can reply and teachers pick from a
 * bottom sheet to reply or close. sendData posts a reply and reloads page 1 on success.
 * closeDiscuss posts the close, sends a MyEvent through EventBus so a listing screen such as
 * DiscussActivity can react, and finishes.
 */
package com.melvavio.htreader.discuss;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.adapter.DiscussDetailAdapter;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 讨论详情页面
 */

public class DiscussDetailActivity extends MyActivity {

    /**
     * Read from the "statu" extra with a default of 0; only 1 shows the right button.
     */
    private int type;//讨论状态
    private PullToRefreshListView pullview;
    private ListView mListView;
    private DiscussDetailAdapter adapter;
    private String discussId;
    /**
     * Last page loaded without error; a pull-up asks for mPage + 1.
     */
    private int mPage = 1;
    private List<DiscussDetailListInfo.Data> mList;
    /**
     * Timestamp passed to DateUtils.stampToDate for the header.
     */
    private long time;
    private String title;
    /**
     * Holds the bottom sheet so that its own click listener can dismiss it.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_detail);
        title("讨论");
        back();
        pullview = (PullToRefreshListView) findViewById(R.id.list);
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        pullview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = pullview.getRefreshableView();
        Intent intent = getIntent();
        type = intent.getIntExtra("statu", 0);
        discussId = intent.getStringExtra("discussId");
        time = intent.getLongExtra("time", 0);
        title = intent.getStringExtra("title");
        // The button label depends on role, and it exists only for status 1.
        if (type == 1) {
            if (MyApp.isTeacher()) {
                right("操作");
            } else {
                right("参与讨论");
            }
            if (ClassMainActivity.classStatu == 1) {
                rightDisable();
            }
        }
        // Inflated with no parent and added before setAdapter, so it scrolls with the replies.
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_discuss_comment, null);
        TextView discuss_title = headerView.findViewById(R.id.tv_discuss_title);
        TextView discuss_time = headerView.findViewById(R.id.tv_discuss_time);
        discuss_title.setText(title);
        discuss_time.setText(DateUtils.stampToDate(time));
        mListView.addHeaderView(headerView);
        mList = new ArrayList<>();
        // The adapter shares mList, so changes made in getData appear after notifyDataSetChanged.
        adapter = new DiscussDetailAdapter(context, mList, String.valueOf(type));
        mListView.setAdapter(adapter);
        pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                getData(mPage + 1);
            }
        });
        // The first load asks for page 1.
        getData(mPage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right:
                if (ClassMainActivity.classStatu == 1) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                // Students go straight to the input dialog; teachers first choose an action.
                if (!MyApp.isTeacher()) {
                    showInputDialog();
                } else {
                    showChoiseDialog();
                }
                break;
        }
    }

    /**
     * Posts the page number with discussId. mPage changes only on an error of 0, so a failed
     * pull-up leaves it as it was and the next pull retries the same page. For example, with mPage
     * 2 a pull-up asks for page 3, and mPage becomes 3 only if that call succeeds.
     */
    private void getData(final int page) {
        String apiUrl = Const.GET_DISCUSS_DETAIL_LIST;
        OkHttpUtils.post()
                .url(apiUrl)
                .addParams("page", String.valueOf(page))
                .addParams("discussId", discussId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Ends the refresh indicator on failure as well, so the pull gesture is
                        // not left hanging.
                        pullview.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pullview.onRefreshComplete();
                        DiscussDetailListInfo list = GsonUtils.from(response, DiscussDetailListInfo.class);
                        // Cleared before the error check, so a failed page-1 reload leaves the
                        // list empty.
                        if (page == 1) {
                            mList.clear();
                        }
                        int error = list.getError();
                        if (error == 0) {
                            mPage = page;
                            if (list.getData() != null) {
                                mList.addAll(list.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 输入窗口
     */
    public void showInputDialog() {
        // This local dialog shadows the field, which keeps its reference to the bottom sheet.
        final Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_discuss);
        final TextView text = (TextView) dialog.findViewById(R.id.text);
        final View send = dialog.findViewById(R.id.send);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = text.getText().toString();
                // Empty input stops here and the dialog stays open.
                if (TextUtils.isEmpty(reply)) {
                    MyToast.showShort("您输入的评论为空!");
                    return;
                }
                dialog.dismiss();
                // The send view is passed on so sendData can disable it during the request.
                sendData(v, reply);
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT: the dialog is full width and
        // as tall as its content.
        lp.width = -1;
        lp.height = -2;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    /**
     * A click on the view with id text1 opens the reply dialog, and one on text2 closes the
     * discussion; the sheet is dismissed first in both cases.
     */
    public void showChoiseDialog() {
        dialog = DialogUtil.bottomSheet(context, new String[]{"参与讨论", "关闭讨论"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.text1:
                        dialog.dismiss();
                        showInputDialog();
                        break;
                    case R.id.text2:
                        dialog.dismiss();
                        closeDiscuss();
                        break;
                }
            }
        });
    }

    /**
     * 参与按钮回复讨论
     */
    private void sendData(final View v, String reply) {
        // Posts the reply with discussId and the current user id.
        String apiUrl = Const.SEND_DISCUSS;
        OkHttpUtils.post()
                .url(apiUrl)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("discussId", discussId)
                .addParams("replyInfo", reply)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disabled for the length of the request so that repeated taps do not send
                        // duplicates; onAfter enables it again.
                        v.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        v.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        MyToast.showShort(resp.getBody());
                        // Reloading page 1 shows the new reply and resets paging.
                        if (resp.getError() == 0) {
                            getData(1);
                        }
                    }
                });
    }


    /**
     * Sends discussId and the user id to close the discussion; on success it notifies listeners
     * and leaves.
     */
    private void closeDiscuss() {
        String apiUrl = Const.COLSE_DISCUSS;
        OkHttpUtils.post()
                .url(apiUrl)
                .addParams("discussId", discussId)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // With a null response, nothing is shown.
                        if (response != null) {
                            HttpResp resp = GsonUtils.from(response, HttpResp.class);
                            MyToast.showShort(resp.getBody());
                            if (resp.getError() == 0) {
                                // The event goes out before finish so that a registered screen can
                                // refresh while this one closes.
                                EventBus.getDefault().post(new MyEvent(1));
                                finish();
                            }
                        }

                    }
                });
    }
}
