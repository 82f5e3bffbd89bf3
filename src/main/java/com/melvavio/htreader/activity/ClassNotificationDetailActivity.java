/*
 * Shows one class notification. Its title and time come either from intent extras or, when no
 * title was passed, from a detail request keyed by msgId, and only that request fills in the body
 * text. Opening the screen stores a read flag for pkId in shared preferences. Students also post a
 * view log to the server. Teachers instead get two buttons that open web pages listing students
 * who have or have not read it.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.ClassNotifiDeatilInfo;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class ClassNotificationDetailActivity extends MyActivity {

    private TextView mTitleTx;
    private TextView mContentTx;
    private TextView mTimeTx;
    /**
     * The ids start empty, and null extras are turned back into "" below, so request params and
     * URL paths never get the text "null".
     */
    private String pkId = "";
    private String msgId = "";
    private String classId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail);
        back();
        title("通知详情");

        mTitleTx = findViewById(R.id.tvTitle);
        mContentTx = findViewById(R.id.tvContent);
        mTimeTx = findViewById(R.id.tvTime);
        if (MyApp.isTeacher()) {
            findViewById(R.id.view_stu).setOnClickListener(this);
            findViewById(R.id.noview_stu).setOnClickListener(this);
        } else {
            findViewById(R.id.view_stu).setVisibility(View.GONE);
            findViewById(R.id.noview_stu).setVisibility(View.GONE);
        }

        pkId = getIntent().getStringExtra("pkId");
        msgId = getIntent().getStringExtra("msgId");
        classId = getIntent().getStringExtra("classId");
        if (pkId == null) {
            pkId = "";
        }
        if (msgId == null) {
            msgId = "";
        }
        if (classId == null) {
            classId = "";
        }
        // Stores true under USER_TYPE joined with pkId, for example USER_TYPE followed by "42",
        // before any network call, so the notification counts as read even if the requests fail.
        MyApp.sp.edit().putBoolean(MyApp.USER_TYPE + pkId, true).apply();


        // Only non-teachers log a view. Teachers see the read/unread lists instead.
        if (!MyApp.isTeacher()) {
            viewLog();
        }

        String title = getIntent().getStringExtra("title");
        // Defaults to 0 when the caller passes no time.
        long time = getIntent().getLongExtra("time", 0);
        // An empty or missing title triggers the network fetch. Otherwise the extras are used and
        // the content view is left unfilled.
        if (TextUtils.isEmpty(title)) {
            loadData();
        } else {
            setData(title, time);
        }


    }

    public void setData(String title, long time) {
        mTitleTx.setText(title);
        // Uses the long overload of stampToDate. The fetched path below passes milliseconds as a
        // String instead.
        mTimeTx.setText(DateUtils.stampToDate(time));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.view_stu:
                intent.setClass(context, NewWebViewActivity.class);
                // Both list pages take pkId and classId as path segments, so either may be an
                // empty segment if the extra was missing.
                intent.putExtra("url", Const.mUrl + "/h5/notice/view/studentviewedlist/v167/" + pkId + "/" + classId);
                intent.putExtra("title", "已阅读学员");
                startActivity(intent);
                break;
            case R.id.noview_stu:
                intent.setClass(context, NewWebViewActivity.class);
                intent.putExtra("url", Const.mUrl + "/h5/notice/view/notcheckingtrainees/v167/" + pkId + "/" + classId);
                intent.putExtra("title", "未阅读学员");
                startActivity(intent);
                break;
        }
    }

    /**
     * Reports that the current user opened notification pkId in classId. The server's reply is
     * ignored, and a failure only reaches MyCallback's default handling.
     */
    public void viewLog() {
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/activity/cat_notice_log_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("pkid", pkId)
                .addParams("classId", classId)
                .addParams("catTime", System.currentTimeMillis() / 1000 + "")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }

    public void loadData() {
        OkHttpUtils.post()
                .url(Const.GET_CLASS_NOTIFICATION_DETAIL)
                .addParams("pkId", msgId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ClassNotifiDeatilInfo info = GsonUtils.from(response, ClassNotifiDeatilInfo.class);
                        if (info.getError() == 0) {
                            // Only the first entry of the returned data list is shown.
                            mTitleTx.setText(info.getData().get(0).getTitle());
                            // createTime is in seconds, so it is multiplied by 1000 to get
                            // milliseconds, for example 5 becomes 5000, before being formatted.
                            mTimeTx.setText(DateUtils.stampToDate(String.valueOf(info.getData().get(0).getCreateTime().longValue() * 1000L)));
                            String info_value = info.getData().get(0).getInfo();
                            // A null body leaves the content view as it was instead of building a
                            // span from null.
                            if (info_value != null) {
                                mContentTx.setText(getSpannableString(info_value, mContentTx));
                            }
                        }

                    }
                });
    }

    // Indents the first line by two characters' width
    private SpannableString getSpannableString(String description, TextView tv) {
        SpannableString spannableString = new SpannableString(description);
        // The margin is twice the text size in pixels, for example 42 px text gives an 84 px
        // first-line indent.
        int indent = (int) (tv.getTextSize() * 2);
        LeadingMarginSpan.Standard leadingMarginSpan = new LeadingMarginSpan.Standard(indent, 0);
        // A leading margin span works per paragraph, so spanning the whole text indents the first
        // line of every paragraph, with 0 for wrapped lines.
        spannableString.setSpan(leadingMarginSpan, 0, description.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
