/*
 * Builds one grading page per question for a ViewPager, showing the question, the student's answer
 * and the reference answer as HTML, plus inputs for the teacher's score or verdict and a written
 * review. All grading input is kept in listDataSaveTeach under the key tag. Each listener fetches
 * the stored UserData list, finds or creates the entry for its question through getUserDataById,
 * changes that entry and writes the whole list back. The values of type ("exam" or "homeWork") and
 * the question's Is_Score decide whether a page offers a score field or the radio group. The same
 * condition is checked again when the page is drawn, when saved values are restored and when
 * listeners are attached.
 */
package com.melvavio.htreader.homeworkAndExam;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.MediaShowActivity;
import com.melvavio.htreader.bean.UserData;
import com.melvavio.htreader.util.ListDataSaveTeach;

import java.util.List;

public class ReaderTestpaperAdapter extends PagerAdapter {

    /**
     * One entry per page; getCount returns its size and instantiateItem reads the entry at the
     * page position.
     */
    protected List<ReaderTestpaperInfo.Data> mList;
    protected Context mContext;
    protected LayoutInflater inflater;
    /**
     * 试卷类型
     */
    private String type;
    ListDataSaveTeach listDataSaveTeach;
    /**
     * Key for reading and writing the UserData list in listDataSaveTeach; every read and write in
     * this adapter uses it.
     */
    private String tag;

    public ReaderTestpaperAdapter(Context context, List<ReaderTestpaperInfo.Data> data, String type,
                                  ListDataSaveTeach listDataSaveTeach, String tag) {
        mList = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.type = type;
        this.listDataSaveTeach = listDataSaveTeach;
        this.tag = tag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the ScrollView wrapper returned by instantiateItem, so the whole
        // wrapped page is removed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.layout_read_stu, container, false);
        TextView mTypeTV, mScoreTV;
        WebView mQuest, mStudentAnswer, mAnswer;
        mTypeTV = (TextView) itemView.findViewById(R.id.tv_type);
        mScoreTV = (TextView) itemView.findViewById(R.id.tv_score);
        mQuest = (WebView) itemView.findViewById(R.id.tv_question);
        mStudentAnswer = (WebView) itemView.findViewById(R.id.tv_student_answer);
        mAnswer = (WebView) itemView.findViewById(R.id.tv_answer);
        // File access is turned off on the three WebViews, which only render HTML strings taken
        // from the question data.
        mQuest.getSettings().setAllowFileAccess(false);
        mStudentAnswer.getSettings().setAllowFileAccess(false);
        mAnswer.getSettings().setAllowFileAccess(false);
        TextView countTx;
        GridView mFileList;
        RadioGroup mRadioGroup;
        RadioButton correctRB, errorRB, halfCorrectRB2;
        final EditText mTeacherSroreET;
        final EditText mEvaluteET;

        correctRB = (RadioButton) itemView.findViewById(R.id.radio_true);
        errorRB = (RadioButton) itemView.findViewById(R.id.radio_false);
        halfCorrectRB2 = (RadioButton) itemView.findViewById(R.id.radio_no);
        countTx = (TextView) itemView.findViewById(R.id.count);
        mFileList = (GridView) itemView.findViewById(R.id.file_list);
        mRadioGroup = (RadioGroup) itemView.findViewById(R.id.radioGroup);
        mTeacherSroreET = (EditText) itemView.findViewById(R.id.et_score);
        mEvaluteET = (EditText) itemView.findViewById(R.id.edit_evalute);
        final ReaderTestpaperInfo.Data info = mList.get(position);
        // A non-empty custom type label is shown in place of the question type name.
        mTypeTV.setText(TextUtils.isEmpty(info.getDefinedType()) ? info.getQuesTypName()
                : info.getDefinedType());
        //分数显示
        if (type.equals("exam") || info.getIs_Score() == 2) {
            mScoreTV.setText("(" + info.getScore() + ")分");
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mScoreTV.setVisibility(View.GONE);
            mTeacherSroreET.setVisibility(View.GONE);
        }
        //附件
        if (type.equals("homeWork")) {
            AttachFileListAdatper attachAdapter = new AttachFileListAdatper(info
                    .getFiles());
            mFileList.setAdapter(attachAdapter);
            final AttachFileListAdatper finalAttachAdapter = attachAdapter;
            mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("uri", finalAttachAdapter.getItem(position).getUrl());
                    intent.setClass(mContext, MediaShowActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        mQuest.loadDataWithBaseURL(null, info.getQuesTitle(), "text/html", "utf-8", null);
        // The student's answer has every ",." replaced by "," before it is rendered.
        mStudentAnswer.loadDataWithBaseURL(null, info.getUserAnswer().replace(",.", ","), "text/html", "utf-8", null);
        mAnswer.loadDataWithBaseURL(null, info.getAnswer(), "text/html", "utf-8", null);

        /**
         * 输入内容不超过 最大字数
         */
        mEvaluteET.setFilters(new InputFilter[]{Const.LENGTH_FILTER_500});
        // This placeholder count is replaced below once the saved review has been restored.
        countTx.setText("0/" + Const.CONTENT_MAX_LENGTH);
        // Saved grading is restored from storage. If getUserDataById has to create a new entry,
        // this list is not written back here, so the entry is only stored when a listener saves.
        List<UserData> userList=listDataSaveTeach.getDataList(tag);
        UserData userData = getUserDataById(userList,info);
        // The text is restored before the TextWatcher is attached below, so restoring does not
        // trigger a save.
        mEvaluteET.setText(userData.getReviewContent());
        countTx.setText(userData.getReviewContent().length()+"/" + Const.CONTENT_MAX_LENGTH);
        if (type.equals("exam") || info.getIs_Score() == 2) {
            // The score is also restored before its watcher exists, for the same reason.
            mTeacherSroreET.setText(userData.getUserScore());
        } else {
            if (!TextUtils.isEmpty(userData.getUserResult())) {
                // Verdict codes are "0" wrong, "1" correct and "2" half correct, the same codes
                // the radio listener writes. They are restored before that listener is registered.
                if (userData.getUserResult().equals("0"))
                    errorRB.setChecked(true);
                if (userData.getUserResult().equals("1"))
                    correctRB.setChecked(true);
                if (userData.getUserResult().equals("2"))
                    halfCorrectRB2.setChecked(true);
            }
        }
        mEvaluteET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After each edit the character counter is updated and the trimmed review text is
                // saved.
                countTx.setText(s.length()+"/" + Const.CONTENT_MAX_LENGTH);
                // The list is fetched again on every change and written back whole, so each save
                // starts from whatever was last stored under tag.
                List<UserData> userList=listDataSaveTeach.getDataList(tag);
                UserData userData = getUserDataById(userList,info);
                userData.setReviewContent(mEvaluteET.getText().toString().trim());
                listDataSaveTeach.setDataList(tag,userList);
            }
        });
        if (type.equals("exam") || info.getIs_Score() == 2) {
            mTeacherSroreET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    List<UserData> userList=listDataSaveTeach.getDataList(tag);
                    UserData userData = getUserDataById(userList,info);
                    String scoreString = s.toString().trim();
                    // An empty field counts as 0 only for the cap check. The stored value is still
                    // read from the field, so an empty field is saved as "".
                    if (scoreString.isEmpty()) {
                        scoreString = "0";
                    }
                    // For example, with a full score of 5, typing "8" gives 8 > 5. The field is
                    // reset to "5" and the cursor moves to the end. That setText runs this watcher
                    // again with "5", which passes the check and is saved.
                    int scoreInt = Integer.valueOf(scoreString);
                    // cap the entered score at the question's full score
                    if (scoreInt > info.getScore()) {
                        scoreString = String.valueOf(info.getScore());
                        mTeacherSroreET.setText(scoreString);
                        mTeacherSroreET.setSelection(scoreString.length());
                    }
                    // The value is read back from the field rather than from scoreString, so a
                    // capped value is what gets stored.
                    userData.setUserScore(mTeacherSroreET.getText().toString().trim());
                    listDataSaveTeach.setDataList(tag,userList);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

        }

