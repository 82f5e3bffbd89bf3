/*
 * Shows a class's resource list with pull-to-refresh paging, lets teachers add link, file, image
 * or video resources, and drives a per-item bottom menu for downloading or opening, pushing,
 * feedback statistics, editing or student feedback, and deleting. Server calls go through
 * OkHttpUtils with MyCallback, and JSON replies are parsed by GsonUtils. The field res, set by
 * showMenuDialog, is the item that every menu action works on, so the menu must be opened before
 * onDown, onDel, push, modify or onCount run. Downloads go through the system DownloadManager and
 * are tracked in the static doingMap, which the completion receiver and a one-second polling loop
 * both read.
 */
package com.melvavio.htreader.resourse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.OpenFileUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Teachers and students share this screen; MyApp.isTeacher() picks the endpoints, the add button
 * and the meaning of the menu's edit button.
 */
public class OldResFileListActivity extends MyActivity {
    private PullToRefreshListView mListView;
    private ImageView rightImg;
    private String bookId;
    private String classId;
    private String cateId;
    /**
     * Last page that loaded successfully; it changes only on a reply with error 0, so a failed
     * pull-up asks for the same page again.
     */
    private int mPage = 1;
    private ResFileAdapter adapter;
    /**
     * Handed to the adapter in onCreate.
     */
    private List<ResFile.DataBean> dataList = new ArrayList<>();
    /**
     * Download directory resolved once in onCreate; FileUtil.getResFile combines it with a
     * resource to give the path that both downloadFile writes and hasDown checks.
     */
    private File dirFile;
    PopupWindow resTypePop;
    DownloadManager downloadManager;
    /**
     * Static, so entries outlive this activity instance; maps a DownloadManager id to the resource
     * title. Downloads are matched by title through containsValue, so two resources with the same
     * title count as one download in progress.
     */
    public static Map<Long, String> doingMap = new HashMap<>();

    /**
     * Registered in onCreate and unregistered in onDestroy; it only reports results and never
     * removes entries from doingMap.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String title = doingMap.get(downId);
                // Completion broadcasts for ids not recorded in doingMap are ignored.
                if (title == null) return;
                int status = queryStatus(downId);
                // 8 and 16 are DownloadManager.STATUS_SUCCESSFUL and STATUS_FAILED; any other
                // status, including -1 when the query finds no row, shows no toast.
                if (status == 8) {
                    Toast.makeText(context, title + " 下载成功", Toast.LENGTH_SHORT).show();
                } else if (status == 16) {
                    Toast.makeText(context, title + " 下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Bottom menu built once by showMenuDialog and reused; the views below are bound to it at that
     * point.
     */
    Dialog resDilog;
    View del, push, count, edit, down;
    TextView nameTx, cancelTx;
    TextView progressTx;
    ImageView downIcon;

