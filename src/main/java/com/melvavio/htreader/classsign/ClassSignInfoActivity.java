/*
 * Shows the details of one sign chosen by pkId and lets the user export it. onCreate reads pkId
 * and classId from the launching intent. getCurrentSignData then asks the detail endpoint for that
 * pkId with flag "2" and fills the same panel layout as the current-sign fragment, with the close
 * button hidden. The signed and not-signed rows open ClassSignMembersActivity with that pkId. The
 * title action sends classId and pkId to the export endpoint, and the returned URL is handed to
 * UploadUrlActivity.
 */
package com.melvavio.htreader.classsign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.ClassSignDeatilInfo;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

public class ClassSignInfoActivity extends MyActivity {


    private PullToRefreshScrollView refreshLayout;

    /**
     * Class id from the launching intent; it is sent with the export request and passed on to the
     * member lists.
     */
    public String classId;
    private View signView;
    private TextView mStartTimeTV;
    private TextView mAllNumber;
    private TextView mSignNumber;
    private Button mCloseBT;
    private TextView mNoSignTV;
    private ClassSignDeatilInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_info);
        back();
        title("签到详情");
        signView = findViewById(R.id.sign_view);
        mStartTimeTV = (TextView) findViewById(R.id.tv_start_time);
        mAllNumber = (TextView) findViewById(R.id.tv_all_number);
        mSignNumber = (TextView) findViewById(R.id.tv_sign_number);
        mCloseBT = (Button) findViewById(R.id.bt_close);
        right("导出签到");
        mNoSignTV = (TextView) findViewById(R.id.tv_no_sign);
        // No close action is offered here; this screen only views and exports.
        mCloseBT.setVisibility(View.GONE);
        //已签到 未签到
        findViewById(R.id.signed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // pkId is a field filled further down in onCreate, so the listener reads its value
                // at click time, not at registration.
                intent.setClass(context, ClassSignMembersActivity.class);
                intent.putExtra("classId", classId);
                intent.putExtra("pkId", pkId);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });
        findViewById(R.id.no_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ClassSignMembersActivity.class);
                intent.putExtra("classId", classId);
                intent.putExtra("pkId", pkId);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });
        // Must be read before getCurrentSignData runs, because that request sends pkId.
        pkId = getIntent().getStringExtra("pkId");
        classId = getIntent().getStringExtra("classId");
        getCurrentSignData();
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getCurrentSignData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the view with id right starts an export; clicks on any other view are ignored.
        if (v.getId() == R.id.right) {
            getExportSign();
        }
    }

    /**
     * Id of the sign being shown, exactly as passed in the intent extra; the export request sends
     * it under the name signId.
     */
    String pkId;

    /**
     * On error 0, opens UploadUrlActivity with the fixed export title, the returned URL, and the
     * server's message as tip. Any other code only toasts that message. A progress indicator is
     * shown in onBefore and hidden in onAfter.
     */
    public void getExportSign() {
        OkHttpUtils.post().url(Const.mUrl + "/api/activity/get_activity_export_sign")
                .addParams("classId", classId)
                .addParams("signId", pkId)
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

            }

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
            public void onResponse(String response, int id) {
                // A null response skips all handling, so the screen stays as it was.
                if (response != null) {
                    ExportSign exportSign = GsonUtils.from(response, ExportSign.class);
                    if (exportSign.getError() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, UploadUrlActivity.class);
                        intent.putExtra("title", "导出签到");
                        intent.putExtra("url", exportSign.getData().getUrl());
                        intent.putExtra("tip", exportSign.getBody());
                        startActivity(intent);

                    } else {
                        MyToast.showShort(exportSign.getBody());
                    }
                }
            }
        });
    }

    /**
     * Asks for one sign by pkId with flag "2" and, unlike the fragment's getData, never changes
     * pkId from the reply.
     */
    private void getCurrentSignData() {
        OkHttpUtils.post().url(Const.GET_CLASS_SIGN_DETAIL)
                .addParams("pkId", pkId)
                .addParams("flag", "2")
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Stops the pull indicator on failure too, so a failed refresh does not leave it
                // spinning.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.onRefreshComplete();
                if (response != null) {
                    info = GsonUtils.from(response, ClassSignDeatilInfo.class);
                    // Error 0 fills start time, total and signed counts and shows the panel; any
                    // other code hides the panel and shows the no-sign text.
                    if (info.getError() == 0) {
                        mStartTimeTV.setText(info.getData().getStartTime());
                        mAllNumber.setText(String.valueOf(info.getData().getTotalNum()));
                        mSignNumber.setText(String.valueOf(info.getData().getSignNum()));
                        signView.setVisibility(View.VISIBLE);
                        mNoSignTV.setVisibility(View.GONE);
                    } else {
                        signView.setVisibility(View.GONE);
                        mNoSignTV.setVisibility(View.VISIBLE);
                    }


                }
            }
        });
    }


    /**
     * Shape that the export reply is parsed into: an error code, a message body, and a data object
     * carrying the download URL.
     */
    static class ExportSign {

        private int error;
        private String body;
        private DataBean data;

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * Holds only the URL of the exported file that UploadUrlActivity receives.
         */
        public static class DataBean {

            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }


}
