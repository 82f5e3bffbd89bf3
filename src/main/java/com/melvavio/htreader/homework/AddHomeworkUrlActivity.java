/*
 * Fetches a link for importing homework into a given book and class as soon as the screen opens,
 * shows the link, and lets the user copy it. onCreate reads the ids from the intent and then calls
 * getHomeWorkUrl, whose response fills info and the text view; the copy button reads info.
 */
package com.melvavio.htreader.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.UrlData;
import com.melvavio.htreader.util.CopyUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

public class AddHomeworkUrlActivity extends MyActivity {

    private TextView mInfoTV;
    /**
     * Stays null until a response carrying a link is parsed, so on a request error the copy button
     * does nothing.
     */
    private UrlData info;
    private String bookId;
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_testpaper);
        back();
        title("添加作业题");
        mInfoTV = (TextView) findViewById(R.id.tv_info);
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 链接尚未加载时不复制
                if (info == null) {
                    return;
                }
                CopyUtil.copy(context, info.getData().getUrl());
                MyToast.showShort("复制成功");
            }
        });
        // The ids must be read before getHomeWorkUrl runs, because the request sends them as form
        // fields.
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("bookId");
        getHomeWorkUrl();

    }

    private void getHomeWorkUrl() {
        // Posts bookId, classId and the apikey to the link-import endpoint.
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/classwork_import_by_link")
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error nothing is done beyond the base handling: the text view is left
                        // unchanged and info stays null.
                        super.onError(call, e, id);

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // A progress indicator covers the request from onBefore to onAfter.
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            // A null parse result ends the handling without showing any message.
                            UrlData parsed = GsonUtils.from(response, UrlData.class);
                            if (parsed == null) {
                                return;
                            }
                            // The server message is shown whenever parsing succeeds, even when no
                            // link follows.
                            MyToast.showShort(parsed.getBody());
                            if (parsed.getData() == null) {
                                return;
                            }
                            // info is assigned only once data is present, so the copy button's
                            // null check also covers a reply without data.
                            info = parsed;
                            mInfoTV.setText(info.getData().getUrl());
                        }
                    }
                });
    }
}
