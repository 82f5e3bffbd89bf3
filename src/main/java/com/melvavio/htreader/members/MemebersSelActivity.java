/*
 * Screen for picking students of a class, with a keyword filter over `GroupInfoActivity.allList`.
 * The main list comes from the student-list endpoint. Each returned student is mapped onto the
 * matching `allList` object when one exists, so a tick made in either the main list or the search
 * list shows in both. The activity handles clicks for every checkbox and for the confirm button.
 * Ticked members collect in `checkList`, and confirming posts that list on EventBus and closes the
 * screen.
 */
package com.melvavio.htreader.members;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class MemebersSelActivity extends MyActivity implements View.OnClickListener {

    MembersAdapter adapter, searchAdapter;

    ListView listView, searchListView;

    /**
     * Holds members in the order they were ticked; unticking removes the entry again, so the list
     * mirrors the current ticks.
     */
    private LinkedList<Member> checkList = new LinkedList<>();
    private ArrayList<Member> searchList = new ArrayList<>();
    TextView keyTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memebers_sel);
        right("确定");
        back();
        title("选择学员");
        listView = findViewById(R.id.list);
        searchListView = findViewById(R.id.search_list);
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);

        // search results need their adapter before the first keystroke
        searchAdapter = new MembersAdapter(searchList, true, false);
        searchAdapter.setOcl(this);
        searchListView.setAdapter(searchAdapter);

        keyTx = findViewById(R.id.keyword);
        keyTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit with the raw, untrimmed text; whether the results are shown
                // is decided separately in `afterTextChanged`.
                search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input hides the results even though `search` already filled
                // them, because every nickname contains the empty string and a space may match.
                if (editable.toString().trim().isEmpty())
                    searchListView.setVisibility(View.GONE);
                else
                    searchListView.setVisibility(View.VISIBLE);
            }
        });
        getByWeb();
    }

    public void search(String key) {
        searchList.clear();
        for (Member member : GroupInfoActivity.allList) {
            // The match is a case-sensitive substring test; for example, the key "li" finds the
            // nickname "Olivia" but not "Li".
            if (member.getNickname().contains(key))
                searchList.add(member);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the main list straight to `allList` instead of the web result, and rebuilds the search
     * adapter over the same `searchList`.
     */
    public void getData() {
        adapter = new MembersAdapter(GroupInfoActivity.allList, true, false);
        adapter.setOcl(this);
        listView.setAdapter(adapter);

        searchAdapter = new MembersAdapter(searchList, true, false);
        searchAdapter.setOcl(this);
        searchListView.setAdapter(searchAdapter);
    }

    public void getByWeb() {
        OkHttpUtils.post()
                .url(Const.mUrl + "/api/student_list")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("classId", MemberFragNew.classId)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure no adapter is ever set, so the main list stays empty.
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        MemberInfo memberInfo = GsonUtils.from(response, MemberInfo.class);
                        List<MemberInfo.Data> list = memberInfo.getData();
                        List<Member> data = new ArrayList<>();
                        // Rows reuse the matching Member from allList, so the main list and the
                        // search list share one object and one check state. Students not in
                        // allList get a new Member built from the web item.
                        for (MemberInfo.Data item : list) {
                            data.add(findMember(item));
                        }
                        adapter = new MembersAdapter(data, true, false);
                        // The listener is set before `setAdapter` so the rows get it when they are
                        // first inflated.
                        adapter.setOcl(MemebersSelActivity.this);
                        listView.setAdapter(adapter);
                    }
                });
    }

    public Member findMember(MemberInfo.Data item) {
        for (Member member : GroupInfoActivity.allList) {
            // The first `allList` entry with the same `pkid` wins; each web item scans the whole
            // list.
            if (member.getPkid() == item.getPkid())
                return member;
        }
        // A student missing from `allList` gets a fresh object; the search never finds it, since
        // search only looks in `allList`.
        Member member = new Member();
        member.setHeadImg(item.getHeadImg());
        member.setNickname(item.getNickname());
        member.setNumber(item.getNumber());
        member.setSex(item.getSex());
        member.setPkid(item.getPkid());
        return member;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check:
                Member member = (Member) view.getTag();
                CompoundButton check = ((CompoundButton) view);
                // A `CheckBox` has already toggled itself before `onClick` runs, so `isChecked()`
                // is the new state copied into the member.
                member.setCheck(check.isChecked());
                if (check.isChecked())
                    checkList.add(member);
                else
                    checkList.remove(member);
                break;
            case R.id.right:
                // The list object itself is posted, not a copy, and the activity finishes right
                // after.
                EventBus.getDefault().post(checkList);
                finish();
                break;
        }
    }
}
