/*
 * Lets the teacher choose where questions come from, which question type to use and what each
 * question is worth, then opens QuesListActivity. loadQuesType fetches the types available for the
 * book and chapter range, selects the first one and clears any score; changing the source reloads
 * them. The chosen type id and source live in static fields that QuesListActivity reads. The
 * screen registers on EventBus in onCreate and unregisters in onDestroy, and it closes on
 * ExitEvent or on the FinishEvent posted once questions are added. Inside this class the name
 * QuesType means the nested response class, not the package's enum.
 */
package com.melvavio.htreader.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.event.ExitEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuesTypeActivity extends MyActivity {
    /**
     * Bounds of the score picker, which give the choices 1 to 50.
     */
    int max = 50;
    int min = 1;
    TextView fromTx, typeTx, scoreTx;
    /**
     * Holds the types from the last load; the type dialog is offered only when this list is
     * non-empty.
     */
    List<QuesType.DataBean> typeList = new ArrayList<>();
    /**
     * Holds whichever dialog was built last, since both pickers reuse this field.
     */
    AlertDialog dialog;
    /**
     * Position chosen in the source dialog, 0 or 1; it is also sent to QuesListActivity as the
     * from extra.
     */
    public static int from;
    /**
     * Read by QuesListActivity.loadData. A value of -1 means no type could be loaded, and that
     * blocks both next and score. It is not reset in onCreate, so it keeps its earlier value until
     * a load finishes.
     */
    public static int quesTypeId;
    /**
     * Stays 0 until a score is picked, and is set back to 0 after each successful type load.
     */
    public int score;//分值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sel_ques_type);
        EventBus.getDefault().register(this);
        back();
        title("选择题型");
        // Static, so it is reset whenever the screen opens, and the first load asks for types with
        // teacherId 0.
        from = 0;
        fromTx = (TextView) findViewById(R.id.from);
        typeTx = (TextView) findViewById(R.id.type);
        scoreTx = (TextView) findViewById(R.id.score);

        findViewById(R.id.from).setOnClickListener(this);
        findViewById(R.id.type).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.score).setOnClickListener(this);

        loadQuesType();
    }


    @Subscribe
    public void onEvent(ExitEvent event) {
        finish();
    }

    @Subscribe
    public void onEvent(QuesTypeActivity.FinishEvent event) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering events to this
        // finished screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.from:
                showFromDialog(new String[]{"平台上传", "自己上传"});
                break;
            case R.id.type:
                if (!typeList.isEmpty()) {
                    // Labels follow typeList order, so dialog row i maps to typeList entry i.
                    String[] strings = new String[typeList.size()];
                    for (int i = 0; i < typeList.size(); i++) {
                        strings[i] = typeList.get(i).quesType;
                    }
                    showItemDialog(strings);
                }
                break;
            case R.id.next:

                // quesTypeId is -1 only after a failed type load.
                if (quesTypeId < 0) {
                    Toast.makeText(context, "请选择题型", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checks the label rather than the score field. A successful load clears the
                // label, so a score must be picked again; after a failed load the label reads
                // ----, but the type check above already stops that case.
                if (TextUtils.isEmpty(scoreTx.getText())) {
                    Toast.makeText(context, "请设置分值", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, QuesListActivity.class);
                intent.putExtra("from", from);
                intent.putExtra("score", score);
                startActivity(intent);
                break;
            case R.id.score:
                // A score can be set only once a type with a positive id is selected, and a failed
                // load prevents that by setting -1.
                if (quesTypeId > 0) {
                    selectScore("设置分值");
                }
                break;
        }
    }

    public void selectScore(String title) {
        // Fills one entry per value from min to max, and the index i - 1 is right only because min
        // is 1.
        final String[] items = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            items[i - 1] = String.valueOf(i);
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Row i holds the value i + 1, so tapping the fifth row (i = 4) sets both the
                // label and score to 5.
                scoreTx.setText(items[i]);
                score =Integer.valueOf(items[i]);
            }
        });
        builder.show();
    }

    public void showItemDialog(String[] stringArr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(stringArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                QuesType.DataBean dataBean = typeList.get(i);
                // Picking another type keeps any score already chosen.
                quesTypeId = dataBean.getPkid();
                typeTx.setText(dataBean.getQuesType());

            }
        });
        dialog = builder.create();
        dialog.show();
    }


    public void showFromDialog(String[] stringArr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(stringArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A different source means a different teacherId in the request, so the types are
                // fetched again.
                from = i;
                fromTx.setText(stringArr[i]);

                loadQuesType();
            }
        });
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Posts the book, chapter range, source and api key, and fills the type selection from the
     * answer; while the request runs, a progress indicator is shown.
     */
    public void loadQuesType() {
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/teacher/get_ques_type_by_chapter_v162")
                .addParams("bookId", AddTestpaperActivity.bookId)
                .addParams("chapterStart", AddTestpaperActivity.chapterStartId)
                .addParams("chapterEnd", AddTestpaperActivity.chapterEndId)
                .addParams("teacherId", from == 0 ? "0" : "" + MyApp.USER_ID)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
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
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        QuesType result = GsonUtils.from(response, QuesType.class);
                        // The earlier score no longer applies to the new list, so it is cleared,
                        // and the first returned type becomes the selection.
                        if (result.getError() == 0) {
                            score = 0;
                            scoreTx.setText("");
                            typeList = result.getData();
                            quesTypeId = typeList.get(0).getPkid();
                            typeTx.setText(typeList.get(0).getQuesType());
                            // Adds each new type id and name to ManualGenerateActivity's shared
                            // map, and ids already present keep their first name.
                            for (QuesType.DataBean b : typeList) {
                                if (!ManualGenerateActivity.quesTypeMap.containsKey(b.getPkid())) {
                                    ManualGenerateActivity.quesTypeMap.put(b.getPkid(), b.getQuesType());
                                }
                            }
                        } else {
                            // Any non-zero error empties the list and sets quesTypeId to -1, which
                            // makes next show the choose-type message.
                            typeTx.setText("暂无题型");
                            scoreTx.setText("----");
                            typeList.clear();
                            QuesTypeActivity.quesTypeId = -1;
                        }
                    }
                });
    }

    /**
     * Holds the type-list response that onResponse fills: an error code, a body text and the list
     * of types, each with a name, a sort value, an id and a choice value.
     */
    static class QuesType {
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

        public static class DataBean {
            private String quesType;
            private int quesSort;
            private int pkid;
            private int quesChoice;

            public String getQuesType() {
                return quesType;
            }

            public void setQuesType(String quesType) {
                this.quesType = quesType;
            }

            public int getQuesSort() {
                return quesSort;
            }

            public void setQuesSort(int quesSort) {
                this.quesSort = quesSort;
            }

            public int getQuesChoice() {
                return quesChoice;
            }

            public void setQuesChoice(int quesChoice) {
                this.quesChoice = quesChoice;
            }

            public int getPkid() {
                return pkid;
            }

            public void setPkid(int pkid) {
                this.pkid = pkid;
            }
        }
    }

    /**
     * Marker event with no data: QuesListActivity posts it after adding questions, and onEvent
     * here then closes this screen.
     */
    public static class FinishEvent {

    }
}