    /**
     * Runs the one-second download progress polling; its callbacks are cleared when the menu is
     * dismissed and when the activity is destroyed.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_res);
        back();
        // Uses the cateName extra as the title when present, otherwise a fixed default.
        if (TextUtils.isEmpty(getIntent().getStringExtra("cateName"))) {
            title("资源");
        } else {
            title(getIntent().getStringExtra("cateName"));
        }
        // Only teachers get the add button; for students rightImg stays null.
        if (MyApp.isTeacher()) {
            rightImg = findViewById(R.id.right_img);
            rightImg.setVisibility(View.VISIBLE);
            rightImg.setOnClickListener(this);
        }


        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        cateId = getIntent().getStringExtra("cateId");
        mListView = findViewById(R.id.list);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the page after
        // mPage.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ResFileAdapter(context, dataList);
        mListView.setAdapter(adapter);

        // The R.id.oprate branch of onClick expects the clicked view's tag to hold the row's
        // ResFile.DataBean.
        adapter.setEventListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(mPage + 1);
            }
        });
        // Resolved before any download or hasDown check can run.
        dirFile = FileUtil.getResDownloadFileDir(context, "res");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Completion broadcasts are received for the whole life of the activity, not only while
        // the menu is open.
        registerReceiver(receiver, intentFilter);

        // First load; mPage is still 1 here.
        getData(mPage);
        // Any MyEvent posted to the default bus reloads page 1 through onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * The event's contents are not read; every MyEvent triggers a fresh first-page load.
     */
    @Subscribe
    public void onEvent(MyEvent event) {
        getData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // Drops pending progress polls so none run against the views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Log.i("cyd", bookId + "|" + classId + "|");
        // right_img opens the add popup; web, file, img and video are items inside that popup;
        // oprate comes from list rows.
        if (v.getId() == R.id.right_img) {
            showResTypePop();
        } else if (v.getId() == R.id.web) {
            showUpUrlDiolog();
            // resTypePop is non-null here because these item views exist only inside it.
            resTypePop.dismiss();
        } else if (v.getId() == R.id.file) {
            getUploadPath();
            resTypePop.dismiss();
        } else if (v.getId() == R.id.video || v.getId() == R.id.img) {
            resTypePop.dismiss();
            Intent intent = new Intent();
            intent.setClass(context, UploadFileActivity.class);
            intent.putExtra("type", v.getId());
            intent.putExtra("bookId", bookId);
            intent.putExtra("classId", classId);
            intent.putExtra("pkId", cateId);
            startActivity(intent);
        } else if (v.getId() == R.id.oprate) {
            ResFile.DataBean res = (ResFile.DataBean) v.getTag();
            showMenuDialog(res);
        }
    }

    public void showResTypePop() {
        // The popup is inflated once and reused on later taps.
        if (resTypePop == null) {
            View pop = LayoutInflater.from(context)
                    .inflate(R.layout.pop_add_res, null);
            TextView webTx = pop.findViewById(R.id.web);
            TextView fileTx = pop.findViewById(R.id.file);
            webTx.setOnClickListener(this);
            fileTx.setOnClickListener(this);
            pop.findViewById(R.id.img).setOnClickListener(this);
            pop.findViewById(R.id.video).setOnClickListener(this);
            resTypePop = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            resTypePop.setBackgroundDrawable(new BitmapDrawable());
            resTypePop.setOutsideTouchable(true);
        }
        resTypePop.showAsDropDown(rightImg);
    }

