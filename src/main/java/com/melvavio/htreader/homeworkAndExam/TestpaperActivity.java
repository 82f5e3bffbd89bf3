/*
 * Runs one exam paper (type "1") or one homework set (type "2"): the question data arrives as JSON
 * in the intent and is shown as one tab per question-type key. onCreate parses the data, and
 * initTestPagerData or initHomeworkPagerData fills the per-type lists and qaMap and counts
 * totalCount. Both also reset the answers saved under MyApp.testPaperId and the static filesMap
 * before MyPagerAdapter builds the fragments. captureImage and clearImg set the shared quesId,
 * typeId and gridView fields, and onActivityResult, uploadFile and setQuesUrls rely on those
 * fields being set first. prepareData merges the saved answers with fill-in values, filters out
 * empty ones, may ask for confirmation, and posts them. For exams, a countdown synced to server
 * time submits automatically near the end.
 */
package com.melvavio.htreader.homeworkAndExam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.bean.HomeWorkCommitInfo;
import com.melvavio.htreader.bean.HomeWorkDetailInfo;
import com.melvavio.htreader.bean.SendTestPaperResultInfo;
import com.melvavio.htreader.bean.ServerTime;
import com.melvavio.htreader.bean.UploadPicRest;
import com.melvavio.htreader.homework.GirdImageAdatper;
import com.melvavio.htreader.live.VideoEntry;
import com.melvavio.htreader.live.VideoUtil;
import com.melvavio.htreader.photo.BitmapUtils;
import com.melvavio.htreader.quesBean.AnswerData;
import com.melvavio.htreader.quesBean.CheckArr;
import com.melvavio.htreader.quesBean.CheckArrFragment;
import com.melvavio.htreader.quesBean.CommitInfo;
import com.melvavio.htreader.quesBean.FillValue;
import com.melvavio.htreader.quesBean.MultiSelectArr;
import com.melvavio.htreader.quesBean.MultiSelectArrFragment;
import com.melvavio.htreader.quesBean.QAArr;
import com.melvavio.htreader.quesBean.QAArrFragment;
import com.melvavio.htreader.quesBean.ScoreTotal;
import com.melvavio.htreader.quesBean.SelectArr;
import com.melvavio.htreader.quesBean.SingleChoiceFragment;
import com.melvavio.htreader.quesBean.TestPaperQuestionResult;
import com.melvavio.htreader.quesBean.ValueArr;
import com.melvavio.htreader.quesBean.ValueArrFragment;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.ListDataSave;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.UriUtils;
import com.melvavio.htreader.utils.FileUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import videocompressor.VideoCompress;

public class TestpaperActivity extends MyActivity {
    private static final int RC_CAMERA_VIDEO = 101;
    private static final int RC_CAMERA_FILE = 102;
    private static final int RC_CAMERA = 100;

    private List<SelectArr> selectArrList;
    /**
     * Ordered question-type keys from the server's titleType; each key becomes one page, and its
     * position matches the title at the same index in typeTitleList.
     */
    private List<String> mList;
    /**
     * Tab titles taken from definedType; MyPagerAdapter.getCount pads this same list with empty
     * strings when it has fewer entries than mList.
     */
    private List<String> typeTitleList;
    private List<MultiSelectArr> multiSelectArrList;
    private List<CheckArr> checkArrList;
    private List<ValueArr> valueArrList;
    private List<QAArr> qaArrList;
    private HomeWorkDetailInfo info;
    private HomeWorkCommitInfo homeWorkCommitInfo;
    private CommitInfo commitInfo;


    private MyPagerAdapter fragmentAdapter;
    /*作业或考试相关数据参数*/
    public String type; //1考试2作业
    private String bookId;
    private String examId;
    private String testPaperId;
    private String startTime;
    private String submitTime;
    private String endTime;
    private String homeWorkId;

    /**
     * Static, so it outlives the activity. Under the question id it holds uploaded server entries,
     * and under "local_" plus the id it holds the matching local file paths, kept index-aligned
     * with the server list. It is cleared each time a paper is loaded.
     */
    public static Map<String,List<String>> filesMap=new HashMap();

