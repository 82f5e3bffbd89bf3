/*
 * Hosts the true/false questions in a ViewPager inside a TestpaperActivity, with a type heading, a
 * total score and an "n/total" counter. onCreateView inflates the layout, and findView binds the
 * views from it and registers the fragment as a page listener. init reads the question list from
 * the arguments, sums the scores, draws the counter for question 1 and installs a CheckArrAdapter.
 * init uses views bound in findView, so findView has to run first.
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
 * description：判断题的fragment
 */
public class CheckArrFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private List<CheckArr> list;
    private ScoreTotal scoreTotal;

    private View view;
    /**
     * This cast throws ClassCastException if the host activity is not a TestpaperActivity; the
     * activity's type is read later in init.
     */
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
        // The heading comes from the "definedName" argument.
        mQuestionType.setText(getArguments().getString("definedName"));
        mQuestionScore = (TextView) view.findViewById(R.id.question_score);
        mQuestionPager = (ViewPager) view.findViewById(R.id.question_pager);
        //用来监听浏览第几页
        mQuestionPager.addOnPageChangeListener(this);

        mCurrentIndex = 1;
    }

    @Override
    public void init() {
        super.init();
        // Arguments and the "checkArr" list are required here. An empty list gives a total of 0,
        // no score label, and a counter of "1/0".
        list = (List<CheckArr>) getArguments().getSerializable("checkArr");
        int scoreSum = 0;
        for (CheckArr checkArr : list) {
            scoreSum += checkArr.getScore();
        }
        //设置总分
        if (scoreSum > 0) mQuestionScore.setText("总分" + scoreSum + "分");
        mQuestionCount = list.size();
        setNumber(1);
        // The activity's type string is passed through to the adapter.
        CheckArrAdapter mPagerAdapter = new CheckArrAdapter(getActivity(), list, mTestpaperActivity.type);
        mQuestionPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public void onPageSelected(int i) {
        // Pages are zero-based and the counter is one-based, so page 0 shows "1/…".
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
        // Example: question 12 of 15 gives "12/15"; len is 2, so only "12" is coloured and
        // enlarged 1.5 times.
        String str = String.format("%d/%d", number, mQuestionCount);
        SpannableString ss = new SpannableString(str);
        int color = getResources().getColor(R.color.colorAccent);
        int len = getNumberLength(number);
        ss.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mQuestionNumber.setText(ss);//设置好的问题
    }

    /**
     * Counts decimal digits by repeated division: 345 becomes 34, then 3, giving 3. Any value
     * below 10 gives 1.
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
