/*
 * Binds chat room entries to list rows and runs the join flow from a row's join button. The flow
 * is a join POST, then a chat server login, then MyChatActivity opened with the room id, book,
 * class and media flags. The list belongs to the fragment, which changes it and calls
 * notifyDataSetChanged. The waiting flag and the progress dialog stay on from the first request
 * until the last callback. Chat client callbacks touch the UI only through runOnUiThread. The
 * status must be set before the first row is built, because it only takes effect when a row is
 * inflated.
 */
package com.melvavio.htreader.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.HttpResp;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ChatroomListAdapter extends BaseAdapter {
    private List<ChatroomList.ChatroomBean> mList;
    private Activity mContext;
    /**
     * Read only when a row is inflated, so it has to be set before the list first draws.
     */
    int statu;

    String bookId;
    String classId;

    public ChatroomListAdapter(Activity context, List<ChatroomList.ChatroomBean> list) {
        mList = list;
        mContext = context;
        // One dialog is reused for every join; it is shown in onBefore and dismissed on each exit
        // path.
        pd = new ProgressDialog(mContext);
        pd.setMessage("请稍候...");
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ChatroomList.ChatroomBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View view;
        // New rows look up their views once and keep them in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chatroom, parent, false);
            holder.titleTx = (TextView) view.findViewById(R.id.room_title);
            holder.infoTx = (TextView) view.findViewById(R.id.info);
            holder.teachTx = (TextView) view.findViewById(R.id.teach_name);
            holder.joinNumTx = (TextView) view.findViewById(R.id.join_number);
            holder.startTimeTx = (TextView) view.findViewById(R.id.start_time);
            holder.joinTx = (TextView) view.findViewById(R.id.join);

            View joinNumView = view.findViewById(R.id.join_num);
            // Status 1 shows the member count and status 0 shows the join button; any other value
            // hides both.
            joinNumView.setVisibility(statu == 1 ? View.VISIBLE : View.GONE);
            holder.joinTx.setVisibility(statu == 0 ? View.VISIBLE : View.GONE);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind, so a recycled row always joins the room it shows
        // now.
        final ChatroomList.ChatroomBean room = mList.get(position);
        holder.titleTx.setText(room.getTitle());
        holder.infoTx.setText(room.getChatroomTheme());
        holder.teachTx.setText(room.getTeacherName());
        // A count of 12 is shown as "12人".
        holder.joinNumTx.setText(room.getNumMembers() + "人");
        holder.startTimeTx.setText(room.getCreatedTime());
        holder.joinTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinRoom(room.getChatroomId(),room.getImg(),room.getAudio(),room.getVideo());
            }
        });

        return view;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    class ViewHolder {
        TextView titleTx;
        TextView infoTx;
        TextView teachTx;
        TextView joinNumTx;
        TextView startTimeTx;
        TextView joinTx;
    }

    /**
     * Blocks a second join while a request or login is pending. It is reset when the request
     * fails, the server refuses, or login succeeds or fails with any code other than 200, or the
     * logout that follows code 200 fails.
     */
    boolean waiting;

    /**
     * The join request carries book, class and user id but not the room id. The room id and the
     * media flags are only passed through to loginHx and then to the chat screen.
     */
    public void joinRoom(final String roomId, final int img, final int audio, final int video) {
        if (waiting) return;
        waiting = true;
        OkHttpUtils.post().url(Const.mUrl + "/api/student_jion_chatrooms").addParams("apikey", MyApp.API_KEY)
                .addParams("data", GsonUtils.parse(new JoinRoomData(bookId, classId, MyApp.USER_ID))).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pd.dismiss();
                        waiting = false;
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog goes up before the request is sent and stays up through the
                        // login that follows.
                        pd.show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("cyd", response);
                        HttpResp resp = GsonUtils.from(response, HttpResp.class);
                        // On error 0 the dialog and waiting are left as they are; loginHx clears
                        // them.
                        if (resp.getError() == 0) {
                            loginHx(roomId, img, audio, video);
                        } else {
                            pd.dismiss();
                            waiting = false;
                            MyToast.showShort(resp.getBody());
                        }
                    }
                });
    }

    public ProgressDialog pd;

    /**
     * Logs in with the current user name. On success it opens the chat screen with chat type 3.
     * Error code 200 logs out and calls loginHx again, and another 200 repeats this, with waiting
     * still true the whole time. Any other code clears waiting and shows a failure toast.
     */
    public void loginHx(final String roomId, final int img, final int audio, final int video) {

        EMClient.getInstance().login(MyApp.USER_NAME, "<CHAT_PASSWORD>", new EMCallBack() {
            @Override
            public void onSuccess() {
                // Cleared on the callback thread before the UI work is posted, so a new join can
                // start before the dialog is dismissed.
                waiting = false;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        Log.d("main", "登录聊天服务器成功！");
                        Intent intent = new Intent();
                        intent.setClass(mContext, MyChatActivity.class);
                        intent.putExtra("userId", roomId);//群id
                        intent.putExtra("chatType", 3);
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("classId", classId);
                        intent.putExtra("image", img);
                        intent.putExtra("audio", audio);
                        intent.putExtra("video", video);
                        mContext.startActivity(intent);
                    }
                });
            }


            @Override
            public void onError(final int code, String message) {
                Log.d("main", "登录聊天服务器失败！" + code + " " + message);
                if (code == 200) {
                    // Only a successful logout retries the login; a failed logout ends the flow
                    // like any other error.
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            loginHx(roomId, img, audio, video);
                        }

                        @Override
                        public void onError(int i, String s) {
                            waiting = false;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    MyToast.showShort("加入失败,请稍后重试");
                                }
                            });
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }
                    });
                } else {
                    waiting = false;
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            MyToast.showShort("加入失败,请稍后重试");
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