    /**
     * Request codes passed to startActivityForResult by the pickers and matched in
     * onActivityResult.
     */
    protected static final int REQUEST_CODE_CAMERA = 1;

    protected static final int REQUEST_CODE_LOCAL_IMAGE = 3;

    protected static final int REQUEST_CODE_LOCAL_VIDEO = 4;

    private TabLayout mTabs;

    protected ViewPager mFragmentPager;

    /**
     * Assigned only in initTestPagerData, so homework pages receive whatever it already holds,
     * which is null on a fresh activity.
     */
    private ScoreTotal scoreTotal;
    private TextView tv_time;
    View tipView;
    /**
     * Exam countdown; replaced on each server-time sync and cancelled in onDestroy.
     */
    CountDownTimer timer;
    /**
     * Grid of the question last passed to captureImage; uploadFile refreshes its adapter when an
     * upload succeeds.
     */
    GridView gridView ;
    /*记录拍照的图片和视频的路径*/
    String tempFilePath;

    /**
     * Horizontal 0–100 progress dialog shown only while a picked video is being compressed.
     */
    public ProgressDialog percentDialog;

    private TestPaperQuestionResult result;
    /**
     * The question currently being edited. It is set by captureImage or clearImg and read later by
     * uploadFile and setQuesUrls, which may run after an asynchronous upload finishes.
     */
    QAArr qaInfo;
    String quesId;
    String typeId;
    /**
     * When true, the matching warning dialog is not shown again; startTask pre-sets these flags
     * when the time left is already under the threshold.
     */
    boolean remind;
    boolean remind2;


    /**
     * Subfolder of the app's pictures directory where camera shots are written.
     */
    String dirName= "capture";

    /**
     * 毫秒转化为时分秒
     */
    private String getLimitedTime(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        int hour = (int) (ms / hh);
        int minute = (int) ((ms - hour * hh) / mi);
        int second = (int) ((ms - hour * hh - minute * mi) / ss);

        if (hour > 0) {
            return String.format("%02d:%02d:%02d",hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testpaper);

        findViewById(R.id.back).setOnClickListener(this);

        // Sets the header's right button; its clicks arrive in onClick under R.id.right and open
        // the submit confirmation.
        right("交卷");

        tv_time=findViewById(R.id.tv_time);

        mTabs = findViewById(R.id.course_details_info_tabs);

        mFragmentPager = findViewById(R.id.course_details_info_pager);
        tipView=findViewById(R.id.tipview);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });

        // Set up once here and reused by compressVideo for every video compression.
        percentDialog = new ProgressDialog(context);
        percentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
        percentDialog.setCanceledOnTouchOutside(false);
        percentDialog.setIndeterminate(false);
        percentDialog.setMessage("视频压缩中...");
        percentDialog.setMax(100);

        mList = new ArrayList<>();
        selectArrList = new ArrayList<>();
        multiSelectArrList = new ArrayList<>();
        checkArrList = new ArrayList<>();
        valueArrList = new ArrayList<>();
        qaArrList = new ArrayList<>();


