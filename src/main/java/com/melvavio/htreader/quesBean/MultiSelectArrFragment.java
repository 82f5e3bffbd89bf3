/*
 * Hosts the multiple-choice questions in a ViewPager inside a TestpaperActivity, with a type
 * heading, an optional total score and an "n/total" counter. onCreateView inflates the layout,
 * findView binds the views and makes the fragment the pager's page listener, and init reads the
 * arguments and installs a MultiSelectArrAdapter. Unlike the per-question sum used elsewhere, the
 * total comes from a ScoreTotal argument and is shown only when the activity's type is "1". init
 * uses the views bound in findView, so findView must run first.
 */
package com.melvavio.htreader.quesBean;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvavio.htreader.R;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.util.BaseFragment;

import java.util.List;

/**
 * description：多选
 */
public class MultiSelectArrFragment extends BaseFragment implements ViewPager.OnPageChangeListener  {

    private List<MultiSelectArr> list;
    /**
     * Read in init only when the activity's type is "1".
     */
    private ScoreTotal scoreTotal;

    private View view;
    protected TestpaperActivity mTestpaperActivity;

    protected int mQuestionCount;

    protected TextView mQuestionNumber;
    protected TextView mQuestionType;
    protected TextView mQuestionScore;
    protected ViewPager mQuestionPager;

    protected int mCurrentIndex;




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a TestpaperActivity fails here with ClassCastException.
        mTestpaperActivity = (TestpaperActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pager, container, false);
        return view;
    }

    @Override
    public void findView() {
        super.findView();
        mQuestionNumber = (TextView) view.findViewById(R.id.question_number);
        mQuestionType = (TextView) view.findViewById(R.id.question_type);
        mQuestionType.setText(getArguments().getString("definedName"));
        mQuestionScore = (TextView) view.findViewById(R.id.question_score);
        mQuestionPager = (ViewPager) view.findViewById(R.id.question_pager);
        //用来监听浏览第几页
        mQuestionPager.setOnPageChangeListener(this);
        mCurrentIndex = 1;
    }

    @Override
    public void init() {
        super.init();
        Bundle bundle = this.getArguments();
        // Without arguments, no list is read and no adapter is set, so the pager stays empty and
        // the counter is not drawn.
        if (bundle != null) {
            list = (List<MultiSelectArr>) bundle.getSerializable("multiSelectArr");
            // equals is called on the activity's type, so that type must be non-null here.
            if (mTestpaperActivity.type.equals("1")) {
                //显示总分
                scoreTotal = (ScoreTotal) bundle.getSerializable("scoreTotal");
                // Requires a "scoreTotal" argument in this case; the total is its multi-select
                // figure, not a sum over the list.
                mQuestionScore.setText("总分"+String.valueOf(scoreTotal.getMultiSelectArr())+"分");
            }
            mQuestionCount = list.size();
            // The counter starts at the first question because the pager opens on page 0.
            setNumber(1);
            MultiSelectArrAdapter mPagerAdapter = new MultiSelectArrAdapter(getActivity(), list, mTestpaperActivity.type);
            mQuestionPager.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Zero-based page index to one-based question number.
        setNumber(i + 1);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 更新题目,重新设置颜色
     *
     * @param number 第几题
     */
    private void setNumber(int number) {
        // Example: question 3 of 8 gives "3/8"; len is 1, so only "3" is coloured and enlarged 1.5
        // times.
        String str = String.format("%d/%d", number, mQuestionCount);
        SpannableString ss = new SpannableString(str);
        int color = getResources().getColor(R.color.colorAccent);
        int len = getNumberLength(number);
        ss.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mQuestionNumber.setText(ss);//设置问题
    }

    /**
     * Digit count by repeated division by 10: 120 gives 3, and anything under 10 gives 1.
     */
    private int getNumberLength(int number) {
        int len = 1;
        while (number >= 10) {
            len++;
            number /= 10;
        }
        return len;
    }
}
