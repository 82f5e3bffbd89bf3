/*
 * A fragment that shows a paged, pull-to-refresh list of a class's resource files. It loads them
 * from one of three server endpoints, chosen by the user's role and the status argument. Tapping
 * an item's operate control opens one reused bottom menu dialog, bound to that item through the
 * res field. The menu buttons route through resClick to push, delete, edit, feedback, view
 * feedback, or download and open actions, and the local item and adapter change only when the
 * server answers with error 0. Downloads go either through OkHttp, with progress in the static
 * downProMap, or through the system DownloadManager, with ids in the static doingMap. Runnables
 * posted on handler poll these to update the menu's label, and dismissing the menu or detaching
 * clears them.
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
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.OpenFileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;

/**
 * The adapter gets this fragment as its event listener, so item buttons arrive in onClick. The
 * menu dialog and its child views are built once and then rebound to whichever item was tapped
 * last.
 */
public class ResFileListFragment extends MyFragment implements View.OnClickListener {
    private PullToRefreshListView mListView;
    String classId;
    /**
     * Holds the last page that loaded with error 0. A failed load-more leaves it unchanged, so the
     * next pull-up asks for the same page number again.
     */
    private int mPage = 1;
    /**
     * Handed to the adapter in onActivityCreated, and its contents change only through adapter
     * calls.
     */
    private List<ResFile.DataBean> dataList = new ArrayList<>();
    private ResFileAdapter adapter;
    /**
     * Sent only by the teacher request for status 0. It comes from setCateId, not from the
     * arguments, so it must be set before that request is built.
     */
    String cateId;
    String bookId;
    /**
     * Picks the teacher endpoint: 0 uses the category list and any other value uses the book list.
     * It is also sent with every download log in setRemoteDown.
     */
    int status;
    /**
     * Every local resource path is resolved under this directory, both for saving downloads and
     * for the hasDown and isInsideDir checks.
     */
    private File dirFile;

    DownloadManager downloadManager;

    public void setCateId(String id) {
        this.cateId = id;
    }

    /**
     * Static, so every instance of the fragment shares it. It maps DownloadManager ids to resource
     * titles for downloads started by downloadFile, and the receiver ignores any id that is not in
     * it.
     */
    public static Map<Long, String> doingMap = new HashMap<>();
    /**
     * Static map from resource id to percent for OkHttp downloads: 0 at start, progress times 100
     * while running, and -1 on error. A present key means the menu shows progress. onDownProgress
     * removes the key once it reads -1 or 100.
     */
    public static Map<Integer, Integer> downProMap = new HashMap<>();

    //资源有关
    Dialog resDilog;
    /**
     * Looked up once when the dialog is first built and reused on every later open, so their state
     * is reset explicitly in showMenuDialog.
     */
    View del, push, count, edit, down;
    TextView cancelTx, nameTx, progressTx;
    ImageView downIcon;
    /**
     * The item the menu currently acts on. Every action method and both progress pollers read this
     * field, so opening the menu for another item retargets them.
     */
    ResFile.DataBean res;


