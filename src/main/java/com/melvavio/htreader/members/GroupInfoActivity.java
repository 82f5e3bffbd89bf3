/*
 * Creates, edits or shows one group of students in a class, depending on whether the user is a
 * teacher and whether a group id was passed. The intent supplies the class members (allList) and
 * the group's current members. Each current member is matched to its allList instance, marked
 * checked and disabled, and placed in list, which the adapter shows. Teachers can add members,
 * which arrive through onEvent, remove them with delMember, rename the group and save it. Saves
 * and deletes post MyEvent and close the screen only when the server returns error 0.
 */
package com.melvavio.htreader.members;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.event.MyEvent;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//分组详情
public class GroupInfoActivity extends MyActivity implements View.OnClickListener {
    MembersAdapter adapter;
    List<Member> list = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this screen. onCreate replaces it from the
     * intent each time and never leaves it null.
     */
    static List<Member> allList;

    /**
     * 0, the intent default, means a new group is being created; any other value names an existing
     * group.
     */
    int groupId;
    String classId;
    String bookId;
    EditText groupTx;
    ListView listView;
    TextView summaryTx;
    TextView countTx;

    /**
     * Item id of the context menu's delete entry, handled in onContextItemSelected.
     */
    private static final int DELETE_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        // Only teachers get the save button. It is disabled when the class status is nonzero, the
        // same condition that blocks adding and deleting.
        if (MyApp.isTeacher()) {
            right("保存");
            if (ClassMainActivity.classStatu != 0) {
                rightDisable();
            }
        }
        back();

