/*
 * Exercises a class's activity screens under Robolectric: notices, the news dot, the activity
 * feed, discussions, the responder, sign-in and a closed class. Each test sets up its class and
 * users through ClassesTest's server helpers and switches accounts with signIn. It opens each
 * screen either as the class home would (tile) or by following started intents (next), and waits
 * with until for answers from the server. Results are checked on screen and on the server's rows,
 * which the tests read live.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.*;
import com.melvavio.htreader.classsign.*;
import com.melvavio.htreader.discuss.*;
import com.melvavio.htreader.responder.*;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.view.graphiclock.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static com.melvavio.htreader.ClassesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.melvavio.htreader.Screens.signIn;
import static com.melvavio.htreader.Screens.nextTap;
import static org.robolectric.Shadows.shadowOf;

/** In a class: notices, news dots, the activity feed, discussions, the responder, sign-in, and a closed class. */
@RunWith(RobolectricTestRunner.class)
public class ClassActivitiesTest {

    @After
    public void closeScreens() {
        Screens.settle();
        new ClassesTest().closeScreens();
    }

    /** The screen opened with the class's ids as String extras, as the class home tiles open it. */
    static <T extends Activity> T tile(Class<T> type, Map<String, Object> c) {
        enter(c);
        // classId goes as a String extra here, whereas ClassesTest.open passes it as an int;
        // bookId is always "1".
        return show(type, new Intent(MyApp.instance, type).putExtra("classId", String.valueOf(c.get("pkid"))).putExtra("bookId", "1"));
    }

    /** The class's state as its class screen leaves it for the screens it opens. */
    static void enter(Map<String, Object> c) {
        // These screens are opened without a class screen before them, so the static
        // ClassMainActivity.classStatu is set here from the class's status; it stays set for
        // screens opened later.
        ClassMainActivity.classStatu = num(c.get("status"));
    }

    static List<String> texts(Activity a, int id) {
        return ClassesTest.texts(a.findViewById(id));
    }