    /**
     * The values go into the argument bundle so they survive recreation of the fragment. onCreate
     * reads them back, which means the fragment must be made through this method.
     */
    public static ResFileListFragment newInstance(int status, String bookId, String classId) {

        Bundle args = new Bundle();
        args.putInt("status", status);
        args.putString("bookId", bookId);
        args.putString("classId", classId);
        ResFileListFragment fragment = new ResFileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status");
        bookId = getArguments().getString("bookId");
        classId = getArguments().getString("classId");
        // Download directory named "res", which FileUtil provides. The DownloadManager obtained
        // below serves both the enqueue path and the status and progress queries.
        dirFile = FileUtil.getResDownloadFileDir(getContext(), "res");
        downloadManager = (DownloadManager) getContext().getSystemService(
                Context.DOWNLOAD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // BOTH enables pulling down to reload page 1 and pulling up to load mPage + 1. For
        // example, after page 2 has loaded, a pull-up requests page 3.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after the list view exists, and gets this fragment as
        // listener before the first load of page 1.
        adapter = new ResFileAdapter(getContext(), dataList);
        adapter.setEventListener(this);
        mListView.setAdapter(adapter);
        System.out.println("getdata");
        getData(mPage);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading page 1 whenever the fragment is shown again makes the list reflect changes
        // made while it was hidden.
        if (!hidden) {
            getData(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oprate:
                // The adapter must set the item's DataBean as the view's tag.
                ResFile.DataBean res = (ResFile.DataBean) v.getTag();
                // Items without a file type or file name are rejected here, because the menu calls
                // getFileType().equals and builds file paths from the name.
                if (res.getFileType()!= null&&res.getFileName()!=null) {
                    showMenuDialog(res);
                }else {
                    MyToast.showShort("资源无效");
                }
                break;
        }
    }

    public void showMenuDialog(ResFile.DataBean res) {

        // The dialog is built lazily on the first open. Later opens skip this block and only
        // rebind the content below.
        if (resDilog == null) {
            resDilog = new Dialog(getContext(), R.style.dialog_alert);
            resDilog.setContentView(R.layout.dialog_res_menu);
            del = resDilog.findViewById(R.id.del);
            push = resDilog.findViewById(R.id.push);
            count = resDilog.findViewById(R.id.count);
            edit = resDilog.findViewById(R.id.edit);
            down = resDilog.findViewById(R.id.down);
            nameTx = (TextView) resDilog.findViewById(R.id.name);
            cancelTx = (TextView) resDilog.findViewById(R.id.cancel);
            progressTx = (TextView) down.findViewById(R.id.text);
            downIcon = (ImageView) down.findViewById(R.id.icon);
            cancelTx.setOnClickListener(resClick);
            del.setOnClickListener(resClick);
            push.setOnClickListener(resClick);
            count.setOnClickListener(resClick);
            edit.setOnClickListener(resClick);
            down.setOnClickListener(resClick);
            // For non-teachers, the divider is hidden and the edit button is relabelled and
            // re-iconed as feedback.
            if (!MyApp.isTeacher()) {
                resDilog.findViewById(R.id.line1).setVisibility(View.GONE);
                ((ImageView) edit.findViewById(R.id.icon)).setImageResource(R.drawable.res_feek_sel);
                ((TextView) edit.findViewById(R.id.text)).setText("反馈");
            }
            resDilog.setCanceledOnTouchOutside(true);
            Window win = resDilog.getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(params);
            win.setWindowAnimations(R.style.dialog_button_anim);

            resDilog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Passing null removes every pending runnable, so both progress pollers stop
                    // updating the menu once it closes.
                    handler.removeCallbacksAndMessages(null);
                }
            });

        }
        this.res = res;
        nameTx.setText(res.getTitle());
        // Delete and edit need a type 2 resource while ClassMainActivity.classStatu is 0. Push
        // needs an unpushed resource under the same class status, and the feedback count needs a
        // pushed one. For example, a type 1 resource that is already pushed leaves only count and
        // download enabled.
        del.setEnabled(res.getType() == 2 && ClassMainActivity.classStatu == 0);
        push.setEnabled(res.getIspush() == 0 && ClassMainActivity.classStatu == 0);
        count.setEnabled(res.getIspush() == 1);
        if (MyApp.isTeacher()) {
            edit.setEnabled(res.getType() == 2 && ClassMainActivity.classStatu == 0);
        }

        // An OkHttp download in progress takes precedence, and its label is driven by
        // onDownProgress. A URL resource never downloads, so it always offers open. A file counts
        // as downloaded only if hasDown finds the expected size.
        if (downProMap.containsKey(res.getResId())) {
            onDownProgress();
        } else if (hasDown(res) || res.getFileType().equals("url")) {
            progressTx.setText("打开");
            downIcon.setImageResource(R.drawable.res_open_sel);
        } else {
            progressTx.setText("下载");
            downIcon.setImageResource(R.drawable.res_down_sel);
        }

        if (!MyApp.isTeacher()) {
            ((TextView) edit.findViewById(R.id.text)).setText(res.getIsfeedback() == 2 ? "反馈信息" : "反馈");
            // For students, feedback is enabled either to view existing feedback (isfeedback 2) or
            // to write new feedback (isfeedback 0), but only after openFile has stored "res click"
            // plus the pkid. For example, opening pkid 7 sets "res click7". A value of 1 (already
            // submitted) keeps the button disabled.
            if (ClassMainActivity.classStatu == 0) {
                edit.setEnabled(res.getIsfeedback() == 2 || (res.getIsfeedback() == 0 &&
                        MyApp.sp.getBoolean("res click" + res.getPkid(), false)));
            } else {
                edit.setEnabled(false);
            }
        }

