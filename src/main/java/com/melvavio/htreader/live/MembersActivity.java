/*
 * Lists the member names of one chat room, fetched from the chat SDK's server, and returns a
 * tapped name to the caller. The room id comes from the "id" extra. getData fetches on a
 * background thread, hands the member list to the UI thread, and then refreshes the adapter, empty
 * view and pull state there. A pull to refresh empties the shared list first, so each refresh
 * replaces the shown names instead of appending to them.
 */
package com.melvavio.htreader.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class MembersActivity extends MyActivity {
    MemberAdatper adatper;
    private PullToRefreshListView pullView;
    private ListView listView;

    String roomId;
    /**
     * The adapter reads this list directly. It is only changed on the UI thread: cleared on
     * refresh and filled after a fetch.
     */
    public List<String> members = new ArrayList<>();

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
                // Clearing and notifying before the fetch shows an empty list while the request
                // runs.
                members.clear();
                adatper.notifyDataSetChanged();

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
                // The pull-to-refresh list counts its header as position 0, so the first member
                // row arrives as position 1 and maps to index 0.
                String name = adatper.getItem(position - 1);
                Intent it = new Intent();
                it.putExtra("name", name);
                // The caller gets the chosen name under "name" with RESULT_OK, and this screen
                // closes.
                setResult(Activity.RESULT_OK, it);
                finish();
            }
        });

        getData();
    }


    public void getData() {
        // The server fetch blocks, so it runs on a new thread started for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //从服务器获取详情
                    EMChatRoom room = EMClient.getInstance().chatroomManager().fetchChatRoomFromServer(roomId, true);
                    Log.d("chatroom:", "EMChatRoom::" + room.getId() + " " + room.getName());

                    // The adapter reads members on the UI thread, so the list is updated there too,
                    // ahead of the notify posted below.
                    final List<String> fetched = room.getMemberList();
                    MembersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            members.addAll(fetched);
                        }
                    });

                } catch (HyphenateException e) {
                    // On a chat server error nothing is added, so after a refresh the list stays
                    // empty and the finally block shows the empty view.
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the fetch succeeded, so the refresh spinner is stopped
                    // and the empty view matches the final list.
                    MembersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pullView.onRefreshComplete();
                            adatper.notifyDataSetChanged();
                            setEmpty(adatper.isEmpty());
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Shows each name from the activity's members list in an item_chatroom_member row, reusing the
     * recycled view when one is given.
     */
    class MemberAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public String getItem(int position) {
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
            String name = getItem(position);
            TextView nameTx = (TextView) convertView.findViewById(R.id.name);
            nameTx.setText(name);
            return convertView;
        }
    }
}