    static AbsListView list(Activity a, int id) {
        // The id names a pull-to-refresh wrapper; its rows and item clicks belong to the inner
        // list view returned here.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Fills the post form the teacher's button opened and sends it. */
    static void post(Activity from, String content) {
        nextTap();
        // The teacher's right button must start SetEventActivity, which next asserts before
        // opening it.
        click(from, R.id.right);
        SetEventActivity form = next(from, SetEventActivity.class);
        type(form, R.id.edit_info, content);
        nextTap();
        click(form, R.id.bt_commit);
        // Returns only once the form closes, after the content is committed.
        until(form::isFinishing);
    }

    @Test
    public void teacherPostsANoticeAndTheStudentReadsIt() {
        Map<String, Object> c = newClass("13800030030", "通知班");
        UserInfo student = join("13800030031", c);
        signIn("13800030030", "teacher");
        ClassNotificationActivityNew notices = tile(ClassNotificationActivityNew.class, c);
        post(notices, "明天上午停课一次。");
        // The form took only the content, so the title to look for in the list is read from the
        // stored row.
        Map<String, Object> notice = last("messages");
        String title = (String) notice.get("title");
        until(() -> texts(notices, R.id.mListView).contains(title));

        nextTap();
        clickRow(list(notices, R.id.mListView), title);
        ClassNotificationDetailActivity teacherView = next(notices, ClassNotificationDetailActivity.class);
        click(teacherView, R.id.view_stu);
        // The teacher's detail links to the viewed-by list; its URL ends with the notice's pkid
        // and then the class's pkid.
        assertTrue(started(teacherView).getStringExtra("url").endsWith(
                "/h5/notice/view/studentviewedlist/v167/" + notice.get("pkid") + "/" + c.get("pkid")));

        signIn("13800030031", "student");
        ClassNotificationActivityNew mine = tile(ClassNotificationActivityNew.class, c);
        until(() -> texts(mine, R.id.mListView).contains(title));
        nextTap();
        clickRow(list(mine, R.id.mListView), title);
        ClassNotificationDetailActivity detail = next(mine, ClassNotificationDetailActivity.class);
        until(() -> text(detail, R.id.tvContent).equals("明天上午停课一次。"));
        assertEquals(title, text(detail, R.id.tvTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.view_stu).getVisibility());
        // Opening the detail as the student stores a noticeViews row for this notice with the
        // student's pkid.
        assertTrue(rows("noticeViews", "msgId", notice.get("pkid")).stream().anyMatch(v -> v.get("userId").equals(student.pkid)));
    }

    @Test
    public void studentSeesTheNoticeDotOnTheClassHomeUntilOpeningNotices() {
        Map<String, Object> c = newClass("13800030032", "红点班");
        join("13800030033", c);
        signIn("13800030032", "teacher");
        // The notice is posted straight to the server as the teacher, so it is unread when the
        // student first opens the class home.
        Screens.sessionPost("/api/teacher/message/set_message", "bookId", 1, "classId", c.get("pkid"), "title", "新通知", "info", "内容");
        signIn("13800030033", "student");
        ClassMainActivity main = open(c);
        View dot = main.findViewById(R.id.dot_notify);
        until(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.dot_discuss).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.set).getVisibility());
        nextTap();
        click(main, R.id.notification);
        assertEquals(String.valueOf(c.get("pkid")), started(main).getStringExtra("classId"));
        // The dot is hidden as soon as the notices screen is started, checked with no wait.
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void feedListsTheActivitiesByStateAndOpensADiscussionWhereTheTeacherDeletesAReplyAndClosesIt() {
        Map<String, Object> c = newClass("13800030034", "动态班");
        Screens.sessionPost("/api/teacher/activity/set_discuss", "bookId", 1, "classId", c.get("pkid"), "title", "读后感");
        Map<String, Object> discussion = last("discusses");
        Screens.sessionPost("/api/teacher/message/set_message", "bookId", 1, "classId", c.get("pkid"), "title", "放假通知", "info", "放假");
        join("13800030038", c);
        // The reply is sent as the student join just signed in, so the teacher later sees a reply
        // that is not theirs.
        Screens.sessionPost("/api/activity/set_discuss_log", "discussId", discussion.get("pkid"), "replyInfo", "无关回复");
        signIn("13800030034", "teacher");
        ClassMainActivity main = open(c);
        click(main, R.id.nav_event);
        until(() -> main.findViewById(R.id.list) != null
                && texts(main, R.id.list).containsAll(Arrays.asList("读后感", "讨论", "放假通知", "通知")));
        // tv_finish narrows the feed to ended items, so the open discussion leaves the list;
        // tv_ing brings it back.
        click(main, R.id.tv_finish);
        until(() -> !texts(main, R.id.list).contains("读后感"));
        click(main, R.id.tv_ing);
        until(() -> texts(main, R.id.list).contains("读后感"));
        clickRow(list(main, R.id.list), "读后感");

        DiscussDetailActivity detail = next(main, DiscussDetailActivity.class);
        until(() -> texts(detail, R.id.list).containsAll(Arrays.asList("读后感", "无关回复")));
        row(list(detail, R.id.list), "无关回复").findViewById(R.id.del).performClick();
        assertTrue(alert().contains("确定要删除么?"));
        // While the confirm dialog is up, the reply is still stored; only pressing the confirm
        // button removes it.
        assertEquals(1, rows("replies", "discussId", discussion.get("pkid")).size());
        press("确定");
        until(() -> !texts(detail, R.id.list).contains("无关回复"));
        assertEquals(0, rows("replies", "discussId", discussion.get("pkid")).size());

        assertEquals("操作", text(detail, R.id.right));
        click(detail, R.id.right);
        press("关闭讨论");
        until(detail::isFinishing);
        // discussion is the server's own row, so closing shows on it as status 2.
        assertEquals(2, discussion.get("status"));
    }

