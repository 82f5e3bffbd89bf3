/*
 * Shows every student of one class in a pull-to-refresh list, filters it by nickname as the user
 * types, and lets a teacher delete a student. The class id from the launching intent drives
 * loadMember, whose response replaces mList and is handed to the adapter. search switches the
 * adapter between mList and filterList without changing mList. A delete goes through onClick,
 * which stores the tapped student in delInfo, then a confirmation dialog, then deleteStudent.
 * Refreshes and successful deletes post EventBus events so other subscribers can reload.
 */
package com.melvavio.htreader.members;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.adapter.MemberAdapter;
import com.melvavio.htreader.event.ClassChangeEvent;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.KeyboardUtil;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

// 班级所有学生
public class AllMemberActivity extends MyActivity  {
    private PullToRefreshListView mListView;
    private MemberAdapter adapter;

    /**
     * Full member list from the last load. loadMember replaces this reference, so the adapter must
     * be given the new list through setData.
     */
    private List<MemberInfo.Data> mList = new ArrayList<>();
    /**
     * Reused buffer for search results; it is cleared and refilled on every non-empty query.
     */
    private List<MemberInfo.Data> filterList = new ArrayList<>();
    private TextView summaryTx;
    private int mPage = 1;

    String classId;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_member);

        back();
        title(getIntent().getStringExtra("group_name"));

        classId = getIntent().getStringExtra("classId");

        searchView = findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return true;
            }
        });

        summaryTx = (TextView) findViewById(R.id.summary);
        mListView = findViewById(R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, StudentInfoActivity.class);
                // The position is reduced by one because the pull-to-refresh list puts its header
                // row before the data rows, so position 1 is the first student.
                intent.putExtra("member", adapter.getItem(position-1));
                startActivity(intent);
            }
        });

        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is emptied and the adapter notified before the request, so stale rows
                // are not shown while reloading; MyEvent lets other subscribers refresh too.
                mList.clear();
                adapter.notifyDataSetChanged();
                loadMember(1);

                EventBus.getDefault().post(new MyEvent());
            }
        });

        adapter = new MemberAdapter(context, mList);
        adapter.setOcl(this);
        mListView.setAdapter(adapter);

        loadMember(1);
    }

    /**
     * Matching is a case-sensitive substring test on the nickname: with nicknames "Lily" and
     * "lily", the key "Li" keeps only "Lily". A blank or whitespace-only key restores the full
     * list and member count. A non-empty key is used untrimmed, so " Li" needs a leading space in
     * the nickname.
     */
    public void search(String key) {
        if (key.trim().isEmpty()) {
            adapter.setData(mList);
            summaryTx.setText("组内人数为 " + mList.size() + " 人");
        } else {
            filterList.clear();

            for (MemberInfo.Data data : mList) {
                if (data.getNickname().contains(key)) {
                    filterList.add(data);
                }
            }

            adapter.setData(filterList);
            summaryTx.setText("共搜索到"+ filterList.size() +"条结果");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del:
                // A nonzero class status blocks deletion and shows an error toast instead.
                if (ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                // The delete button carries its student as the view tag. delInfo must be set here,
                // before the dialog, because deleteStudent reads it when the user confirms.
                delInfo = (MemberInfo.Data) v.getTag();
                showNormalDialog();
                KeyboardUtil.hide(context, searchView);
                break;
        }
    }

    /**
     * Posts the class id and reads the members from the first element of the response's data list;
     * any further elements are ignored. Page 1 clears mList first. When the response cannot be
     * parsed or has no member list, the cleared list is shown with a count of 0 and the empty
     * state. onAfter ends the refresh spinner whether the call succeeds or fails.
     */
    private void loadMember(final int page) {
        OkHttpUtils.post().url(Const.mUrl + "/api/student_list_v2")
                .addParams("classId", classId)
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
                Log.d("cyd", response);

                AllMemberInfo resp = GsonUtils.from(response, AllMemberInfo.class);

                if (page == 1) {
                    mList.clear();
                }
                if (resp == null || resp.getData() == null || resp.getData().isEmpty()
                        || resp.getData().get(0).getData() == null) {
                    adapter.setData(mList);
                    summaryTx.setText("组内人数为 " + mList.size() + " 人");
                    setEmpty(mList);
                    return;
                }
                mPage = page;
                // The response list becomes the new mList and is shown in full, replacing any
                // filtered view on screen.
                mList = resp.getData().get(0).getData();
                adapter.setData(mList);
                summaryTx.setText("组内人数为 " + mList.size() + " 人");

                setEmpty(mList);
            }
        });
    }

    MemberInfo.Data delInfo;
    /**
     * 删除学生
     */
    public void showNormalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.icon_alert);
        builder.setTitle("是否删除学生？");

        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStudent();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 删除学生的接口
     */
    private void deleteStudent() {
        // Sends the selected student's pkid with status 1 for this class. On error code 0 the
        // student is removed from both mList and filterList, so the adapter updates correctly
        // whichever list it currently shows. The toast shows the server's body text in every case,
        // and ClassChangeEvent is posted alongside MyEvent.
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
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    mList.remove(delInfo);
                    filterList.remove(delInfo);

                    adapter.notifyDataSetChanged();
                    summaryTx.setText("当前班级人数为" + mList.size() + "人");

                    EventBus.getDefault().post(new MyEvent());
                    EventBus.getDefault().post(new ClassChangeEvent());
                }

                setEmpty(mList);
            }
        });
    }
}
