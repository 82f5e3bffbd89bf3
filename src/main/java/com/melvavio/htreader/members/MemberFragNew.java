/*
 * Shows a class's students as server-loaded groups in a pull-to-refresh expandable list, and
 * routes group taps to other screens. `getData` posts the class id to the student-list endpoint
 * and replaces the adapter on each successful reply. It runs once the host activity is created, on
 * every pull-down and on every `MyEvent` from EventBus. EventBus registration spans `onCreate` to
 * `onDestroy`. `bookId` and `classId` are static, so they are shared by every instance and read
 * directly by `MemebersSelActivity`. Group 0 opens `AllMemberActivity`. Other groups, and the add
 * button, open `GroupInfoActivity` through `goToSel`.
 */
package com.melvavio.htreader.members;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.MyFragment;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MemberFragNew extends MyFragment {

    MyExpandAdapter adapter;
    /**
     * Static, so each new instance overwrites both values in `onCreate`, and readers elsewhere see
     * the ids of the most recently created fragment.
     */
    public static String bookId, classId;
    PullToRefreshExpandableListView pullView;
    ExpandableListView listView;
    View addView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle exists only when the fragment was built by `newInstance`; a bare
        // constructor leaves `getArguments()` null and this line throws.
        bookId = getArguments().getString("bookId");
        classId = getArguments().getString("classId");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        // The event's contents are ignored; any posted `MyEvent` triggers a full reload from the
        // server.
        getData();
    }

    public static MemberFragNew newInstance(String bookId, String classId) {
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        args.putString("classId", classId);
        MemberFragNew fragment = new MemberFragNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_expand_list, container, false);
        pullView = view.findViewById(R.id.expand_list);
        listView = pullView.getRefreshableView();
        // Non-teachers never see the add button; `getData` makes it visible again only for
        // teachers, on a successful response.
        if (!MyApp.isTeacher()) {
            view.findViewById(R.id.add_group).setVisibility(View.GONE);
        }
        addView = view.findViewById(R.id.add_group);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any class status other than 0 blocks creating a group and only shows a toast.
                if (ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                // A null list, group id 0 and an empty name are what `goToSel` passes for a new,
                // empty group.
                goToSel(null, 0, "");
            }
        });
        pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getData();
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Position 0 is treated as the whole-class group and gets its own screen, which
                // receives only the title and class id.
                if (0 == i) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AllMemberActivity.class);
                    intent.putExtra("group_name", adapter.getGroup(0).getTitle());
                    intent.putExtra("classId", classId);
                    startActivity(intent);
                } else
                    goToSel(adapter.getGroup(i).getData(), adapter.getGroup(i).getGroupId(), adapter.getGroup(i).getTitle());
                // Returning true consumes the tap, so groups never expand or collapse and their
                // child rows stay hidden.
                return true;
            }
        });
        listView.setGroupIndicator(null);
        return view;
    }

    public void goToSel(ArrayList<Member> list, int groupId, String groupName) {
        Intent intent = new Intent();
        intent.setClass(getContext(), GroupInfoActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("classId", classId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("group_name", groupName);
        // Before the first successful load `adapter` is null, so the `allList` extra is simply
        // omitted; once loaded, group 0's members are always sent as the full roster.
        if (adapter != null)
            intent.putParcelableArrayListExtra("allList", adapter.getGroup(0).getData());
        intent.putParcelableArrayListExtra("list", list);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData();
    }

    public void getData() {
        OkHttpUtils
                .post()
                .url(Const.mUrl + "/api/student_list_v1")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", classId)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // Both callbacks end the refresh so the pull spinner never stays stuck
                        // after a failed or finished request.
                        pullView.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        pullView.onRefreshComplete();
                        MembersGroupData data = GsonUtils.from(response, MembersGroupData.class);
                        // An error code of 0 means success; any other value hides the list and the
                        // add button and shows the response body as the empty-state message.
                        if (data.getError() == 0) {
                            if (MyApp.isTeacher())
                                addView.setVisibility(View.VISIBLE);
                            pullView.setVisibility(View.VISIBLE);
                            setEmpty(false);
                            // A new adapter is built per response rather than updating the old
                            // one, which also resets any expanded state.
                            adapter = new MyExpandAdapter(data);
                            listView.setAdapter(adapter);
                        } else {
                            addView.setVisibility(View.GONE);
                            pullView.setVisibility(View.GONE);
                            setEmpty(data.getBody());
                        }
                    }
                });
    }
}