    @Test
    public void teacherStartsADiscussionAndAStudentRepliesAndLikesOnce() {
        Map<String, Object> c = newClass("13800030035", "讨论班");
        join("13800030036", c);
        signIn("13800030035", "teacher");
        DiscussActivity discuss = tile(DiscussActivity.class, c);
        post(discuss, "你最喜欢哪一章？");
        until(() -> texts(discuss, R.id.list).contains("你最喜欢哪一章？"));

        signIn("13800030036", "student");
        DiscussActivity mine = tile(DiscussActivity.class, c);
        // Seen by the student, the new discussion is listed with a comment count of zero.
        until(() -> texts(mine, R.id.list).contains("评论数：0 条"));
        nextTap();
        clickRow(list(mine, R.id.list), "你最喜欢哪一章？");
        DiscussDetailActivity detail = next(mine, DiscussDetailActivity.class);
        assertEquals("参与讨论", text(detail, R.id.right));
        click(detail, R.id.right);
        typeInDialog("第三章");
        press("发送");
        until(() -> texts(detail, R.id.list).contains("第三章"));
        assertEquals("第三章", last("replies").get("replyInfo"));

        AbsListView replies = list(detail, R.id.list);
        View reply = row(replies, "第三章");
        View praise = reply.findViewById(R.id.praise);
        praise.performClick();
        until(() -> texts(detail, R.id.list).contains("1"));
        // A fresh row from the adapter (null convertView) shows that the liked state and the count
        // come from its data, not only from the tapped view.
        View rebound = replies.getAdapter().getView(replies.getPositionForView(reply), null, replies);
        assertTrue(rebound.findViewById(R.id.praise).isActivated());
        assertEquals("1", ((TextView) rebound.findViewById(R.id.praise_num)).getText().toString());
        // The second tap on the old view is refused with a toast, and the reply's likeUserId still
        // holds a single entry.
        praise.performClick();
        assertEquals("已经点过赞了", toast());
        assertEquals(1, ((List<?>) last("replies").get("likeUserId")).size());
    }

    @Test
    public void teacherStartsAResponderAndTheFastestStudentGrabsAndAnswersIt() {
        Map<String, Object> c = newClass("13800030039", "抢答班");
        join("13800030040", c);
        join("13800030041", c);
        signIn("13800030039", "teacher");
        ResponderActivity teacher = tile(ResponderActivity.class, c);
        post(teacher, "李白是哪个朝代的？");
        // Until someone grabs the round, the teacher's screen says that no student has grabbed it.
        until(() -> "抢答人：无学员抢答".equals(text(teacher, R.id.tv_name)));
        Map<String, Object> round = last("answers");
        assertEquals("李白是哪个朝代的？", round.get("title"));

        signIn("13800030040", "student");
        ResponderActivity first = tile(ResponderActivity.class, c);
        until(() -> "李白是哪个朝代的？".equals(text(first, R.id.tv_title)));
        nextTap();
        click(first, R.id.bt_responder);
        SendRespondActivity answer = next(first, SendRespondActivity.class);
        // Back on the answer form asks for confirmation; pressing cancel keeps the form open so
        // the answer can still be sent.
        answer.onBackPressed();
        press("取消");
        assertFalse(answer.isFinishing());
        type(answer, R.id.anser, "唐朝");
        nextTap();
        click(answer, R.id.send);
        until(answer::isFinishing);
        // round is the server's own row, so the sent answer shows on it directly.
        assertEquals("唐朝", round.get("answerInfo"));

        signIn("13800030041", "student");
        ResponderActivity late = tile(ResponderActivity.class, c);
        until(() -> "李白是哪个朝代的？".equals(text(late, R.id.tv_title)));
        nextTap();
        click(late, R.id.bt_responder);
        // The first student already holds the round, so the second is refused with a toast and no
        // screen opens.
        assertEquals("对不起，您晚来一步", toast());
    }

