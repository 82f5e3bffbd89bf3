/*
 * Fragment hosting a ViewPager of single-choice questions, with an "n/total" counter and an
 * optional total-score label. findView binds the views and listens for page changes. init then
 * reads the question list from the "selectArr" argument, sums the scores and sets a
 * SingleChoiceAdapter using the host TestpaperActivity's type. init uses views bound in findView,
 * so findView must run first.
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

public class SingleChoiceFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    protected TextView mQuestionNumber;
    protected TextView mQuestionType;
    protected TextView mQuestionScore;
    protected ViewPager mQuestionPager;
    protected int mQuestionCount;
    protected int mCurrentIndex;
    protected TestpaperActivity mTestpaperActivity;
    private List<SelectArr> list;
    private View view;
    private ScoreTotal scoreTotal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TestpaperActivity; its type is read later in init.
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
        mQuestionNumber = view.findViewById(R.id.question_number);
        mQuestionType = view.findViewById(R.id.question_type);
        // The section heading comes from the "definedName" argument.
        mQuestionType.setText(getArguments().getString("definedName"));
        mQuestionScore = view.findViewById(R.id.question_score);
        mQuestionPager = view.findViewById(R.id.question_pager);

        // 描记页面数字变化
        mQuestionPager.setOnPageChangeListener(this);
        mCurrentIndex = 1;
    }

    @Override
    public void init() {
        super.init();
        list = (List<SelectArr>) getArguments().getSerializable("selectArr");
        // For example, scores 2, 3 and 0 sum to 5 and show "总分5分"; a sum of 0 leaves the label
        // untouched.
        int totalScore = 0;
        for (SelectArr s : list) {
            int score = s.getScore();
            totalScore += score;
        }

        if (totalScore > 0) {
            mQuestionScore.setText("总分" + totalScore + "分");
        }
        mQuestionCount = list.size();
        // The counter for the first page is set here, before the adapter is attached.
        setNumber(1);

        SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), list, mTestpaperActivity.type);
        mQuestionPager.setAdapter(singleChoiceAdapter);
    }


    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Pager positions start at 0 while the counter starts at 1.
        setNumber(i + 1);
    }

    private void setNumber(int n) {
        // For n = 12 of 20 the text is "12/20"; getNumberLength(12) is 2, so "12" is drawn in the
        // accent color at 1.5 times size and "/20" stays plain.
        String numberStr = String.format("%d/%d", n, mQuestionCount);

        SpannableString ss = new SpannableString(numberStr);
        int color = getResources().getColor(R.color.colorAccent);
        int numberLength = getNumberLength(n);
        ss.setSpan(new ForegroundColorSpan(color), 0, numberLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.5f), 0, numberLength, Spanned
                .SPAN_EXCLUSIVE_INCLUSIVE);

        mQuestionNumber.setText(ss);
    }

    /**
     * Counts decimal digits by dividing by ten: 7 gives 1, 12 gives 2, 105 gives 3, and anything
     * below 10, including 0, gives 1.
     */
    private int getNumberLength(int n) {
        int length = 1;
        while (n >= 10) {
            length++;
            n /= 10;
        }
        return length;
    }


}
