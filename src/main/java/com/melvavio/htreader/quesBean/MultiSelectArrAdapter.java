/*
 * Pager adapter for multiple-choice questions. Each page shows a number and score, the HTML title
 * in a WebView, and one CheckBox per option built in code. Options are lettered by position
 * starting at character code 65 ('A'). A saved answer is a comma-separated string of sorted
 * letters, such as "A,C". Building a page copies the question's userAnswer into the saved
 * AnswerData list for MyApp.testPaperId. Each toggle rebuilds the letter set from the saved value
 * and writes it to both the saved entry and the question object.
 */
package com.melvavio.htreader.quesBean;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.ListDataSave;
import com.melvavio.htreader.util.MyImageGetter;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * description：多选题的Adapter
 */
public class MultiSelectArrAdapter extends PagerAdapter {

    protected List<MultiSelectArr> mList;
    protected Context mContext;
    protected LayoutInflater inflater;
    private String type;
    /**
     * Reassigned by every listener call from freshly loaded data before it is changed and saved.
     */
    List<AnswerData>answerDataList;

    public MultiSelectArrAdapter(Context mContext, List<MultiSelectArr> mList, String type) {
        this.mList = mList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.type = type;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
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
    public View instantiateItem(ViewGroup container, int position) {
        //界面元件
        View view = inflater.inflate(R.layout.question_multiselectarr_layout, container, false);
        TextView tvNum = (TextView) view.findViewById(R.id.textView);
        WebView tvQuestion = (WebView) view.findViewById(R.id.tv_question);
        LinearLayout checkgroup = (LinearLayout) view.findViewById(R.id.checkgroup);
        //题目的基本元素
        final MultiSelectArr currentQues = mList.get(position);

        //显示题目序号以及分数
        int score = currentQues.getScore();
        // Example: position 0 with score 4 shows "1.(4分)"; a score of 0 or less shows "1.".
        if (score > 0){
            tvNum.setText((position+1)+".("+score+"分)");
        }else{
            tvNum.setText((position+1)+".");
        }
        //显示题目
        WebSettings webSettings = tvQuestion.getSettings();
        webSettings.setAllowFileAccess(false);
        tvQuestion.loadDataWithBaseURL(null, currentQues.getQuesTitle(), "text/html", "utf-8", null);

        //选择答案
        String quesId = String.valueOf(currentQues.getPkid());
        String typeId = String.valueOf(currentQues.getTypeId());
        List<String> quesSelect = currentQues.getQuesSelect();//获得选择项
        ColorStateList csl = mContext.getResources().getColorStateList(R.color.question_choice_btn_color);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin in pixels, applied above every option.
        mParams.topMargin = 50;

        //显示已选答案，不能每次都传递一个新的list进去
        List<AnswerData>dataList = ListDataSave.getDataList(MyApp.testPaperId);
        AnswerData answerData = ListDataSave.getAnswerDataById(dataList, quesId, typeId);
        String userAnswer = null;
        // The question object's answer overrides the stored one. userAnswer stays null when the
        // question has no answer, which leaves every box unchecked.
        if (!TextUtils.isEmpty(currentQues.getUserAnswer())) {
            answerData.setUserAnswer(currentQues.getUserAnswer());//关键1
            userAnswer = answerData.getUserAnswer();
            ListDataSave.setDataList(MyApp.testPaperId, dataList);//关键2
        }

        // One listener is shared by all boxes on this page; the box's tag tells it which option
        // changed.
        MyCheckListener myCheckListener = new MyCheckListener(currentQues);
        for (int i =0;i<quesSelect.size();i++){
            CheckBox checkBoxr = new CheckBox(mContext);
            String drawable_name = "question_choice_" + (i + 1);
            // Index 0 looks up the drawable named "question_choice_1", and so on. getIdentifier
            // returns 0 when no drawable has that name.
            int rid = mContext.getResources().getIdentifier(drawable_name, "drawable", mContext.getPackageName());//循环获取相应的图片地址
            checkBoxr.setButtonDrawable(rid);//ABCD选项前面的小图标
            // Option text is HTML, and MyImageGetter supplies any images it references.
            checkBoxr.setText(Html.fromHtml(quesSelect.get(i), new MyImageGetter(checkBoxr, quesSelect.get(i)), null));
            checkBoxr.setTextColor(csl);
            // The tag holds the character code as an Integer: i = 2 gives 67, read back as 'C'.
            checkBoxr.setTag((int) (65 + i));//设置tag，用来判断哪一个ABCD选项被选中
            Character option = (char) (65 + i);
            // Uses a substring test on the joined answer: "A,C" checks boxes A and C. The listener
            // is attached after this, so restoring does not save.
            checkBoxr.setChecked(userAnswer!=null && userAnswer.contains(option.toString()));
            checkBoxr.setTextColor(csl);
            checkBoxr.setOnCheckedChangeListener(myCheckListener);
            checkgroup.addView(checkBoxr,mParams);
        }
        container.addView(view);
        return view;
    }

    //答案监听器
    class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
        MultiSelectArr ques;
        String quesId;
        String typeId;
        public MyCheckListener(MultiSelectArr ques) {
            this.ques = ques;
            quesId = String.valueOf(ques.getPkid());
            typeId = String.valueOf(ques.getTypeId());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unboxes the Integer tag set in instantiateItem and turns it back into its letter.
            int tag = (int) buttonView.getTag();
            Character option = (char) tag;
            Log.i("cyd","checked:"+option);
            //答案初始化
            answerDataList = ListDataSave.getDataList(MyApp.testPaperId);
            // Reloading picks up saves made from other pages since this one was built.
            AnswerData answerData = ListDataSave.getAnswerDataById(answerDataList, quesId, typeId);
            TreeSet<String> checkSet = new TreeSet<String>();
            // Splitting on commas restores the letter set; an empty stored answer starts from an
            // empty set.
            if (!TextUtils.isEmpty(answerData.getUserAnswer()))
                checkSet.addAll(Arrays.asList(answerData.getUserAnswer().split(",")));
            // A TreeSet drops duplicates and keeps the letters sorted. Example: stored "C" plus a
            // checked 'A' gives {A, C}.
            if (isChecked)
                checkSet.add(option.toString());
            else
                checkSet.remove(option.toString());
            checkSet.comparator();
            // Joins with commas and no trailing separator: {A, C} becomes "A,C". Unchecking the
            // last box yields "".
            StringBuffer sb = new StringBuffer();
            for (String str : checkSet) {
                if (sb.length() == 0) {
                    sb.append(str);
                } else {
                    sb.append(",").append(str);
                }
            }

            //answerData结合answerDataList，两者都保存了保存文件
            answerData.setUserAnswer(sb.toString());
            // Mirrors the value onto the question so a rebuilt page restores it.
            ques.setUserAnswer(sb.toString());
            ListDataSave.setDataList(MyApp.testPaperId, answerDataList);
        }
    }



}
