package com.melvavio.htreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.ClassNotificationActivityNew;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.SetClassActivity;
import com.melvavio.htreader.bean.ClassNews;
import com.melvavio.htreader.db.ClassNewsDao;
import com.melvavio.htreader.discuss.DiscussActivity;
import com.melvavio.htreader.exam.TeacherExamActivity;
import com.melvavio.htreader.homework.HomeWorkActivity;
import com.melvavio.htreader.homework.TeacherHomeworkActivity;
import com.melvavio.htreader.live.ChatroomActivity;
import com.melvavio.htreader.resourse.ResListActivity;
import com.melvavio.htreader.resourse.TecResActivity;
import com.melvavio.htreader.responder.ResponderActivity;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.SPUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class ClassHomeFragment extends Fragment implements View.OnClickListener {
    private View view, notifyDot, homeworkDot, examDot, resourceDot, discussDot, raceAnswerDot;
    private ClassMainActivity activity;
    NewsTime newsTime = new NewsTime();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ClassMainActivity) activity;
    }

    ClassNewsDao dao;

    public static ClassHomeFragment newInstance() {
        Bundle bundle = new Bundle();
        ClassHomeFragment fragment = new ClassHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int code = (int) SPUtils.get(getContext(), "check_status", 1);
        if (code == 0) {
            view.findViewById(R.id.chatroom).setVisibility(View.GONE);
        }
        if (!MyApp.isTeacher()) {
            dao = new ClassNewsDao(getContext());
            initNewsTime();
            getRedTip();
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        int id = view.getId();
        switch (id) {
            case R.id.book:
                intent.setClass(getActivity(), BookDetailActivity.class);
                intent.putExtra("bookId", Integer.valueOf(activity.bookId));
                intent.putExtra("classId", activity.classId);
                startActivity(intent);
                break;
            case R.id.chatroom:
                XXPermissions.with(getContext()).permission("android.permission.MANAGE_EXTERNAL_STORAGE"
                ).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ChatroomActivity.class);
                        intent.putExtra("bookId", activity.bookId);
                        intent.putExtra("classId", String.valueOf(activity.classId));
                        startActivity(intent);
                    }
                });

                break;
            case R.id.discuss:
                intent.setClass(getActivity(), DiscussActivity.class);
                intent.putExtra("classId", String.valueOf(activity.classId));
                intent.putExtra("bookId", activity.bookId);
                startActivity(intent);
                if (!MyApp.isTeacher()) {
                    dao.setStatu(activity.classId, ClassNews.NEWS_DISCUSS, 0);
                    discussDot.setVisibility(View.GONE);
                }
                break;
            case R.id.exam:
                Intent intent1 = new Intent(getContext(), TeacherExamActivity.class);
                intent1.putExtra("bookId", activity.bookId);
                intent1.putExtra("classId", String.valueOf(activity.classId));
                intent1.putExtra("className", activity.className);
                startActivity(intent1);
                if (!MyApp.isTeacher()) {
                    dao.setStatu(activity.classId, ClassNews.NEWS_EXAM, 0);
                    examDot.setVisibility(View.GONE);
                }
                break;
            case R.id.homework:
                if (MyApp.isTeacher()) {
                    intent.setClass(getActivity(), TeacherHomeworkActivity.class);
                    intent.putExtra("bookId", activity.bookId);
                    intent.putExtra("classId", String.valueOf(activity.classId));
                } else {
                    intent.setClass(getActivity(), HomeWorkActivity.class);
                    intent.putExtra("bookId", activity.bookId);
                    intent.putExtra("classId", String.valueOf(activity.classId));
                    dao.setStatu(activity.classId, ClassNews.NEWS_HOMEWORK, 0);
                    homeworkDot.setVisibility(View.GONE);
                }
                startActivity(intent);

                break;
            case R.id.notification:
                intent.setClass(getActivity(), ClassNotificationActivityNew.class);
                intent.putExtra("bookId", activity.bookId);
                intent.putExtra("classId", String.valueOf(activity.classId));
                startActivity(intent);
                if (!MyApp.isTeacher()) {
                    dao.setStatu(activity.classId, ClassNews.NEWS_NOTIFY, 0);
                    notifyDot.setVisibility(View.GONE);
                }
                break;
            case R.id.res:
                if (MyApp.isTeacher()) {
                    intent.setClass(getActivity(), TecResActivity.class);
                    intent.putExtra("bookType", activity.bookType);
                } else {
                    intent.setClass(getActivity(), ResListActivity.class);
                }
                intent.putExtra("classId", String.valueOf(activity.classId));
                intent.putExtra("bookId", activity.bookId);
                startActivity(intent);
                if (!MyApp.isTeacher()) {
                    dao.setStatu(activity.classId, ClassNews.NEWS_RESOURCE, 0);
                    resourceDot.setVisibility(View.GONE);
                }
                break;
            case R.id.respond:
                intent.setClass(getActivity(), ResponderActivity.class);
                intent.putExtra("classId", String.valueOf(activity.classId));
                intent.putExtra("bookId", activity.bookId);
                startActivity(intent);
                if (!MyApp.isTeacher()) {
                    dao.setStatu(activity.classId, ClassNews.NEWS_RACE_ANSWER, 0);
                    raceAnswerDot.setVisibility(View.GONE);
                }
                break;
            case R.id.set:
                intent.setClass(getActivity(), SetClassActivity.class);
                intent.putExtra("classId", String.valueOf(activity.classId));
                intent.putExtra("bookId", activity.bookId);
                startActivity(intent);
                break;
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.homework).setOnClickListener(this);
        view.findViewById(R.id.respond).setOnClickListener(this);
        view.findViewById(R.id.discuss).setOnClickListener(this);
        view.findViewById(R.id.exam).setOnClickListener(this);
        view.findViewById(R.id.chatroom).setOnClickListener(this);
        view.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewWebViewActivity.class);
                Bundle bundle = new Bundle();
                String bookurl = Const.web_h5_url + "xinsi/video";
                bookurl = bookurl + "?bookId=" + activity.bookId;
                bookurl = bookurl + "&apiKey=" + MyApp.API_KEY;
                bundle.putString("url", bookurl);
                //设置Title的显示
                bundle.putString("title", "     ");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        notifyDot = view.findViewById(R.id.dot_notify);
        homeworkDot = view.findViewById(R.id.dot_homework);
        examDot = view.findViewById(R.id.dot_exam);
        discussDot = view.findViewById(R.id.dot_discuss);
        raceAnswerDot = view.findViewById(R.id.dot_raceAnswer);
        resourceDot = view.findViewById(R.id.dot_resource);

        view.findViewById(R.id.notification).setOnClickListener(this);
        View set = view.findViewById(R.id.set);

        set.setOnClickListener(this);
        if (MyApp.USER_TYPE.equals("teacher")) {
            set.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.res).setOnClickListener(this);
        view.findViewById(R.id.book).setOnClickListener(this);
        return view;
    }

    public void initNewsTime() {
        newsTime.messageTime = dao
                .getStamp(activity.classId, ClassNews.NEWS_NOTIFY);
        newsTime.classworkTime = dao
                .getStamp(activity.classId, ClassNews.NEWS_HOMEWORK);
        newsTime.testPaperTime = dao.getStamp(activity.classId, ClassNews.NEWS_EXAM);
        newsTime.discussTime = dao.getStamp(activity.classId, ClassNews.NEWS_DISCUSS);
        newsTime.firstAnswerTime = dao.getStamp(activity.classId,
                ClassNews.NEWS_RACE_ANSWER);
        newsTime.resourcesTime = dao
                .getStamp(activity.classId, ClassNews.NEWS_RESOURCE);
        newsTime.signTime = 0;//签到数据目前没有
        if (newsTime.discussTime == 0) {
            first = true;
        } else {
            first = false;
        }
    }

    boolean first;

    public void getRedTip() {
        OkHttpUtils.post().url(Const.mUrl + "/api/activity/get_activity_prompt_v163").addParams("bookId", activity.bookId).addParams("classId", "" + activity.classId).addParams("apikey", MyApp.API_KEY).addParams("data", new Gson().toJson(newsTime)).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                ClassNews news = GsonUtils.from(response, ClassNews.class);
                setNews(news);
            }
        });
    }

    public void setNews(ClassNews news) {
        ClassNews.DataBean.MessageTimeBean messageTime = news.getData().getMessageTime();
        ClassNews.DataBean.ClassworkTimeBean classworkTime = news.getData().getClassworkTime();
        ClassNews.DataBean.DiscussTimeBean discussTime = news.getData().getDiscussTime();
        ClassNews.DataBean.FirstAnswerTimeBean firstAnswerTime = news.getData().getFirstAnswerTime();
        ClassNews.DataBean.ResourceTimeBean resourceTime = news.getData().getResourceTime();
        ClassNews.DataBean.TestPaperTimeBean testPaperTime = news.getData().getTestPaperTime();
        if (messageTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_NOTIFY, messageTime.getTime(), messageTime.getFlag());
        }
        notifyDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_NOTIFY) == 0 ? View.GONE : View.VISIBLE);

        if (classworkTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_HOMEWORK, classworkTime.getTime(), classworkTime.getFlag());
        }
        homeworkDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_HOMEWORK) == 0 ? View.GONE : View.VISIBLE);

        if (testPaperTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_EXAM, testPaperTime.getTime(), testPaperTime.getFlag());
        }
        examDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_EXAM) == 0 ? View.GONE : View.VISIBLE);

        if (discussTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_DISCUSS, discussTime.getTime(), discussTime.getFlag());
        }
        discussDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_DISCUSS) == 0 ? View.GONE : View.VISIBLE);

        if (firstAnswerTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_RACE_ANSWER, firstAnswerTime.getTime(), firstAnswerTime.getFlag());
        }
        raceAnswerDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_RACE_ANSWER) == 0 ? View.GONE : View.VISIBLE);

        if (resourceTime.getFlag() > 0 || first) {
            dao.setStatu(activity.classId, ClassNews.NEWS_RESOURCE, resourceTime.getTime(), resourceTime.getFlag());
        }
        resourceDot.setVisibility(dao.getStatu(activity.classId, ClassNews.NEWS_RESOURCE) == 0 ? View.GONE : View.VISIBLE);
    }

    class NewsTime {
        int classworkTime; //作业
        int testPaperTime; //考试
        int discussTime; //讨论
        int firstAnswerTime; //抢答
        int signTime; //签到
        int resourcesTime; //资源
        int messageTime; //消息
    }


}
