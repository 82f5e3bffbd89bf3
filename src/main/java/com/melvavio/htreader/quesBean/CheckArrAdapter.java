/*
 * Builds one ViewPager page per true/false question, showing a number and score label, the
 * question HTML in a WebView, and a two-button radio group. Each page build loads the saved answer
 * list for MyApp.testPaperId through ListDataSave. It copies the question object's own userAnswer
 * into the matching AnswerData, saves the list back, and then checks the button for that answer.
 * Choosing a button reloads the list, writes "错" or "对" into both the saved entry and the question
 * object, and saves again, so the question list and the saved list agree.
 */
package com.melvavio.htreader.quesBean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.ListDataSave;

import java.util.List;

/**
 * description：判断题的Adapter
 */
public class CheckArrAdapter extends PagerAdapter {

    private String type;
    protected List<CheckArr> mList;
    protected Context mContext;
    protected LayoutInflater inflater;
    /**
     * Shared by every page and every page's listener; each use in this class reloads it from
     * ListDataSave right before changing and saving it, so one page does not write back another
     * page's outdated copy.
     */
    List<AnswerData>answerDataList;

    public CheckArrAdapter(Context mContext, List<CheckArr> mList, String type) {
        this.mList = mList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.type = type;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed here is the ScrollView returned by instantiateItem, which
        // isViewFromObject also matches by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.question_cheeckarr_layout, null);
        final TextView tvNum = (TextView) view.findViewById(R.id.textView);//显示序号
        final WebView tvQuestion = (WebView) view.findViewById(R.id.tv_question);//显示题目
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.radioGroup);//选择答案对或错
        final RadioButton right = (RadioButton) view.findViewById(R.id.rb_1);//错
        final RadioButton wrong = (RadioButton) view.findViewById(R.id.rb_2);//对

        //当前问题
        final CheckArr currentQues = mList.get(position);
        final String quesId = String.valueOf(currentQues.getPkid());
        final String typeId = String.valueOf(currentQues.getTypeId());

        // Example: position 2 with score 5 shows "3.(5分)"; with score 0 or less it shows just
        // "3.".
        int score = currentQues.getScore();
        //设置题目序号以及分数
        if (score > 0) tvNum.setText((position +1)+".("+score+"分)");
        else tvNum.setText((position + 1)+".");

        WebSettings webSettings = tvQuestion.getSettings();
        webSettings.setAllowFileAccess(false);
        // With a null base URL, the question title is rendered as an HTML string.
        tvQuestion.loadDataWithBaseURL(null, currentQues.getQuesTitle(), "text/html", "utf-8", null);

        //设置已选答案
        answerDataList = ListDataSave.getDataList(MyApp.testPaperId);
        //获取与当前的  typeId与quesId相同的元素
        final AnswerData answerData = ListDataSave.getAnswerDataById(answerDataList, quesId, typeId);
        // The question object's answer wins over the saved one, and the saved list is rewritten
        // with it. The group listener is attached only further down, so these setChecked calls do
        // not trigger another save.
        if (!TextUtils.isEmpty(currentQues.getUserAnswer())) {
            answerData.setUserAnswer(currentQues.getUserAnswer());//关键
            ListDataSave.setDataList(MyApp.testPaperId, answerDataList);//关键
            if (answerData.getUserAnswer().equals("错"))
                right.setChecked(true);
            if (answerData.getUserAnswer().equals("对"))
                wrong.setChecked(true);
        }

        // The inflated view is wrapped so that long questions scroll. The ScrollView, not the
        // inflated view, is the page object that ViewPager tracks.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        scrollView.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(scrollView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        //答案由选择监听器
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The list is reloaded because other pages may have saved since this page was
                // built. Any other checkedId leaves the stored answer unchanged, and that value is
                // still copied to the question.
                answerDataList = ListDataSave.getDataList(MyApp.testPaperId);
                //关键！需重新获取当前的 answerData
                AnswerData answerData1 = ListDataSave.getAnswerDataById(answerDataList, quesId, typeId);
                switch (checkedId) {
                    case R.id.rb_1:
                        answerData1.setUserAnswer("错");
                        break;
                    case R.id.rb_2:
                        answerData1.setUserAnswer("对");
                        break;
                }
                // Keeping the question object in step means a rebuilt page restores this choice
                // through the check near the top of instantiateItem.
                currentQues.setUserAnswer(answerData1.getUserAnswer());
                ListDataSave.setDataList(MyApp.testPaperId, answerDataList);

            }
        });

        return scrollView;
    }
}
