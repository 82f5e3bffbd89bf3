/*
 * Joins the chat room given by the intent and keeps a ListView in step with that room's stored
 * conversation. The join callback, a message listener and every send all refresh the list through
 * showMessages, so there is only one place that builds rows. The listener registration and the
 * join made in onCreate are both undone in onDestroy.
 */
package com.melvavio.htreader.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.MyToast;

import java.util.List;

/**
 * A live chat room (extra "userId" is the room id): joins it, shows its text messages and sends
 * the ones typed. The user is already logged in to the chat server.
 */
public class MyChatActivity extends MyActivity {
    private String roomId;
    private EditText inputTx;
    private ArrayAdapter<String> adapter;

    /**
     * This fires for incoming messages of every conversation, not only this room. Each batch just
     * triggers a full reload of this room's list, so the passed messages are never read.
     * runOnUiThread is used because the adapter may only be touched on the UI thread.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessages();
                }
            });
        }

        // Only arrivals of new messages matter here, so the other events are ignored.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chat);
        back();
        title("微直播");
        roomId = getIntent().getStringExtra("userId");
        inputTx = findViewById(R.id.input);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        findViewById(R.id.send).setOnClickListener(this);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // On success the list is filled from the stored conversation. On any error the user sees a
        // toast and the screen closes, and onDestroy still calls leaveChatRoom.
        EMClient.getInstance().chatroomManager().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom room) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessages();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showShort("加入失败,请稍后重试");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            // The text is trimmed first, so input made only of whitespace sends nothing and leaves
            // the field as it is.
            String content = inputTx.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            EMMessage message = EMMessage.createTxtSendMessage(content, roomId);
            // createTxtSendMessage builds a one-to-one message by default, so the chat-room type
            // must be set before sendMessage.
            message.setChatType(EMMessage.ChatType.ChatRoom);
            EMClient.getInstance().chatManager().sendMessage(message);
            inputTx.setText("");
            // No send callback is set, so this reload is the only refresh on the sender's side.
            showMessages();
        }
    }

    /** Lists the room's messages as "sender：text". */
    private void showMessages() {
        // Passing true creates the conversation when it does not exist yet, so a room with no
        // history gives an empty list, not a null. The adapter is cleared and refilled from all
        // messages each time, and non-text bodies are skipped; for example, a text "hi" from user
        // u1 becomes the row "u1：hi".
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(roomId, EMConversation.EMConversationType.ChatRoom, true);
        adapter.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            if (message.getBody() instanceof EMTextMessageBody) {
                adapter.add(message.getFrom() + "：" + ((EMTextMessageBody) message.getBody()).getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops callbacks into this finished activity. Leaving the room runs
        // here even when the join failed.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().chatroomManager().leaveChatRoom(roomId);
    }
}
