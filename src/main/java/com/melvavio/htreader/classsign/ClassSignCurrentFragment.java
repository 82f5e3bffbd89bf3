/*
 * Shows the sign-in that is currently open for one class, and lets the user browse its members or
 * close it. The class id arrives through the arguments bundle built by newInstance. getData posts
 * the class id to the detail endpoint, and a successful reply fills the panel and stores the
 * sign's pkId. The signed and not-signed buttons pass that pkId to ClassSignMembersActivity, and
 * closeCurrentSign sends it to the close endpoint, so both depend on a load having succeeded
 * first. Data is loaded again when the activity is created, on pull-down, and each time the
 * fragment is shown again.
 */
package com.melvavio.htreader.classsign;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.bean.ClassSignDeatilInfo;
import com.melvavio.htreader.bean.MessageResultInfo;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

public class ClassSignCurrentFragment extends MyFragment {

    private PullToRefreshScrollView refreshLayout;
    private String classId;
    private View view;
    private View signView;
    private TextView mStartTimeTV;
    private TextView mAllNumber;
    private TextView mSignNumber;
    private Button mCloseBT;
    private TextView mNoSignTV;
    /**
     * Last parsed detail reply, replaced by every response that getData receives.
     */
    private ClassSignDeatilInfo info;
    /**
     * Id of the open sign, taken from the last successful detail reply; it stays null until such a
     * reply arrives.
     */
    private String pkId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle that newInstance sets, so the fragment has to be created through
        // newInstance.
        classId = getArguments().getString("classId");
    }


    /**
     * Keeping the class id in the arguments bundle rather than a constructor lets it survive when
     * the system recreates the fragment.
     */
    public static ClassSignCurrentFragment newInstance(String classId) {
        Bundle arguments = new Bundle();
        arguments.putString("classId", classId);
        ClassSignCurrentFragment fragment = new ClassSignCurrentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment does not refresh; it reloads only when it becomes visible again, so
        // the counts are current after switching back to it.
        if (!hidden){
            getData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current_sign, container, false);
        refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.refresh_layout);
        signView = view.findViewById(R.id.sign_view);
        mStartTimeTV = (TextView) view.findViewById(R.id.tv_start_time);
        mAllNumber = (TextView) view.findViewById(R.id.tv_all_number);
        mSignNumber = (TextView) view.findViewById(R.id.tv_sign_number);
        mCloseBT = (Button) view.findViewById(R.id.bt_close);

        //已签到 未签到
        view.findViewById(R.id.signed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag "1" makes ClassSignMembersActivity title the list as signed members; pkId
                // is whatever the last successful getData stored.
                Intent intent = new Intent();
                intent.setClass(getContext(), ClassSignMembersActivity.class);
                intent.putExtra("classId", classId);
                intent.putExtra("pkId", pkId);
                intent.putExtra("flag", "1");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.no_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch with flag "2", which ClassSignMembersActivity titles as the
                // not-signed list.
                Intent intent = new Intent();
                intent.setClass(getContext(), ClassSignMembersActivity.class);
                intent.putExtra("classId", classId);
                intent.putExtra("pkId", pkId);
                intent.putExtra("flag", "2");
                startActivity(intent);
            }
        });

        mNoSignTV = (TextView) view.findViewById(R.id.tv_no_sign);

        mCloseBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close request is sent from the dialog's click listener, not directly from
                // the button tap.
                DialogUtil.confirm(getContext(), "确定要关闭本次签到吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeCurrentSign();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pulling down from the top triggers a refresh; there is no pull-up loading.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    /**
     * True after the last reply reported error 0 and false after any other code; it starts false
     * before any reply.
     */
    public boolean signFlag;

    /**
     * Looks up the class's current sign by classId with flag "1", whereas ClassSignInfoActivity
     * asks the same endpoint for a single sign by pkId with flag "2".
     */
    public void getData() {
        OkHttpUtils.post().url(Const.GET_CLASS_SIGN_DETAIL)
                .addParams("classId", classId)
                .addParams("flag", "1")
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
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
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // Ends the pull indicator on failure as well, so it does not keep spinning when
                // the request fails.
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                refreshLayout.onRefreshComplete();
                info = GsonUtils.from(response, ClassSignDeatilInfo.class);
                // Error 0 means an open sign exists: the panel is shown and its numeric pkid is
                // kept as a string for the buttons and for closing. Any other code hides the panel
                // and shows the no-sign text, and pkId keeps its previous value.
                if (info.getError() == 0) {
                    signFlag = true;
                    signView.setVisibility(View.VISIBLE);
                    mNoSignTV.setVisibility(View.GONE);
                    pkId = String.valueOf(info.getData().getPkid());
                    mStartTimeTV.setText(info.getData().getStartTime());
                    mAllNumber.setText(String.valueOf(info.getData().getTotalNum()));
                    mSignNumber.setText(String.valueOf(info.getData().getSignNum()));
                } else {
                    signFlag = false;
                    signView.setVisibility(View.GONE);
                    mNoSignTV.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void closeCurrentSign() {
        // When ClassMainActivity.classStatu is 1, the request is never sent and a toast with
        // class_statu_error_teacher is shown instead.
        if (ClassMainActivity.classStatu == 1){
            MyToast.showShort(getString(R.string.class_statu_error_teacher));
            return;
        }
        OkHttpUtils.post().url(Const.CLOSE_CURRENT_SIGN)
                .addParams("classId", classId)
                .addParams("pkId", pkId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        // The server's message is toasted whatever the outcome. Only error 0 posts
                        // a MyEvent on the default EventBus, so subscribers can react to the
                        // close; this fragment does not reload itself here.
                        MessageResultInfo resultInfo = GsonUtils.from(response, MessageResultInfo.class);
                        MyToast.showShort(resultInfo.getBody());
                        if (resultInfo.getError() == 0) {
                            EventBus.getDefault().post(new MyEvent());
                        }
                    }
                });
    }
}
