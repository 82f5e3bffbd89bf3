/*
 * Builds one pager page per question-and-answer item, each with a numbered title, a text answer
 * box and an image grid, all wrapped in a ScrollView. Answers are kept in the list that
 * ListDataSave stores under MyApp.testPaperId, and each entry is found by the question's pkid and
 * typeId. The page reads that list when it is built and writes the whole list back on every text
 * change. The type string picks the mode: "1" appends the first uri in TestpaperActivity.filesMap
 * to the typed text and allows one image, and "2" first copies the item's own userAnswer into the
 * stored entry. Adding, deleting and capturing images are handed to the TestpaperActivity.
 */
package com.melvavio.htreader.quesBean;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.MediaShowActivity;
import com.melvavio.htreader.homework.GirdImageAdatper;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.util.ListDataSave;

import java.util.List;

public class QArrAdapter extends PagerAdapter {
    protected LayoutInflater inflater;
    protected TestpaperActivity mContext;
    protected List<QAArr> mList;
    /**
     * Mode string compared with "1" and "2" throughout instantiateItem; any other value takes the
     * plain-text path when saving.
     */
    private String type;

    public QArrAdapter(TestpaperActivity context, List<QAArr> list, String type) {
        this.mList = list;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ScrollView returned by instantiateItem, which is the view added to the
        // container, so removing it drops the whole page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.question_qarr_layout, null);
        TextView textView =  view.findViewById(R.id.textView);
        WebView webView =  view.findViewById(R.id.tv_question);
        final EditText answerTx =  view.findViewById(R.id.answer_tx);
        final GridView gridView =  view.findViewById(R.id.fileGrid);
        final QAArr info = mList.get(position);
        final String quesId = String.valueOf(info.getPkid());
        final String typeId = String.valueOf(info.getTypeId());
        int score = info.getScore();
        if (score > 0) {
            // `position + 1 + ".("` adds the numbers first, so position 0 with score 5 gives
            // "1.(5分)"; a score of 0 or below shows just "1.".
            textView.setText(position + 1 + ".(" + score + "分)");
        } else {
            textView.setText(position + 1 + ".");
        }

        // The title HTML is loaded with file access off, so it cannot reach local files through
        // file URLs.
        webView.getSettings().setAllowFileAccess(false);
        webView.loadDataWithBaseURL(null,info.getQuesTitle(), "text/html", "utf-8", null);
        List<AnswerData> dataList = ListDataSave.getDataList(MyApp.testPaperId);
        AnswerData answerDataById = ListDataSave.getAnswerDataById(dataList, quesId, typeId);
        // In mode "2" the item's answer overwrites the stored one and is saved at once, so the
        // answer box below shows it.
        if (type.equals("2") && !TextUtils.isEmpty(info.getUserAnswer())) {
            answerDataById.setUserAnswer(info.getUserAnswer());
            ListDataSave.setDataList(MyApp.testPaperId, dataList);
        }

        String quesAnswer = answerDataById.getUserAnswer();
        if (type.equals("1") && quesAnswer != null) {
            // The stored type 1 answer ends with the uploaded image's <img> tag, kept in filesMap;
            // show only the text part.
            List<String> storedUris = TestpaperActivity.filesMap.get(quesId);
            if (storedUris != null && !storedUris.isEmpty()) {
                String storedUri = storedUris.get(0);
                while (storedUri != null && !storedUri.isEmpty() && quesAnswer.endsWith(storedUri)) {
                    quesAnswer = quesAnswer.substring(0, quesAnswer.length() - storedUri.length());
                }
            }
        }
        answerTx.setText(quesAnswer == null ? "" : quesAnswer);
        // Status 4 reveals the review block, and empty review text is shown as "无".
        if (info.getStatus() == 4) {
            // 已批阅
            view.findViewById(R.id.review).setVisibility(View.VISIBLE);
            TextView review= view.findViewById(R.id.review_content);
            review.setText(TextUtils.isEmpty(info.getReviewContent()) ? "无" : info.getReviewContent());
        }

        // The activity supplies this question's local image uris, which are passed to the grid
        // adapter.
        List<String> loaclUrisList = mContext.getLoaclUrisList(quesId);

        final GirdImageAdatper imageAdatper = new GirdImageAdatper(loaclUrisList);
        if (type.equals("1")) {
            // 类型为1时只能选择一张图片
            imageAdatper.setMax(1);
        }
        imageAdatper.setOcl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clicks on the delete view act; its tag carries the grid position of the
                // image to remove.
                if (v.getId() == R.id.delet) {
                    int position = (int) v.getTag();
                    mContext.clearImg(gridView, info, quesId, position);
                }
            }
        });
        gridView.setAdapter(imageAdatper);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // The last grid position starts image capture through the activity; any other
                // position opens MediaShowActivity with that item as the "uri" extra.
                if (p == imageAdatper.getCount() - 1) {
                    mContext.captureImage(info, gridView);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MediaShowActivity.class);
                    intent.putExtra("uri", imageAdatper.getItem(p));
                    mContext.startActivity(intent);
                }
            }
        });

        // The inflated page goes into a ScrollView that fills the pager, and that ScrollView is
        // what the pager tracks as the page object.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        scrollView.addView(view, -1, -1);
        container.addView(scrollView, -1, -1);
        // The watcher is attached after setText above, so filling the box with the saved answer
        // does not trigger a save.
        answerTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The stored list is reloaded on each edit, so the entry is updated in the current
                // saved list rather than in the copy read when the page was built.
                List<AnswerData> dataList = ListDataSave.getDataList(MyApp.testPaperId);
                AnswerData answerDataById = ListDataSave.getAnswerDataById(dataList, quesId, typeId);
                // For example, typed " abc " with first filesMap entry u is stored as "abc"
                // followed by u; with no entry only "abc" is stored. In this branch info is not
                // updated, unlike the other branch.
                if (type.equals("1")) {
                    List<String> localUris = TestpaperActivity.filesMap.get(quesId);
                    String uri = "";
                    if (localUris != null && localUris.isEmpty() == false) {
                        uri = localUris.get(0);
                    }
                    answerDataById.setUserAnswer(answerTx.getText().toString().trim() + uri);
                } else {
                    String userAnswer = answerTx.getText().toString().trim();
                    answerDataById.setUserAnswer(userAnswer);
                    info.setUserAnswer(userAnswer); //本地显示的list更新
                }
                // The whole list is written back under the paper id after every change to the
                // text.
                ListDataSave.setDataList(MyApp.testPaperId, dataList);
            }
        });
        return scrollView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same ScrollView it added.
        return view == object;
    }
}
