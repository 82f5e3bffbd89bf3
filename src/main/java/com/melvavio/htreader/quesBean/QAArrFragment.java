/*
 * Shows question-and-answer items in a ViewPager inside a TestpaperActivity, created through
 * newInstance with the list and a type heading as arguments. The standard lifecycle drives it:
 * onCreate reads the list, onViewCreated binds the views and registers the page listener, and
 * onActivityCreated sums the scores, draws the counter and installs a QArrAdapter. That last step
 * depends on both earlier ones, because it needs the list from onCreate and the views from
 * onViewCreated.
 */
package com.melvavio.htreader.quesBean;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;

import java.io.Serializable;
import java.util.List;

public class QAArrFragment extends MyFragment implements ViewPager.OnPageChangeListener {
    private List<QAArr> list;

    protected TestpaperActivity mTestpaperActivity;

    protected int mQuestionCount;

    protected TextView mQuestionNumber;
    protected TextView mQuestionType;
    protected TextView mQuestionScore;
    protected ViewPager mQuestionPager;

    protected int mCurrentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "list" key must match the one written in newInstance.
        list = (List<QAArr>) getArguments().getSerializable("list");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTestpaperActivity = (TestpaperActivity) activity;
    }

    /**
     * The cast to Serializable throws ClassCastException if the list implementation is not
     * Serializable.
     */
    public static QAArrFragment newInstance(List<QAArr> list, String definedName) {
        Bundle args = new Bundle();
        args.putString("definedName", definedName);
        args.putSerializable("list", (Serializable) list);
        QAArrFragment fragment = new QAArrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not kept; its children are bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQuestionNumber = (TextView) view.findViewById(R.id.question_number);
        mQuestionType = (TextView) view.findViewById(R.id.question_type);
        mQuestionType.setText(getArguments().getString("definedName"));
        mQuestionScore = (TextView) view.findViewById(R.id.question_score);
        mQuestionPager = (ViewPager) view.findViewById(R.id.question_pager);
        mQuestionPager.addOnPageChangeListener(this);
        mCurrentIndex = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: scores 2, 3 and 5 give "总分10分". An empty or all-zero list shows no total and a
        // counter of "1/0".
        int scoreSum = 0;
        for (QAArr qaArr : list) {
            scoreSum += qaArr.getScore();
        }
        if (scoreSum > 0) mQuestionScore.setText("总分" + scoreSum + "分");
        mQuestionCount = list.size();
        setNumber(1);

        // The hosting activity serves as the adapter's context, and its type string is passed
        // along.
        QArrAdapter mPagerAdapter = new QArrAdapter(mTestpaperActivity, list, mTestpaperActivity.type);
        mQuestionPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onPageSelected(int i) {
        // The pager index is zero-based and the counter is one-based.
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
        // Example: question 4 of 10 gives "4/10".
        String str =number + "/" + mQuestionCount;
        SpannableString ss = new SpannableString(str);
        int color = getResources().getColor(R.color.colorAccent);
        //当前题号的位数
        int len = String.valueOf(number).length();
        ss.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mQuestionNumber.setText(ss);
    }
}
