/*
 * Collects a live room's title, description and media and mute switches, then runs a three-step
 * chain. It posts the room to the server, then posts a join request for the same book and class,
 * then logs the user into the chat SDK before opening the chat screen. Each step starts only from
 * the previous step's success callback. The shared waiting flag blocks a second create while the
 * chain runs, and it is cleared wherever the chain stops early. A progress dialog is shown and
 * dismissed around each of the two HTTP requests.
 */
package com.melvavio.htreader.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class CreateChatRoomActivity extends MyActivity {
    private String bookId;
    private String classId;
    private TextView countTx;

    TextView roomTitleTx;
    TextView roomInfoTx;
    SwitchCompat allowImage;
    SwitchCompat allowAudio;
    SwitchCompat allowVideo;
    SwitchCompat mute;
    /**
     * Set just before the create request is sent and cleared only where the flow stops before the
     * chat opens (a failed or refused create, a failed join or chat login), so repeated taps on the
     * right button create only one room.
     */
    boolean waiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);
        back();
        title("发起微直播");
        right("创建");
        // The book and class ids come from the launching intent; the join request reuses them and
        // they are passed on to the chat screen.
        bookId = getIntent().getStringExtra("bookId");
        classId = getIntent().getStringExtra("classId");

        roomTitleTx = findViewById(R.id.room_title);
        roomInfoTx = findViewById(R.id.room_info);
        allowImage = findViewById(R.id.allow_image);
        allowAudio = findViewById(R.id.allow_audio);
        allowVideo = findViewById(R.id.allow_video);
        mute = findViewById(R.id.mute);

        // The title field starts filled with "直播" plus the current date string, so a room can be
        // created without typing a name.
        roomTitleTx.setText("直播" + DateUtils.getDateStr());
        roomTitleTx.setFilters(Const.NAME_INPUT_FILTERS);
        countTx = findViewById(R.id.count);
        // The counter starts at 0 and the watcher below rewrites it after every edit, e.g. 12
        // typed characters give "12/" followed by the maximum.
        countTx.setText("0/" + Const.CONTENT_MAX_LENGTH);
        roomInfoTx.setFilters(new InputFilter[]{Const.LENGTH_FILTER_500});
        roomInfoTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countTx.setText(s.length() + "/" + Const.CONTENT_MAX_LENGTH);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right) {
            createRoom();
        }
    }

    /**
     * Checks the trimmed title, then the trimmed description, and stops with a toast at the first
     * empty one. These checks run before the waiting test, so a tap during a running request still
     * toasts on empty fields but never sends a second request.
     */
    public void createRoom() {
        String roomTitle = roomTitleTx.getText().toString().trim();
        if (TextUtils.isEmpty(roomTitle)) {
            MyToast.showShort("请输入直播名称");
            return;
        }
        String roomInfo = roomInfoTx.getText().toString().trim();
        if (TextUtils.isEmpty(roomInfo)) {
            MyToast.showShort("请输入直播主题");
            return;
        }
        if (waiting) {
            return;
        }
        waiting = true;
        CreateChatRoomReq req = new CreateChatRoomReq();
        req.setBookId(bookId);
        req.setClassId(classId);
        req.setTitle(roomTitle);
        req.setDescription(roomInfo);
        req.setTeacherId(String.valueOf(MyApp.USER_ID));
        // Each media switch is sent as 1 when on and 0 when off, while mute is sent as 2 when on
        // and 1 when off.
        req.setImg(allowImage.isChecked() ? 1 : 0);
        req.setAudio(allowAudio.isChecked() ? 1 : 0);
        req.setVideo(allowVideo.isChecked() ? 1 : 0);
        req.setMute_status(mute.isChecked() ? 2 : 1);
        // The request is sent as form params: the app key, plus the whole request object
        // serialized to JSON under "data".
        OkHttpUtils.post().url(Const.mUrl + "/api/teacher/set_chatrooms")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", GsonUtils.parse(req))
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
                waiting = false;
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("cyd", response);
                if (response != null) {
                    ChatRoom data = GsonUtils.from(response, ChatRoom.class);
                    if (data.getError() == 0) {
                        MyToast.showShort(data.getBody());
                        // The join and the chat screen use the media flags from the server's
                        // reply, not the switch states read above, and waiting stays set while the
                        // chain continues.
                        joinRoom(data.getData().getChatroom_id(), data.getData().getImg(), data.getData().getAudio(), data.getData().getVideo());
                    } else {
                        waiting = false;
                        MyToast.showShort(data.getBody());
                    }
                }
            }
        });
    }

    /**
     * Asks the server to add the current user to the book and class's room; roomId and the three
     * flags are only carried through to loginHx.
     */
    public void joinRoom(final String roomId, final int img, final int audio, final int video) {
        JoinRoomData data = new JoinRoomData(bookId, classId, MyApp.USER_ID);
        OkHttpUtils.post().url(Const.mUrl + "/api/student_jion_chatrooms")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("data", GsonUtils.parse(data))
                .build().execute(new StringCallback() {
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
                // A failed join clears waiting without a toast, so the next tap on create sends a
                // fresh create request.
                waiting = false;
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("cyd", response);
                // Only a response leads to the chat login. On a failed join the progress dialog
                // closes and the screen stays open for another try.
                loginHx(roomId, img, audio, video);
            }
        });
    }

    /** Ends a chat login that failed: the form can be sent again. */
    void loginFailed() {
        waiting = false;
        // The toast is posted through runOnUiThread so it shows whichever thread the chat
        // callbacks call this from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyToast.showShort("加入失败,请稍后重试");
            }
        });
    }

    public void loginHx(final String roomId, final int img, final int audio, final int video) {
        // Logs in with the app's user name; the callbacks below either open the chat, log out and
        // retry, or give up through loginFailed.
        EMClient.getInstance().login(MyApp.USER_NAME, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                Log.d("main", "登录聊天服务器成功！");
                // The room id travels under the "userId" key with chatType 3, along with book,
                // class and the three media flags. Finishing this screen means back navigation
                // from the chat does not return to the form.
                Intent intent = new Intent();
                intent.setClass(context, MyChatActivity.class);
                intent.putExtra("userId", roomId);
                intent.putExtra("chatType", 3);
                intent.putExtra("bookId", bookId);
                intent.putExtra("classId", classId);
                intent.putExtra("image", img);
                intent.putExtra("audio", audio);
                intent.putExtra("video", video);
                startActivity(intent);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // 200: already logged in, log out and retry
                if (code == 200) {
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // Retries with the same arguments. Every further code 200 repeats the
                            // logout and retry; any other error code ends the flow without
                            // navigating and tells the user.
                            loginHx(roomId, img, audio, video);
                        }

                        @Override
                        public void onProgress(int i, String s) {

                        }

                        @Override
                        public void onError(int i, String s) {
                            loginFailed();
                        }
                    });
                } else {
                    loginFailed();
                }
            }
        });
    }
}
