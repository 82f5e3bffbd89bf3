/*
 * Builds one pager page per single-choice question, with the numbered title in a WebView and a
 * RadioGroup holding one button per option. Option i is identified by the character 'A'+i, which
 * serves as both view id and tag, and that letter is the stored answer. Answers live in the
 * ListDataSave list under MyApp.testPaperId, matched by pkid and typeId. When the page is built, a
 * non-empty answer on the item is copied into that list; each new check writes the letter to both
 * the stored entry and the item.
 */
package com.melvavio.htreader.quesBean;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.ListDataSave;
import com.melvavio.htreader.util.MyImageGetter;

import java.util.List;

public class SingleChoiceAdapter extends PagerAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    private String type;

    protected List<SelectArr> mList;


    public SingleChoiceAdapter(Context context, List<SelectArr> list, String type) {
        this.mList = list;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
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
        // attachToRoot is false here because the page is added to the container explicitly further
        // down.
        final View view = inflater.inflate(R.layout.question_sigle_choice_layout, container, false);
        final TextView textView = view.findViewById(R.id.textView);
        WebView webView= view.findViewById(R.id.tv_question);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        final SelectArr info = mList.get(position);
        final String quesId = String.valueOf(info.getPkid());
        final String typeId = String.valueOf(info.getTypeId());
        int score = info.getScore();
        if (score > 0) {
            textView.setText(position + 1 + ".(" + score + "分)");
        } else {
            textView.setText(position + 1 + ".");
        }
        webView.getSettings().setAllowFileAccess(false);
        webView.loadDataWithBaseURL(null,info.getQuesTitle(), "text/html", "utf-8", null);

        LinearLayout.LayoutParams radioButtonLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        radioButtonLayoutParams.topMargin = 50;
        ColorStateList choiceColor = mContext.getResources().getColorStateList(R.color.question_choice_btn_color);

        // 0 matches no 'A'+i letter, so with no saved answer no button starts checked.
        char selectedNum = 0;
        List<AnswerData> dataList = ListDataSave.getDataList(MyApp.testPaperId);
        AnswerData answerDataById = ListDataSave.getAnswerDataById(dataList, quesId, typeId);
        if (!TextUtils.isEmpty(info.getUserAnswer())) {
            answerDataById.setUserAnswer(info.getUserAnswer());
            String userAnswer = answerDataById.getUserAnswer();
            // Only the first character counts: "B" checks the second option.
            selectedNum = userAnswer.charAt(0);
            ListDataSave.setDataList(MyApp.testPaperId, dataList);
        }
        List<String> quesSelect = info.getQuesSelect();
        for (int i = 0; i < quesSelect.size(); i++) {
            RadioButton radioButton = new RadioButton(mContext);
            // Drawables are looked up by name: question_choice_1 for the first option,
            // question_choice_2 for the second, and so on.
            String drawableId = "question_choice_" + (i + 1);
            radioButton.setButtonDrawable(mContext.getResources().getIdentifier(drawableId, "drawable",
                    mContext.getPackageName()));
            // Option text is HTML, and MyImageGetter supplies the images for its img tags.
            radioButton.setText(Html.fromHtml(quesSelect.get(i), new MyImageGetter(radioButton,quesSelect.get(i)), null));
            radioButton.setTextColor(choiceColor);
            // For i = 2 the letter is 'C', so the button id is 67 and the tag is 67; the listener
            // turns the tag back into "C".
            char tag = (char) ('A' + i);
            radioButton.setId(tag);
            radioButton.setTag((int) tag);
            radioButton.setChecked(tag == selectedNum);
            radioButton.setTextColor(choiceColor); // 选项字体颜色
            radioGroup.addView(radioButton, radioButtonLayoutParams);
        }
        container.addView(view);
        // The listener is set after the loop, so the setChecked calls above do not run it and
        // building the page saves nothing beyond the copy at the top.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // The letter is read from the tag rather than from checkedId, though both hold the
                // same code.
                int id = (int) radioButton.getTag();
                char checkedAnswer = (char) id;
                List<AnswerData> dataList = ListDataSave.getDataList(MyApp.testPaperId);
                AnswerData answerDataById = ListDataSave.getAnswerDataById(dataList, quesId, typeId);
                String userAnswer = String.valueOf(checkedAnswer);
                answerDataById.setUserAnswer(userAnswer);
                // Also updated on the item so that rebuilding this page re-checks the same button.
                info.setUserAnswer(userAnswer); //本地显示的list更新
                ListDataSave.setDataList(MyApp.testPaperId, dataList);
            }
        });
        // The returned page is the same view added to the container, which isViewFromObject relies
        // on.
        return view;
    }

}
