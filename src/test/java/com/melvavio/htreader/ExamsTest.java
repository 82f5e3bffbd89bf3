package com.melvavio.htreader;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.exam.AddTestpaperActivity;
import com.melvavio.htreader.exam.AutoGenerateActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.fragment.ExamFragment;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.google.android.material.tabs.TabLayout;
import com.melvavio.htreader.exam.ExamSetActivity;
import com.melvavio.htreader.exam.SelTestpaperActvity;
import com.melvavio.htreader.exam.TeacherExamActivity;
import com.melvavio.htreader.homeworkAndExam.ReaderTestpaperActivity;
import com.melvavio.htreader.homeworkAndExam.StudentListActivity;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import android.content.DialogInterface;
import android.widget.EditText;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import com.melvavio.htreader.exam.ManualGenerateActivity;
import com.melvavio.htreader.exam.QuesListActivity;
import com.melvavio.htreader.exam.QuesTypeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.CheckBox;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.utils.ClickUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExamsTest {

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    @Before
    public void openClass() {
        ClassMainActivity.classStatu = 0;
        // the tap guard's timers are static and the clock starts again with each test
        for (String timer : new String[]{"lastClickTime", "lastClickTime2"}) {
            try {
                java.lang.reflect.Field f = ClickUtil.class.getDeclaredField(timer);
                f.setAccessible(true);
                f.setLong(null, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void teacherGeneratesAPaperAutomatically() {
        int classId = newClass("13800040001", null, 1);
        AddTestpaperActivity add = Robolectric.buildActivity(AddTestpaperActivity.class, new Intent()
                .putExtra("bookId", "1").putExtra("classId", "" + classId)).setup().get();
        assertTrue(Screens.waitFor(() -> AddTestpaperActivity.chapterItems != null));
        tap(add.findViewById(R.id.chapter_start));
        pick(0);
        tap(add.findViewById(R.id.chapter_end));
        pick(1);
        ((RadioButton) add.findViewById(R.id.auto)).setChecked(true);
        tap(add.findViewById(R.id.next));
        assertTrue(Screens.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null));
        AutoGenerateActivity auto = Robolectric.buildActivity(AutoGenerateActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        View single = ((android.view.ViewGroup) auto.findViewById(R.id.content)).getChildAt(0);
        tap(single.findViewById(R.id.low_level));
        pick(2);
        tap(single.findViewById(R.id.score));
        pick(4);
        assertEquals("2", ((TextView) single.findViewById(R.id.amount)).getText().toString());
        tap(auto.findViewById(R.id.create));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView(), new ArrayList<>()).contains("当前题目总数：2  分值：10"));
        tap(button(confirm.getWindow().getDecorView(), "生成试卷"));
        assertTrue(Screens.waitFor(auto::isFinishing));
        Map<String, Object> paper = last("testpapers");
        assertEquals(10, ((Number) paper.get("totalScore")).intValue());
        assertEquals(2, ((List<?>) paper.get("items")).size());
        assertEquals(add.examTitle, paper.get("testTitle"));
    }

    @Test
    public void teacherBuildsAPaperByHand() {
        int classId = newClass("13800040002", null, 1);
        AddTestpaperActivity add = Robolectric.buildActivity(AddTestpaperActivity.class, new Intent()
                .putExtra("bookId", "1").putExtra("classId", "" + classId)).setup().get();
        assertTrue(Screens.waitFor(() -> AddTestpaperActivity.chapterItems != null));
        tap(add.findViewById(R.id.chapter_start));
        pick(0);
        tap(add.findViewById(R.id.chapter_end));
        pick(2);
        ((RadioButton) add.findViewById(R.id.manual)).setChecked(true);
        tap(add.findViewById(R.id.next));
        ManualGenerateActivity manual = Robolectric.buildActivity(ManualGenerateActivity.class, next(add)).setup().get();
        tap(manual.findViewById(R.id.right));
        QuesTypeActivity type = Robolectric.buildActivity(QuesTypeActivity.class, next(manual)).setup().get();
        assertTrue(Screens.waitFor(() -> "单选题".equals(((TextView) type.findViewById(R.id.type)).getText().toString())));
        tap(type.findViewById(R.id.score));
        pick(2);
        tap(type.findViewById(R.id.next));
        QuesListActivity list = Robolectric.buildActivity(QuesListActivity.class, next(type)).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        assertTrue(Screens.waitFor(() -> find(rows, CheckBox.class).size() == 3));
        tap(find(rows, CheckBox.class).get(0));
        tap(find(rows, CheckBox.class).get(2));
        tap(list.findViewById(R.id.add));
        assertTrue(list.isFinishing() && type.isFinishing());
        assertEquals("当前题目总数：2  当前题目总分:6", ((TextView) manual.findViewById(R.id.total)).getText().toString());

        tap(manual.findViewById(R.id.create));
        assertTrue(Screens.waitFor(manual::isFinishing));
        Map<String, Object> paper = last("testpapers");
        assertEquals(6, ((Number) paper.get("totalScore")).intValue());
        assertEquals(AddTestpaperActivity.examTitle, paper.get("testTitle"));
    }

    @Test
    public void teacherSetsAnExamWithAPaper() {
        int classId = newClass("13800040003", null, 1);
        newPaper("13800040003", classId, 401);
        SelTestpaperActvity papers = Robolectric.buildActivity(SelTestpaperActvity.class, new Intent().putExtra("type", "考试")
                .putExtra("classId", "" + classId).putExtra("bookId", "1")).setup().get();
        PullToRefreshListView list = papers.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> rows(list) == 1));
        row(list, 0);
        pick(1);
        ExamSetActivity set = Robolectric.buildActivity(ExamSetActivity.class, next(papers)).setup().get();
        ((TextView) set.findViewById(R.id.exam_title)).setText("期中考试");
        tap(set.findViewById(R.id.next));
        assertTrue(Screens.waitFor(() -> papers.isFinishing() && set.isFinishing()));
        Map<String, Object> exam = last("exams");
        assertEquals("期中考试", exam.get("examTitle"));
        assertEquals(classId, ((Number) exam.get("classId")).intValue());
    }

    @Test
    public void teacherEndsARunningExamAfterConfirming() {
        int classId = newClass("13800040004", "13800040005", 1);
        int examId = newExam("13800040004", classId, 401);
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = exams.findViewById(R.id.mListView);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        assertTrue(Screens.texts(running, new ArrayList<>()).contains("考试" + classId));

        row(running, 0);
        pick(3);
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, ((Number) row("exams", examId).get("ended")).intValue());
        ok();
        assertTrue(Screens.waitFor(() -> ((Number) row("exams", examId).get("ended")).intValue() == 1));
        assertTrue(Screens.waitFor(() -> rows(running) == 0));
    }

    @Test
    public void studentSitsAnExamAndObjectiveQuestionsAreMarked() {
        int classId = newClass("13800040006", "13800040007", 1);
        int examId = newExam("13800040006", classId, 401, 404, 406, 409);
        UserInfo student = Screens.signIn("13800040007", "student");
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = exams.findViewById(R.id.mListView);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        TestpaperActivity paper = Robolectric.buildActivity(TestpaperActivity.class, next(exams)).setup().get();
        View root = paper.getWindow().getDecorView();
        Screens.waitFor(() -> find(root, EditText.class).size() == 1);
        root.findViewById('B').performClick();
        find(root.findViewById(R.id.checkgroup), CheckBox.class).get(0).performClick();
        root.findViewById(R.id.rb_2).performClick();
        find(root, EditText.class).get(0).setText("想象丰富");
        tap(paper.findViewById(R.id.right));
        ok();
        assertTrue(Screens.waitFor(paper::isFinishing));

        Map<String, Object> sub = submission("exam", examId, student.pkid);
        assertEquals(10, ((Number) sub.get("score")).intValue());
        assertEquals(0, ((Number) sub.get("status")).intValue());
        assertEquals("想象丰富", ((Map<?, ?>) ((Map<?, ?>) sub.get("answers")).get("409")).get("userAnswer"));
    }

    @Test
    public void teacherMarksAStudentsPaperWithinEachQuestionsScore() {
        int classId = newClass("13800040008", "13800040009", 1);
        int examId = newExam("13800040008", classId, 401, 409);
        UserInfo student = Screens.signIn("13800040009", "student");
        call("13800040009", "/api/exam/submit_exam_v162", "data", "{\"examId\":\"" + examId + "\",\"answerData\":["
                + "{\"quesId\":\"401\",\"typeId\":\"1\",\"userAnswer\":\"B\"},"
                + "{\"quesId\":\"409\",\"typeId\":\"5\",\"userAnswer\":\"豪放\"}]}");
        Screens.signIn("13800040008", "teacher");
        StudentListActivity students = Robolectric.buildActivity(StudentListActivity.class, new Intent().putExtra("type", "exam")
                .putExtra("title", "考试").putExtra("examId", "" + examId)).setup().get();
        PullToRefreshListView list = students.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> rows(list) == 1));
        assertTrue(Screens.texts(list, new ArrayList<>()).contains("用户0009"));
        row(list, 0);
        ReaderTestpaperActivity marking = Robolectric.buildActivity(ReaderTestpaperActivity.class, next(students)).setup().get();
        View root = marking.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> find(root, EditText.class).size() == 4));
        tap(marking.findViewById(R.id.right));
        assertEquals("您还有题尚未评分!", ShadowToast.getTextOfLatestToast());

        List<EditText> boxes = find(root, EditText.class);
        boxes.stream().filter(e -> e.getId() == R.id.et_score).findFirst().get().setText("3");
        EditText score2 = boxes.stream().filter(e -> e.getId() == R.id.et_score).skip(1).findFirst().get();
        score2.setText("15");
        assertEquals("5", score2.getText().toString());
        boxes.stream().filter(e -> e.getId() == R.id.edit_evalute).skip(1).findFirst().get().setText("很好");
        tap(marking.findViewById(R.id.right));
        assertTrue(Screens.waitFor(marking::isFinishing));

        Map<String, Object> sub = submission("exam", examId, student.pkid);
        assertEquals(8, ((Number) sub.get("score")).intValue());
        assertEquals(1, ((Number) sub.get("status")).intValue());
        assertTrue(Screens.waitFor(() -> list.findViewById(R.id.checked).getVisibility() == View.VISIBLE));
    }

    @Test
    public void teacherGetsALinkToUploadQuestionsToAChapter() {
        int classId = newClass("13800040010", null, 1);
        AddTestpaperActivity add = Robolectric.buildActivity(AddTestpaperActivity.class, new Intent()
                .putExtra("bookId", "1").putExtra("classId", "" + classId)).setup().get();
        assertTrue(Screens.waitFor(() -> AddTestpaperActivity.chapterItems != null));
        tap(add.findViewById(R.id.right));
        pick(1);
        UploadUrlActivity upload = Robolectric.buildActivity(UploadUrlActivity.class, next(add)).setup().get();
        assertTrue(((TextView) upload.findViewById(R.id.url)).getText().toString()
                .startsWith(server.url() + "/h5/import_questions?bookId=1&chapterId=103"));
    }

    @Test
    public void teacherPreviewsAndExportsARunningExam() {
        int classId = newClass("13800040011", "13800040012", 1);
        int examId = newExam("13800040011", classId, 401);
        call("13800040012", "/api/exam/submit_exam_v162", "data", "{\"examId\":\"" + examId
                + "\",\"answerData\":[{\"quesId\":\"401\",\"typeId\":\"1\",\"userAnswer\":\"B\"}]}");
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = exams.findViewById(R.id.mListView);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        pick(0);
        assertEquals(Const.mUrl + "/h5/exam_preview_v162?examId=" + examId, next(exams).getStringExtra("url"));
        row(running, 0);
        pick(1);
        assertEquals(Const.mUrl + "/h5/exam_detail_v162?examId=" + examId, next(exams).getStringExtra("url"));
        row(running, 0);
        pick(2);
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null));
        String url = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(get(url).contains("用户0012,13800040012,5,已批阅"));
    }

    @Test
    public void endedExamShowsResultsAndWaitsWhileBeingMarked() {
        int classId = newClass("13800040013", "13800040014", 1);
        int examId = newExam("13800040013", classId, 409);
        UserInfo student = Screens.signIn("13800040014", "student");
        call("13800040014", "/api/exam/submit_exam_v162", "data", "{\"examId\":\"" + examId
                + "\",\"answerData\":[{\"quesId\":\"409\",\"typeId\":\"5\",\"userAnswer\":\"飘逸\"}]}");
        call("13800040013", "/api/teacher/exam_end_v162", "classId", "" + classId, "examId", "" + examId, "affirm", "0");
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView waiting = tab(exams, 1);
        assertTrue(Screens.waitFor(() -> rows(waiting) == 1));
        row(waiting, 0);
        assertEquals("教师正在批阅试卷,请耐心等待", ShadowToast.getTextOfLatestToast());

        call("13800040013", "/api/teacher/marking_students_exam_v162", "data", "{\"examId\":\"" + examId + "\",\"userId\":\""
                + student.pkid + "\",\"quesData\":[{\"quesId\":\"409\",\"userScore\":\"4\"}]}");
        PullToRefreshListView ended = tab(exams, 2);
        assertTrue(Screens.waitFor(() -> rows(ended) == 1));
        row(ended, 0);
        assertEquals(Const.mUrl + "/h5/exam_students_result_show_v162?examId=" + examId + "&userId=" + student.pkid,
                next(exams).getStringExtra("url"));
        Screens.signIn("13800040013", "teacher");
        PullToRefreshListView teacherEnded = tab(examScreen(classId), 2);
        assertTrue(Screens.waitFor(() -> rows(teacherEnded) == 1));
        row(teacherEnded, 0);
        assertEquals(Const.mUrl + "/h5/exam_statistic_result_show_v162?examId=" + examId,
                next((android.app.Activity) teacherEnded.getContext()).getStringExtra("url"));
    }

    @Test
    public void aStudentCannotSitAnExamTwice() {
        int classId = newClass("13800040015", "13800040016", 1);
        int examId = newExam("13800040015", classId, 401);
        Screens.signIn("13800040016", "student");
        call("13800040016", "/api/exam/submit_exam_v162", "data", "{\"examId\":\"" + examId
                + "\",\"answerData\":[{\"quesId\":\"401\",\"typeId\":\"1\",\"userAnswer\":\"A\"}]}");
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = exams.findViewById(R.id.mListView);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        assertTrue(Screens.waitFor(() -> "您已交卷".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, shadowOf(exams).getNextStartedActivity());
    }

    @Test
    public void onlyTeachersOfOpenClassesSetExams() {
        int classId = newClass("13800040017", "13800040018", 1);
        ClassMainActivity.classStatu = 1;
        assertTrue(!examScreen(classId).findViewById(R.id.right).isEnabled());
        Screens.signIn("13800040018", "student");
        ClassMainActivity.classStatu = 0;
        assertEquals(View.GONE, examScreen(classId).findViewById(R.id.right).getVisibility());
    }

    @Test
    public void qualificationExamsOpenTheirMockExamPages() {
        Screens.signIn("13800040019", "student");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.rb_exame.performClick();
        Screens.waitFor(() -> true);
        android.view.ViewGroup tiles = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExamFragment).findFirst().get().getView().findViewById(R.id.container);
        assertTrue(Screens.waitFor(() -> tiles.getChildCount() == 4));
        assertEquals(java.util.Arrays.asList("教师资格证考试", "初级会计资格考试", "军事课模拟考试", "普通话水平测试模考"),
                Screens.texts(tiles, new ArrayList<>()));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        tiles.getChildAt(2).performClick();
        assertEquals(Const.web_h5_url + "junshi/?tId=3&apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID
                + "&index=2&title=军事课模拟考试", next(home).getStringExtra("url"));
    }

    // ---- helpers ----

    static void tap(View v) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        v.performClick();
        Screens.waitFor(() -> true);
    }

    /** Picks the item of the latest list dialog. */
    static void pick(int i) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : d.findViewById(R.id.list);
        list.performItemClick(null, i, i);
        Screens.waitFor(() -> true);
    }

    static TeacherExamActivity examScreen(int classId) {
        return Robolectric.buildActivity(TeacherExamActivity.class, new Intent().putExtra("bookId", "1")
                .putExtra("classId", "" + classId).putExtra("className", "班级")).setup().get();
    }

    /** Selects the exam screen's tab and gives its list. */
    static PullToRefreshListView tab(TeacherExamActivity exams, int i) {
        ((TabLayout) exams.findViewById(R.id.tab)).getTabAt(i).select();
        Screens.waitFor(() -> true);
        return exams.getSupportFragmentManager().findFragmentByTag(new String[]{"ing", "wait", "end"}[i])
                .getView().findViewById(R.id.mListView);
    }

    static String get(String url) {
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static int rows(PullToRefreshListView list) {
        ListView v = list.getRefreshableView();
        return v.getCount() - v.getHeaderViewsCount() - v.getFooterViewsCount();
    }

    /** Taps the i-th row under the list's header. */
    static void row(PullToRefreshListView list, int i) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        list.getRefreshableView().performItemClick(null, i + 1, 0);
        Screens.waitFor(() -> true);
    }

    /** Presses the positive button of the latest alert. */
    static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
        Screens.waitFor(() -> true);
    }

    static Map<String, Object> row(String table, int pkid) {
        return server.table(table).stream().filter(r -> ((Number) r.get("pkid")).intValue() == pkid).findFirst().get();
    }

    static Map<String, Object> submission(String kind, int refId, int userId) {
        return server.table("submissions").stream().filter(r -> kind.equals(r.get("kind"))
                && ((Number) r.get("refId")).intValue() == refId && ((Number) r.get("userId")).intValue() == userId)
                .findFirst().orElse(null);
    }

    /** A paper of the questions at 5 points each, made through the server; gives its id. */
    static int newPaper(String teacher, int classId, int... questions) {
        StringBuilder arr = new StringBuilder();
        for (int q : questions) arr.append(arr.length() == 0 ? "" : ",").append("{\"pkid\":").append(q).append(",\"score\":5}");
        call(teacher, "/api/teacher/manual_testpaper_v162", "data", "{\"classId\":\"" + classId
                + "\",\"title\":\"试卷\",\"chapterIdStart\":101,\"chapterIdEnd\":105,\"quesArr\":[" + arr + "]}");
        return ((Number) last("testpapers").get("pkid")).intValue();
    }

    /** A running exam of such a paper, set through the server; gives its id. */
    static int newExam(String teacher, int classId, int... questions) {
        int paper = newPaper(teacher, classId, questions);
        call(teacher, "/api/teacher/set_exam_v162", "classId", "" + classId, "testPaperId", "" + paper, "examTitle", "考试" + classId);
        return ((Number) last("exams").get("pkid")).intValue();
    }

    static Intent next(android.app.Activity a) {
        assertTrue(Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static View button(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = button(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Posts to the server as the signed-up user of this phone. */
    static String call(String phone, String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder().add("apikey", (String) server.users().get(phone).get("apikey"));
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try {
            return new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(form.build()).build())
                    .execute().body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A class of the book made by a verified teacher through the server, joined by the student (if any). */
    static int newClass(String teacher, String student, int bookId) {
        UserInfo t = Screens.signIn(teacher, "teacher");
        server.setTeacherVerify(t.pkid, 1);
        String resp = call(teacher, "/api/teacher/set_class", "title", "班级" + teacher, "bookId", "" + bookId);
        String code = resp.replaceAll(".*\"inviteCode\":\"(\\d+)\".*", "$1");
        if (student != null) {
            Screens.signIn(student, "student");
            call(student, "/api/joinClass", "inviteCode", code);
            Screens.signIn(teacher, "teacher");
        }
        for (Map<String, Object> c : server.table("classes")) {
            if (code.equals(c.get("inviteCode"))) return ((Number) c.get("pkid")).intValue();
        }
        throw new AssertionError(resp);
    }
}
