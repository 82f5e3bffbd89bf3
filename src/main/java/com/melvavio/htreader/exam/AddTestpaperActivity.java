/*
 * Builds a new exam paper for the book and class passed in the intent extras. The screen loads the
 * book's chapter catalogue, and the user then picks a start chapter, an end chapter and a title.
 * Next either posts the range for automatic question statistics and opens AutoGenerateActivity, or
 * posts the title to a word check and opens ManualGenerateActivity. The header's right button
 * takes a different path: a chapter pick requests an import URL and opens UploadUrlActivity. The
 * selection is kept in public static fields that outlive the instance, and an ExitEvent on
 * EventBus closes the screen.
 */
package com.melvavio.htreader.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.resourse.UpUrl;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddTestpaperActivity extends MyActivity {

    TextView startChapter;
    TextView endChapter;
    TextView examTitleTx;
    RadioGroup groupType;
    /**
     * Guards both submit requests against duplicates. It is set before the request and cleared on
     * a network error, on a nonzero server error code, or in onResume. After a successful launch
     * it stays true until this screen resumes.
     */
    boolean waiting;
    BookCatelog catelog;

    public static long startTime;
    public static long endTime;
    public static String examTitle;
    public static String classId;
    public static String chapterStartId;
    public static String chapterEndId;
    public static String bookId;
    /**
     * chapterList and chapterItems are parallel. A dialog row index i maps to chapterList.get(i),
     * and both stay unset until getChapters gets a zero error code.
     */
    public static List<BookCatelog.DataBean> chapterList;
    public static String[] chapterItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam);

        back();
        title("添加试卷");
        right("上传新题");
        examTitleTx = findViewById(R.id.exam_title);
        groupType = findViewById(R.id.group_type);
        startChapter = findViewById(R.id.chapter_start);
        endChapter = findViewById(R.id.chapter_end);
        startChapter.setOnClickListener(this);
        endChapter.setOnClickListener(this);
        // Either extra can be null if the caller omits it. It would then be sent as-is in every
        // request below.
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        findViewById(R.id.next).setOnClickListener(this);


        examTitleTx.setHint("请输入试卷名称" + Const.TITLE_LENGTH_TIP);
        examTitleTx.setText("试卷" + DateUtils.getDateStr());
        examTitleTx.setFilters(Const.TITLE_INPUT_FILTERS);
        // The ids are static and keep values from an earlier instance. Without this reset, an old
        // selection would pass the Next checks while both chapter labels are empty.
        chapterStartId = null;
        chapterEndId = null;
        getChapters();
        // Registered here and unregistered in onDestroy, so ExitEvent only finishes a live
        // instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEvent(ExitEvent e) {
        finish();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chapter_start:
                chooseChapter("考试范围-起", 1);
                break;
            case R.id.chapter_end:
                chooseChapter("考试范围-止", 2);
                break;
            case R.id.next:
                // Drops taps that ClickUtil counts as too fast, before any validation runs.
                if (ClickUtil.isFastClick())
                    return;
                examTitle = examTitleTx.getText().toString().trim();

                if (TextUtils.isEmpty(examTitle)) {
                    MyToast.showShort("请输入试卷名称");
                    return;
                }
                if (TextUtils.isEmpty(chapterStartId)) {
                    MyToast.showShort("请选择开始章节");
                    return;
                }
                if (TextUtils.isEmpty(chapterEndId)) {
                    MyToast.showShort("请选择结束章节");
                    return;
                }
                // Compares chapter pkids as integers, not list positions. For example, start 12
                // and end 9 are rejected even if chapter 12 is listed first. The ids come from
                // getPkid ints, so valueOf always gets digits.
                if (Integer.valueOf(chapterStartId) > Integer.valueOf(chapterEndId)) {
                    Toast.makeText(context, "考试开始章节不能大于结束章节", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the auto radio button goes to statistics. Any other checked button, or
                // none, goes through badWord.
                if (groupType.getCheckedRadioButtonId() == R.id.auto) {
                    loadExamData();
                } else {
                    badWord();
                }
                break;
            case R.id.right:
                chooseChapter();
                break;
        }
    }

    /**
     * type 1 fills the start fields and type 2 the end fields; any other value makes a pick do
     * nothing.
     */
    public void chooseChapter(String title, int type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setNegativeButton("取消", null);
        builder.setItems(chapterItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    // Stored as text so the TextUtils.isEmpty checks in onClick can test it.
                    chapterStartId = "" + chapterList.get(which).getPkid();
                    startChapter.setText(chapterItems[which]);
                }
                if (type == 2) {
                    chapterEndId = "" + chapterList.get(which).getPkid();
                    endChapter.setText(chapterItems[which]);
                }
            }
        });
        builder.show();
    }


    /**
     * Fetches the book's catalogue. On a zero error code it fills chapterList and the title array
     * the dialogs show. Otherwise it shows the server's body text, and a network error only runs
     * MyCallback's default handling.
     */
    public void getChapters() {
        OkHttpUtils.post().url(Const.mUrl + "/api/book/get_catalog").addParams("apikey", MyApp.API_KEY)
                .addParams("bookId", bookId)
                .build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    // The parsed object is used without a null check; only a null response string
                    // is skipped.
                    catelog = GsonUtils.from(response, BookCatelog.class);
                    if (catelog.getError() == 0) {
                        chapterList = catelog.getData();
                        chapterItems = new String[chapterList.size()];
                        for (int i = 0; i < chapterList.size(); i++) {
                            chapterItems[i] = chapterList.get(i).getTitle();
                        }
                    } else {
                        MyToast.showShort(catelog.getBody());
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the user submit again after returning from a generate screen, since success leaves
        // waiting true.
        waiting = false;
    }

    public void loadExamData() {
        if (waiting)
            return;
        waiting = true;
        // Sends teacher id, book, class, the chapter range and title. The screen opened on success
        // gets the server's counts in a QuesAmount.
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/auto_testpapers_tatistics_V162").addParams("apikey", MyApp.API_KEY)
                .addParams("teacherId", MyApp.USER_ID + "")
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("chapterIdStart", chapterStartId)
                .addParams("chapterIdEnd", chapterEndId)
                .addParams("title", examTitle)
                .build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // onBefore and onAfter bracket the request with the progress dialog, so it is
                // dismissed on both success and error.
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                AutoGenerateActivity.QuesAmount amount = GsonUtils.from(response, AutoGenerateActivity.QuesAmount.class);
                // Only a zero error code opens the next screen. Any other code re-enables Next and
                // shows the body text.
                if (amount.getError() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, AutoGenerateActivity.class);
                    // The whole QuesAmount object travels as the "amount" extra.
                    intent.putExtra("amount", amount);
                    startActivity(intent);
                } else {
                    waiting = false;
                    MyToast.showShort(amount.getBody());
                }
            }
        });
    }

    /**
     * Posts just the title to the word-check endpoint. It shares the waiting guard and progress
     * handling with loadExamData.
     */
    public void badWord() {
        if (waiting)
            return;
        waiting = true;
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/exists_badWords").addParams("apikey", MyApp.API_KEY)
                .addParams("title", examTitle)
                .build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                waiting = false;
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
                // QuesAmount is reused here only for its error code and body message.
                AutoGenerateActivity.QuesAmount amount = GsonUtils.from(response, AutoGenerateActivity.QuesAmount.class);
                if (amount.getError() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, ManualGenerateActivity.class);
                    // Opened with no extras; the chosen title and chapter ids remain in this
                    // class's static fields.
                    startActivity(intent);
                } else {
                    waiting = false;
                    MyToast.showShort(amount.getBody());
                }
            }
        });
    }

    /**
     * Unlike the submit calls, this uses no waiting guard, so every pick sends a request. A
     * nonzero error code or a network error shows nothing.
     */
    public void getUploadQuestUrl(final int chapterId) {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_exam_import_url").addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .addParams("bookId", bookId)
                .addParams("chapterId", chapterId + "")
                .build().execute(new MyCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    UpUrl upUrl = GsonUtils.from(response, UpUrl.class);
                    if (upUrl.getError() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, UploadUrlActivity.class);
                        // The import URL and the server's body text are passed on as the "url" and
                        // "tip" extras.
                        intent.putExtra("url", upUrl.getData().getUrl());
                        intent.putExtra("tip", upUrl.getBody());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Single-pick variant for the header button. It uses the same parallel arrays as the range
     * dialogs, but does not change the exam range.
     */
    public void chooseChapter() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择章节");
        builder.setNegativeButton("取消", null);
        builder.setItems(chapterItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the chapter's pkid, not its row index, as the chapterId parameter.
                int pkid = chapterList.get(which).getPkid();
                getUploadQuestUrl(pkid);
            }
        });
        builder.show();
    }


}