        resDilog.show();
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        getData(1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach and unregistered on detach, so the two must stay paired or the
        // unregister call fails.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(receiver);
        // Drops any pending poller so none of them touches the menu views after the fragment
        // leaves its context.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Students query by classId; teachers query by cateId when status is 0, and otherwise by
     * bookId and status. All three callbacks behave the same way: they show and hide progress and
     * end the refresh animation. On error 0 they record the page and push the data, and in every
     * case they then recompute the empty state. A network error leaves both the list and mPage as
     * they were.
     */
    public void getData(final int page) {
        if (!MyApp.isTeacher()) {
            OkHttpUtils.post().url(Const.mUrl + "/api/resource/get_student_resource_list_v157")
                    .addParams("apikey", MyApp.API_KEY)
                    .addParams("classId", classId)
                    .addParams("page", "" + page)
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
                    int error = resFile.getError();
                    if (error == 0) {
                        mPage = page;
                        // The flag is true exactly when page > 1. A pull-down passes 1 and so gets
                        // false; a pull-up from page 2 passes 3 and so gets true.
                        adapter.pushData(resFile.getData(), page > 1);
                    }
                    // Evaluated even when the server returns an error, based on whatever the
                    // adapter currently holds.
                    setEmpty(adapter.getCount() == 0);
                }
            });
        } else if (status == 0) {
            OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_resource_list")
                    .addParams("apikey", MyApp.API_KEY)
                    .addParams("userId", MyApp.USER_ID + "")
                    .addParams("classId", classId)
                    .addParams("cateId", cateId)
                    .addParams("page", "" + page)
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
                    int error = resFile.getError();
                    if (error == 0) {
                        mPage = page;
                        adapter.pushData(resFile.getData(), page > 1);
                    }
                    setEmpty(adapter.getCount() == 0);
                }
            });
        } else {
            OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_resource_list_v1")
                    .addParams("apikey", MyApp.API_KEY)
                    .addParams("userId", MyApp.USER_ID + "")
                    .addParams("bookId", bookId)
                    .addParams("classId", classId)
                    .addParams("status", "" + status)
                    .addParams("page", String.valueOf(page))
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
                    int error = resFile.getError();
                    if (error == 0) {
                        mPage = page;
                        adapter.pushData(resFile.getData(), page > 1);
                    }
                    setEmpty(adapter.getCount() == 0);

                }
            });
        }
    }

    /**
     * Stores the opened flag first, which unlocks student feedback, and refreshes the list. URL
     * resources try the stock browser component and fall back to NewWebViewActivity. Files open
     * through OpenFileUtils' intent only if some activity resolves it; otherwise a toast says no
     * app can open the file.
     */
    private void openFile(ResFile.DataBean res) {
        // commit writes synchronously, so the flag is already stored when the menu reads it on the
        // next open.
        MyApp.sp.edit().putBoolean("res click" + res.getPkid(), true).commit();
        adapter.notifyDataSetChanged();
        if (res.getFileType().equals("url")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(res.getFileName());
            intent.setData(content_url);
            // An explicit component that may not exist on the device. startActivity then throws
            // ActivityNotFoundException, which the catch below handles.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            try {
                startActivity(intent);
            } catch (Exception e) {
                // setClass replaces the browser component on the same intent, which keeps the VIEW
                // action and data.
                intent.setClass(getContext(), NewWebViewActivity.class);
                intent.putExtra("url", res.getFileName());
                startActivity(intent);
            }
        } else {
            File file = FileUtil.getResFile(dirFile, res);
            Intent intent = OpenFileUtils.openFile(getContext(), file.getPath());
            // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT,
            // which are the ones startActivity can actually launch.
            List<ResolveInfo> activities = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0)
                startActivity(intent);
            else {
                Toast.makeText(getContext(), "没有可打开此文件的应用", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Completion broadcasts come for downloads from any source, so ids not in doingMap are
     * skipped. The status is queried again because the same action is sent for both success and
     * failure. The id is not removed here; showDownProgress does that.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String title = doingMap.get(id);
            if (title == null) {
                return;
            }
            int status = queryStatus(id);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, title + " 下载成功", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_FAILED) {
                Toast.makeText(context, title + " 下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void onDown() {
        // Opening closes the menu. Starting a download keeps it open so the progress label stays
        // visible.
        if (hasDown(res) || res.getFileType().equals("url")) {
            resDilog.dismiss();
            openFile(res);
        } else {
            downloadRes(res);
        }
    }

    public void onCount() {
        // Only teachers get the feedback summary page, which is opened in NewWebViewActivity with
        // a URL that carries the API key, classId and the item's pkid.
        if (MyApp.isTeacher()) {
            String url = Const.mUrl + "/h5/cat_resource_feedback?apikey=" + MyApp.API_KEY + "&classId=" + classId +
                    "&pkid= " + res.getPkid();
            Intent intent = new Intent();
            intent.setClass(getContext(), NewWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "学生反馈");
            startActivity(intent);
        }
    }

    public void onPush() {
        push();
    }


    /**
     * isfeedback 0 opens the compose dialog and 2 shows the server's feedback page. Any other
     * value, such as 1 after submitting, does nothing.
     */
    public void onFeedback() {
        if (res.getIsfeedback() == 0) {
            showFeedbackDialog(res);
        } else if (res.getIsfeedback() == 2) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NewWebViewActivity.class);
            intent.putExtra("url", res.getFeedbackUrl());
            intent.putExtra("title", "反馈信息");
            startActivity(intent);
        }
    }

    /**
     * A new dialog is built on every call. Its counter shows the current length over
     * Const.CONTENT_MAX_LENGTH, and typing is capped by LENGTH_FILTER_500.
     */
    public void showFeedbackDialog(final ResFile.DataBean res) {
        final Dialog dialog = new Dialog(getContext(), R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_res_feedback);
        dialog.setCanceledOnTouchOutside(true);
        final TextView countTx = (TextView) dialog.findViewById(R.id.count);
        countTx.setText("0/" + Const.CONTENT_MAX_LENGTH);
        final TextView msgTx = (TextView) dialog.findViewById(R.id.msg);
        msgTx.setFilters(new InputFilter[]{Const.LENGTH_FILTER_500});
        msgTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated after every edit. For example, typing 12 characters shows "12/" followed
                // by the maximum.
                countTx.setText(s.length() + "/" + Const.CONTENT_MAX_LENGTH);
            }
        });
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.known_group);
                                                                    // Selecting the known button sends 1. Anything else
                                                                    // sends 2, including no selection at all, where
                                                                    // getCheckedRadioButtonId returns -1.
                                                                    int isKnown = radioGroup.getCheckedRadioButtonId() == R.id.known ? 1 : 2;
                                                                    feedback(res, isKnown, msgTx.getText().toString().trim());
                                                                    dialog.dismiss();
                                                                }
                                                            }
        );
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        win.setWindowAnimations(R.style.dialog_button_anim);
        dialog.show();
    }

    /**
     * The feedback is posted with the item's resId in the pkid field. On error 0 the item is
     * marked isfeedback 1, so the menu disables the button on its next open. The server's body is
     * toasted either way.
     */
    public void feedback(final ResFile.DataBean res, int isKnow, String feedbackInfo) {
        OkHttpUtils.post().url(Const.mUrl + "/api/resource/student_resource_feedbak_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("pkid", res.getResId() + "")
                .addParams("status", isKnow + "")
                .addParams("feedbackInfo", feedbackInfo)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp httpResp = GsonUtils.from(response, HttpResp.class);

                if (httpResp.getError() == 0) {
                    res.setIsfeedback(1);
                }

                MyToast.showShort(httpResp.getBody());
            }
        });
    }


    /**
     * Type 1 public resources are refused. For other types, the confirm label sits on the negative
     * button and is the one that calls del, while the cancel label on the positive button only
     * closes the dialog.
     */
    public void onDel() {

        if (res.getType() == 1) {
            Toast.makeText(getContext(), "公共资源不能删除", Toast.LENGTH_SHORT).show();

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("确定要删除该资源吗?");
            alert.setMessage(res.getTitle());
            alert.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    del();
                }
            });
            alert.setPositiveButton("取消", null);
            alert.show();
        }

    }

    /**
     * The item is removed from the adapter only on error 0. It reads the res field when the
     * response arrives, and the server's message is toasted in every case.
     */
    public void del() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_delete")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("pkid", "" + res.getPkid())
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp httpResp = GsonUtils.from(response, HttpResp.class);
                if (httpResp.getError() == 0) {
                    adapter.delItem(res);
                }
                Toast.makeText(getContext(), httpResp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The URL row is shown only for URL resources, but the text of its field is read and sent
     * whatever the type is. An empty title after trimming only shows a toast, and the dialog still
     * closes as AlertDialog buttons do.
     */
    public void onModify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_res, null);
        final TextView titleTx = (TextView) view.findViewById(R.id.title);
        titleTx.setFilters(Const.TITLE_INPUT_FILTERS);
        titleTx.setSelectAllOnFocus(true);
        titleTx.setText(res.getTitle());
        titleTx.setHint("标题");
        final TextView infoTx = (TextView) view.findViewById(R.id.url);
        if (res.getFileType().equals("url")) {
            view.findViewById(R.id.info).setVisibility(View.VISIBLE);
            infoTx.setText(res.getFileName());
        }
        builder.setView(view);
        builder.setTitle("编辑");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String title = titleTx.getText().toString().trim();
                String url = infoTx.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(getContext(), "标题不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    modify(title, url);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    /**
     * The local item changes only on error 0. The file name is replaced only for URL resources,
     * matching the field that onModify shows.
     */
    public void modify(final String title, final String url) {
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_edit")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("pkid", "" + this.res.getPkid())
                .addParams("title", title);
        postFormBuilder.addParams("urls", url);
        postFormBuilder.build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp httpResp = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(httpResp.getBody());
                if (httpResp.getError() == 0) {
                    res.setTitle(title);
                    if (res.getFileType().equals("url")) {
                        res.setFileName(url);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Percent done is downloaded times 100 over total. For example, 300 of 1200 bytes gives 300 *
     * 100.0f / 1200 = 25.0, cast to 25. With no matching row it returns 0.
     */
    private int query(long downloadID) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int size = c.getInt(sizeIndex);
            int downloaded = c.getInt(downloadedIndex);
            int progress = (int) (downloaded * 100.0f / size);
            c.close();
            return progress;
        }
        return 0;
    }

    /**
     * On error 0 the item is marked pushed, so the next menu open disables push and enables count.
     * The server's message is always toasted.
     */
    public void push() {

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/resource_push")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("resourceId", "" + res.getPkid())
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
                Toast.makeText(getContext(), resp.getBody(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This is the OkHttp path. It refuses a resource that already has a downProMap entry, an empty
     * URL, or a file name that would resolve outside dirFile. onBefore seeds the progress at 0,
     * starts the menu poller and logs the download to the server.
     */
    public void downloadRes(final ResFile.DataBean res) {

        if (downProMap.containsKey(res.getResId())) {
            MyToast.showShort("下载中");
            return;
        }

        if (TextUtils.isEmpty(res.getUrl())) {
            Toast.makeText(getContext(), "资源路径异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stops names such as "../x" from writing outside the download directory.
        if (!isInsideDir(dirFile, res.getFileName())) {
            Toast.makeText(getContext(), "资源路径异常", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = res.getUrl();
        OkHttpUtils.get().url(url)
                .build().execute(new FileCallBack(dirFile.getPath(), res.getFileName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // -1 tells onDownProgress to drop the entry and reset the label to download.
                downProMap.put(res.getResId(), -1);
                MyToast.showShort(e.getLocalizedMessage());
            }

            @Override
            public void onResponse(File response, int id) {
                MyToast.showShort("下载成功");
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                downProMap.put(res.getResId(), 0);
                onDownProgress();
                setRemoteDown(res);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress runs from 0 to 1, so 0.42 is stored as 42. The cast truncates, so 0.999
                // becomes 99.
                downProMap.put(res.getResId(), (int) (progress * 100));
            }
        });
    }


    /**
     * Canonical paths resolve ".." and symlinks. The appended separator stops a sibling such as
     * "res2" from matching "res". For example, dir /d/res with name "a.pdf" gives /d/res/a.pdf,
     * which starts with "/d/res/" and so returns true. A null name or an IOException returns
     * false.
     */
    private boolean isInsideDir(File dir, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads res on every run, so it follows whichever item the menu shows, and does nothing when
     * that item has no entry. Otherwise it updates the label and posts itself again every 500 ms
     * until the value reaches -1 or 100, or until dismiss or detach clears the handler.
     */
    private void onDownProgress() {
        int resId = res.getResId();
        if (downProMap.containsKey(resId)) {
            int pro = downProMap.get(resId);
            if (pro == -1) {
                downProMap.remove(resId);
                progressTx.setText("下载");
            } else if (pro == 100) {
                downProMap.remove(resId);
                progressTx.setText("打开");
                downIcon.setImageResource(R.drawable.res_open_sel);
            } else {
                progressTx.setText("下载中.." + pro + "%");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onDownProgress();
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        }
    }

    /**
     * This is the DownloadManager path. A download counts as in progress when its title is among
     * doingMap's values, so two resources with the same title block each other. On enqueue it
     * records id to title, starts the one-second poller and logs the download to the server.
     */
    public void downloadFile(ResFile.DataBean res) {
        File file = FileUtil.getResFile(dirFile, res);
        if (file.exists()) {
            Toast.makeText(getContext(), "已下载", Toast.LENGTH_SHORT).show();
        } else if (doingMap.containsValue(res.getTitle())) {
            Toast.makeText(getContext(), "下载中", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(res.getUrl())) {
            Toast.makeText(getContext(), "资源路径异常", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("cyd", "down:" + res.getUrl());
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(res.getUrl()));
            request.setTitle(res.getFileName());
            // Keeps the system notification visible while the download runs and after it
            // completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            Uri uri = Uri.fromFile(file);
            request.setDestinationUri(uri);
            long id = downloadManager.enqueue(request);
            doingMap.put(id, res.getTitle());
            showDownProgress(id);
            setRemoteDown(res);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. Both
     * pollers post here, and both the dismiss and detach paths clear it.
     */
    Handler handler = new Handler();

    /**
     * Polls once a second. It stops when no item is bound, when the id has left doingMap, or when
     * the menu now shows an item with a different title. On success or failure it removes the id
     * and shows open if hasDown passes, otherwise download.
     */
    private void showDownProgress(final long id) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (res == null) {
                    return;
                }
                String title = doingMap.get(id);
                if (title == null || !title.equals(res.getTitle())) {
                    return;
                }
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
                    // Still pending or running, including the -1 returned when no row is found, so
                    // it shows the percent and schedules the next check.
                    int progress = query(id);
                    progressTx.setText("下载中.." + progress + "%");
                    showDownProgress(id);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Returns the DownloadManager status column. It returns -1 when no row matches, for example
     * when the download was removed, and -1 equals neither success nor failure.
     */
    private int queryStatus(long downloadID) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor c = downloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(statusIndex);
            c.close();
            return status;
        }
        if (c != null) {
            c.close();
        }
        return -1;
    }

    /**
     * Exists and exactly the expected size. A partial file or one of a different size counts as
     * not downloaded, so the menu offers download again.
     */
    public boolean hasDown(ResFile.DataBean res) {
        File file = FileUtil.getResFile(dirFile, res);
        return file != null && file.exists() && file.length() == res.getFileSize();
    }

    /**
     * Tells the server this user started a download of the item, tagged with the fragment's
     * status. The response is only logged.
     */
    private void setRemoteDown(ResFile.DataBean res) {
        OkHttpUtils.post().url(Const.mUrl + "/api/resource/set_dowload_log")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addParams("classId", classId)
                .addParams("status", status + "")
                .addParams("resId", res.getPkid() + "")
                .build().execute(new MyCallback() {
            @Override
            public void onResponse(String response, int id) {
                Log.i("cyd", "set  download success");
            }
        });
    }

    /**
     * ClickUtil.isFastClick drops rapid repeated taps. Every action except download closes the
     * menu first, and edit branches on role into onModify for teachers or onFeedback for students.
     */
    View.OnClickListener resClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (ClickUtil.isFastClick()) {
                return;
            }
            switch (v.getId()) {

                case R.id.push:
                    resDilog.dismiss();
                    onPush();
                    break;

                case R.id.del:
                    resDilog.dismiss();
                    onDel();
                    break;

                case R.id.count:
                    resDilog.dismiss();
                    onCount();
                    break;
                case R.id.edit:
                    resDilog.dismiss();
                    if (MyApp.isTeacher()) {
                        onModify();
                    } else {
                        onFeedback();
                    }
                    break;
                case R.id.down:
                    onDown();
                    break;
                case R.id.cancel:
                    resDilog.dismiss();
                    break;
            }


        }
    };

}
