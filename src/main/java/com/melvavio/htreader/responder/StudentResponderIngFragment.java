/*
 * Shows the student the current quick-answer round for the book and class held by the host
 * ResponderActivity, and lets the student claim it. getData posts bookId and classId and fills the
 * title, answerId and userList, then switches between the content and empty views. It runs when
 * the activity is created, on pull-to-refresh and whenever the fragment is shown again. The button
 * checks class state, userList and the round's status before canAnswer posts the claim. On
 * success, canAnswer opens SendRespondActivity with the returned pk, answerId and title, so the
 * button depends on fields that only a successful getData fills.
 */
package com.melvavio.htreader.responder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.bean.IsResponderInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class StudentResponderIngFragment extends Fragment {
    private View view;
    private Button bt_responder;
    private TextView tv_title;
    /**
     * Filled by a successful getData; only element 0 is read, for the title, pkid and status.
     */
    private List<ResponderIngInfo.Data.FirstAnswerData> firstAnswerDataList;
    private String answerId; //抢答编号
    private String pkId; //学生登录后获得的记录的pk
    /**
     * User ids taken from getCompleteUserId; a student whose id appears here is refused at the
     * button.
     */
    private List<String> userList;
    /**
     * Set in onAttach by a cast, so the host must be a ResponderActivity; getData reads bookId and
     * classId from it.
     */
    private ResponderActivity activity;
    private View emptyV;
    private View contentView;
    PullToRefreshScrollView refreshLayout;
    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        this.activity = (ResponderActivity) mActivity;

    }

    /**
     * Reloads when the fragment is shown again after being hidden, since onActivityCreated does
     * not run again in that case.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_respondering,container,false);
        refreshLayout = view.findViewById(R.id.refresh);
        // Only pulling down from the top refreshes; both callbacks of getData call
        // onRefreshComplete to end the refresh indicator.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData();
            }
        });
        emptyV = view.findViewById(R.id.empty);
        contentView = view.findViewById(R.id.content);
        tv_title = view.findViewById(R.id.tv_title);
        bt_responder = view.findViewById(R.id.bt_responder);
        bt_responder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped before any check runs.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A classStatu of 1 shows the student class-state message and nothing is sent.
                if (ClassMainActivity.classStatu == 1 ) {
                    MyToast.showShort(getString(R.string.class_statu_error_student));
                } else {
                    // The id is compared as a string, e.g. USER_ID 42 becomes "42" and must match
                    // an entry exactly.
                    if (userList.contains("" + MyApp.USER_ID)) {
                        Toast.makeText(getContext(), "对不起，您没有抢答权限", Toast.LENGTH_SHORT).show();
                    } else {
                        // Status of the first round decides the outcome: 3 shows the too-late
                        // message, 2 shows the round-ended message, and any other value goes on to
                        // canAnswer.
                        int status = firstAnswerDataList.get(0).getStatus();
                        if (status ==3){
                            Toast.makeText(getContext(), "对不起，您晚来一步", Toast.LENGTH_SHORT).show();
                        }else if (status==2){
                            Toast.makeText(getContext(), "本次抢答已结束", Toast.LENGTH_SHORT).show();
                        }else {
                            canAnswer();
                        }

                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    getData();
    }

    /**
     * 拿到学生登录之后获得的记录的pk
     */
    private void canAnswer() {
        // waitting is set before the request and cleared in both callbacks, so further taps while
        // a claim is in flight do nothing.
        if (waitting) {
            return;
        }
        waitting = true;
        // The answer id is sent under the key "ansewerId" exactly as written here, together with
        // the user id and api key.
        OkHttpUtils.post().url(Const.GET_RESPONDER_DATA)
                .addParams("ansewerId", answerId)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        waitting = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitting = false;
                        IsResponderInfo isRespondeInfo = GsonUtils.from(response, IsResponderInfo.class);
                        if (isRespondeInfo.getError() == 0) {
                            // The returned pkid identifies this student's record and is handed on,
                            // with answerId and the shown title, to SendRespondActivity.
                            pkId = String.valueOf(isRespondeInfo.getData().getPkid());
                            Intent intent = new Intent();
                            intent.setClass(getContext(), SendRespondActivity.class);
                            intent.putExtra("pkId", pkId);
                            intent.putExtra("answerId", answerId);
                            intent.putExtra("title", tv_title.getText().toString());
                            startActivity(intent);
                        } else {
                            // A non-zero error shows the server's body text and stays on this
                            // screen.
                            MyToast.showShort(isRespondeInfo.getBody());
                        }
                    }
                });
    }

    /**
     * In-flight flag for canAnswer; only touched on the callback thread and the click handler.
     */
    boolean  waitting;

    /**
     * 为抢答开始页面赋值
     */
    public void getData() {
        OkHttpUtils.post()
                .url(Const.GET_RESPONDER_ING)
                .addParams("bookId", activity.bookId)
                .addParams("classId", activity.classId)
                .addParams("apikey", MyApp.API_KEY)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        refreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.onRefreshComplete();
                        ResponderIngInfo responderIngInfo = GsonUtils.from(response, ResponderIngInfo.class);
                        if (responderIngInfo.getError() == 0) {
                            // Cached for the button; element 0 is the round whose title and pkid
                            // are shown.
                            firstAnswerDataList = responderIngInfo.getData().getFirstAnswerData();
                            userList = responderIngInfo.getData().getCompleteUserId();
                            tv_title.setText(firstAnswerDataList.get(0).getTitle());
                            answerId = String.valueOf(firstAnswerDataList.get(0).getPkid());
                            contentView.setVisibility(View.VISIBLE);
                            emptyV.setVisibility(View.GONE);
                        } else {
                            // A non-zero error shows the empty view; the fields cached by an
                            // earlier successful reply are left unchanged.
                            contentView.setVisibility(View.GONE);
                            emptyV.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


}
