/*
 * Builds a test paper by hand. Question lists delivered over EventBus are merged per question type
 * into typeDataMap. They are then flattened into allQuesList as one header row per type followed
 * by that type's questions, and shown through QuesTagAdapter. Check, score and alias actions from
 * the rows come back through onClick and keep the running count allSize and the total totalScore
 * in step. initData combines the flattened list with static selections held by
 * AddTestpaperActivity into a CommitData. postData sends it to the server and preview hands it to
 * a web page.
 */
package com.melvavio.htreader.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManualGenerateActivity extends MyActivity {

    QuesTagAdapter adapter;
    /**
     * The adapter was given this exact list in onCreate, so it is only cleared and refilled in
     * place, never reassigned. It mixes header rows (itemType 1) with question rows (itemType 0).
     */
    List<QuesData.DataBean> allQuesList = new ArrayList<>();
    /**
     * Maps a question type id to its display name. Being static, it is shared across instances.
     * Rebuilds read it for header names, and the alias dialog writes to it.
     */
    public static Map<Integer, String> quesTypeMap = new HashMap<>();
    Map<Integer, List<QuesData.DataBean>> typeDataMap = new HashMap<>();//key值为type, value为相同类型题目集合
    ListView listView;
    //分数范围(下拉筛选范围)
    int max = 50;
    int min = 1;
    View createV;
    TextView totalTx;
    //被选中的题目总数
    int allSize;
    //题目总分
    int totalScore;
    /**
     * Reused for every submit and preview. initData overwrites all its fields each time, so
     * nothing stale carries over.
     */
    CommitData commitData = new CommitData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_generate);
        findViewById(R.id.back).setOnClickListener(this);
        title("手动组卷");
        right("添加");
        // Because the map is static it would otherwise keep names and aliases from an earlier
        // visit to this screen.
        quesTypeMap.clear();
        totalTx = findViewById(R.id.total);
        listView = findViewById(R.id.list);
        findViewById(R.id.create).setOnClickListener(this);
        createV = findViewById(R.id.create);
        findViewById(R.id.preview).setOnClickListener(this);
        listView.setAdapter(adapter = new QuesTagAdapter(context, allQuesList));
        adapter.setClickListener(this);
        // Registered for both ExitEvent and question-list events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        updateCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the submit guard whenever the screen comes back to the front, for example after
        // returning from preview, so a later create can post again.
        waiting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only when rows exist, since leaving discards them. The back button
        // in onClick follows the same rule.
        if (allQuesList.isEmpty()){
            super.onBackPressed();
        }else{
            showExitDialog();
        }
    }

    @Subscribe
    public void onEvent(ExitEvent event){
        finish();
    }

    public void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要退出么？");
        builder.setMessage("退出后将丢失当前选中题目");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<QuesData.DataBean> data) {
        if (data.isEmpty()) return;
        //取出KEY值相同的集合
        List<QuesData.DataBean> list;
        if (typeDataMap.containsKey(QuesTypeActivity.quesTypeId)){
            list = typeDataMap.get(QuesTypeActivity.quesTypeId);
        }else{
            list = new ArrayList<>();
            typeDataMap.put(QuesTypeActivity.quesTypeId, list);
        }
        //是否存在重复题目
        boolean hasRepeat = false;
        // Duplicates are found with equals, and only within the same type's bucket. Example: the
        // bucket holds A and B and the list brings B and C. Only C is added, allSize rises by 1,
        // totalScore rises by C's score, and the merge toast is shown.
        for (QuesData.DataBean ques : data) {
            boolean isHave = false;
            for (QuesData.DataBean ques2 : list) {
                if (ques.equals(ques2)){
                    isHave = true;
                    hasRepeat = true;
                    break;
                }
            }
            if (!isHave){
                allSize ++;
                totalScore += ques.score;
                list.add(ques);
            }
        }
        if (hasRepeat)MyToast.showShort("已经自动合并重复题目!");
        // Rebuilds the flat list from scratch in ascending type order. For keys {3, 1} the result
        // is header 1, type 1 questions, header 3, type 3 questions. Each header takes its name
        // from quesTypeMap.
        allQuesList.clear();
        List<Integer> sortList = new ArrayList<>(typeDataMap.keySet());
        Collections.sort(sortList);
        for (Integer integer : sortList) {
            List<QuesData.DataBean> quesList = typeDataMap.get(integer);
            QuesData.DataBean ques = new QuesData.DataBean();
            ques.setQuesTypeId(integer);
            ques.setTagName(quesTypeMap.get(integer));
            ques.setItemType(1);
            allQuesList.add(ques);
            allQuesList.addAll(quesList);
        }

        adapter.notifyDataSetChanged();
        updateCount();
    }


    /**
     * Refreshes the summary text and passes the flat list to setEmpty, so it must run after every
     * change to the rows or totals.
     */
    public void updateCount() {
        totalTx.setText("当前题目总数：" + allSize+"  当前题目总分:" + totalScore);
        setEmpty(allQuesList);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                if (allQuesList.isEmpty()){
                    finish();
                }else{
                    showExitDialog();
                }
                break;
            case R.id.check:
                // The row view's tag carries its question. Toggling adjusts both totals by that
                // question's score: unchecking a 5-point question lowers allSize by 1 and
                // totalScore by 5.
                QuesData.DataBean ques = (QuesData.DataBean) view.getTag();
                ques.setCheck(!ques.check);
                if (ques.isCheck()){
                    allSize++;
                    totalScore += Integer.valueOf(ques.getScore());
                }else{
                    allSize--;
                    totalScore -= Integer.valueOf(ques.getScore());
                }
                updateCount();
                break;
            case R.id.score:
                selectScore((QuesData.DataBean) view.getTag());
                break;
            case R.id.create:
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // An allSize of 0 means nothing is counted, so neither create nor preview proceeds
                // and an alert is shown instead.
                if (allSize != 0){
                    postData();
                }else{
                    DialogUtil.alert(context, "请先添加题目后再创建试卷!");
                }
                break;
            case R.id.edit:
                showEidtDialog((QuesData.DataBean) view.getTag());
                break;
            case R.id.preview:
                if (allSize != 0){
                    preview();
                }else{
                    DialogUtil.alert(context, "请先添加题目后再预览试卷!");
                }
                break;
            case R.id.right:
                // Opens the type picker. The chosen questions return later through the EventBus
                // list handler.
                intent.setClass(context, QuesTypeActivity.class);
                startActivity(intent);
                break;
        }
    }

    boolean waiting;
    /**
     * Sends commitData as one JSON form field. The waiting flag blocks repeats until an error, a
     * non-zero error code or onResume clears it. A progress indicator is shown from onBefore to
     * onAfter.
     */
    public void postData(){
        if (waiting) return;
        waiting = true;
        initData();
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/manual_testpaper_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", new Gson().toJson(commitData))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                super.onError(call, e, i);
                waiting = false;
            }

            @Override
            public void onBefore(Request request, int i) {
                super.onBefore(request, i);
                showProgress();
            }

            @Override
            public void onAfter(int i) {
                super.onAfter(i);
                dismissProgress();
            }

            @Override
            public void onResponse(String s, int i) {
                HttpResp resp = GsonUtils.from(s, HttpResp.class);
                MyToast.showShort(resp.getBody());
                // On success it posts MyEvent(0) for other subscribers and ExitEvent so every
                // registered screen, this one included, closes.
                if (resp.getError() == 0){
                    EventBus.getDefault().post(new MyEvent(0));
                    EventBus.getDefault().post(new ExitEvent());
                    finish();
                }else{
                    waiting = false;
                }
            }
        });
    }

    /**
     * 预览试卷
     */
    public void preview(){
        // The same JSON goes both into the page URL as the data query parameter and into the data
        // extra. initData runs first so the preview matches what create would send.
        initData();
        String json = new Gson().toJson(commitData);
        //h5页面
        String url = Const.mUrl + "/h5/manual_testPaper_preview_v162";
        url += "?data=" + json;
        Intent intent = new Intent();
        intent.setClass(context, NewWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "试卷预览");
        intent.putExtra("type", "preview_manual");
        intent.putExtra("data", json);
        startActivity(intent);
    }

    public void initData() {
        // Copies the paper settings from AddTestpaperActivity's static fields. The chapter ids
        // must convert through Integer.valueOf, otherwise it throws before anything is sent.
        commitData.setBookId(AddTestpaperActivity.bookId);
        commitData.setChapterIdStart(Integer.valueOf(AddTestpaperActivity.chapterStartId));
        commitData.setChapterIdEnd(Integer.valueOf(AddTestpaperActivity.chapterEndId));
        commitData.setClassId(AddTestpaperActivity.classId);
        commitData.setTitle(AddTestpaperActivity.examTitle);
        commitData.setTeacherId(String.valueOf(MyApp.USER_ID));
        //题目总分
        commitData.setTotalScore(String.valueOf(totalScore));
        //考试开始时间
        commitData.setStartTime(AddTestpaperActivity.startTime+"");
        //考试结束时间
        commitData.setEndTime(AddTestpaperActivity.endTime+"");
        //被选中的题目数组
        List<CommitData.QuesDataBean> quesDataBeans = new ArrayList<>();
        StringBuffer quesIdStr = new StringBuffer();
        String quesType = "";
        // Walks the flat list in order. A header row sets quesType for the question rows after it,
        // and only checked question rows are sent. Example: header named X, a checked question 12,
        // an unchecked question 15, then a checked question 40 gives two entries tagged X and the
        // id string "12,40,".
        for (QuesData.DataBean ques : allQuesList) {
            if (ques.getItemType()==0){
                if (ques.isCheck()){
                    CommitData.QuesDataBean quesData = new CommitData.QuesDataBean();
                    quesData.setPkid(ques.getPkid());
                    quesData.setQuesType(quesType);
                    quesData.setScore(ques.getScore());
                    quesDataBeans.add(quesData);
                    quesIdStr.append(ques.getPkid()).append(",");
                }
            }else{
                quesType = ques.getTagName();
            }
        }
        // Drops the trailing comma, turning "12,40," into "12,40". With nothing checked the string
        // stays empty.
        if (quesIdStr.length() > 0) {
            quesIdStr.deleteCharAt(quesIdStr.length() - 1);
        }
        commitData.setQuesArr(quesDataBeans);
        commitData.setQuesIdStr(quesIdStr.toString());
    }

    /**
     * 选择分值
     */
    public void selectScore(QuesData.DataBean ques){
        // The option text doubles as the score. Indexing by i-1 places value i at index i-1 only
        // while min is 1, so with 1 to 50 the list reads "1" through "50".
        String[] values = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            values[i-1] = String.valueOf(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("设置分值");
        builder.setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A checked question applies only the difference: going from 5 to 8 points raises
                // the total by 3. An unchecked one is outside the total, so only its score changes.
                if (ques.isCheck()) totalScore  += Integer.valueOf(values[which]) - Integer.valueOf(ques.getScore());
                // The new score is stored even for unchecked questions, so it counts once the
                // question is checked.
                ques.setScore(Integer.valueOf(values[which]));
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
        builder.show();
    }

    /**
     * Renames a type header. Input is single-line and capped at 10 characters, and empty input is
     * ignored.
     */
    public void showEidtDialog(QuesData.DataBean ques){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("设置题型别名");
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setText(ques.getTagName());
        editText.setSelectAllOnFocus(true);
        builder.setView(editText);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(editText.getText().toString())){
                    ques.setTagName(editText.getText().toString());
                    // Also written to quesTypeMap because each rebuild in the list handler
                    // recreates the headers from that map. Without this write the alias would be
                    // lost when the next batch of questions arrives.
                    quesTypeMap.put(ques.getQuesTypeId(), editText.getText().toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        builder.show();
    }

    /**
     * The payload sent as the data form field and shown in preview. Gson serializes it, so its
     * field names become the JSON keys. quesArr holds one entry per checked question, and
     * quesIdStr holds the same ids joined by commas.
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
        private String totalScore;
        private String quesIdStr;
        private List<QuesDataBean> quesArr;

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

        public String getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(String totalScore) {
            this.totalScore = totalScore;
        }

        public String getQuesIdStr() {
            return quesIdStr;
        }

        public void setQuesIdStr(String quesIdStr) {
            this.quesIdStr = quesIdStr;
        }

        public List<QuesDataBean> getQuesArr() {
            return quesArr;
        }

        public void setQuesArr(List<QuesDataBean> quesArr) {
            this.quesArr = quesArr;
        }

        /**
         * One checked question: its id, its current score and the display name of the type header
         * it sits under.
         */
        static class QuesDataBean implements Serializable{

            private int pkid;
            private int score;
            private String quesType;

            public int getPkid() {
                return pkid;
            }

            public void setPkid(int pkid) {
                this.pkid = pkid;
            }

            public int getScore() {
                return score;
            }

            public void setScore(int score) {
                this.score = score;
            }

            public String getQuesType() {
                return quesType;
            }

            public void setQuesType(String quesType) {
                this.quesType = quesType;
            }
        }
    }
}