    public void showUpUrlDiolog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_res, null);
        final TextView titleTx = dialogView.findViewById(R.id.title);
        final TextView urlTx = dialogView.findViewById(R.id.url);
        // Prefills a default title made of a fixed prefix and the current date string.
        titleTx.setText("网址" + DateUtils.getDateStr());
        urlTx.requestFocus();
        builder.setView(dialogView);
        builder.setTitle("上传网址资源");
        // The positive button uploads with ispush 2; an empty title or URL only shows a toast and
        // sends nothing.
        builder.setPositiveButton("上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = titleTx.getText().toString();
                String url = urlTx.getText().toString();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    addUrlRes(title, url, 2);
                } else {
                    Toast.makeText(context, "标题或网址不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The negative button uploads with ispush 1, the upload-and-push variant.
        builder.setNegativeButton("上传并推送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = titleTx.getText().toString();
                String url = urlTx.getText().toString();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    addUrlRes(title, url, 1);
                } else {
                    Toast.makeText(context, "标题或网址不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Posts the link resource; on any reply the server's message is shown and page 1 is reloaded,
     * whatever the error code.
     */
    public void addUrlRes(String title, String url, int ispush) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/upload_hyperlinks_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("cateId", cateId)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("title", title)
                .addParams("url", url)
                .addParams("ispush", ispush + "")
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
                getData(1);
            }
        });
    }

    /**
     * Asks the server for a web upload address and tip text; UploadUrlActivity opens only when
     * error is 0, otherwise nothing is shown.
     */
    public void getUploadPath() {
        Log.i("cyd", (classId) + "| " + cateId);
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_uploadresource_url")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("cateId", cateId)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                UpUrl url = GsonUtils.from(response, UpUrl.class);
                if (url.getError() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url.getData().getUrl());
                    intent.putExtra("tip", url.getBody());
                    intent.setClass(context, UploadUrlActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Returns DownloadManager's COLUMN_STATUS for the id, or -1 when there is no cursor, no row,
     * or reading the row throws; the cursor is closed in finally either way.
     */
    private int queryStatus(long downId) {
        Log.i("cyd", downId + " : Id");
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                }
            }catch (Exception e){
                Log.e("cyd", downId + " : Id");
                System.out.println(downId);
            } finally {
                cursor.close();
            }

        }
        return status;
    }


    /**
     * Teachers query by userId, classId and cateId; students query by classId alone. Both paths
     * show the progress indicator in onBefore and hide it in onAfter, so it clears on success and
     * on error.
     */
    public void getData(final int page) {

        if (MyApp.isTeacher()) {
            OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_resource_list")
                    .addParams("apikey", MyApp.API_KEY)
                    .addParams("userId", MyApp.USER_ID + "")
                    .addParams("classId", classId)
                    .addParams("cateId", cateId)
                    .addParams("page", page + "")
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
                    // Ends the pull animation; mPage and the list stay as they were.
                    mListView.onRefreshComplete();
                }

                @Override
                public void onResponse(String response, int id) {
                    mListView.onRefreshComplete();
                    ResFile resFile = GsonUtils.from(response, ResFile.class);
                    if (resFile.getError() == 0) {
                        // The flag passed to pushData is true only for pages after the first, so a
                        // page-1 reply is handled differently from a pull-up page.
                        mPage = page;
                        adapter.pushData(resFile.getData(), page > 1);
                    }
                    // Recomputed after every reply, so a failed first load with an empty adapter
                    // shows the empty state.
                    setEmpty(adapter.getCount() == 0 ? true : false);
                }
            });
        } else {
            OkHttpUtils.post().url(Const.mUrl + "/api/resource/get_student_resource_list_v101")
                    .addParams("apikey", MyApp.API_KEY)
                    .addParams("classId", classId)
                    .addParams("page", page + "")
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
                    mListView.onRefreshComplete();
                }

                @Override
                public void onResponse(String response, int id) {
                    mListView.onRefreshComplete();
                    ResFile resFile = GsonUtils.from(response, ResFile.class);
                    if (resFile.getError() == 0) {
                        // Same page bookkeeping as the teacher branch.
                        mPage = page;
                        adapter.pushData(resFile.getData(), page > 1);
                    }
                    setEmpty(adapter.getCount() == 0 ? true : false);
                }
            });
        }

    }

    /**
     * Checks in order: already fully downloaded, a download with the same title already running,
     * then a missing URL. Only when all pass is the old file at the destination deleted, so a
     * partial earlier file cannot remain at the path hasDown checks.
     */
    public void downloadFile(ResFile.DataBean res) {

        File file = FileUtil.getResFile(dirFile, res);
        if (hasDown(res)) {
            Toast.makeText(this, "已下载", Toast.LENGTH_SHORT).show();
        } else if (doingMap.containsValue(res.getTitle())) {
            Toast.makeText(this, "下载中", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(res.getUrl())) {
            Toast.makeText(this, "资源路径异常", Toast.LENGTH_SHORT).show();
        } else {
            if (file.exists()) {
                file.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(res.getUrl()));
            request.setTitle(res.getFileName());
            // The system notification stays visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(file));
            // The enqueue id keys doingMap, the progress polling and the completion broadcast.
            long id = downloadManager.enqueue(request);
            doingMap.put(id, res.getTitle());
            // Starts polling so the menu's down button shows percent progress.
            showDownProgress(id);
            setRemoteDown(res);
        }
    }

    /**
     * Reports the download to the server; the reply is only logged.
     */
    private void setRemoteDown(ResFile.DataBean res) {
        OkHttpUtils.post().url(Const.mUrl + "/api/resource/set_dowload_log")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("classId", classId)
                .addParams("resId", res.getPkid() + "")
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.i("cyd", "set  download success");
            }
        });
    }


    /**
     * Stores a per-resource "res click" flag in shared preferences; showMenuDialog uses it to
     * enable student feedback. For "url" resources the file name holds the link, otherwise the
     * local file is opened through OpenFileUtils.
     */
    private void openFile(ResFile.DataBean res) {
        MyApp.sp.edit().putBoolean("res click" + res.getPkid(), true).commit();
        adapter.notifyDataSetChanged();
        if (res.getFileType().equals("url")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(res.getFileName());
            intent.setData(content_url);
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            // If the named browser is not installed, clearing the component lets the system choose
            // any handler for the VIEW intent.
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent.setComponent(null);
            }

            startActivity(intent);
        } else {
            File file = FileUtil.getResFile(dirFile, res);
            Intent openFileIntent = OpenFileUtils.openFile(context, file.getPath());
            // Starts the file intent only when at least one activity can handle it, otherwise
            // shows a toast.
            if (context.getPackageManager().queryIntentActivities(openFileIntent, PackageManager.GET_ACTIVITIES).size() > 0) {
                startActivity(openFileIntent);
            } else {
                Toast.makeText(context, "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //下载或打开
    public void onDown() {
        // Links always open; files open when complete on disk, otherwise they download while the
        // menu stays open so its button can show progress.
        if (hasDown(res) || res.getFileType().equals("url")) {
            resDilog.dismiss();
            openFile(res);
        } else {
            downloadFile(res);
        }
    }


    //老师-反馈统计
    public void onCount() {
        // Teacher only; opens the server's feedback-statistics page for the selected resource
        // inside NewWebViewActivity.
        if (MyApp.isTeacher()) {
            String url = Const.mUrl + "/h5/cat_resource_feedback?apikey=" + MyApp.API_KEY + "&classId=" + classId + "&pkid= " + res.getPkid();
            Intent intent = new Intent();
            intent.setClass(context, NewWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "学生反馈");
            startActivity(intent);
        }
    }

    //老师-推送
    public void onPush() {
        // Acts on the res selected by the last showMenuDialog call.
        push();
    }

    //学生-反馈推送
    public void onFeedback() {
        // Students may give feedback only on a link or a fully downloaded file.
        if (hasDown(res) || res.getFileType().equals("url")) {
            showFeedbackDialog(res);
        } else {
            Toast.makeText(context, "下载查看后才能反馈哦", Toast.LENGTH_SHORT).show();
        }
    }

    public void showFeedbackDialog(final ResFile.DataBean res) {
        final Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_res_feedback);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup group = dialog.findViewById(R.id.known_group);
                TextView msgTx = dialog.findViewById(R.id.msg);
                // Status is 1 when the known option is checked and 2 otherwise, including when no
                // option is checked.
                int status = (group.getCheckedRadioButtonId() == R.id.known) ? 1 : 2;
                feedback(res, status, msgTx.getText().toString().trim());
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_button_anim);
        dialog.show();
    }

    /**
     * Resource chosen in the last showMenuDialog call; null until the first menu opens, and read
     * by the menu actions, the progress poller and the server calls below.
     */
    ResFile.DataBean res;

    /**
     * Sends res.getResId() as pkid, while the other calls send getPkid(); on error 0 the local
     * item is marked as fed back, which disables the student feedback button the next time the
     * menu opens.
     */
    public void feedback(final ResFile.DataBean res, int status, String info) {
        OkHttpUtils.post().url(Const.mUrl + "/api/resource/student_resource_feedbak_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("pkid", res.getResId() + "")
                .addParams("status", status + "")
                .addParams("feedbackInfo", info)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                if (resp.getError() == 0) {
                    res.setIsfeedback(1);
                }
                Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Complete means the file exists and its length equals the reported size; for example 500
     * bytes on disk against a size of 1000 gives false, so the menu offers a download and
     * downloadFile deletes the partial file first.
     */
    public boolean hasDown(ResFile.DataBean res) {
        File file = FileUtil.getResFile(dirFile, res);
        return file.exists() && (file.length() == res.getFileSize());
    }

    //老师-删除
    public void onDel() {
        // Type 1 resources are refused here; showMenuDialog also enables delete only for type 2.
        if (res.getType() == 1) {
            Toast.makeText(context, "公共资源不能删除", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("确定要删除该资源么");
            builder.setMessage(res.getTitle());
            // Deletion runs from the negative button labelled as confirm; the positive button only
            // closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    del();
                }
            });
            builder.setPositiveButton("取消", null);
            builder.show();
        }
    }


    /**
     * Removes the selected item from the adapter only when the server reports error 0.
     */
    public void del() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_delete")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkid", res.getPkid() + "")
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                if (resp.getError() == 0) {
                    adapter.delItem(res);
                }
                Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success updates the selected item's title and info in place and redraws the list without
     * reloading.
     */
    public void modify(final String title, final String info) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_edit")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkid", res.getPkid() + "")
                .addParams("title", title)
                .addParams("fileInfo", info)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                if (resp.getError() == 0) {
                    res.setTitle(title);
                    res.setFileInfo(info);
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //老师-修改
    public void onModify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_res, null);
        final TextView titleTx = dialogView.findViewById(R.id.title);
        final TextView infoTx = dialogView.findViewById(R.id.url);
        titleTx.setHint("标题");
        infoTx.setHint("资源详情");
        // The info field is hidden but prefilled below with the current fileInfo, so modify
        // resends that info unchanged and only the title is editable.
        infoTx.setVisibility(View.GONE);
        titleTx.setSelectAllOnFocus(true);
        infoTx.setSelectAllOnFocus(true);
        titleTx.setText(res.getTitle());
        infoTx.setText(res.getFileInfo());
        builder.setView(dialogView);
        builder.setTitle("修改资源");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = titleTx.getText().toString();
                String info = infoTx.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(context, "标题不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    modify(title, info);
                }
            }
        });
        builder.show();
    }

    /**
     * Polls every 1000 ms while the selected res still matches this id's title in doingMap, so
     * choosing another resource or dismissing the menu stops the loop though the download keeps
     * running. On a finished or failed status it removes the map entry, the only place entries are
     * removed, and resets the button; otherwise it shows the percent and schedules itself again.
     */
    private void showDownProgress(final long id) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (res != null && doingMap.get(id) != null && doingMap.get(id).equals(res.getTitle())) {
                    int status = queryStatus(id);
                    if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_SUCCESSFUL) {
                        doingMap.remove(id);
                        if (hasDown(res)) {
                            progressTx.setText("打开");
                            downIcon.setImageResource(R.drawable.res_open_sel);
                            adapter.notifyDataSetChanged();
                        } else {
                            progressTx.setText("下载");
                        }
                    } else {
                        int percent = query(id);
                        progressTx.setText("下载中.." + percent + "%");
                        // Reopening the menu for the same title restarts this loop, since the
                        // unremoved doingMap entry is found again.
                        showDownProgress(id);
                    }
                }
            }
        }, 1000);
    }


    /**
     * Returns the truncated percentage of bytes downloaded, for example 2,500,000 of 10,000,000
     * bytes gives 25, or 0 when no row is found.
     */
    private int query(long download_id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(download_id);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int columnDownIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int total = c.getInt(columnIndex);
            int down = c.getInt(columnDownIndex);
            int per = (int) (down * 100.0f / total);
            Log.i("cyd", "percent:" + per);
            c.close();
            return per;
        }
        return 0;
    }

    /**
     * On error 0 marks the item as pushed, which disables push and enables the statistics button
     * the next time the menu opens.
     */
    public void push() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_push")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("resourceId", res.getPkid() + "")
                .addParams("classId", classId)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                if (resp.getError() == 0) {
                    res.setIspush(1);
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(context, resp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the dialog only on first use; for students the first line is hidden and the edit
     * button is relabelled as feedback. Each call then stores res and recomputes which buttons are
     * enabled and what the down button shows.
     */
    public void showMenuDialog(ResFile.DataBean res) {
        if (null == resDilog) {
            resDilog = new Dialog(context, R.style.dialog_alert);
            resDilog.setContentView(R.layout.dialog_res_menu);
            del = resDilog.findViewById(R.id.del);
            push = resDilog.findViewById(R.id.push);
            count = resDilog.findViewById(R.id.count);
            edit = resDilog.findViewById(R.id.edit);
            down = resDilog.findViewById(R.id.down);
            nameTx = resDilog.findViewById(R.id.name);
            cancelTx = resDilog.findViewById(R.id.cancel);
            progressTx = down.findViewById(R.id.text);
            downIcon = down.findViewById(R.id.icon);

            cancelTx.setOnClickListener(resClick);
            del.setOnClickListener(resClick);
            push.setOnClickListener(resClick);
            count.setOnClickListener(resClick);
            edit.setOnClickListener(resClick);
            down.setOnClickListener(resClick);
            if (!MyApp.isTeacher()) {
                resDilog.findViewById(R.id.line1).setVisibility(View.GONE);
                ((ImageView) edit.findViewById(R.id.icon)).setImageResource(R.drawable.res_feek_sel);
                ((TextView) edit.findViewById(R.id.text)).setText("反馈");
            }
            resDilog.setCanceledOnTouchOutside(true);
            Window window = resDilog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialog_button_anim);
            resDilog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }
        this.res = res;
        nameTx.setText(res.getTitle());
        // Delete needs type 2, push needs ispush 0, statistics need ispush 1, and teacher editing
        // needs type 2.
        del.setEnabled(res.getType() == 2);
        push.setEnabled(res.getIspush() == 0);
        count.setEnabled(res.getIspush() == 1);
        if (MyApp.isTeacher()) {
            edit.setEnabled(res.getType() == 2);
        }
        // A download already running for this title resumes progress polling for the first
        // matching id instead of showing a static label.
        if (doingMap.containsValue(res.getTitle())) {
            for (Map.Entry<Long, String> entry : doingMap.entrySet()) {
                if (entry.getValue().equals(res.getTitle())) {
                    showDownProgress(entry.getKey());
                    break;
                }
            }
        } else if (hasDown(res) || res.getFileType().equals("url")) {
            progressTx.setText("打开");
            downIcon.setImageResource(R.drawable.res_open_sel);
        } else {
            progressTx.setText("下载");
            downIcon.setImageResource(R.drawable.res_down_sel);
        }
        if (!MyApp.isTeacher()) {
            Log.i("cyd", "edit:" + (res.getIsfeedback()) + hasDown(res));
            // Students can give feedback only if they have not yet done so and have opened the
            // resource at least once on this device.
            edit.setEnabled((res.getIsfeedback() == 0 && MyApp.sp.getBoolean("res click" + res.getPkid(), false)) ? true : false);
        }
        resDilog.show();
    }

    /**
     * Fast repeated taps are dropped. Every action except down dismisses the menu first; down
     * leaves it open so progress can show, and onDown closes it itself when it opens the item.
     */
    View.OnClickListener resClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) return;
            switch (v.getId()) {
                case R.id.cancel:
                    resDilog.dismiss();
                    break;
                case R.id.del:
                    resDilog.dismiss();
                    onDel();
                    break;
                case R.id.push:
                    resDilog.dismiss();
                    onPush();
                    break;
                case R.id.count:
                    resDilog.dismiss();
                    onCount();
                    break;
                // The same button edits for teachers and gives feedback for students.
                case R.id.edit: {
                    resDilog.dismiss();
                    if (MyApp.isTeacher()) {
                        onModify();
                    } else {
                        onFeedback();
                    }

                }
                break;
                case R.id.down:
                    onDown();
                    break;
            }
        }
    };
}
