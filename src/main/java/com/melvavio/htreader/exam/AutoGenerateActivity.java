/*
 * Builds a screen where, for each question type, the user picks how many hard, medium and easy
 * questions to draw and a score per question, then previews or submits an automatically generated
 * test paper. The type list arrives as a serialized QuesAmount intent extra (loadData can also
 * fetch it), and addView turns each entry into a row whose TextViews sit at the same index in five
 * parallel arrays. Picker dialogs write chosen values back into those views; countNum reads them
 * into QuesDataBean objects inside commitData, and initData adds paper-level fields from static
 * fields of AddTestpaperActivity before preview or postData sends them. The waiting flag blocks
 * duplicate submissions, and an ExitEvent on EventBus closes the screen.
 */
package com.melvavio.htreader.exam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.DimensionUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AutoGenerateActivity extends MyActivity  {
    /**
     * Holds the response whose data list order defines row index i everywhere: in the view arrays,
     * in countNum and in showConfirmDialog.
     */
    QuesAmount amount = null;

    LinearLayout content;
    /**
     * Parallel arrays with one slot per DataBean; addView sizes and fills them, and slot i in each
     * belongs to the same question-type row.
     */
    TextView[] amountViewArr;
    TextView[] scoreViewArr;
    TextView[] highViewArr;
    TextView[] midViewArr;
    TextView[] lowViewArr;
    /**
     * The view whose picker dialog is open; the dialog listeners write the chosen value into it,
     * so it must be assigned before selectNum or selectScore shows a dialog.
     */
    TextView currentClick;
    ScrollView scrollView;

    /**
     * Row of the last clicked difficulty cell; selectNum's listener uses it to recompute that
     * row's total.
     */
    int index;
    View createV;
    /**
     * Set when postData starts and cleared on request error, on a non-zero error reply, or in
     * onResume, so a second tap cannot send another request while one is pending.
     */
    boolean waiting;

    LayoutInflater inflater;
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag is the row index, and the keyed tags hold the selectable maximum and
            // the dialog title, all set in addView. Cells without questions are disabled there, so
            // only cells that carry these tags reach this handler.
            index = (int) v.getTag();
            currentClick = (TextView) v;
            int maxNum = (int) v.getTag(R.id.level_max);
            String title = (String) v.getTag(R.id.level_title);
            selectNum(title, maxNum);
        }
    };

    //分数选择
    View.OnClickListener socl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Score cells carry only their dialog title as the plain tag and keep no row index;
            // the chosen value simply stays in the view until countNum reads it.
            currentClick = (TextView) v;
            String title = (String) v.getTag();
            selectScore(title);
        }
    };

    /**
     * Range offered by selectScore; with min 1 and max 50 the list holds 50 entries, "1" to "50".
     * selectNum's own max parameter hides this field.
     */
    int max = 50; //最大分值
    int min = 1; //最小分值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_generate);
        EventBus.getDefault().register(this);
        back();
        title("智能组卷");

        scrollView = (ScrollView) findViewById(R.id.scroll);
        content = (LinearLayout) findViewById(R.id.content);
        inflater = LayoutInflater.from(this);
        createV = findViewById(R.id.create);
        findViewById(R.id.create).setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);

        // The launching intent must carry a QuesAmount under "amount"; error 0 builds the rows,
        // any other value shows the empty state.
        amount = (QuesAmount) getIntent().getSerializableExtra("amount");
        if (amount.getError() == 0) {
            addView(amount.getData());
        } else {
            setEmpty(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here allows a new submission after returning to this screen, for
        // example from the preview page.
        waiting = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives ExitEvent, which postData posts after a successful submit; registration in onCreate
     * and removal in onDestroy bound when it can arrive.
     */
    @Subscribe
    public void onEvent(ExitEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.create:
                // Creating is skipped when there are no question types; the preview branch has no
                // such check.
                if (amount.getData() == null || amount.getData().size() <= 0) {
                    break;
                }
                countNum(true);
                break;
            case R.id.preview:
                countNum(false);
                break;
        }
    }

    /**
     * Posts the teacher's id and the API key to the cached_data clear endpoint; only the failure
     * path changes state, by clearing waiting.
     */
    public void withCache() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/clear/memcached/cached_data")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("teacherId", MyApp.USER_ID + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                waiting = false;
            }

            @Override
            public void onResponse(String response, int id) {

                HttpResp httpR = GsonUtils.from(response, HttpResp.class);
            }
        });
    }

    /**
     * Requests per-type question counts for the book, class and chapter range stored statically in
     * AddTestpaperActivity, showing progress around the call. A successful reply rebuilds rows
     * exactly as onCreate does, and a null body is ignored.
     */
    public void loadData() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/auto_testpapers_tatistics_V162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("teacherId", MyApp.USER_ID + "")
                .addParams("bookId", AddTestpaperActivity.bookId)
                .addParams("classId", AddTestpaperActivity.classId)
                .addParams("chapterIdStart", AddTestpaperActivity.chapterStartId)
                .addParams("chapterIdEnd", AddTestpaperActivity.chapterEndId)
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
                if (response == null) {
                    return;
                }
                amount = GsonUtils.from(response, QuesAmount.class);
                if (amount.getError() == 0) {
                    addView(amount.getData());
                } else {
                    setEmpty(true);
                }
            }
        });
    }

    /**
     * Inflates one row per DataBean and stores its views at index i. A difficulty cell with a
     * positive count starts at "0" and stores that count as level_max, which caps its picker:
     * hardnumber 3 offers "0" to "3". A cell with count 0 is disabled, shows a hint, loses its
     * drawables and keeps empty text, which selectNum and countNum read as 0.
     */
    public void addView(List<QuesAmount.DataBean> data) {
        amountViewArr = new TextView[data.size()];
        scoreViewArr = new TextView[data.size()];
        highViewArr = new TextView[data.size()];
        midViewArr = new TextView[data.size()];
        lowViewArr = new TextView[data.size()];

        for (int i = 0; i < data.size(); i++) {
            QuesAmount.DataBean d = data.get(i);

            View blank = inflater.inflate(R.layout.autoexamtype_item, content, false);

            amountViewArr[i] = blank.findViewById(R.id.amount);
            scoreViewArr[i] = blank.findViewById(R.id.score);
            highViewArr[i] = blank.findViewById(R.id.hign_level);
            midViewArr[i] = blank.findViewById(R.id.mid_level);
            lowViewArr[i] = blank.findViewById(R.id.low_level);
            // Row index used by ocl to set index for the total recalculation.
            highViewArr[i].setTag(i);
            midViewArr[i].setTag(i);
            lowViewArr[i].setTag(i);

            if (d.getHardnumber() > 0) {
                highViewArr[i].setText(String.valueOf(0));
                highViewArr[i].setTag(R.id.level_max, d.getHardnumber());
            } else {
                highViewArr[i].setEnabled(false);
                highViewArr[i].setHint("暂无");
                highViewArr[i].setCompoundDrawables(null, null, null, null);
            }
            if (d.getMiddlenumber() > 0) {
                midViewArr[i].setText(String.valueOf(0));
                midViewArr[i].setTag(R.id.level_max, d.getMiddlenumber());
            } else {
                midViewArr[i].setEnabled(false);
                midViewArr[i].setHint("暂无");
                midViewArr[i].setCompoundDrawables(null, null, null, null);
            }

            if (d.getEasynumber() > 0) {
                lowViewArr[i].setText(String.valueOf(0));
                lowViewArr[i].setTag(R.id.level_max, d.getEasynumber());
            } else {
                lowViewArr[i].setEnabled(false);
                lowViewArr[i].setHint("暂无");
                lowViewArr[i].setCompoundDrawables(null, null, null, null);
            }

            // Each row starts with score 1 and total 0, so an untouched row contributes nothing to
            // the paper.
            scoreViewArr[i].setText(String.valueOf(1));
            amountViewArr[i].setText(String.valueOf(0));

            // The dialog title joins the type title with the difficulty label.
            highViewArr[i].setTag(R.id.level_title, d.getTitle() + "——高等难度");
            midViewArr[i].setTag(R.id.level_title, d.getTitle() + "——中等难度");
            lowViewArr[i].setTag(R.id.level_title, d.getTitle() + "——低等难度");


            highViewArr[i].setOnClickListener(ocl);
            midViewArr[i].setOnClickListener(ocl);
            lowViewArr[i].setOnClickListener(ocl);


            // Score cells get their dialog title as the plain tag, unlike difficulty cells, whose
            // plain tag is the row index.
            scoreViewArr[i].setTag(d.getTitle() + "——分值");
            scoreViewArr[i].setOnClickListener(socl);

            ((TextView) blank.findViewById(R.id.type)).setText(d.getTitle());
            content.addView(blank);
        }
    }

    /**
     * One instance reused by preview and submit; countNum replaces its quesData and initData
     * overwrites the paper fields on every call.
     */
    CommitData commitData = new CommitData();

    /**
     * Copies the paper settings just before sending. Integer.valueOf throws NumberFormatException
     * if a chapter id is not numeric. startTime and endTime are not assigned here, so they stay
     * null and Gson leaves them out of the JSON by default.
     */
    public void initData() {
        commitData.setBookId(AddTestpaperActivity.bookId);
        commitData.setChapterIdStart(Integer.valueOf(AddTestpaperActivity.chapterStartId));
        commitData.setChapterIdEnd(Integer.valueOf(AddTestpaperActivity.chapterEndId));
        commitData.setClassId(AddTestpaperActivity.classId);
        commitData.setTitle(AddTestpaperActivity.examTitle);
        commitData.setTeacherId(String.valueOf(MyApp.USER_ID));
    }

    /**
     * Offers "0" to max, max + 1 items in all. A pick writes into currentClick, then the row's
     * three difficulty cells are summed into its total cell; hard "2", medium "1" and an empty
     * easy cell give "3".
     */
    public void selectNum(String title, int max) {
        final String[] data = new String[max + 1];
        for (int i = 0; i < max + 1; i++) {
            data[i] = String.valueOf(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentClick.setText(data[which]);

                CharSequence h = highViewArr[index].getText();
                CharSequence m = midViewArr[index].getText();
                CharSequence l = lowViewArr[index].getText();

                int hVal = 0;
                // Empty text, from a disabled cell, counts as 0.
                if (!TextUtils.isEmpty(h)) {
                    hVal = Integer.valueOf(h.toString());
                }
                int mVal = 0;
                if (!TextUtils.isEmpty(m)) {
                    mVal = Integer.valueOf(m.toString());
                }
                int lVal = 0;
                if (!TextUtils.isEmpty(l)) {
                    lVal = Integer.valueOf(l.toString());
                }
                amountViewArr[index].setText("" + (hVal + mVal + lVal));
            }
        });
        builder.show();
    }

    /**
     * The array holds max - min + 1 entries filled from min upward at slot i - 1, which matches
     * the slot only while min is 1; picking item which sets the score to which + 1.
     */
    public void selectScore(String title) {
        final String[] data = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            data[i - 1] = String.valueOf(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentClick.setText(data[which]);
            }
        });
        builder.show();
    }

    /**
     * Reads every row into a QuesDataBean and totals the counts and points; c true opens the
     * confirmation dialog, false opens the preview. Two rows of 3 questions at 2 points and 2 at 5
     * points give totalNum 5 and totalScore 3*2 + 2*5 = 16. With totalNum 0 only an alert shows,
     * although quesData has already been replaced.
     */
    public void countNum(boolean c) {
        int size = amount.getData().size();
        int[] num = new int[size];
        int[] score = new int[size];
        int totalNum = 0, totalScore = 0;

        List<QuesDataBean> quesDataList = new ArrayList<QuesDataBean>();
        for (int i = 0; i < size; i++) {
            QuesDataBean quesData = new QuesDataBean();
            // The same index ties the row's values to the type's pkid sent back to the server.
            quesData.setPkId(amount.getData().get(i).getPkid());

            // Empty cells leave the slot at its default 0.
            if (!TextUtils.isEmpty(amountViewArr[i].getText())) {
                num[i] = Integer.valueOf(amountViewArr[i].getText().toString());
            }
            if (!TextUtils.isEmpty(scoreViewArr[i].getText())) {
                score[i] = Integer.valueOf(scoreViewArr[i].getText().toString());
            }
            quesData.setNumber("" + num[i]);
            quesData.setScore("" + score[i]);
            totalNum += num[i];
            totalScore += (num[i] * score[i]);
            // Disabled difficulty cells have empty text, so "0" is sent in their place and every
            // count field is filled.
            if (!TextUtils.isEmpty(highViewArr[i].getText())) {
                quesData.setHardnumber(highViewArr[i].getText().toString());
            } else {
                quesData.setHardnumber("0");
            }
            if (!TextUtils.isEmpty(midViewArr[i].getText())) {
                quesData.setMiddlenumber(midViewArr[i].getText().toString());
            } else {
                quesData.setMiddlenumber("0");
            }
            if (!TextUtils.isEmpty(lowViewArr[i].getText())) {
                quesData.setEasynumber(lowViewArr[i].getText().toString());
            } else {
                quesData.setEasynumber("0");
            }

            quesDataList.add(quesData);
        }
        commitData.setQuesData(quesDataList);
        if (totalNum == 0) {
            DialogUtil.alert(context, "请先添加题目后再创建试卷!");
        } else {
            if (c) {
                showConfirmDialog(totalNum, totalScore, num, score);
            } else {
                preview();
            }

        }
    }

    /**
     * Builds the confirmation dialog in code: a summary line, one line per type with its count and
     * subtotal num[i] * score[i], and a cancel and a create button. Create dismisses the dialog
     * and calls postData, which reads commitData as countNum left it.
     */
    public void showConfirmDialog(int totalNum, int totalScore, int[] num, int[] score) {
        final Dialog dialog = new Dialog(context);
        LinearLayout view = new LinearLayout(context);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(100, 100, 100, 100);

        TextView total = new TextView(context);
        total.setText("当前题目总数：" + totalNum + "  分值：" + totalScore);
        total.setTextColor(Color.parseColor("#333333"));
        total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentLp.bottomMargin = 20;
        view.addView(total, contentLp);
        contentLp.bottomMargin = 20;
        for (int i = 0; i < amount.getData().size(); i++) {
            TextView content = new TextView(context);
            content.setText(amount.getData().get(i).getTitle() + ":" + num[i] + "个  分值：" + num[i] * score[i] + "分");

            view.addView(content);
        }

        // pp starts as 5dp of button padding and is later reused as the 100dp button width.
        int pp = (int) DimensionUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pp, pp, pp, pp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button create = new Button(context);
        create.setText("生成试卷");
        create.setTextColor(Color.WHITE);
        create.setGravity(Gravity.CENTER);
        create.setPadding(pp, pp, pp, pp);
        create.setBackgroundResource(R.drawable.button_theme);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps; postData's waiting flag also blocks a
                // second request.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                dialog.dismiss();
                postData();
            }
        });
        pp = (int) DimensionUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(pp, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.addView(cancel, btnParams);

        btnParams = new LinearLayout.LayoutParams(pp, ViewGroup.LayoutParams.MATCH_PARENT);
        btnParams.leftMargin = (int) DimensionUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        itemView.addView(create, btnParams);

        contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLp.topMargin = (int) DimensionUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        view.addView(itemView, contentLp);

        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Serializes commitData with Gson and opens NewWebViewActivity on the preview page. The JSON
     * is appended as-is after ?data= and is also passed on its own as the "data" extra.
     */
    public void preview() {
        initData();
        Gson gson = new Gson();
        String data = gson.toJson(commitData);
        String url = Const.mUrl + "/h5/autoexam_testpaper_preview_v162";
        String tmp = url + "?data=" + data;
        Intent intent = new Intent();
        intent.setClass(context, NewWebViewActivity.class);
        intent.putExtra("url", tmp);
        intent.putExtra("title", "试卷预览");
        intent.putExtra("type", "preview_auto");
        intent.putExtra("data", data);
        startActivity(intent);
    }

    //生成试卷，使用成员变量中的数据
    public void postData() {
        // Returns at once while a submission is pending. Sends commitData as JSON in the data
        // parameter; the reply body is always shown as a toast. Error 0 posts MyEvent(0) and
        // ExitEvent and finishes, and any other value clears waiting so the user can retry.
        if (waiting) {
            return;
        }
        waiting = true;
        initData();
        Gson gson = new Gson();
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/auto_testpaper_V162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", gson.toJson(commitData))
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
                HttpResp httpR = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(httpR.getBody());
                if (httpR.getError() == 0) {
                    // ExitEvent also reaches this activity's own onEvent, which calls finish as
                    // well.
                    EventBus.getDefault().post(new MyEvent(0));
                    EventBus.getDefault().post(new ExitEvent());

                    finish();
                } else {
                    waiting = false;
                }
            }
        });
    }


    /**
     * 智能组卷返回的数据对象
     */
    public static class QuesAmount implements Serializable {

        /**
         * Filled by Gson from the statistics reply: error 0 means data holds the question types,
         * and body is a message text. Serializable lets the object travel as an intent extra.
         */
        private int error;
        private String body;
        private List<DataBean> data;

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

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One question type with the number of questions available at each difficulty; each count
         * caps the matching picker, and pkid is sent back as QuesDataBean.pkId.
         */
        public static class DataBean implements Serializable{

            private int pkid;
            private String title;
            private int easynumber;
            private int hardnumber;
            private int middlenumber;

            public int getMiddlenumber() {
                return middlenumber;
            }

            public void setMiddlenumber(int middlenumber) {
                this.middlenumber = middlenumber;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getPkid() {
                return pkid;
            }

            public void setPkid(int pkid) {
                this.pkid = pkid;
            }

            public int getEasynumber() {
                return easynumber;
            }

            public void setEasynumber(int easynumber) {
                this.easynumber = easynumber;
            }

            public int getHardnumber() {
                return hardnumber;
            }

            public void setHardnumber(int hardnumber) {
                this.hardnumber = hardnumber;
            }
        }
    }

    /**
     * Request payload for preview and submit; Gson uses the field names as JSON keys, so renaming
     * a field changes what is sent.
     */
    static class CommitData implements Serializable {

        private String teacherId;

        private int chapterIdStart;

        private int chapterIdEnd;
        private String bookId;

        private String classId;

        private String title;

        private String startTime;

        private String endTime;

        private List<QuesDataBean> quesData;

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public int getChapterIdStart() {
            return chapterIdStart;
        }

        public void setChapterIdStart(int chapterIdStart) {
            this.chapterIdStart = chapterIdStart;
        }

        public int getChapterIdEnd() {
            return chapterIdEnd;
        }

        public void setChapterIdEnd(int chapterIdEnd) {
            this.chapterIdEnd = chapterIdEnd;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public List<QuesDataBean> getQuesData() {
            return quesData;
        }

        public void setQuesData(List<QuesDataBean> quesData) {
            this.quesData = quesData;
        }
    }

    /**
     * Per-type selection sent inside CommitData; counts and score are strings taken from view
     * text. quesTypeId is not assigned by countNum, so it stays null and is left out of the JSON.
     */
    static class QuesDataBean implements Serializable {

        private int pkId;
        private String quesTypeId;
        private String number;
        private String easynumber;
        private String middlenumber;
        private String hardnumber;
        private String score;

        public int getPkId() {
            return pkId;
        }

        public void setPkId(int pkId) {
            this.pkId = pkId;
        }

        public String getQuesTypeId() {
            return quesTypeId;
        }

        public void setQuesTypeId(String quesTypeId) {
            this.quesTypeId = quesTypeId;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getEasynumber() {
            return easynumber;
        }

        public void setEasynumber(String easynumber) {
            this.easynumber = easynumber;
        }

        public String getMiddlenumber() {
            return middlenumber;
        }

        public void setMiddlenumber(String middlenumber) {
            this.middlenumber = middlenumber;
        }

        public String getHardnumber() {
            return hardnumber;
        }

        public void setHardnumber(String hardnumber) {
            this.hardnumber = hardnumber;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

}
