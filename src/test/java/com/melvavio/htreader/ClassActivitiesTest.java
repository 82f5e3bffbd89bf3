package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.ClassNotificationActivityNew;
import com.melvavio.htreader.activity.ClassNotificationDetailActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.SetEventActivity;
import com.melvavio.htreader.classsign.ClassSignInfoActivity;
import com.melvavio.htreader.classsign.ClassSignMembersActivity;
import com.melvavio.htreader.classsign.SignInActivity;
import com.melvavio.htreader.classsign.TeacherSignInActivity;
import com.melvavio.htreader.discuss.DiscussActivity;
import com.melvavio.htreader.discuss.DiscussDetailActivity;
import com.melvavio.htreader.responder.ResponderActivity;
import com.melvavio.htreader.responder.ResponderDetailActivity;
import com.melvavio.htreader.responder.SendRespondActivity;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.view.graphiclock.GraphicLockView;
import com.melvavio.htreader.view.graphiclock.NumericKeyboard;
import com.melvavio.htreader.view.graphiclock.PasswordTextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static com.melvavio.htreader.ClassesTest.alert;
import static com.melvavio.htreader.ClassesTest.clickRow;
import static com.melvavio.htreader.ClassesTest.join;
import static com.melvavio.htreader.ClassesTest.newClass;
import static com.melvavio.htreader.ClassesTest.next;
import static com.melvavio.htreader.ClassesTest.open;
import static com.melvavio.htreader.ClassesTest.press;
import static com.melvavio.htreader.ClassesTest.show;
import static com.melvavio.htreader.ClassesTest.started;
import static com.melvavio.htreader.ClassesTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassActivitiesTest {

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @After
    public void closeScreens() {
        new ClassesTest().closeScreens();
    }

    /** The screen opened with the class's ids as String extras, as the class home tiles open it. */
    static <T extends Activity> T tile(Class<T> type, Map<String, Object> c) {
        enter(c);
        Intent intent = new Intent(MyApp.instance, type).putExtra("classId", String.valueOf(c.get("pkid")))
                .putExtra("bookId", String.valueOf(c.get("bookId")));
        return show(type, intent);
    }

    /** The class's state as its class screen leaves it for the screens it opens. */
    static void enter(Map<String, Object> c) {
        ClassMainActivity.classStatu = ((Number) c.get("status")).intValue();
    }

    static List<String> texts(Activity a, int id) {
        return Screens.texts(a.findViewById(id), new ArrayList<>());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AbsListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Fills the post form the teacher's button opened and sends it. */
    static void post(Activity from, String content) {
        Screens.tick();
        from.findViewById(R.id.right).performClick();
        SetEventActivity form = next(from, SetEventActivity.class);
        ((EditText) form.findViewById(R.id.edit_info)).setText(content);
        Screens.tick();
        form.findViewById(R.id.bt_commit).performClick();
        assertTrue(Screens.waitFor(form::isFinishing));
    }

    @Test
    public void teacherPostsANoticeAndTheStudentReadsIt() {
        Map<String, Object> c = newClass("13800030030", "通知班");
        UserInfo student = join("13800030031", c);
        Screens.signIn("13800030030", "teacher");
        ClassNotificationActivityNew notices = tile(ClassNotificationActivityNew.class, c);
        post(notices, "明天上午停课一次。");
        Map<String, Object> notice = last("messages");
        assertEquals("明天上午停课一次。", notice.get("info"));
        String title = (String) notice.get("title");
        assertTrue(title, title.startsWith("通知"));
        assertTrue(Screens.waitFor(() -> texts(notices, R.id.mListView).contains(title)));

        Screens.tick();
        clickRow(list(notices, R.id.mListView), title);
        ClassNotificationDetailActivity teacherView = next(notices, ClassNotificationDetailActivity.class);
        teacherView.findViewById(R.id.view_stu).performClick();
        assertTrue(started(teacherView).getStringExtra("url").endsWith(
                "/h5/notice/view/studentviewedlist/v167/" + notice.get("pkid") + "/" + c.get("pkid")));

        Screens.signIn("13800030031", "student");
        ClassNotificationActivityNew mine = tile(ClassNotificationActivityNew.class, c);
        assertTrue(Screens.waitFor(() -> texts(mine, R.id.mListView).contains(title)));
        Screens.tick();
        clickRow(list(mine, R.id.mListView), title);
        ClassNotificationDetailActivity detail = next(mine, ClassNotificationDetailActivity.class);
        assertTrue(Screens.waitFor(() -> text(detail, R.id.tvContent).equals("明天上午停课一次。")));
        assertEquals(title, text(detail, R.id.tvTitle));
        assertEquals(View.GONE, detail.findViewById(R.id.view_stu).getVisibility());
        assertTrue(server.table("noticeViews").stream().anyMatch(v -> notice.get("pkid").equals(v.get("msgId"))
                && v.get("userId").equals(student.pkid)));
    }

    @Test
    public void studentSeesTheNoticeDotOnTheClassHomeUntilOpeningNotices() {
        Map<String, Object> c = newClass("13800030032", "红点班");
        join("13800030033", c);
        Screens.signIn("13800030032", "teacher");
        Screens.post("/api/teacher/message/set_message", "bookId", 1, "classId", c.get("pkid"), "title", "新通知", "info", "内容");
        Screens.signIn("13800030033", "student");
        ClassMainActivity main = open(c);
        View dot = main.findViewById(R.id.dot_notify);
        assertTrue(Screens.waitFor(() -> dot.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, main.findViewById(R.id.dot_discuss).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.set).getVisibility());
        Screens.tick();
        main.findViewById(R.id.notification).performClick();
        assertEquals(String.valueOf(c.get("pkid")), started(main).getStringExtra("classId"));
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void activityFeedListsTheClassActivitiesByStateAndOpensADiscussion() {
        Map<String, Object> c = newClass("13800030034", "动态班");
        Screens.post("/api/teacher/activity/set_discuss", "bookId", 1, "classId", c.get("pkid"), "title", "读后感");
        Screens.post("/api/teacher/message/set_message", "bookId", 1, "classId", c.get("pkid"), "title", "放假通知", "info", "放假");
        ClassMainActivity main = open(c);
        main.findViewById(R.id.nav_event).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.list) != null
                && texts(main, R.id.list).containsAll(java.util.Arrays.asList("读后感", "讨论", "放假通知", "通知"))));
        main.findViewById(R.id.tv_finish).performClick();
        assertTrue(Screens.waitFor(() -> !texts(main, R.id.list).contains("读后感")));
        main.findViewById(R.id.tv_ing).performClick();
        assertTrue(Screens.waitFor(() -> texts(main, R.id.list).contains("读后感")));

        clickRow(list(main, R.id.list), "读后感");
        DiscussDetailActivity detail = next(main, DiscussDetailActivity.class);
        assertEquals(String.valueOf(last("discusses").get("pkid")), detail.getIntent().getStringExtra("discussId"));
        assertEquals("操作", text(detail, R.id.right));
    }

    @Test
    public void teacherStartsADiscussionAndAStudentRepliesAndLikesOnce() {
        Map<String, Object> c = newClass("13800030035", "讨论班");
        join("13800030036", c);
        Screens.signIn("13800030035", "teacher");
        DiscussActivity discuss = tile(DiscussActivity.class, c);
        post(discuss, "你最喜欢哪一章？");
        assertTrue(Screens.waitFor(() -> texts(discuss, R.id.list).contains("你最喜欢哪一章？")));

        Screens.signIn("13800030036", "student");
        DiscussActivity mine = tile(DiscussActivity.class, c);
        assertTrue(Screens.waitFor(() -> texts(mine, R.id.list).contains("评论数：0 条")));
        Screens.tick();
        clickRow(list(mine, R.id.list), "你最喜欢哪一章？");
        DiscussDetailActivity detail = next(mine, DiscussDetailActivity.class);
        assertEquals("参与讨论", text(detail, R.id.right));
        detail.findViewById(R.id.right).performClick();
        ClassesTest.typeInDialog("第三章");
        press("发送");
        assertTrue(Screens.waitFor(() -> texts(detail, R.id.list).contains("第三章")));
        assertEquals("第三章", last("replies").get("replyInfo"));

        View praise = ClassesTest.row(list(detail, R.id.list), "第三章").findViewById(R.id.praise);
        praise.performClick();
        assertTrue(Screens.waitFor(() -> texts(detail, R.id.list).contains("1")));
        praise.performClick();
        assertEquals("已经点过赞了", toast());
        assertEquals(1, ((List<?>) last("replies").get("likeUserId")).size());
    }

    @Test
    public void teacherDeletesAReplyAfterConfirmingAndClosesTheDiscussion() {
        Map<String, Object> c = newClass("13800030037", "关闭班");
        Screens.post("/api/teacher/activity/set_discuss", "bookId", 1, "classId", c.get("pkid"), "title", "开放问题");
        Map<String, Object> discussion = last("discusses");
        join("13800030038", c);
        Screens.post("/api/activity/set_discuss_log", "discussId", discussion.get("pkid"), "replyInfo", "无关回复");
        Screens.signIn("13800030037", "teacher");
        Intent intent = new Intent(MyApp.instance, DiscussDetailActivity.class).putExtra("title", "开放问题")
                .putExtra("time", 0L).putExtra("discussId", String.valueOf(discussion.get("pkid"))).putExtra("statu", 1);
        enter(c);
        DiscussDetailActivity detail = show(DiscussDetailActivity.class, intent);
        assertTrue(Screens.waitFor(() -> texts(detail, R.id.list).contains("无关回复")));
        ClassesTest.row(list(detail, R.id.list), "无关回复").findViewById(R.id.del).performClick();
        assertTrue(alert().contains("确定要删除么?"));
        assertEquals(1, server.table("replies").stream().filter(r -> r.get("discussId").equals(discussion.get("pkid"))).count());
        press("确定");
        assertTrue(Screens.waitFor(() -> !texts(detail, R.id.list).contains("无关回复")));
        assertEquals(0, server.table("replies").stream().filter(r -> r.get("discussId").equals(discussion.get("pkid"))).count());

        detail.findViewById(R.id.right).performClick();
        press("关闭讨论");
        assertTrue(Screens.waitFor(detail::isFinishing));
        assertEquals(2, discussion.get("status"));
    }

    @Test
    public void teacherStartsAResponderAndTheFastestStudentGrabsAndAnswersIt() {
        Map<String, Object> c = newClass("13800030039", "抢答班");
        join("13800030040", c);
        join("13800030041", c);
        Screens.signIn("13800030039", "teacher");
        ResponderActivity teacher = tile(ResponderActivity.class, c);
        post(teacher, "李白是哪个朝代的？");
        assertTrue(Screens.waitFor(() -> "抢答人：无学员抢答".equals(text(teacher, R.id.tv_name))));
        Map<String, Object> round = last("answers");
        assertEquals("李白是哪个朝代的？", round.get("title"));

        Screens.signIn("13800030040", "student");
        ResponderActivity first = tile(ResponderActivity.class, c);
        assertTrue(Screens.waitFor(() -> "李白是哪个朝代的？".equals(text(first, R.id.tv_title))));
        Screens.tick();
        first.findViewById(R.id.bt_responder).performClick();
        SendRespondActivity answer = next(first, SendRespondActivity.class);
        answer.onBackPressed();
        press("取消");
        assertFalse(answer.isFinishing());
        ((EditText) answer.findViewById(R.id.anser)).setText("唐朝");
        Screens.tick();
        answer.findViewById(R.id.send).performClick();
        assertTrue(Screens.waitFor(answer::isFinishing));
        assertEquals("唐朝", round.get("answerInfo"));

        Screens.signIn("13800030041", "student");
        ResponderActivity late = tile(ResponderActivity.class, c);
        assertTrue(Screens.waitFor(() -> "李白是哪个朝代的？".equals(text(late, R.id.tv_title))));
        Screens.tick();
        late.findViewById(R.id.bt_responder).performClick();
        assertEquals("对不起，您晚来一步", toast());
    }

    @Test
    public void teacherSeesWhoAnsweredClosesTheRoundAndReadsItInTheEndedList() {
        Map<String, Object> c = newClass("13800030042", "结束班");
        Screens.post("/api/teacher/activity/set_answer", "bookId", 1, "classId", c.get("pkid"), "title", "一加一");
        Map<String, Object> round = last("answers");
        join("13800030043", c);
        Map<String, Object> grab = Screens.post("/api/activity/set_answer_log", "ansewerId", round.get("pkid"));
        Screens.post("/api/activity/upd_answer_log", "pkid", ((Map<?, ?>) grab.get("data")).get("pkid"),
                "ansewerId", round.get("pkid"), "answerInfo", "二");
        Screens.signIn("13800030042", "teacher");
        ResponderActivity teacher = tile(ResponderActivity.class, c);
        assertTrue(Screens.waitFor(() -> "抢答人：用户0043".equals(text(teacher, R.id.tv_name))));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.bt_rest_responder).getVisibility());

        teacher.findViewById(R.id.close).performClick();
        assertTrue(alert().contains("确定要关闭此抢答么"));
        press("确定");
        assertTrue(Screens.waitFor(() -> ((TabLayout) teacher.findViewById(R.id.tab)).getSelectedTabPosition() == 1
                && texts(teacher, R.id.list).contains("一加一")));
        assertEquals(2, round.get("status"));
        Screens.tick();
        clickRow(list(teacher, R.id.list), "一加一");
        ResponderDetailActivity detail = next(teacher, ResponderDetailActivity.class);
        assertTrue(Screens.waitFor(() -> "答题内容：二".equals(text(detail, R.id.tv_answer))));
        assertEquals("抢答人：用户0043", text(detail, R.id.tv_answerName));
    }

    /** Draws the pattern through the points (1 to 9, row by row) of the lock pad. */
    static void draw(GraphicLockView lock, int... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)];
            float x = ((p - 1) % 3 + 0.5f) * lock.getWidth() / 3, y = ((p - 1) / 3 + 0.5f) * lock.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    /** Types the digits on the number pad, then waits for the pad to clear itself. */
    static void typeCode(Activity a, String digits) {
        NumericKeyboard pad = a.findViewById(R.id.nk);
        for (char d : digits.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(d))) pad.getChildAt(i).performClick();
            }
        }
        Screens.waitFor(() -> a.isFinishing() || ((PasswordTextView) a.findViewById(R.id.et_pwd1)).getTextContent().isEmpty());
    }

    @Test
    public void teacherSetsAGestureSignAndTheStudentSignsInWithItsNumbers() {
        Map<String, Object> c = newClass("13800030044", "签到班");
        UserInfo student = join("13800030045", c);
        Screens.signIn("13800030044", "teacher");
        ClassMainActivity main = open(c);
        Screens.tick();
        main.findViewById(R.id.right).performClick();
        TeacherSignInActivity board = next(main, TeacherSignInActivity.class);
        assertTrue(Screens.waitFor(() -> board.findViewById(R.id.tv_no_sign).getVisibility() == View.VISIBLE));
        board.findViewById(R.id.right).performClick();
        SignInActivity set = next(board, SignInActivity.class);
        GraphicLockView lock = set.findViewById(R.id.agl_gl_lock);
        draw(lock, 1, 2, 3, 6);
        assertEquals("请再次绘制上一次的图案", text(set, R.id.agl_tv_info));
        draw(lock, 1, 2, 3, 5);
        assertEquals("两次图案不一致,请重试!", toast());
        draw(lock, 1, 2, 3, 6);
        assertTrue(Screens.waitFor(set::isFinishing));
        Map<String, Object> sign = last("signs");
        assertEquals("1236", sign.get("code"));
        assertTrue(Screens.waitFor(() -> "1".equals(text(board, R.id.tv_all_number)) && "0".equals(text(board, R.id.tv_sign_number))));
        board.findViewById(R.id.right).performClick();
        assertTrue(alert().contains("请先结束当前签到!"));

        Screens.signIn("13800030045", "student");
        ClassMainActivity mine = open(c);
        Screens.tick();
        mine.findViewById(R.id.right).performClick();
        SignInActivity signIn = next(mine, SignInActivity.class);
        signIn.findViewById(R.id.tv_change_number).performClick();
        assertTrue(Screens.waitFor(() -> signIn.findViewById(R.id.nk) != null));
        typeCode(signIn, "1235");
        assertEquals("密码错误,签到失败", toast());
        assertTrue(server.table("signLogs").stream().noneMatch(l -> l.get("signId").equals(sign.get("pkid"))));
        typeCode(signIn, "1236");
        assertTrue(Screens.waitFor(signIn::isFinishing));
        assertEquals("签到成功", toast());
        assertTrue(server.table("signLogs").stream().anyMatch(l -> l.get("signId").equals(sign.get("pkid"))
                && l.get("userId").equals(student.pkid)));
    }

    @Test
    public void teacherSeesWhoSignedClosesTheSignAndReviewsItAmongPastSigns() {
        Map<String, Object> c = newClass("13800030046", "名单班");
        Screens.post("/api/teacher/set_sign", "classId", c.get("pkid"), "code", "2468");
        Map<String, Object> sign = last("signs");
        join("13800030047", c);
        join("13800030048", c);
        Screens.post("/api/sign_in", "classId", c.get("pkid"), "code", "2468");
        Screens.signIn("13800030046", "teacher");
        Intent intent = new Intent(MyApp.instance, TeacherSignInActivity.class).putExtra("classId", ((Number) c.get("pkid")).intValue());
        enter(c);
        TeacherSignInActivity board = show(TeacherSignInActivity.class, intent);
        assertTrue(Screens.waitFor(() -> "2".equals(text(board, R.id.tv_all_number)) && "1".equals(text(board, R.id.tv_sign_number))));
        board.findViewById(R.id.signed).performClick();
        ClassSignMembersActivity signed = next(board, ClassSignMembersActivity.class);
        assertTrue(Screens.waitFor(() -> texts(signed, R.id.list).contains("用户0048")));
        assertFalse(texts(signed, R.id.list).contains("用户0047"));

        board.findViewById(R.id.bt_close).performClick();
        press("确定");
        assertTrue(Screens.waitFor(() -> board.findViewById(R.id.tv_no_sign).getVisibility() == View.VISIBLE));
        assertEquals(2, sign.get("status"));
        ((TabLayout) board.findViewById(R.id.tab)).getTabAt(1).select();
        assertTrue(Screens.waitFor(() -> board.findViewById(R.id.mListView) != null
                && texts(board, R.id.mListView).contains("已签到：1/2")));
        Screens.tick();
        clickRow(list(board, R.id.mListView), "已签到：1/2");
        ClassSignInfoActivity info = next(board, ClassSignInfoActivity.class);
        assertTrue(Screens.waitFor(() -> "1".equals(text(info, R.id.tv_sign_number))));
        info.findViewById(R.id.right).performClick();
        assertTrue(started(info).getStringExtra("url").endsWith("/uploads/sign/" + sign.get("pkid") + "/sign.csv"));
    }

    @Test
    public void aClosedClassRefusesSigningInAndStartingActivities() {
        Map<String, Object> c = newClass("13800030049", "结课班");
        Screens.post("/api/teacher/set_sign", "classId", c.get("pkid"), "code", "1234");
        join("13800030050", c);
        Screens.signIn("13800030049", "teacher");
        Screens.post("/api/teacher/edit_class_v161", "classId", c.get("pkid"), "bookId", 1, "title", "结课班", "status", 1);

        Screens.signIn("13800030050", "student");
        ClassMainActivity main = open(c);
        assertFalse(main.findViewById(R.id.right).isEnabled());
        main.findViewById(R.id.nav_event).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.list) != null && texts(main, R.id.list).contains("签到")));
        clickRow(list(main, R.id.list), "签到");
        assertEquals(main.getString(R.string.class_statu_error_student), toast());

        Screens.signIn("13800030049", "teacher");
        DiscussActivity discuss = tile(DiscussActivity.class, c);
        assertFalse(discuss.findViewById(R.id.right).isEnabled());
        discuss.findViewById(R.id.right).performClick();
        assertEquals(main.getString(R.string.class_statu_error_teacher), toast());
        assertFalse(shadowOf(discuss).getNextStartedActivity() != null);
    }
}
