/*
 * Drives the class live-room screens under Robolectric against the local server shared through
 * ClassesTest, whose static helpers (newClass, join, next, until, last, rows) it imports. Each
 * test builds its class through server calls. It then walks the room list, the creation form and
 * the chat screen by the intents they start. Finally it checks both what the screens show and the
 * rows the server stored.
 */
package com.melvavio.htreader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.SwitchCompat;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.live.*;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import okhttp3.Dispatcher;

import static com.melvavio.htreader.ClassesTest.*;
import static com.melvavio.htreader.Screens.signIn;
import static com.melvavio.htreader.Screens.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live chat rooms of a class: the teacher opens one, a student joins it. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void closeScreens() {
        Screens.settle();
        new ClassesTest().closeScreens();
    }

    /** The live-room list, reached from the class home tile once storage access is granted. */
    static ChatroomActivity rooms(Map<String, Object> c) {
        ClassMainActivity main = open(c);
        // The permission is granted on the application's shadow before the tile is tapped, so the
        // tap reaches the room list.
        shadowOf(MyApp.instance).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        nextTap();
        click(main, R.id.chatroom);
        return next(main, ChatroomActivity.class);
    }

    @Test
    public void teacherOpensALiveRoomAndTalksInIt() {
        Map<String, Object> c = newClass("13800030060", "直播班");
        ChatroomActivity list = rooms(c);
        TextView right = list.findViewById(R.id.right);
        assertEquals("发起直播", right.getText().toString());
        right.performClick();
        CreateChatRoomActivity create = next(list, CreateChatRoomActivity.class);
        type(create, R.id.room_title, "名著共读");
        click(create, R.id.right);
        // Only the title is typed at this point, so the save is refused with a toast and the form
        // stays open; the topic is typed next.
        assertEquals("请输入直播主题", toast());
        type(create, R.id.room_info, "第一章");
        ((SwitchCompat) create.findViewById(R.id.allow_image)).setChecked(true);
        ((SwitchCompat) create.findViewById(R.id.mute)).setChecked(true);
        // With both switches on, the stored row must hold img 1, video 0 and mute_status 2, as the
        // asserts below check.
        click(create, R.id.right);
        until(create::isFinishing);

        Map<String, Object> room = last("chatrooms");
        assertEquals("名著共读", room.get("title"));
        assertEquals("第一章", room.get("chatroomTheme"));
        assertEquals(1, room.get("img"));
        assertEquals(0, room.get("video"));
        assertEquals(2, room.get("mute_status"));
        // The chat screen is started with the new room's chatroomId in its userId extra, and is
        // opened from that same intent.
        Intent intent = shadowOf(create).getNextStartedActivity();
        assertEquals(room.get("chatroomId"), intent.getStringExtra("userId"));
        assertEquals(1, intent.getIntExtra("image", 0));
        MyChatActivity chat = ClassesTest.show(MyChatActivity.class, intent);
        type(chat, R.id.input, "大家好");
        click(chat, R.id.send);
        // A sent line is listed as the sender's phone, a full-width colon and the text, and the
        // input box is cleared after sending.
        until(() -> texts(chat.findViewById(R.id.list)).equals(Collections.singletonList("13800030060：大家好")));
        assertEquals("", ((EditText) chat.findViewById(R.id.input)).getText().toString());
    }

    /** The form for a new room of the class, with its title and topic filled in. */
    static CreateChatRoomActivity roomForm(Map<String, Object> c, String title) {
        ChatroomActivity list = rooms(c);
        list.findViewById(R.id.right).performClick();
        CreateChatRoomActivity create = next(list, CreateChatRoomActivity.class);
        type(create, R.id.room_title, title);
        type(create, R.id.room_info, "第二章");
        return create;
    }

    @Test
    public void aSecondTapWhileTheNewRoomIsJoinedCreatesNoOtherRoom() throws InterruptedException {
        CreateChatRoomActivity create = roomForm(newClass("13800030063", "重复班"), "只建一次");
        click(create, R.id.right);
        // Polls OkHttp's dispatcher until no call is in flight, so the request that creates the
        // room has finished before the second tap.
        Dispatcher requests = OkHttpUtils.client.dispatcher();
        while (requests.runningCallsCount() > 0) Thread.sleep(10);
        synchronized (server) { // the room is made, and the join waits for the server
            shadowOf(Looper.getMainLooper()).idle();
            click(create, R.id.right);
        }
        until(create::isFinishing);
        Screens.settle();
        // Both taps were made on the same form, yet the server holds a single room with this
        // title.
        assertEquals(1, rows("chatrooms", "title", "只建一次").size());
    }

    @Test
    public void aRefusedChatLoginIsToldAndCanBeTriedAgain() {
        CreateChatRoomActivity create = roomForm(newClass("13800030064", "登录班"), "登录失败");
        String name = MyApp.USER_NAME;
        // The name is put back only after the refusal, and before the retry, so the second tap on
        // the same form must succeed and close it.
        MyApp.USER_NAME = ""; // a name the chat server refuses
        click(create, R.id.right);
        until(() -> "加入失败,请稍后重试".equals(toast()));
        assertFalse(create.isFinishing());
        // Restoring the name first is what lets the retry on the same form log in and finish.
        MyApp.USER_NAME = name;
        click(create, R.id.right);
        until(create::isFinishing);
    }

    @Test
    public void studentJoinsAnOngoingRoomFromTheList() {
        Map<String, Object> c = newClass("13800030061", "旁听班");
        // The room is created as the teacher that newClass left signed in; its audio 1 reappears
        // later as the started intent's audio extra.
        Screens.sessionPost("/api/teacher/set_chatrooms", "data", "{\"bookId\":\"1\",\"classId\":\"" + c.get("pkid")
                + "\",\"title\":\"晨读\",\"description\":\"朗读课文\",\"img\":0,\"audio\":1,\"video\":0,\"mute_status\":1}");
        Map<String, Object> room = last("chatrooms");
        // join leaves the student signed in, so the list below is seen as a student and hides the
        // create button.
        join("13800030062", c);
        ChatroomActivity list = rooms(c);
        assertEquals(View.GONE, list.findViewById(R.id.right).getVisibility());
        PullToRefreshListView rows = list.findViewById(R.id.list);
        until(() -> texts(rows).containsAll(Arrays.asList("晨读", "朗读课文", "用户0061", "加入")));
        // room is the server's own row, so its users list shows the join: absent before the tap,
        // present after.
        assertFalse(((List<?>) room.get("users")).contains(MyApp.USER_ID));

        row(rows.getRefreshableView(), "晨读").findViewById(R.id.join).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(MyChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(room.get("chatroomId"), next[0].getStringExtra("userId"));
        assertEquals(1, next[0].getIntExtra("audio", 0));
        assertTrue(((List<?>) room.get("users")).contains(MyApp.USER_ID));
    }
}