    @Test
    public void teacherSeesWhoAnsweredClosesTheRoundReadsItInTheEndedListAndRestartsIt() {
        Map<String, Object> c = newClass("13800030042", "结束班");
        Screens.sessionPost("/api/teacher/activity/set_answer", "bookId", 1, "classId", c.get("pkid"), "title", "一加一");
        Map<String, Object> round = last("answers");
        join("13800030043", c);
        // The grab is logged as the student join left signed in; the pkid in its data is the log
        // row the next call fills with the answer.
        Map<String, Object> grab = Screens.sessionPost("/api/activity/set_answer_log", "ansewerId", round.get("pkid"));
        Screens.sessionPost("/api/activity/upd_answer_log", "pkid", ((Map<?, ?>) grab.get("data")).get("pkid"),
                "ansewerId", round.get("pkid"), "answerInfo", "二");
        signIn("13800030042", "teacher");
        ResponderActivity teacher = tile(ResponderActivity.class, c);
        until(() -> "抢答人：用户0043".equals(text(teacher, R.id.tv_name)));
        // With a grabber shown, the teacher's restart button is visible.
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.bt_rest_responder).getVisibility());

        click(teacher, R.id.close);
        assertTrue(alert().contains("确定要关闭此抢答么"));
        press("确定");
        // Closing moves the teacher to the second tab, the ended rounds, where this round is
        // listed.
        until(() -> ((TabLayout) teacher.findViewById(R.id.tab)).getSelectedTabPosition() == 1
                && texts(teacher, R.id.list).contains("一加一"));
        assertEquals(2, round.get("status"));
        nextTap();
        clickRow(list(teacher, R.id.list), "一加一");
        ResponderDetailActivity detail = next(teacher, ResponderDetailActivity.class);
        until(() -> "答题内容：二".equals(text(detail, R.id.tv_answer)));
        assertEquals("抢答人：用户0043", text(detail, R.id.tv_answerName));
        // The detail's right button reopens the round: its status goes back to 1 and the teacher's
        // screen returns to the first tab.
        click(detail, R.id.right);
        until(detail::isFinishing);
        assertEquals(1, round.get("status"));
        until(() -> ((TabLayout) teacher.findViewById(R.id.tab)).getSelectedTabPosition() == 0);
    }

    /** Draws the pattern through the points (1 to 9, row by row) of the lock pad. */
    static void draw(GraphicLockView lock, int... points) {
        // Every event uses the same t as both down time and event time.
        long t = SystemClock.uptimeMillis();
        // Loops one step past the last point: step 0 is ACTION_DOWN on the first point, the middle
        // steps are ACTION_MOVE, and the extra step is ACTION_UP on the last point, which Math.min
        // reuses.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            // Points fill a 3 by 3 grid row by row, each touched at its cell's centre; for point
            // 6, (6-1)%3 = 2 gives x = 2.5 × width/3 and (6-1)/3 = 1 gives y = 1.5 × height/3.
            float x = ((p - 1) % 3 + 0.5f) * lock.getWidth() / 3, y = ((p - 1) / 3 + 0.5f) * lock.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    /** Types the digits on the number pad, then waits for the pad to clear itself. */
    static void typeCode(Activity a, String digits) {
        NumericKeyboard pad = a.findViewById(R.id.nk);
        for (char d : digits.toCharArray()) {
            // Each digit is tapped on the pad child whose label equals it; a digit with no such
            // key is skipped without error.
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(d))) pad.getChildAt(i).performClick();
            }
        }
        // The wait's result is not asserted, so the test goes on to its own checks either way; a
        // finished screen also ends the wait.
        Screens.waitFor(() -> a.isFinishing() || ((PasswordTextView) a.findViewById(R.id.et_pwd1)).getTextContent().isEmpty());
    }

    @Test
    public void teacherSetsAGestureSignAndTheStudentSignsInWithItsNumbers() {
        Map<String, Object> c = newClass("13800030044", "签到班");
        UserInfo student = join("13800030045", c);
        signIn("13800030044", "teacher");
        ClassMainActivity main = open(c);
        nextTap();
        // For the teacher, the class home's right button opens the sign board.
        click(main, R.id.right);
        TeacherSignInActivity board = next(main, TeacherSignInActivity.class);
        until(() -> board.findViewById(R.id.tv_no_sign).getVisibility() == View.VISIBLE);
        click(board, R.id.right);
        SignInActivity set = next(board, SignInActivity.class);
        GraphicLockView lock = set.findViewById(R.id.agl_gl_lock);
        // The first draw, 1-2-3-6, sets the pattern and asks for it again; the 1-2-3-5 draw does
        // not match and is refused; the next matching draw completes the sign.
        draw(lock, 1, 2, 3, 6);
        assertEquals("请再次绘制上一次的图案", text(set, R.id.agl_tv_info));
        draw(lock, 1, 2, 3, 5);
        assertEquals("两次图案不一致,请重试!", toast());
        draw(lock, 1, 2, 3, 6);
        until(set::isFinishing);
        Map<String, Object> sign = last("signs");
        // The stored code is the point numbers in drawing order.
        assertEquals("1236", sign.get("code"));
        // The class has one student and nobody has signed in yet.
        until(() -> "1".equals(text(board, R.id.tv_all_number)) && "0".equals(text(board, R.id.tv_sign_number)));
        click(board, R.id.right);
        // A second sign can't be started while one is still open.
        assertTrue(alert().contains("请先结束当前签到!"));

        signIn("13800030045", "student");
        ClassMainActivity mine = open(c);
        nextTap();
        click(mine, R.id.right);
        SignInActivity signIn = next(mine, SignInActivity.class);
        // Switches the student from the gesture to the number pad, which is looked up only after
        // it appears.
        click(signIn, R.id.tv_change_number);
        until(() -> signIn.findViewById(R.id.nk) != null);
        typeCode(signIn, "1235");
        assertEquals("密码错误,签到失败", toast());
        // A wrong code is refused and leaves no sign log for this sign.
        assertTrue(rows("signLogs", "signId", sign.get("pkid")).isEmpty());
        typeCode(signIn, "1236");
        until(signIn::isFinishing);
        assertEquals("签到成功", toast());
        assertTrue(rows("signLogs", "signId", sign.get("pkid")).get(0).get("userId").equals(student.pkid));
    }

    @Test
    public void teacherSeesWhoSignedClosesTheSignAndReviewsItAmongPastSigns() {
        Map<String, Object> c = newClass("13800030046", "名单班");
        Screens.sessionPost("/api/teacher/set_sign", "classId", c.get("pkid"), "code", "2468");
        Map<String, Object> sign = last("signs");
        join("13800030047", c);
        join("13800030048", c);
        // Signs in as the last student join left signed in, so only that student has signed.
        Screens.sessionPost("/api/sign_in", "classId", c.get("pkid"), "code", "2468");
        signIn("13800030046", "teacher");
        // classId goes as an int extra here, unlike tile's String.
        Intent intent = new Intent(MyApp.instance, TeacherSignInActivity.class).putExtra("classId", num(c.get("pkid")));
        enter(c);
        TeacherSignInActivity board = show(TeacherSignInActivity.class, intent);
        until(() -> "2".equals(text(board, R.id.tv_all_number)) && "1".equals(text(board, R.id.tv_sign_number)));
        click(board, R.id.signed);
        ClassSignMembersActivity signed = next(board, ClassSignMembersActivity.class);
        until(() -> texts(signed, R.id.list).contains("用户0048"));
        assertFalse(texts(signed, R.id.list).contains("用户0047"));

        click(board, R.id.bt_close);
        press("确定");
        until(() -> board.findViewById(R.id.tv_no_sign).getVisibility() == View.VISIBLE);
        // sign is the server's own row; closing sets its status to 2.
        assertEquals(2, sign.get("status"));
        ((TabLayout) board.findViewById(R.id.tab)).getTabAt(1).select();
        // The second tab lists past signs summarised as signed over total, here 1 of 2.
        until(() -> board.findViewById(R.id.mListView) != null && texts(board, R.id.mListView).contains("已签到：1/2"));
        nextTap();
        clickRow(list(board, R.id.mListView), "已签到：1/2");
        ClassSignInfoActivity info = next(board, ClassSignInfoActivity.class);
        until(() -> "1".equals(text(info, R.id.tv_sign_number)));
        click(info, R.id.right);
        // The info screen's right button opens the sign's CSV export, under the sign's pkid.
        assertTrue(started(info).getStringExtra("url").endsWith("/uploads/sign/" + sign.get("pkid") + "/sign.csv"));
    }

    @Test
    public void aClosedClassRefusesSigningInAndStartingActivities() {
        Map<String, Object> c = newClass("13800030049", "结课班");
        // The sign is created while the class is still open; the edit below then closes the class
        // with status 1.
        Screens.sessionPost("/api/teacher/set_sign", "classId", c.get("pkid"), "code", "1234");
        join("13800030050", c);
        signIn("13800030049", "teacher");
        Screens.sessionPost("/api/teacher/edit_class_v161", "classId", c.get("pkid"), "bookId", 1, "title", "结课班", "status", 1);

        signIn("13800030050", "student");
        ClassMainActivity main = open(c);
        // In a closed class the student's sign-in button on the class home is disabled.
        assertFalse(main.findViewById(R.id.right).isEnabled());
        click(main, R.id.nav_event);
        until(() -> main.findViewById(R.id.list) != null && texts(main, R.id.list).contains("签到"));
        // Tapping the sign entry in a closed class's feed gives the class-status error toast
        // instead of opening anything.
        clickRow(list(main, R.id.list), "签到");
        assertEquals(main.getString(R.string.class_statu_error_teacher), toast());

        signIn("13800030049", "teacher");
        DiscussActivity discuss = tile(DiscussActivity.class, c);
        assertFalse(discuss.findViewById(R.id.right).isEnabled());
        // performClick runs the listener even on a disabled view, so this checks that the handler
        // itself refuses and starts no screen.
        click(discuss, R.id.right);
        assertEquals(main.getString(R.string.class_statu_error_teacher), toast());
        assertEquals(null, shadowOf(discuss).getNextStartedActivity());
    }
}