        /*时间为秒*/
        startTime = String.valueOf(System.currentTimeMillis() / 1000);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        // Exam path: MyApp.testPaperId is set before initTestPagerData because ListDataSave keys
        // the saved answers by it. endTime is taken from the exam data, which lets onResume start
        // the countdown.
        if (type.equals("1")) {
            bookId = intent.getStringExtra("bookId");
            examId = intent.getStringExtra("examId");
            testPaperId = intent.getStringExtra("testPaperId");
            title("考试");
            MyApp.testPaperId = testPaperId;
            String response = intent.getStringExtra("response");
            result = GsonUtils.from(response, TestPaperQuestionResult.class);

            endTime = result.getData().getExamEndTime();
            initTestPagerData(response);
        }
        // Homework path: endTime stays unset, so onResume never starts a countdown for homework.
        if (type.equals("2")) {
            homeWorkId = intent.getStringExtra("homeworkId");
            title("作业");
            MyApp.testPaperId = homeWorkId;

            String homeworkInfo = intent.getStringExtra("homeworkInfo");
            info = GsonUtils.from(homeworkInfo, HomeWorkDetailInfo.class);
            initHomeworkPagerData(homeworkInfo);
        }
    }


    /**
     * Re-fetches homework detail from the server. A non-zero error shows the server message and
     * opens a web page at data.url followed by "?pkId=" plus the homework id and "&usrId=" plus
     * the user id, then closes this screen. A zero error builds the pages from the fresh response
     * instead.
     */
    private void loadHomeWork() {
        OkHttpUtils.post().url(Const.GET_HOME_WORK_DETAIL)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkId", homeWorkId)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    info = GsonUtils.from(response, HomeWorkDetailInfo.class);

                    if (info.getError() != 0) {
                        MyToast.showShort(info.getBody());
                        Intent intent=new Intent(context, NewWebViewActivity.class);
                        try {
                            JSONObject jsonObject=new JSONObject(response);

                            JSONObject data = jsonObject.getJSONObject("data");

                            intent.putExtra("url",data.getString("url")+"?pkId="+homeWorkId+"&usrId="+MyApp.USER_ID);
                            intent.putExtra("title", "作业答案详情");
                            startActivity(intent);
                            // If the error response has no data.url, the JSONException is only
                            // logged; the return below still skips building pages and this screen
                            // stays open.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }else {
                        initHomeworkPagerData(response);
                    }
                }
            }
        });
    }


    /**
     * Re-fetches the exam paper. A non-zero error shows the server message and closes the screen;
     * otherwise the pages are rebuilt from the response.
     */
    private void loadTestPaper() {
        OkHttpUtils.post().url(Const.GET_TESTPAPER)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("testPaperId", testPaperId)
                .addParams("examId", examId)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showProgress();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissProgress();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    result = GsonUtils.from(response, TestPaperQuestionResult.class);

                    if(result.getError()!=0){
                        MyToast.showShort(result.getBody());
                        finish();
                    }else {
                        initTestPagerData(response);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only exams have an endTime. The server time is fetched on every resume, so the countdown
        // restarts from server time rather than the device clock after the app returns to the
        // foreground.
        if(!TextUtils.isEmpty(endTime)) {
            getServerTime();
        }

    }

    /**
     * The ×1000 factors mean both DateUtils.getTimeStamp(endTime) and the server time are treated
     * as epoch seconds. For example, end 1000, now 700 gives 300000 ms, which is exactly 5
     * minutes, so remind stays false and the 5-minute alert fires on the first tick below 300000.
     */
    private void startTask(long server) {
        long time= DateUtils.getTimeStamp(endTime)*1000-server*1000;
        // When resuming with, say, 4 minutes left, remind is already true, so only the 1-minute
        // alert can still appear.
        remind=time<5*60*1000;
        remind2=time<1*60*1000;
        if (time>0) {
            // Cancels any earlier timer so that repeated onResume calls never leave two countdowns
            // running.
            if (timer!=null){
                timer.cancel();
                timer=null;
            }
             timer = new CountDownTimer(time, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i("TestpaperActivity","millisUntilFinished:"+millisUntilFinished);
                    tv_time.setText(getLimitedTime(millisUntilFinished));
                    if(!remind&&millisUntilFinished<5*60*1000){
                        remind=true;
                        DialogUtil.alert(context,"考试还有5分钟，请及时交卷!");
                    }
                    if(!remind2&&millisUntilFinished<1*60*1000){
                        remind2=true;
                        DialogUtil.alert(context,"考试还有1分钟，请交卷。倒计时剩余30秒时系统将自动交卷!");
                    }
                    // Runs on every tick below 30 seconds. prepareData(false) skips the
                    // unanswered-questions dialog, and the waiting flag in sendTestPaperResult
                    // drops calls while a submit is still in flight.
                    if (millisUntilFinished < 30000L) {
                        prepareData(false);
                        return;
                    }
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }else{
            // When the end time has already passed, no timer is created and nothing is submitted
            // automatically; only 00:00 is shown.
            tv_time.setText("00:00");
        }

    }

    /**
     * The error callback does nothing, so a failed request leaves the countdown as it was.
     */
    public void getServerTime(){
        OkHttpUtils.post().url(Const.mUrl+"/api/get_now_time")
                .addParams("apikey",MyApp.API_KEY).build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        ServerTime serverTime=GsonUtils.from(response,ServerTime.class);
                        startTask(serverTime.getData().getTime());

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }


    /**
     * Builds exam pages from the parsed result. Each of the four known keys takes its list from
     * the typed data. Any other key is read from the raw JSON under data and parsed as a list of
     * QAArr into qaMap. totalCount sums the sizes of all lists and is later compared with the
     * number of answered questions.
     */
    private void initTestPagerData(String response) {
        tipView.setVisibility(View.VISIBLE);
        scoreTotal = result.getData().getScoreTotal();
        mList = result.getData().getTitleType();
        typeTitleList = result.getData().getDefinedType();

        totalCount=0;
        for (String s : mList) {
            if (s.equals("selectArr")) {
                selectArrList = result.getData().getSelectArr();
                totalCount+=selectArrList.size();
            } else if (s.equals("multiSelectArr")) {
                multiSelectArrList = result.getData().getMultiSelectArr();
                totalCount+=multiSelectArrList.size();
            } else if (s.equals("checkArr")) {
                checkArrList = result.getData().getCheckArr();
                totalCount+=checkArrList.size();
            } else if (s.equals("valueArr")) {
                valueArrList = result.getData().getValueArr();
                totalCount+=valueArrList.size();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    List<QAArr> questions = GsonUtils.from(data.getString(s), new TypeToken<List<QAArr>>() {
                    }.getType());
                    totalCount+=questions.size();
                    qaMap.put(s, questions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Starts the paper with no saved answers, no fill-in values and no attachments, so
        // leftovers from an earlier paper are not submitted.
        ListDataSave.clear(MyApp.testPaperId);
        ListDataSave.fillValueList.clear();
        filesMap.clear();
        fragmentAdapter = new MyPagerAdapter(getSupportFragmentManager(), mList, typeTitleList);
        mFragmentPager.setAdapter(fragmentAdapter);
        mTabs.setupWithViewPager(mFragmentPager);
        mFragmentPager.setCurrentItem(0);
        // Keeps every type page's fragment alive rather than letting pages far from the current
        // one be destroyed while swiping.
        mFragmentPager.setOffscreenPageLimit(mList.size());
    }

    /**
     * Same page building as initTestPagerData, but it reads from the homework detail info and
     * leaves scoreTotal untouched.
     */
    private void initHomeworkPagerData(String response) {
        tipView.setVisibility(View.VISIBLE);
        mList = info.getData().getTitleType();
        typeTitleList = info.getData().getDefinedType();
        totalCount=0;
        for (String s : mList) {
            if (s.equals("selectArr")) {
                selectArrList = info.getData().getSelectArr();
                totalCount+=selectArrList.size();
            } else if (s.equals("multiSelectArr")) {
                multiSelectArrList = info.getData().getMultiSelectArr();
                totalCount+=multiSelectArrList.size();
            } else if (s.equals("checkArr")) {
                checkArrList = info.getData().getCheckArr();
                totalCount+=checkArrList.size();
            } else if (s.equals("valueArr")) {
                valueArrList = info.getData().getValueArr();
                totalCount+=valueArrList.size();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    List<QAArr> questions = GsonUtils.from(data.getString(s), new TypeToken<List<QAArr>>() {
                    }.getType());
                    totalCount+=questions.size();
                    qaMap.put(s, questions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ListDataSave.clear(MyApp.testPaperId);
        ListDataSave.fillValueList.clear();
        filesMap.clear();

        fragmentAdapter = new MyPagerAdapter(getSupportFragmentManager(), mList, typeTitleList);
        mFragmentPager.setAdapter(fragmentAdapter);
        mTabs.setupWithViewPager(mFragmentPager);
        mFragmentPager.setCurrentItem(0);
        mFragmentPager.setOffscreenPageLimit(mList.size());
    }

    /**
     * 按题型分页，每个题型一个页面
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        List<String> titles;
        List<String> list;

        public MyPagerAdapter(FragmentManager fm, List<String> list, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // Pads titles so getPageTitle and getItem never index past its end. For example, 4
            // keys with 3 titles adds one empty title.
            int n = list.size() - titles.size();
            if (n > 0) {
                for (int i = 0; i < n; i++) {
                    titles.add("");
                }
            }
            return list.size();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putSerializable("scoreTotal", scoreTotal);
            bundle.putString("definedName", titles.get(i));
            String string = list.get(i);
            if (string.equals("selectArr")) {
                fragment = new SingleChoiceFragment();
                bundle.putSerializable("selectArr", (Serializable) selectArrList);
                fragment.setArguments(bundle);
            } else if (string.equals("multiSelectArr")) {
                fragment = new MultiSelectArrFragment();
                bundle.putSerializable("multiSelectArr", (Serializable) multiSelectArrList);
                fragment.setArguments(bundle);
            } else if (string.equals("checkArr")) {
                fragment = new CheckArrFragment();
                bundle.putSerializable("checkArr", (Serializable) checkArrList);
                fragment.setArguments(bundle);
            } else if (string.equals("valueArr")) {
                fragment = new ValueArrFragment();
                bundle.putSerializable("valueArr", (Serializable) valueArrList);
                fragment.setArguments(bundle);
            }else  {
                fragment = QAArrFragment.newInstance(qaMap.get(string), titles.get(i));

            }
            return fragment;
        }
    }

    /**
     * Question lists for type keys outside the four fixed ones, filled during page building and
     * read by MyPagerAdapter.getItem.
     */
    Map<String,List<QAArr>> qaMap=new HashMap<>();

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                // Leaving an exam goes through the submit prompt; leaving homework just closes the
                // screen.
                if (type.equals("1")) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.right:
                showConfimDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (type.equals("1")) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick cannot update views or submit after the activity is
        // gone.
        if(timer!=null) {
            timer.cancel();
        }
    }

    /**
     * Confirming submits with the unanswered check on; cancelling keeps the exam open.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否提交考试?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareData(true);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public void showConfimDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要提交么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareData(true);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    /**
     * Total number of questions on all pages, counted during page building.
     */
    int totalCount;
    /**
     * Shown by prepareData when some questions are unanswered. Confirming sends the commit object
     * prepareData has just built, bypassing the check.
     */
    public void showEmptyDialog( String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type.equals("1")) {
                    sendTestPaperResult();
                }else{
                    sendHomeWorkResult();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /*提交本次作业或者考试*/
    public void prepareData(boolean isCheckEmpty) {
        submitTime = String.valueOf(System.currentTimeMillis() / 1000);

        List<AnswerData> dataList = ListDataSave.getDataList(MyApp.testPaperId);

        // Each fill-in answer joins its trimmed blanks with ",." between them.
        for (FillValue fillValue : ListDataSave.fillValueList) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < fillValue.strArr.length; i++) {

                if (i > 0) {
                    stringBuffer.append(",.");
                }
                String item = fillValue.strArr[i];
                if (item != null) {
                    stringBuffer.append(item.trim());
                }
            }
            String reset = stringBuffer.toString();
            // n blanks that are all empty produce only the n-1 separators, which is 2n-2
            // characters, so such answers are skipped. For example, ["a", null, " "] gives "a,.,."
            // (5 > 4) and is kept, while three empty blanks give ",.,." (4) and are dropped.
            if (reset.length() <= fillValue.strArr.length * 2-2) {
                continue;
            }
            AnswerData data = new AnswerData();
            data.setQuesId(fillValue.id);
            data.setTypeId(fillValue.typeId);
            data.setUserAnswer(reset);
            dataList.add(data);
        }


        if (type.equals("1")) {
            commitInfo = new CommitInfo();

            commitInfo.setBookId(bookId);
            commitInfo.setUserId(String.valueOf(MyApp.USER_ID));
            commitInfo.setTestId(testPaperId);
            commitInfo.setStartTime(startTime);
            commitInfo.setEndTime(submitTime);
            commitInfo.setExamId(examId);

            // removeList collects the answers that are kept; an exam answer counts only when its
            // answer text is non-empty.
            List<AnswerData> removeList=new ArrayList<>();

            for (AnswerData data : dataList) {
                if (TextUtils.isEmpty(data.getUserAnswer())){

                }else {
                    removeList.add(data);
                }
            }
            commitInfo.setAnswerData(removeList);

            // Fewer non-empty answers than totalCount means some questions are unanswered; the
            // dialog asks before sending.
            if (removeList.size() < totalCount && isCheckEmpty) {
                showEmptyDialog( "您有题尚未作答，您确认提交吗?");
                return;
            }

            sendTestPaperResult();
        }
        if (type.equals("2")) {
            homeWorkCommitInfo = new HomeWorkCommitInfo();

            homeWorkCommitInfo.setClassworkId(homeWorkId);
            homeWorkCommitInfo.setSubmitTime(submitTime);
            homeWorkCommitInfo.setUserId(String.valueOf(MyApp.USER_ID));

            // A homework answer is kept if it has either answer text or attached files.
            List<AnswerData> removeList=new ArrayList<>();
            for (AnswerData data : dataList) {
                if (TextUtils.isEmpty(data.getUserAnswer())&&TextUtils.isEmpty(data.getFiles())){
                }else {
                    removeList.add(data);
                }
            }
            homeWorkCommitInfo.setAnswerData(removeList);

            if (removeList.size() < totalCount && isCheckEmpty) {
                showEmptyDialog( "您有作业尚未作答，您确认提交吗?");
                return;
            }

            sendHomeWorkResult();
        }
    }
    /**
     * Set while a submit request is in flight and cleared in onAfter; either send method returns
     * at once while it is true.
     */
    boolean waiting;
    /**
     * 提交作业答案
     */
    private void sendHomeWorkResult() {
        if(waiting) return;
        waiting=true;
        OkHttpUtils.post().url(Const.mUrl+"/api/htclassworknew/submit_classwork_v167")
                .addParams("data", new Gson().toJson(homeWorkCommitInfo))
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        waiting=false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        SendTestPaperResultInfo result = GsonUtils.from(response, SendTestPaperResultInfo.class);
                        MyToast.showShort(result.getBody());
                        // Saved answers are cleared and the screen closes only on error codes 0, 2
                        // or 12, so a rejected submit can be sent again with the same answers.
                        if(result.getError() == 0 || result.getError() == 2||result.getError() == 12) {
                            ListDataSave.clear(MyApp.testPaperId);
                            finish();
                        }
                    }
                });
    }

    /**
     * Posts the exam commit, serialized with Gson, as the "data" form field.
     */
    private void sendTestPaperResult() {
        if(waiting) return;
        waiting=true;
        OkHttpUtils.post().url(Const.mUrl+"/api/exam/submit_exam_v162")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", new Gson().toJson(commitInfo))
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        waiting=false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        SendTestPaperResultInfo result = GsonUtils.from(response, SendTestPaperResultInfo.class);
                        MyToast.showShort(result.getBody());
                        // Saved answers are cleared and the screen closes only on error codes 0, 2
                        // or 12, so a rejected submit can be sent again with the same answers.
                        if(result.getError() == 0 || result.getError() == 2||result.getError() == 12) {
                            ListDataSave.clear(MyApp.testPaperId);
                            finish();
                        }
                    }
                });
    }


    /**
     * Uploads one file for the current quesId. For exams, the first entry already stored for the
     * question is sent as fileName; in every other case an empty fileName is sent.
     */
    public void uploadFile(final String path) {
        List<String> list = filesMap.get(quesId);
        String fileName = null;
        if (type.equals("1")) {
            if(list!=null&&!list.isEmpty()) {
                fileName = list.get(0);
            }
        }
        File file = new File(path);

        /*文件超过20m提示*/
        if(file.length()/1024/1024 > 20) {
            MyToast.showShort("文件大小不能超过20M");
            return;
        }

        String url;
        // Exams and homework upload to different server endpoints.
        if(type.equals("1")) {
            url = "/api/exam/set_image_answer";
        } else {
            url = "/api/htclassworknew/upload_attachments";
        }
        OkHttpUtils.post().url(Const.mUrl+url)
                .addFile("file",file.getName(),file)
                .addParams("fileName", fileName == null ? "" : fileName)
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                UploadPicRest uploadPicRest = GsonUtils.from(response, UploadPicRest.class);
                // On success, homework stores the returned address as-is, while exams wrap it in
                // an img tag so that it can be appended to the answer text. The server entry and
                // the local path are added at the same index, the answer is rewritten, and the
                // grid shows the local paths.
                if(uploadPicRest.getError() == 0) {
                    String format = null;
                    if(type.equals("2")) {
                        format = uploadPicRest.getData();
                    } else {
                        format = "<img src=\""+uploadPicRest.getData()+"\">";
                    }
                    Log.d("TestpaperActivity",format);
                    List<String> urls=getUrlsList(quesId);
                    List<String> localList=getLoaclUrisList(quesId);
                    urls.add(format);
                    localList.add(path);
                    setQuesUrls(urls);
                    GirdImageAdatper adapter = (GirdImageAdatper) gridView.getAdapter();
                    adapter.setUris(localList);
                } else {
                    MyToast.showShort(uploadPicRest.getBody());
                }

            }
        });
    }

    /**
     * 本地图片数据
     */
    public List<String> getLoaclUrisList(String id){
        List<String> list = filesMap.get("local_" + id);
        if (list==null){
            list=new ArrayList<>();
            filesMap.put("local_"+id, list);
        }
        return list;
    }

    /**
     * 整个页面的网络图片数据
     */
    public List<String> getUrlsList(String id){
        List<String> list = filesMap.get(id);
        if (list == null) {
            list=new ArrayList<>();
            filesMap.put(id, list);
        }
        return list;
    }

    /**
     * Writes the attachments into the saved answer for quesId and typeId, so that answer must
     * already exist in ListDataSave. The updated list is then stored back.
     */
    public void setQuesUrls(List<String> urls) {

        /*将上传后的文件地址写入当前题目的答案*/
        List<AnswerData> list=ListDataSave.getDataList(MyApp.testPaperId);

        List<QAArr.FileBean> fileList = new ArrayList<>();

        String files = "";
        AnswerData fillValue=ListDataSave.getAnswerDataById(list,quesId, typeId);
        if(type.equals("2")) {

            // Homework joins the entries with commas into the files field; for example,
            // ["u1","u2"] gives "u1,u2", and an empty list gives "".
            for(String url:urls) {
                fileList.add(new QAArr.FileBean(url));
                if(!files.isEmpty()) {
                    files=files+","+url;
                } else {
                    files=url;
                }
            }
            fillValue.setFiles(files);  //提交用
        } else {
            // Exams keep only the first entry. Any answer text after the last "<img" is replaced,
            // so "text<img src=\"a\">" with a new entry "<img src=\"b\">" becomes "text<img
            // src=\"b\">", and an empty list leaves "text".
            String file = "";
            if(urls.isEmpty()) {
                file = "";
            } else {
                file = urls.get(0);
            }
            String legacy = "";
            if(fillValue.getUserAnswer()!=null) {
                legacy = fillValue.getUserAnswer();
            }
            if(legacy.contains("<img")) {
                legacy = legacy.substring(0,legacy.lastIndexOf("<img"));
            }
            fillValue.setUserAnswer(legacy+file);
        }
        ListDataSave.setDataList(MyApp.testPaperId,list);//把数据存在共享 prefes中
    }

    /**
     * Compresses into the compress folder under the original file name. The compressed file is
     * uploaded on success, and the original is uploaded on failure, so a picked video is sent
     * either way.
     */
    public void compressVideo(String path) {
        String destPath = getCompressPath(path);
        VideoCompress.compressVideoLow(path, destPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
                percentDialog.setProgress(0);
                percentDialog.show();
            }

            @Override
            public void onSuccess() {
                percentDialog.dismiss();
                Log.d("TestpaperActivity","video:onSuccess"+destPath);
                uploadFile(destPath);
            }

            @Override
            public void onFail() {
                percentDialog.dismiss();
                Log.d("TestpaperActivity","video:onFail"+destPath);
                uploadFile(path);
            }

            @Override
            public void onProgress(float percent) {
                percentDialog.setProgress((int)percent);
            }
        });

    }


    /**
     * Removes the attachment at index from both index-aligned lists stored under the quesId
     * argument, so both lists must exist and hold that index. It then refreshes the grid and
     * rewrites the saved answer of the question taken from qaArr.
     */
    public void clearImg(GridView gridView,QAArr qaArr, String quesId,int index) {
        qaInfo = qaArr;
        // The current question and its typeId are taken from the QAArr.
        this.quesId = String.valueOf(qaInfo.getPkid());
        this.typeId = String.valueOf(qaInfo.getTypeId());

        List<String> list=filesMap.get(quesId);
        list.remove(index);

        List<String> list2=filesMap.get("local_"+quesId);
        list2.remove(index);

        GirdImageAdatper adapter = (GirdImageAdatper) gridView.getAdapter();
        adapter.setUris(filesMap.get("local_"+quesId));
        setQuesUrls(filesMap.get(quesId));
    }

    /**
     * 点击图片上传
     */
    public void captureImage(QAArr qaArr, GridView gridView) {
        this.gridView = gridView;
        quesId = String.valueOf(qaArr.getPkid());
        typeId = String.valueOf(qaArr.getTypeId());
        qaInfo = qaArr;
        if(type.equals("1")) {
            //考试只能选择照片
            if(filesMap.get("local_"+quesId).isEmpty()) {
                selectPicFromCamera();
            }
        } else {
            //作业可以选择照片或者视频
            selDialog = DialogUtil.bottomList(context, new String[]{"照片", "视频"},
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selDialog.dismiss();
                            if(position == 0) {
                                selectPicFromLocal();
                            }
                            if(position == 1) {
                                selectVideoFromLocal();
                            }
                        }
                    });
        }
    }
    Dialog selDialog;

    /**
     * Builds a timestamp-named .jpg path inside the app's external pictures folder; mkdir creates
     * only the last folder level.
     */
    public String getImageFilePath(){
        File dir = new File( getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);

        if (!dir.exists()){
            dir.mkdir();
        }
        File file = new File(dir, DateUtils.getTimeStr()+".jpg");

        String path = file.getPath();
        return path;
    }

    /**
     * The compressed file keeps the original's name, so two videos with the same name map to the
     * same output path.
     */
    public String getCompressPath(String origPath) {
        File origFile = new File(origPath);
        String name = origFile.getName();
        return FileUtil.getFileDir(context, "compress").getPath()+"/"+name;
    }


    /**
     * 相机
     */
    protected void selectPicFromCamera() {
        tempFilePath=getImageFilePath();
        Uri mImageUri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", new File(tempFilePath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
    /**
     * 图库
     */
    protected void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
    }

    /**
     * Opens a content chooser for videos; the result is handled under REQUEST_CODE_LOCAL_VIDEO.
     */
    protected void selectVideoFromLocal() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_LOCAL_VIDEO);
    }

    /**
     * Cancelled or failed pickers are ignored. Photos are scaled with a 1000 by 1000 bound before
     * uploading, while videos are compressed first and uploaded from compressVideo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) { //回调错误
            return;
        }

        if (requestCode == REQUEST_CODE_CAMERA) {
            uploadFile(BitmapUtils.compressImgFile(context, tempFilePath,1000,1000).getPath());
        }

        //图库
        if (requestCode == REQUEST_CODE_LOCAL_IMAGE) {
            Uri uri = data.getData();
            // When the gallery URI cannot be resolved to a file path, the file is uploaded
            // uncompressed from the path found by getPath.
            tempFilePath = UriUtils.getRealPathFromUri(context, uri);
            if(tempFilePath != null) {
                uploadFile(BitmapUtils.compressImgFile(context, tempFilePath,1000,1000).getPath());
            } else {
                uploadFile(getPath(data.getData()));
            }
        }

        if (requestCode == REQUEST_CODE_LOCAL_VIDEO) {
            VideoEntry videoEntry = VideoUtil.getVideoData(context,data.getData());
            Log.d("TestpaperActivity",videoEntry.getPath());
            compressVideo(videoEntry.getPath());
        }
    }

    /**
     * For content URIs, reads the media DATA column of the first row; for file URIs, returns the
     * URI's own path. Any other scheme, a query failure or an empty result returns null.
     */
    public String getPath(Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try {
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