        summaryTx = (TextView) findViewById(R.id.summary);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter = new MembersAdapter(list, false, MyApp.isTeacher()));
        adapter.setOcl(this);

        if (MyApp.isTeacher()) {
            title("分组详情");
            // Only teachers register, so only they receive member lists posted to onEvent.
            EventBus.getDefault().register(this);

            findViewById(R.id.add).setOnClickListener(this);
            findViewById(R.id.del_group).setOnClickListener(this);
            countTx = (TextView) findViewById(R.id.group_count);
            groupTx = (EditText) findViewById(R.id.group_title);
            groupTx.setFilters(new InputFilter[] {new Const.MyFilter(8)});
            groupTx.setText(getIntent().getStringExtra("group_name"));
        } else {
            title(getIntent().getStringExtra("group_name"));
            findViewById(R.id.group_edit).setVisibility(View.GONE);
            findViewById(R.id.del_group).setVisibility(View.GONE);
            summaryTx.setVisibility(View.VISIBLE);
        }

        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");
        groupId = getIntent().getIntExtra("groupId", 0);
        // A zero group id switches the screen to creating a group and hides the delete-group
        // button, since no server group exists yet.
        if (groupId == 0) {
            title("添加分组");
            findViewById(R.id.del_group).setVisibility(View.GONE);
        }

        allList = getIntent().getParcelableArrayListExtra("allList");
        if (allList == null) {
            allList = new ArrayList<>();
        }

        // Each selected member is found in allList by equals, and the allList instance is added to
        // list, so flag changes made here and in delMember are also seen through allList. The
        // break stops at the first match. A selected member with no match is dropped: if two
        // members are selected and one is missing from allList, the count shows 1.
        List<Member> sel = getIntent().getParcelableArrayListExtra("list");
        if (sel != null) {
            for (Member member : sel) {
                for (Member item : allList) {
                    if (member.equals(item)) {
                        item.setCheck(true);
                        item.setEnable(false);
                        list.add(item);
                        break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Teachers see the count beside the edit area; other users see it in the summary line.
        if (MyApp.isTeacher()) {
            countTx.setText("组员(" + list.size()+")");
        } else {
            summaryTx.setText("组内人数为 " + list.size() + " 人");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes list directly, because this plain ListView has no header row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case DELETE_ID:
                delMember(list.get(info.position));
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(List<Member> selList) {
        for (Member member : selList) {
            member.setEnable(false);
        }
        list.addAll(selList);
        adapter.notifyDataSetChanged();
        countTx.setText("组员(" + list.size()+")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                if (ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, MemebersSelActivity.class);
                startActivity(intent);
                break;
            case R.id.right: //编辑、确认提交
                // The trimmed name must be non-empty and must pass regexName before any request is
                // sent.
                String groupName = groupTx.getText().toString().trim();
                if (groupName.isEmpty()) {
                    MyToast.showShort("分组名称不能为空");
                    return;
                }
                if (!regexName(groupName)) {
                    MyToast.showShort("包含非法字符");
                    return;
                }

                // groupId picks the endpoint: 0 creates a new group, and any other value edits the
                // existing one.
                if (groupId == 0) {
                    addGroup();
                } else {
                    editGroup();
                }
                break;
            case R.id.del:
                if (ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                Member member = (Member) v.getTag();
                delMember(member);
                break;
            case R.id.del_group:
                if (ClassMainActivity.classStatu != 0) {
                    MyToast.showShort(getString(R.string.class_statu_error_teacher));
                    return;
                }
                DialogUtil.confirm(context, "您确定要删除此分组吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delGroup();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Clears the checked flag and re-enables the member so it can be selected again, removes it
     * from the group by equals, and updates the count. Only the local list changes; the server is
     * updated when the group is saved.
     */
    public void delMember(Member m) {
        m.setCheck(false);
        m.setEnable(true);
        list.remove(m);

        adapter.notifyDataSetChanged();
        countTx.setText("组员(" + list.size()+")");
    }
    //只允许中文/英文/数字/下划线
    public boolean regexName(String name) {
        // Allows ASCII letters, digits, underscore and the CJK range U+4E00 to U+9FA5, with at
        // least one character. "组1_a" passes, "a b" fails on the space, and an empty string fails.
        String reg = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
        return name.matches(reg);
    }

    /**
     * Deletes the group on the server by id. On error 0 it posts MyEvent and closes the screen;
     * otherwise the screen stays open after showing the server's message.
     */
    public void delGroup() {
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/del_group_in_class")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("groupId", String.valueOf(groupId))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {

                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Sends the group id, the trimmed title and the pkids, as strings, of everyone now in list
     * inside one JSON data parameter. The saved membership is therefore exactly the local list.
     * Success is handled the same way as in delGroup.
     */
    public void editGroup() {
        EditData data = new EditData();
        data.setGroupId(String.valueOf(groupId));
        data.setTitle(groupTx.getText().toString().trim());
        List<String> a = new ArrayList<>();
        for (Member member : list) {
            a.add(String.valueOf(member.getPkid()));
        }
        data.setMembers(a);

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/editor_dismisses_group")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", GsonUtils.parse(data))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {

                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Works like editGroup but has no group id. The book, the class and the teacher id from
     * MyApp.USER_ID say where the new group belongs.
     */
    public void addGroup() {
        MembersData data = new MembersData();
        data.setBookId(bookId);
        data.setClassId(classId);
        data.setTeacherId(MyApp.USER_ID);
        data.setTitle(groupTx.getText().toString().trim());
        List<String> a = new ArrayList<>();
        for (Member member : list) {
            a.add(String.valueOf(member.getPkid()));
        }
        data.setMembers(a);

        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/create_groups")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", GsonUtils.parse(data))
                .build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {

                HttpResp resp = GsonUtils.from(response, HttpResp.class);
                MyToast.showShort(resp.getBody());
                if (resp.getError() == 0) {
                    EventBus.getDefault().post(new MyEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Request body for creating a group. GsonUtils.parse turns it into the JSON text of the data
     * parameter, so its field names shape that request.
     */
    static class MembersData {
        private String bookId;
        private String classId;
        private int teacherId;
        private String title;
        private List<String> members;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(int teacherId) {
            this.teacherId = teacherId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getMembers() {
            return members;
        }

        public void setMembers(List<String> members) {
            this.members = members;
        }
    }

    /**
     * Request body for editing a group, serialized the same way as MembersData; groupId is sent as
     * a string.
     */
    static class EditData {

        private String groupId;
        private String title;
        private List<String> members;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<String> getMembers() {
            return members;
        }

        public void setMembers(List<String> members) {
            this.members = members;
        }
    }

}
