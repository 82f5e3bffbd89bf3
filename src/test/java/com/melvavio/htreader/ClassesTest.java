/*
 * Holds the shared fixture and helpers for all of these screen tests, plus tests of creating and
 * joining classes, the my-classes list, class settings, adding members and groups. It starts one
 * local server and keeps every screen opened through show, so that closeScreens can tear it down
 * after each test. Tests build classes and users through direct server calls. They then open
 * screens by following started intents and poll with until while answers arrive. Finally they
 * check the server's tables, whose row maps change in place.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.appcompat.widget.SwitchCompat;

import com.handmark.pulltorefresh.library.*;
import com.melvavio.htreader.activity.*;
import com.melvavio.htreader.bookmarket.BookClassesActivity;
import com.melvavio.htreader.members.*;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.user.VerifyListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import localserver.LocalServer;

import static com.melvavio.htreader.Screens.signIn;
import static com.melvavio.htreader.Screens.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classes: create, join, my classes, the class screen and settings, adding students, members and groups. */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * One server for all test classes in the run, so rows from earlier tests remain; each test
     * uses its own phone numbers and finds its rows by them or with last.
     */
    static final LocalServer server = LocalServer.start();
    /**
     * Controllers of every screen opened through show, shared by all test classes and emptied in
     * closeScreens.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens the screen with the intent and keeps it, to be closed after the test. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup drives the screen through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Closes the test's screens as leaving them would, so none stays subscribed to the app's events. */
    @After
    public void closeScreens() {
        Screens.settle();
        // Each controller is paused, stopped and destroyed in that order, then the list is cleared
        // for the next test.
        for (ActivityController<?> controller : screens) controller.pause().stop().destroy();
        screens.clear();
    }

    /** Signs the teacher in, verified, and has the server make a class of book 1; gives the class's row. */
    static Map<String, Object> newClass(String phone, String title) {
        UserInfo teacher = signIn(phone, "teacher");
        server.setTeacherVerify(teacher.pkid, 1);
        // The create call's answer carries the invite code, which is then used to find the class's
        // row.
        Object code = ((Map<?, ?>) Screens.sessionPost("/api/teacher/set_class", "bookId", 1, "title", title).get("data")).get("inviteCode");
        // The map returned is the server's own row, so later server changes show on it, as the
        // settings test checks; get throws if no row has the code.
        return server.table("classes").stream().filter(c -> code.equals(c.get("inviteCode"))).findFirst().get();
    }

    /** Signs the student in and joins the class with its invite code. */
    static UserInfo join(String phone, Map<String, Object> c) {
        UserInfo student = signIn(phone, "student");
        // bookId 0 goes with the code; the student stays signed in, so callers sign the teacher
        // back in before acting as teacher.
        Screens.sessionPost("/api/joinClass", "inviteCode", c.get("inviteCode"), "bookId", 0);
        return student;
    }

    static int num(Object o) {
        // Works for any boxed Number from the server's rows; a null value throws.
        return ((Number) o).intValue();
    }

    /** The class screen opened as MyClassesActivity opens it. */
    static ClassMainActivity open(Map<String, Object> c) {
        // classId goes as an int extra and the class's status as the statu extra.
        return show(ClassMainActivity.class, new Intent(MyApp.instance, ClassMainActivity.class).putExtra("title", (String) c.get("title"))
                .putExtra("classId", num(c.get("pkid"))).putExtra("bookId", "1").putExtra("statu", num(c.get("status"))));
    }

    static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // screen started.
        until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the screen the activity just started, checking it is the one expected. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    static void until(BooleanSupplier condition) {
        // Fails the test when waitFor reports false.
        assertTrue(Screens.waitFor(condition));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    static List<String> texts(View v) {
        return Screens.texts(v, new ArrayList<>());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The newest dialog on screen (progress dialogs left out), or null. */
    static View dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, skipping progress dialogs and dialogs no longer showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return null;
    }

    static List<String> alert() {
        // An empty list when no dialog is up, so contains checks fail instead of throwing.
        return dialog() == null ? new ArrayList<>() : texts(dialog());
    }

    /** Taps the view showing exactly this text in the newest dialog. */
    static void press(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // only exact matches are kept; with none, get(0) throws.
        dialog().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        found.get(0).performClick();
        Screens.waitFor(() -> true);
    }

    static void typeInDialog(String text) {
        // Sets the text into every EditText among the newest dialog's focusable views.
        for (View v : dialog().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) ((EditText) v).setText(text);
        }
    }

    /** The list's row that shows this text. */
    static View row(AbsListView list, String text) {
        // Only rows currently laid out as children are searched; rows scrolled out of view are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    static View clickRow(AbsListView list, String text) {
        View row = row(list, text);
        // The adapter position comes from getPositionForView, so a scrolled list or header rows
        // don't shift it; the row id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return row;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<Map<String, Object>> rows(String table, String key, Object value) {
        // Matches with equals on the given value, so its boxed type must equal the stored one; a
        // null value throws.
        return server.table(table).stream().filter(r -> value.equals(r.get(key))).collect(Collectors.toList());
    }

    static Map<String, Object> last(String table) {
        // The newest row of the table; an empty table throws.
        return server.table(table).get(server.table(table).size() - 1);
    }

    static PullToRefreshExpandableListView membersTab(ClassMainActivity main) {
        main.findViewById(R.id.nav_member).performClick();
        // The members list appears only after the tab is tapped, so it is looked up once it
        // exists.
        until(() -> main.findViewById(R.id.expand_list) != null);
        return main.findViewById(R.id.expand_list);
    }

    @Test
    public void verifiedTeacherCreatesAClassWithACoverAndIsShownItsInviteCode() throws Exception {
        UserInfo teacher = signIn("13800030001", "teacher");
        server.setTeacherVerify(teacher.pkid, 1);
        BookClassesActivity book = show(BookClassesActivity.class, new Intent().putExtra("bookId", 2));
        click(book, R.id.create);
        // The create button starts its screen for a result; the array lets the lambda hand the
        // captured intent out.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        until(() -> (next[0] = shadowOf(book).getNextStartedActivityForResult()) != null);

        CreationClassActivity create = show(CreationClassActivity.class, next[0].intent);
        type(create, R.id.edit_class_name, "二班");
        click(create, R.id.image);
        Intent gallery = shadowOf(create).getNextStartedActivity();
        File cover = new File(create.getCacheDir(), "cover.png");
        // A 40 by 40 PNG is written to the cache, and its path is returned as the gallery's "path"
        // extra.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cover));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", cover.getPath()));
        click(create, R.id.button);
        until(create::isFinishing);

        Map<String, Object> row = last("classes");
        assertEquals("二班", row.get("title"));
        assertEquals(2, row.get("bookId"));
        assertEquals(teacher.pkid, row.get("teacherId"));
        assertTrue(server.files().containsKey(row.get("litpic")));
        // Passes the create screen's result intent back to the book screen, which then shows the
        // invite code in a dialog.
        shadowOf(book).receiveResult(next[0].intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertTrue(alert().contains("班级邀请码: " + row.get("inviteCode")));
    }

    @Test
    public void unverifiedTeacherIsSentToVerificationInsteadOfCreating() {
        // No setTeacherVerify call, so creating sends the teacher to verification with a toast
        // instead.
        signIn("13800030002", "teacher");
        BookClassesActivity book = show(BookClassesActivity.class, new Intent().putExtra("bookId", 2));
        click(book, R.id.create);
        assertEquals(VerifyListActivity.class.getName(), started(book).getComponent().getClassName());
        assertEquals("未认证", toast());
    }

    @Test
    public void studentJoinsAClassByInviteCode() {
        Map<String, Object> c = newClass("13800030003", "三班");
        UserInfo student = signIn("13800030004", "student");
        AddClassActivity add = show(AddClassActivity.class, new Intent().putExtra("bookId", 1));
        // An invalid code is refused with a toast and the screen stays open.
        type(add, R.id.edit_add_code, "000000x");
        click(add, R.id.tv_add);
        until(() -> "邀请码无效".equals(toast()));
        assertFalse(add.isFinishing());

        type(add, R.id.edit_add_code, (String) c.get("inviteCode"));
        click(add, R.id.tv_add);
        until(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("加入成功", toast());
        assertTrue(rows("members", "userId", student.pkid).stream().anyMatch(m -> c.get("pkid").equals(m.get("classId"))));
    }

    @Test
    public void myClassesSearchesTheTeachersClassesAndShowsStudentsTheirsWithoutCodes() {
        Map<String, Object> open = newClass("13800030005", "语文甲班");
        Map<String, Object> closed = newClass("13800030005", "数学乙班");
        join("13800030016", open);
        join("13800030016", closed);
        signIn("13800030005", "teacher");
        // Both classes belong to one teacher and the student joins both; the second is then closed
        // with status 1.
        Screens.sessionPost("/api/teacher/edit_class_v161", "classId", closed.get("pkid"), "bookId", 1, "title", "数学乙班", "status", 1);
        MyClassesActivity mine = show(MyClassesActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        until(() -> texts(list).contains("班级名称：语文甲班"));
        EditText search = mine.findViewById(R.id.search);
        search.setText("数学");
        // The search runs on the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> !texts(list).contains("班级名称：语文甲班"));
        // Teacher rows show the invite code and, for the closed class, the closed label.
        assertTrue(texts(row(list, "班级名称：数学乙班")).containsAll(Arrays.asList("邀请码：" + closed.get("inviteCode"), "已结课")));

        signIn("13800030016", "student");
        MyClassesActivity theirs = show(MyClassesActivity.class, new Intent());
        ListView joined = ((PullToRefreshListView) theirs.findViewById(R.id.list)).getRefreshableView();
        until(() -> texts(joined).contains("班级名称：数学乙班"));
        // A student's row holds exactly name, member count and book, without an invite code.
        assertEquals(Arrays.asList("班级名称：语文甲班", "人数：1", "书籍名称：大学语文"), texts(row(joined, "班级名称：语文甲班")));
        nextTap();
        clickRow(joined, "班级名称：数学乙班");
        ClassMainActivity main = next(theirs, ClassMainActivity.class);
        assertEquals("数学乙班", text(main, R.id.title));
        // Opened from a closed class's row, the class screen's right button is disabled.
        assertFalse(main.findViewById(R.id.right).isEnabled());
    }

    @Test
    public void teacherAddsAStudentByPhoneOnlyAfterConfirmingAndGetsTheImportLink() {
        // The student signs in before newClass signs the teacher in, so the phone belongs to a
        // user when the teacher adds it.
        signIn("13800030007", "student");
        Map<String, Object> c = newClass("13800030006", "四班");
        ClassMainActivity main = open(c);
        click(main, R.id.nav_member);
        TextView right = main.findViewById(R.id.right);
        assertEquals("添加学员", right.getText().toString());
        nextTap();
        right.performClick();
        // The popup's content view is kept and tapped again on the second opening below.
        View pop = shadowOf(MyApp.instance).getLatestPopupWindow().getContentView();
        nextTap();
        click(pop, R.id.hand);
        typeInDialog("13800030007");
        press("确定");
        until(() -> alert().contains("确定将用户0007(13800030007)加入班级吗？"));
        // The first confirm only looks the phone up; the member is stored only after the second
        // confirm.
        assertEquals(0, rows("members", "classId", c.get("pkid")).size());
        press("确定");
        until(() -> "添加成功".equals(toast()));
        assertEquals(1, rows("members", "classId", c.get("pkid")).size());

        nextTap();
        right.performClick();
        nextTap();
        click(pop, R.id.imports);
        // The import option shows a dialog whose link ends with the class's pkid.
        until(() -> alert().stream().anyMatch(t -> t.endsWith("/h5/import_students?classId=" + c.get("pkid"))));
    }

    @Test
    public void teacherRenamesAndClosesTheClassFromItsSettings() {
        Map<String, Object> c = newClass("13800030008", "五班");
        ClassMainActivity main = open(c);
        nextTap();
        click(main, R.id.set);
        Intent settings = started(main);
        synchronized (server) { // the server answers only once the screen is left
            Robolectric.buildActivity(SetClassActivity.class, settings).setup().pause().stop().destroy();
        }
        Screens.settle();
        // The same intent is opened again after settle, now as the screen the test uses.
        SetClassActivity set = show(SetClassActivity.class, settings);
        EditText name = set.findViewById(R.id.et_class_name);
        until(() -> "五班".equals(name.getText().toString()));
        assertEquals(c.get("inviteCode"), text(set, R.id.tv_code));
        SwitchCompat open = set.findViewById(R.id.switchView);
        // The switch is checked for an open class; unchecking it closes the class.
        assertTrue(open.isChecked());

        name.setText("五班（结课）");
        open.setChecked(false);
        click(set, R.id.bt_commit);
        until(set::isFinishing);
        // c is the server's own row, so the new title and status 1 show on it directly.
        assertEquals("五班（结课）", c.get("title"));
        assertEquals(1, c.get("status"));
        assertEquals("五班（结课）", text(main, R.id.title));
        // Saving also updates the static status and the still-open class screen's title and
        // button.
        assertEquals(1, ClassMainActivity.classStatu);
        assertFalse(main.findViewById(R.id.right).isEnabled());
    }

    @Test
    public void membersTabShowsTheClassAndTheTeacherRemovesAStudent() {
        Map<String, Object> c = newClass("13800030009", "六班");
        join("13800030010", c);
        join("13800030011", c);
        signIn("13800030009", "teacher");
        ClassMainActivity main = open(c);
        PullToRefreshExpandableListView groups = membersTab(main);
        // The group header shows the member count, here both students.
        until(() -> texts(groups).contains("全部成员 (2人)"));
        clickRow(groups.getRefreshableView(), "全部成员 (2人)");
        AllMemberActivity all = next(main, AllMemberActivity.class);
        View list = all.findViewById(R.id.list);
        until(() -> texts(list).contains("用户0011"));
        assertEquals("组内人数为 2 人", text(all, R.id.summary));

        ListView rows = ((PullToRefreshListView) list).getRefreshableView();
        View row = clickRow(rows, "用户0010");
        StudentInfoActivity info = next(all, StudentInfoActivity.class);
        assertEquals("13800030010", text(info, R.id.tv_phone));

        // The row kept from clickRow is still on the list, so its delete button is tapped there.
        click(row, R.id.del);
        press("删除");
        until(() -> "移除成功".equals(toast()));
        assertEquals(1, rows("members", "classId", c.get("pkid")).size());
        // After a removal, the summary switches to a different wording with the new count.
        assertEquals("当前班级人数为1人", text(all, R.id.summary));
    }

    @Test
    public void teacherMakesAGroupOfPickedStudentsThenEditsAndDeletesIt() {
        Map<String, Object> c = newClass("13800030012", "七班");
        UserInfo picked = join("13800030013", c);
        join("13800030014", c);
        signIn("13800030012", "teacher");
        ClassMainActivity main = open(c);
        PullToRefreshExpandableListView groups = membersTab(main);
        until(() -> texts(groups).contains("全部成员 (2人)"));
        click(main, R.id.add_group);
        GroupInfoActivity group = next(main, GroupInfoActivity.class);
        type(group, R.id.group_title, "第一组");
        click(group, R.id.add);
        MemebersSelActivity sel = next(group, MemebersSelActivity.class);
        ListView list = sel.findViewById(R.id.list);
        until(() -> texts(list).contains("用户0013"));
        click(row(list, "用户0013"), R.id.check);
        click(sel, R.id.right);
        assertEquals("组员(1)", text(group, R.id.group_count));

        click(group, R.id.right);
        until(group::isFinishing);
        Map<String, Object> made = last("groups");
        assertEquals("第一组", made.get("title"));
        // members holds the picked students' pkids.
        assertEquals(Collections.singletonList(picked.pkid), made.get("members"));
        until(() -> texts(groups).contains("第一组 (1人)"));

        clickRow(groups.getRefreshableView(), "第一组 (1人)");
        GroupInfoActivity edit = next(main, GroupInfoActivity.class);
        click(row(edit.findViewById(R.id.list), "用户0013"), R.id.del);
        assertEquals("组员(0)", text(edit, R.id.group_count));
        type(edit, R.id.group_title, "第二组");
        click(edit, R.id.right);
        until(edit::isFinishing);
        // made is the same row, edited in place: new title and an empty member list.
        assertEquals(Arrays.asList("第二组", Collections.emptyList()), Arrays.asList(made.get("title"), made.get("members")));
        until(() -> texts(groups).contains("第二组 (0人)"));

        clickRow(groups.getRefreshableView(), "第二组 (0人)");
        GroupInfoActivity delete = next(main, GroupInfoActivity.class);
        click(delete, R.id.del_group);
        press("确定");
        until(delete::isFinishing);
        // Deleting removes the row from the groups table.
        assertFalse(server.table("groups").contains(made));
    }

    @Test
    public void teacherGroupsAStudentWhoJoinedAfterTheMembersWereLoaded() {
        Map<String, Object> c = newClass("13800030017", "八班");
        join("13800030018", c);
        signIn("13800030017", "teacher");
        ClassMainActivity main = open(c);
        PullToRefreshExpandableListView groups = membersTab(main);
        until(() -> texts(groups).contains("全部成员 (1人)"));
        UserInfo late = join("13800030019", c);
        // join left the late student signed in, so the teacher signs back in; main's members were
        // loaded before this join.
        signIn("13800030017", "teacher");
        click(main, R.id.add_group);
        GroupInfoActivity group = next(main, GroupInfoActivity.class);
        type(group, R.id.group_title, "后来组");
        click(group, R.id.add);
        MemebersSelActivity sel = next(group, MemebersSelActivity.class);
        ListView list = sel.findViewById(R.id.list);
        // Two rows means the selection screen lists the late student too; the second row is picked
        // and must be that student, as the assertion checks.
        until(() -> list.getChildCount() == 2);
        click(list.getChildAt(1), R.id.check);
        click(sel, R.id.right);
        click(group, R.id.right);
        until(group::isFinishing);
        assertEquals(Collections.singletonList(late.pkid), last("groups").get("members"));
    }
}
