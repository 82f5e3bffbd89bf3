/*
 * Hosts a pager of fill-in questions inside TestpaperActivity. It reads the question list from the
 * "valueArr" argument and the type name from "definedName". A header shows the type name, the
 * summed score and a "current/total" counter. findView binds the header views and the pager. init
 * then fills them and installs a ValueArrAdapter, so init needs findView to have run first.
 */
package com.melvavio.htreader.quesBean;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

public class ValueArrFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    protected TestpaperActivity mTestpaperActivity;

    protected TextView mQuestionNumber;
    protected TextView mQuestionType;
    protected TextView mQuestionScore;

    protected ViewPager mQuestionPager;
    private List<ValueArr> list;
    protected int mCurrentIndex;
    protected int mQuestionCount;
    private View view;
    private ScoreTotal scoreTotal;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes any other host activity fail here with ClassCastException. init later
        // reads the adapter's type from this activity.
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

        // Page changes update the header counter through onPageSelected.
        mQuestionPager.setOnPageChangeListener(this);
        mCurrentIndex = 1;
    }

    @Override
    public void init() {
        super.init();
        // This uses mQuestionScore and mQuestionPager, which are only set in findView.
        list = (List<ValueArr>) getArguments().getSerializable("valueArr");
        int scroe = 0;
        for (ValueArr arr : list
                ) {
            scroe += arr.getScore();
        }
        // For example, scores 2, 3 and 0 give "总分5分". A total of 0 leaves the score view as the
        // layout set it.
        if (scroe > 0) {
            mQuestionScore.setText("总分" + scroe + "分");

        }

        mQuestionCount = list.size();
        setNumber(1);
        ValueArrAdapter adapter = new ValueArrAdapter(getActivity(), list, mTestpaperActivity.type);
        mQuestionPager.setAdapter(adapter);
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
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Pager positions start at 0, while the counter starts at 1.
        setNumber(i + 1);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void setNumber(int number) {
        // For example, page 12 of 30 gives "12/30". getNumberLength(12) is 2, so the colour and
        // 1.5x size spans cover just "12".
        String numberStr = String.format("%d/%d", number, mQuestionCount);
        SpannableString sp = new SpannableString(numberStr);
        int color = getResources().getColor(R.color.colorAccent);
        int length = getNumberLength(number);
        sp.setSpan(new ForegroundColorSpan(color), 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(new RelativeSizeSpan(1.5f), 0, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mQuestionNumber.setText(sp);
    }

    /**
     * Counts decimal digits by dividing by 10 until under 10. For example, 0 to 9 give 1, and 305
     * gives 3 after two divisions.
     */
    private int getNumberLength(int number) {
        int length = 1;
        while (number >= 10) {
            number /= 10;
            length++;
        }
        return length;
    }
}
