/*
 * Shows the members of one class, given by classId, with a count summary, and lets the user delete
 * a student after confirmation. loadMember posts the class id and API key, replaces the contents
 * of mList with the reply and refreshes the shared adapter. It runs on first display, on pull-down
 * and whenever a MemberChangeEvent arrives over EventBus. A delete click stores the member in
 * delInfo and asks for confirmation; deleteStudent then removes that entry locally only when the
 * server reports error 0, and posts MyEvent. Views are built in onCreateView and the list and
 * adapter in onActivityCreated, and both must have run before any load.
 */
package com.melvavio.htreader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.adapter.MemberAdapter;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.members.MemberInfo;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 班级成员
 */
public class MemberFragment extends MyFragment implements View.OnClickListener {

    private View view;
    private PullToRefreshListView mListView;
    private MemberAdapter adapter;
    /**
     * Rows shown by the adapter. It is the same instance given to MemberAdapter, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<MemberInfo.Data> mList;
    String classId;
    /**
     * Incremented by a pull-up and reset to 1 by a pull-down.
     */
    private int page = 1;
    private TextView summaryTx;

    /**
     * The class id is the only argument; onCreate reads it back and needs the bundle to be
     * present.
     */
    public static MemberFragment newInstance(String classId) {
        Bundle args = new Bundle();
        args.putString("classId", classId);
        MemberFragment fragment = new MemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so member-change events can reload the
        // list while the fragment exists.
        EventBus.getDefault().register(this);
        classId = getArguments().getString("classId");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MemberChangeEvent e) {
        loadMember(1);
    }

    public static class MemberChangeEvent {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_member, null);
        summaryTx = view.findViewById(R.id.summary);

        mListView = (PullToRefreshListView) view.findViewById(R.id.list);
        // Only pull-down gestures are enabled in this mode.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        setListener();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList = new ArrayList<>();

        adapter = new MemberAdapter(getActivity(), mList);
        // The adapter sends its clicks to this fragment's onClick, which handles the delete
        // button.
        adapter.setOcl(this);

        mListView.setAdapter(adapter);

        // The first load happens here because the adapter and mList created just above must exist
        // before a reply arrives.
        loadMember(1);
    }

    private void loadMember(int page) {
        OkHttpUtils.post().url(Const.GET_CLASS_MEMBER)
                .addParams("classId", String.valueOf(classId))
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }


            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Ends the pull-to-refresh spinner whether the request succeeded or failed.
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                MemberInfo info = GsonUtils.from(response, MemberInfo.class);
                // The reply replaces all rows; for example, a reply with 12 members puts 12 into
                // the summary text.
                mList.clear();
                mList.addAll(info.getData());

                adapter.notifyDataSetChanged();
                summaryTx.setText("组内人数为 " + mList.size() + " 人");

                setEmpty(mList);
            }
        });
    }

    public void setListener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared and the adapter notified before the request, so stale members
                // disappear at once.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadMember(1);
                page = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadMember(page);
            }
        });
    }

    /**
     * The member chosen by the last delete click. onClick sets it, and deleteStudent reads it
     * later when the dialog is confirmed.
     */
    MemberInfo.Data delInfo;

    public void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setIcon(R.drawable.icon_alert);
        normalDialog.setTitle("是否删除学生？");
        normalDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sends the delete request. Cancelling does nothing, and delInfo keeps
                // its value until the next delete click.
                deleteStudent();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.show();
    }

    private void deleteStudent() {
        // The member's pkid is sent as userId, together with status "1".
        OkHttpUtils.post().url(Const.DELETE_STUDENT)
                .addParams("classId", classId)
                .addParams("userId", "" + delInfo.getPkid())
                .addParams("status", "1")
                .addParams("apikey", MyApp.API_KEY)
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mListView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                // The server's message body is shown whatever the outcome.
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    // Removes by lookup, so delInfo must match an element of mList. The list only
                    // changes after error 0.
                    mList.remove(delInfo);
                    adapter.notifyDataSetChanged();
                    summaryTx.setText("当前班级人数为" + mList.size() + "人");
                    // MyEvent is posted only after a successful delete.
                    EventBus.getDefault().post(new MyEvent());
                }

                setEmpty(mList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del:
                // Deleting is refused with a toast unless ClassMainActivity.classStatu is 0.
                if(ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getContext().getString(R.string.class_statu_error_teacher));
                    break;
                }
                // The delete button's tag must hold the row's MemberInfo.Data; a tag of any other
                // type would fail this cast.
                delInfo = (MemberInfo.Data) view.getTag();
                showNormalDialog();
                break;
        }
    }
}
