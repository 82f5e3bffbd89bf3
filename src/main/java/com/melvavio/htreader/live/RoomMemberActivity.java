/*
 * Lists a chat room's members as the app server returns them for the current teacher, book, class
 * and room, and hands the tapped member's user name and nickname back to the caller. getData posts
 * the query. Its callback fills the shared members list, refreshes the adapter and empty view, and
 * stores each member not yet in the local user info cache. Pull to refresh clears the list and
 * repeats the query. onAfter closes the dialog and the pull state however the request ends.
 */
package com.melvavio.htreader.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.live.cache.UserInfoCacheSvc;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class RoomMemberActivity extends MyActivity {
    MemberAdatper adatper;
    private PullToRefreshListView pullView;
    private ListView listView;

    String roomId;
    String bookId;
    String classId;

    /**
     * Filled only by getData's response and cleared only on refresh; the adapter reads it
     * directly.
     */
    public List<RoomMemberList.DataBean.AffiliationsBean> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        back();
        title("选择成员");

        pullView = findViewById(R.id.list);
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                members.clear();
                adatper.notifyDataSetChanged();
                // Shows the "no online members" empty view at once while the new query runs.
                setEmpty(adatper.isEmpty(), "暂无在线成员");

                getData();
            }
        });
        listView = pullView.getRefreshableView();

        roomId = getIntent().getStringExtra("id");

        adatper = new MemberAdatper();
        listView.setAdapter(adatper);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted so the header row at position 0 is skipped and position 1 maps
                // to the first member.
                RoomMemberList.DataBean.AffiliationsBean soldier = adatper.getItem(position - 1);
                Intent it = new Intent();
                // The result carries the chat user name under "name" and the nickname under
                // "nick".
                it.putExtra("name", soldier.getUserName());
                it.putExtra("nick", soldier.getNickName());
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        // These extras are read before getData runs, because the query sends them as params.
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");


        getData();
    }

    public void getData() {
        // The query is sent as form params: the app key, teacher id, book id, class id and chat
        // room id.
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/get_chatroom_detail")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("teacherId", String.valueOf(MyApp.USER_ID))
                .addParams("bookId", bookId)
                .addParams("classId", classId)
                .addParams("chatroomId", roomId)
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
                pullView.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                RoomMemberList roomInfo = GsonUtils.from(response, RoomMemberList.class);
                // Members are appended only when error is 0. On any other code the list keeps what
                // it had, and the adapter and empty view are still updated.
                if (roomInfo.getError() == 0) {
                    members.addAll(roomInfo.getData().getAffiliations());
                }
                adatper.notifyDataSetChanged();
                setEmpty(adatper.isEmpty(), "暂无在线成员");

                // Seeds the user info cache from the current list. Members already cached are left
                // as they are, so a new nickname or image here does not replace a cached entry.
                for(RoomMemberList.DataBean.AffiliationsBean bean: members){
                    if(UserInfoCacheSvc.getByChatUserName(bean.getUserName()) == null){
                        UserInfoCacheSvc.createOrUpdate(bean.getUserName(), bean.getNickName(), bean.getImageUrl());
                    }
                }
            }
        });
    }

    class MemberAdatper extends BaseAdapter {
        /**
         * All rows share this one options object, and each row resets its error image before
         * applying it.
         */
        RequestOptions options = new RequestOptions();

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public RoomMemberList.DataBean.AffiliationsBean getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatroom_member, parent, false);
            }
            RoomMemberList.DataBean.AffiliationsBean item = getItem(position);
            TextView nameTx = (TextView) convertView.findViewById(R.id.name);
            // Rows show the nickname, while a tap returns both the nickname and the user name.
            nameTx.setText(item.getNickName());

            ImageView imageView = convertView.findViewById(R.id.icon);
            // Sex 0 shows the man icon if the image fails to load; any other value shows the woman
            // icon.
            options.error(item.getSex() == 0 ? R.drawable.icon_man : R.drawable.icon_woman);
            Glide.with(parent).load(item.getImageUrl()).apply(options).into(imageView);
            return convertView;
        }
    }
}
