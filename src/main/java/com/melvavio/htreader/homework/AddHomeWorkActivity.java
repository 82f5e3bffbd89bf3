/*
 * Lets a teacher compose a homework with a title, start and end times, a difficulty and a growing
 * list of question rows, then submit it. addItem inflates the rows into ques_group, and their add,
 * delete and score buttons route back to onClick, which also opens the time pickers and starts
 * submission. getHomeworks validates every field into the shared homework object and asks for
 * confirmation first when the homework is scored; postData then sends it as JSON. The waiting flag
 * blocks a second request while one is pending, and success broadcasts a MyEvent and closes the
 * screen.
 */
package com.melvavio.htreader.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.Homework;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.TimeDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加作业
 */
public class AddHomeWorkActivity extends MyActivity {
    /**
     * Book and class ids come from intent extras and are copied into the homework on each submit.
     */
    String bookId;
    TextView homeworkTitleTx;
    TextView endTimeTx;
    TextView startTimeTx;
    LinearLayout ques_group;
    View submit;
    /**
     * 作业类型 1 不设分值 2 需设分值
     */
    int homeworkType;
    RadioGroup group;
    int level;
    /**
     * 分值范围
     */
    int max = 100, min = 1;
    /**
     * One Homework instance is reused; each submit attempt overwrites its fields, so an aborted
     * attempt can leave some fields set from that attempt.
     */
    Homework homework = new Homework();
    String classId;
    /**
     * 作业总分
     */
    int totalScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_home_work);
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        back();
        title("添加作业题");
        // A missing extra falls back to type 1, so rows hide their score field and no score is
        // required.
        homeworkType = getIntent().getIntExtra("homework_type", 1);
        homeworkTitleTx = (TextView) findViewById(R.id.homewor_title);
        startTimeTx = (TextView) findViewById(R.id.start_time);
        endTimeTx = (TextView) findViewById(R.id.end_time);
        ques_group = (LinearLayout) findViewById(R.id.ques_group);
        group = (RadioGroup) findViewById(R.id.level);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        startTimeTx.setOnClickListener(this);
        endTimeTx.setOnClickListener(this);

        homeworkTitleTx.setHint("请输入作业名称" + Const.TITLE_LENGTH_TIP);
        // The title is prefilled with a default built from the current date, so the empty-title
        // check only fires if the user clears it.
        homeworkTitleTx.setText("作业" + DateUtils.getDateStr());
        // 设置输入字符限制
        homeworkTitleTx.setFilters(Const.TITLE_INPUT_FILTERS);
        // The form starts with one row, and addItem hides that row's delete button.
        addItem();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add:
                // Only the last row shows an add button, so the clicked one belongs to the row
                // that is about to stop being last.
                v.setVisibility(View.GONE);
                addItem();
                break;
            case R.id.del:
                // The row is the delete button's grandparent, which depends on the nesting in
                // item_add_homework; at least one row always remains because a lone row has no
                // visible delete button.
                ques_group.removeView((View) v.getParent().getParent());
                // The new last row gets its add button back; for example, deleting row 3 of 3
                // makes row 2 last and shows its add button.
                View lastChild = ques_group.getChildAt(ques_group.getChildCount() - 1);
                lastChild.findViewById(R.id.add).setVisibility(View.VISIBLE);
                //只有1个时候，不显示删除按钮
                if (ques_group.getChildCount() == 1) {
                    lastChild.findViewById(R.id.del).setVisibility(View.GONE);
                }
                // The remaining rows are renumbered so their labels run 1 to n again after a
                // removal.
                updateItemLabbel();
                break;
            case R.id.start_time:
                // The picked date-time string is written into the text view and is only parsed to
                // a timestamp at submit.
                new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String s) {
                        startTimeTx.setText(s);
                    }
                }, "", "all").show();
                break;
            case R.id.end_time:
                new TimeDialog(context, new TimeDialog.GetDateTimeEventListener() {
                    @Override
                    public void getdatetime(String s) {
                        endTimeTx.setText(s);
                    }
                }, "", "all").show();
                break;
            case R.id.submit:
                getHomeworks();
                break;
            case R.id.score:
                selectScore((TextView) v);
                break;
        }
    }

    /**
     * 设置分值
     */
    public void selectScore(final TextView tv) {
        // Entry i goes to index i - 1, which requires min to be 1; with min 1 and max 100 the list
        // holds "1" to "100".
        final String[] items = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            items[i - 1] = String.valueOf(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("设置分值");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv.setText(items[which]);
            }
        });
        builder.show();
    }


    /**
     * 添加一个题目
     */
    public void addItem() {
        // Inflating against ques_group without attaching gives the row the parent's layout params
        // before addView attaches it.
        View v = getLayoutInflater().inflate(R.layout.item_add_homework, ques_group, false);
        ques_group.addView(v);
        v.findViewById(R.id.add).setOnClickListener(this);
        v.findViewById(R.id.del).setOnClickListener(this);
        v.findViewById(R.id.score).setOnClickListener(this);
        //类型1隐藏分值
        if (homeworkType == 1){
            v.findViewById(R.id.score_layout).setVisibility(View.GONE);
        }
        // With more than two rows, the previous last row loses its add button; with exactly two,
        // the add click handler has already hidden it.
        if (ques_group.getChildCount() > 2) {
            View lastchild = ques_group.getChildAt(ques_group.getChildCount() - 2);
            lastchild.findViewById(R.id.add).setVisibility(View.GONE);
        }
        // A lone row cannot be deleted, so its delete button is hidden.
        if (ques_group.getChildCount() == 1) {
            v.findViewById(R.id.del).setVisibility(View.GONE);
        }
        updateItemLabbel();
    }

    /**
     * 更新题号
     */
    public void updateItemLabbel() {
        // Each label gets its format pattern from the string resources and the 1-based row number.
        for (int i = 0; i < ques_group.getChildCount(); i++) {
            View v = ques_group.getChildAt(i);
            TextView quesLabelTx = (TextView) v.findViewById(R.id.label_ques);
            String ques = getString(R.string.homework_label_ques);
            quesLabelTx.setText(String.format(ques, i + 1));
            //答案
            TextView answerLabelTx = (TextView) v.findViewById(R.id.label_answer);
            String label_answer = getString(R.string.homework_label_answer);
            answerLabelTx.setText(String.format(label_answer, i + 1));

            //详解
            TextView detailLabelTx = (TextView) v.findViewById(R.id.label_detail);
            String detail = getString(R.string.homework_label_detail);
            detailLabelTx.setText(String.format(detail, i + 1));
        }
    }

    /**
     * 获取题
     */
    public void getHomeworks() {
        // The total is reset on every attempt so that scores from an earlier, aborted attempt are
        // not added again.
        totalScore = 0;
        String title = homeworkTitleTx.getText().toString();
        // Checks run in a fixed order and stop at the first failure, showing that field's hint as
        // the message.
        if (TextUtils.isEmpty(title)) {
            MyToast.showShort(homeworkTitleTx.getHint());
            return;
        }
        homework.setTitle(title);
        String startTime = startTimeTx.getText().toString();
        String endTime = endTimeTx.getText().toString();
        if (TextUtils.isEmpty(startTime)) {
            MyToast.showShort(startTimeTx.getHint());
            return;
        }
        homework.setStartTime(DateUtils.strToStamp(startTime));

        if (TextUtils.isEmpty(endTime)) {
            MyToast.showShort(endTimeTx.getHint());
            return;
        }
        homework.setEndTime(DateUtils.strToStamp(endTime));
        // Both stamps are compared as longs, so equal start and end times are accepted.
        boolean isTiem = Long.valueOf(homework.getStartTime()) > Long.valueOf(homework.getEndTime());
        if(isTiem){
            MyToast.showShort("结束时间不能小于开始时间");
            return;
        }
        // The checked radio button maps to level 1, 2 or 3; if none is checked, the submit stops.
        if (group.getCheckedRadioButtonId() == R.id.level1) {
            level = 1;
        } else if (group.getCheckedRadioButtonId() == R.id.level2) {
            level = 2;
        } else if (group.getCheckedRadioButtonId() == R.id.level3) {
            level = 3;
        } else {
            MyToast.showShort("请选择难度");
            return;
        }

        homework.setLevel(level + "");
        List<Homework.Ques> quesList = new ArrayList<>();
        // Rows are read top to bottom, and the first row that lacks a question or an answer aborts
        // the whole submit.
        for (int i = 0; i < ques_group.getChildCount(); i++) {
            Homework.Ques quesTitle = new Homework.Ques();
            View v = ques_group.getChildAt(i);
            TextView quesNameTx = (TextView) v.findViewById(R.id.ques_name);
            TextView quesAnswerTx = (TextView) v.findViewById(R.id.ques_answer);
            TextView quesDetailTx = (TextView) v.findViewById(R.id.ques_detail);
            TextView scoreTx = (TextView) v.findViewById(R.id.score);
            if (TextUtils.isEmpty(quesNameTx.getText())) {
                MyToast.showShort("您有题干未输入");
                return;
            }
            quesTitle.setQuesTitle(quesNameTx.getText().toString());
            if (TextUtils.isEmpty(quesAnswerTx.getText())) {
                MyToast.showShort("您有答案未输入");
                return;
            }
            quesTitle.setAnswer(quesAnswerTx.getText().toString());
            //类型2 需要输入分数
            if (homeworkType == 2) {
                if (TextUtils.isEmpty(scoreTx.getText())) {
                    MyToast.showShort("您有题目未设置分值");
                    return;
                }
                quesTitle.setScore(scoreTx.getText().toString());
                // Scores add up across rows; rows scored 5, 10 and 20 give a total of 35.
                totalScore += Integer.valueOf(scoreTx.getText().toString());
            }
            // The analysis is optional and is stored even when empty.
            quesTitle.setAnalysis(quesDetailTx.getText().toString());
            quesList.add(quesTitle);
        }
        if(quesList.isEmpty()){
            MyToast.showShort("至少添加一个题干");
            return;
        }
        homework.setType(homeworkType);
        homework.setQuesTitle(quesList);
        homework.setBookId(bookId);
        homework.setClassId(classId);
        homework.setBookId(bookId);
        homework.setTeacherId(MyApp.USER_ID + "");

        // Unscored homework posts at once; scored homework first shows the question count and
        // total, for example 3 questions worth 35, and posts only if the user confirms.
        if(homeworkType == 1){
            postData();
        } else {
            String msg = "本次作业共" + quesList.size() + "题,总分" + totalScore + "分";
            DialogUtil.confirm(context, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postData();
                }
            });
        }
    }

    /**
     * Set while a submit request is in flight; it is cleared on a network error or a non-zero
     * server error, and it stays set on success because the activity finishes.
     */
    boolean waiting;

    /**
     * 提交作业
     */
    public void postData() {
        if (waiting) {
            return;
        }
        waiting = true;
        // The homework is serialized to JSON and sent as the data form field together with the
        // apikey.
        OkHttpUtils.post().url(Const.mUrl + "/api/htclassworknew/manually_set_classwork_v167")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", new Gson().toJson(homework))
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
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    // Error code 0 means success: MyEvent(0) is posted on the default EventBus for
                    // any subscribers, and the screen closes.
                    EventBus.getDefault().post(new MyEvent(0));
                    finish();
                } else {
                    waiting = false;
                }
            }
        });
    }


}