        // Radio choices are saved only for homework questions with Is_Score 1.
        if ((type.equals("homeWork") && info.getIs_Score() == 1)) {
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    List<UserData> userList=listDataSaveTeach.getDataList(tag);
                    UserData userData = getUserDataById(userList,info);
                    // Each button id maps to the verdict code that is read back when the page is
                    // restored.
                    switch (id) {
                        case R.id.radio_true://答案对
                            userData.setUserResult("1");
                            break;
                        case R.id.radio_false://答案错
                            userData.setUserResult("0");
                            break;
                        case R.id.radio_no:
                            userData.setUserResult("2");
                            break;
                    }
                    listDataSaveTeach.setDataList(tag,userList);
                }
            });
        }
        // Each page is wrapped in a ScrollView with fillViewport, so short pages still fill the
        // height. The wrapper is what gets added and returned, which matches the identity check in
        // isViewFromObject and the removal in destroyItem.
        ScrollView rlScrollView = new ScrollView(mContext);
        rlScrollView.setFillViewport(true);
        rlScrollView.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(rlScrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rlScrollView;
    }

    /**
     * Matches the question's pkid, as a string, against each entry's QuesId for exams or Pkid
     * otherwise, skipping entries whose key is null. If nothing matches, a new entry is created
     * with that key, TypeId and Is_Score and appended to the given list, so the caller must write
     * the list back for it to persist. For example, for an exam question with pkid 42, the first
     * entry with quesId "42" is returned; otherwise a new entry with quesId "42" is added.
     */
    public UserData getUserDataById(List<UserData> userList,ReaderTestpaperInfo.Data info) {
        String quesId = String.valueOf(info.getPkid());
        String tip;
        for (int index = 0; index < userList.size(); index++) {
            UserData userData = userList.get(index);
            if (type.equals("exam")) {
                tip = userData.getQuesId();
            } else {
                tip = userData.getPkid();
            }
            if (tip!=null && tip.equals(quesId)) {
                return userData;
            }
        }
        UserData userData = new UserData();
        if (type.equals("exam")) {
            userData.setQuesId(quesId);
        } else {
            userData.setPkid(quesId);
        }
        userData.setTypeId(info.getTypeId());
        userData.setIs_Score(info.getIs_Score());
        userList.add(userData);
        return userData;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches its key object only when both are the same ScrollView instance.
        return view == o;
    }

}
