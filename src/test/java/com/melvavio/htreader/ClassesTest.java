package com.melvavio.htreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;


import com.melvavio.htreader.activity.AddClassActivity;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.CreationClassActivity;
import com.melvavio.htreader.activity.MyClassesActivity;
import com.melvavio.htreader.activity.SetClassActivity;
import com.melvavio.htreader.members.AllMemberActivity;
import com.melvavio.htreader.members.GroupInfoActivity;
import com.melvavio.htreader.members.MemebersSelActivity;
import com.melvavio.htreader.members.StudentInfoActivity;
import com.melvavio.htreader.bookmarket.BookClassesActivity;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.user.VerifyListActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens the screen with the intent and keeps it, to be closed after the test. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Closes the test's screens as leaving them would, so none stays subscribed to the app's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : screens) controller.pause().stop().destroy();
        screens.clear();
    }

    /** Signs the teacher in, verified, and has the server make a class of book 1; gives the class's row. */
    static Map<String, Object> newClass(String phone, String title) {
        UserInfo teacher = Screens.signIn(phone, "teacher");
        LocalServer.start().setTeacherVerify(teacher.pkid, 1);
        Map<String, Object> reply = Screens.post("/api/teacher/set_class", "bookId", 1, "userId", teacher.pkid, "title", title);
        Object code = ((Map<?, ?>) reply.get("data")).get("inviteCode");
        for (Map<String, Object> c : LocalServer.start().table("classes")) {
            if (code.equals(c.get("inviteCode"))) return c;
        }
        throw new AssertionError(reply);
    }

    /** Signs the student in and joins the class with its invite code. */
    static UserInfo join(String phone, Map<String, Object> c) {
        UserInfo student = Screens.signIn(phone, "student");
        Screens.post("/api/joinClass", "userId", student.pkid, "inviteCode", c.get("inviteCode"), "bookId", 0);
        return student;
    }

    /** The class screen opened as MyClassesActivity opens it. */
    static ClassMainActivity open(Map<String, Object> c) {
        Intent intent = new Intent(MyApp.instance, ClassMainActivity.class)
                .putExtra("title", (String) c.get("title")).putExtra("classId", ((Number) c.get("pkid")).intValue())
                .putExtra("bookId", String.valueOf(c.get("bookId"))).putExtra("statu", ((Number) c.get("status")).intValue());
        return show(ClassMainActivity.class, intent);
    }

    static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Opens the screen the activity just started, checking it is the one expected. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    /** The texts of the newest dialog on screen (progress dialogs left out). */
    static List<String> alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return Screens.texts(shown.get(i).getWindow().getDecorView(), new ArrayList<>());
            }
        }
        return new ArrayList<>();
    }

    /** Taps the shown view with this text in the newest dialog. */
    static void press(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                ArrayList<View> found = new ArrayList<>();
                shown.get(i).getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
                found.get(0).performClick();
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The first view of the type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the newest dialog's text box. */
    static void typeInDialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        find(shown.get(shown.size() - 1).getWindow().getDecorView(), EditText.class).setText(text);
    }

    /** The list's row that shows this text. */
    static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i), new ArrayList<>()).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + Screens.texts(list, new ArrayList<>()));
    }

    /** Taps the list's row that shows this text. */
    static View clickRow(AbsListView list, String text) {
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void verifiedTeacherCreatesAClassOfTheBookAndIsShownItsInviteCode() {
        UserInfo teacher = Screens.signIn("13800030001", "teacher");
        server.setTeacherVerify(teacher.pkid, 1);
        BookClassesActivity book = show(BookClassesActivity.class, new Intent().putExtra("bookId", 2));
        book.findViewById(R.id.create).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(book).getNextStartedActivityForResult()) != null));

        CreationClassActivity create = show(CreationClassActivity.class, next[0].intent);
        ((EditText) create.findViewById(R.id.edit_class_name)).setText("二班");
        create.findViewById(R.id.button).performClick();
        assertTrue(Screens.waitFor(create::isFinishing));

        Map<String, Object> row = server.table("classes").get(server.table("classes").size() - 1);
        assertEquals("二班", row.get("title"));
        assertEquals(2, row.get("bookId"));
        assertEquals(teacher.pkid, row.get("teacherId"));
        shadowOf(book).receiveResult(next[0].intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertTrue(alert().contains("班级邀请码: " + row.get("inviteCode")));
    }

    @Test
    public void unverifiedTeacherIsSentToVerificationInsteadOfCreating() {
        Screens.signIn("13800030002", "teacher");
        BookClassesActivity book = show(BookClassesActivity.class, new Intent().putExtra("bookId", 2));
        book.findViewById(R.id.create).performClick();
        assertEquals(VerifyListActivity.class.getName(), started(book).getComponent().getClassName());
        assertEquals("未认证", toast());
    }

    @Test
    public void studentJoinsAClassByInviteCode() {
        Map<String, Object> c = newClass("13800030003", "三班");
        UserInfo student = Screens.signIn("13800030004", "student");
        AddClassActivity add = show(AddClassActivity.class, new Intent().putExtra("bookId", 1));
        ((EditText) add.findViewById(R.id.edit_add_code)).setText("000000x");
        add.findViewById(R.id.tv_add).performClick();
        assertTrue(Screens.waitFor(() -> "邀请码无效".equals(toast())));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.edit_add_code)).setText((String) c.get("inviteCode"));
        add.findViewById(R.id.tv_add).performClick();
        assertTrue(Screens.waitFor(add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("加入成功", toast());
        assertTrue(server.table("members").stream().anyMatch(m -> c.get("pkid").equals(m.get("classId"))
                && m.get("userId").equals(student.pkid)));
    }

    @Test
    public void myClassesListsTheTeachersClassesAndSearchesThem() {
        newClass("13800030005", "语文甲班");
        Map<String, Object> c = newClass("13800030005", "数学乙班");
        MyClassesActivity mine = show(MyClassesActivity.class, new Intent());
        View list = mine.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("班级名称：语文甲班")));
        EditText search = mine.findViewById(R.id.search);
        search.setText("数学");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screens.waitFor(() -> !Screens.texts(list, new ArrayList<>()).contains("班级名称：语文甲班")));
        List<String> shown = Screens.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("班级名称：数学乙班") && shown.contains("邀请码：" + c.get("inviteCode")));
    }

    @Test
    public void teacherAddsAStudentByPhoneOnlyAfterConfirmingAndGetsTheImportLink() {
        Screens.signIn("13800030007", "student");
        Map<String, Object> c = newClass("13800030006", "四班");
        ClassMainActivity main = open(c);
        main.findViewById(R.id.nav_member).performClick();
        TextView right = main.findViewById(R.id.right);
        assertEquals("添加学员", right.getText().toString());
        Screens.tick();
        right.performClick();
        View pop = shadowOf(MyApp.instance).getLatestPopupWindow().getContentView();
        Screens.tick();
        pop.findViewById(R.id.hand).performClick();
        typeInDialog("13800030007");
        press("确定");
        assertTrue(alert().toString(), Screens.waitFor(() -> alert().contains("确定将用户0007(13800030007)加入班级吗？")));
        assertEquals(0, members(c).size());
        press("确定");
        assertTrue(Screens.waitFor(() -> "添加成功".equals(toast())));
        assertEquals(1, members(c).size());

        Screens.tick();
        right.performClick();
        Screens.tick();
        pop.findViewById(R.id.imports).performClick();
        assertTrue(Screens.waitFor(() -> alert().stream().anyMatch(t -> t.endsWith("/h5/import_students?classId=" + c.get("pkid")))));
    }

    static PullToRefreshExpandableListView membersTab(ClassMainActivity main) {
        main.findViewById(R.id.nav_member).performClick();
        Screens.waitFor(() -> main.findViewById(R.id.expand_list) != null);
        return main.findViewById(R.id.expand_list);
    }

    static List<Map<String, Object>> members(Map<String, Object> c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : server.table("members")) {
            if (c.get("pkid").equals(m.get("classId"))) out.add(m);
        }
        return out;
    }

    @Test
    public void teacherRenamesAndClosesTheClassFromItsSettings() {
        Map<String, Object> c = newClass("13800030008", "五班");
        ClassMainActivity main = open(c);
        Screens.tick();
        main.findViewById(R.id.set).performClick();
        SetClassActivity set = next(main, SetClassActivity.class);
        EditText name = set.findViewById(R.id.et_class_name);
        assertTrue(Screens.waitFor(() -> "五班".equals(name.getText().toString())));
        assertEquals(c.get("inviteCode"), ((TextView) set.findViewById(R.id.tv_code)).getText().toString());
        SwitchCompat open = set.findViewById(R.id.switchView);
        assertTrue(open.isChecked());

        name.setText("五班（结课）");
        open.setChecked(false);
        set.findViewById(R.id.bt_commit).performClick();
        assertTrue(Screens.waitFor(set::isFinishing));
        assertEquals("五班（结课）", c.get("title"));
        assertEquals(1, c.get("status"));
        assertEquals("五班（结课）", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ClassMainActivity.classStatu);
        assertFalse(main.findViewById(R.id.right).isEnabled());
    }

    @Test
    public void membersTabShowsTheClassAndTheTeacherRemovesAStudent() {
        Map<String, Object> c = newClass("13800030009", "六班");
        join("13800030010", c);
        join("13800030011", c);
        Screens.signIn("13800030009", "teacher");
        ClassMainActivity main = open(c);
        PullToRefreshExpandableListView groups = membersTab(main);
        assertTrue(Screens.waitFor(() -> Screens.texts(groups, new ArrayList<>()).contains("全部成员 (2人)")));
        clickRow(groups.getRefreshableView(), "全部成员 (2人)");
        AllMemberActivity all = next(main, AllMemberActivity.class);
        View list = all.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("用户0011")));
        assertEquals("组内人数为 2 人", ((TextView) all.findViewById(R.id.summary)).getText().toString());

        ListView rows = ((PullToRefreshListView) list).getRefreshableView();
        View row = clickRow(rows, "用户0010");
        StudentInfoActivity info = next(all, StudentInfoActivity.class);
        assertEquals("13800030010", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

        row.findViewById(R.id.del).performClick();
        press("删除");
        assertTrue(Screens.waitFor(() -> "移除成功".equals(toast())));
        assertEquals(1, members(c).size());
        assertEquals("当前班级人数为1人", ((TextView) all.findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void teacherMakesAGroupOfPickedStudents() {
        Map<String, Object> c = newClass("13800030012", "七班");
        UserInfo picked = join("13800030013", c);
        join("13800030014", c);
        Screens.signIn("13800030012", "teacher");
        ClassMainActivity main = open(c);
        PullToRefreshExpandableListView groups = membersTab(main);
        assertTrue(Screens.waitFor(() -> Screens.texts(groups, new ArrayList<>()).contains("全部成员 (2人)")));
        main.findViewById(R.id.add_group).performClick();
        GroupInfoActivity group = next(main, GroupInfoActivity.class);
        ((EditText) group.findViewById(R.id.group_title)).setText("第一组");
        group.findViewById(R.id.add).performClick();
        MemebersSelActivity sel = next(group, MemebersSelActivity.class);
        ListView list = sel.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("用户0013")));
        list.getChildAt(0).findViewById(R.id.check).performClick();
        sel.findViewById(R.id.right).performClick();
        assertEquals("组员(1)", ((TextView) group.findViewById(R.id.group_count)).getText().toString());

        group.findViewById(R.id.right).performClick();
        assertTrue(Screens.waitFor(group::isFinishing));
        Map<String, Object> made = server.table("groups").get(server.table("groups").size() - 1);
        assertEquals("第一组", made.get("title"));
        assertEquals(Collections.singletonList(picked.pkid), made.get("members"));
        assertTrue(Screens.waitFor(() -> Screens.texts(groups, new ArrayList<>()).contains("第一组 (1人)")));
    }
}
