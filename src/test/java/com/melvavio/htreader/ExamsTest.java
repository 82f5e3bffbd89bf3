/*
 * Robolectric tests that drive the app's exam screens against an in-process LocalServer:
 * generating papers automatically or by hand, listing, previewing, exporting, deleting and setting
 * papers, running and ending exams, sitting them as a student and marking them as a teacher. Each
 * test first builds its class, paper or exam through HTTP calls to the server using the user's
 * apikey, then opens screens with open() and clicks through them with tap, pick, row and ok.
 * Results are checked in the server's tables or in pages fetched from the URLs the screens start.
 * The server and the list of opened screens are static and shared, so each test uses its own phone
 * numbers, and close() tears down every screen a test opened.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.exam.AddTestpaperActivity;
import com.melvavio.htreader.exam.AutoGenerateActivity;
import com.melvavio.htreader.exam.ExamSetActivity;
import com.melvavio.htreader.exam.ManualGenerateActivity;
import com.melvavio.htreader.exam.QuesListActivity;
import com.melvavio.htreader.exam.QuesTypeActivity;
import com.melvavio.htreader.exam.SelTestpaperActvity;
import com.melvavio.htreader.exam.TeacherExamActivity;
import com.melvavio.htreader.fragment.ExamFragment;
import com.melvavio.htreader.homeworkAndExam.ReaderTestpaperActivity;
import com.melvavio.htreader.homeworkAndExam.StudentListActivity;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers give the window a width of 360dp and a height of 2000dp. Lists and dialogs then
 * get that much room, and the tests count and tap their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ExamsTest {

    /**
     * Started once and shared by every test, so rows from earlier tests stay in its tables. That
     * is why each test signs up its own phone numbers and reads back its own ids or the last row.
     */
    static final LocalServer server = LocalServer.start();
    /**
     * Every controller open() builds is added here, and close() destroys it after the test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void reset() {
        // A static field of ClassMainActivity, set back to 0 so no value from an earlier test
        // carries over.
        ClassMainActivity.classStatu = 0;
        Screens.nextTap();
    }

    /** Screens a test opened are closed after it, so none is left to take another test's events. */
    @After
    public void close() {
        Screens.settle();
        // Screens are torn down from newest to oldest, each going through pause, stop and destroy
        // in that order. The screen a test launched last therefore goes before the screen that
        // launched it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        opened.clear();
    }

    @Test
    public void teacherGeneratesAPaperAutomatically() {
        // Chapters 0 to 1 are picked and the automatic way is chosen.
        AddTestpaperActivity add = addPaper(newClass("13800040001", null), 1, R.id.auto);
        AutoGenerateActivity auto = open(AutoGenerateActivity.class, next(add));
        // The first child of the generated content holds the level, score and amount controls used
        // below.
        View single = ((ViewGroup) auto.findViewById(R.id.content)).getChildAt(0);
        tap(single.findViewById(R.id.low_level));
        pick(2);
        tap(single.findViewById(R.id.score));
        // Score item 4 gives 5 points a question, as the checks below show: 2 questions at 5
        // points make the 10 points of the preview and of the saved paper.
        pick(4);
        assertEquals("2", ((TextView) single.findViewById(R.id.amount)).getText().toString());
        tap(auto.findViewById(R.id.preview));
        assertTrue(http(next(auto).getStringExtra("url"), null).contains("总分：10分"));
        tap(auto.findViewById(R.id.create));
        // The dialog's visible texts are collected so the summary line can be checked and the
        // index of the confirm label can be found.
        List<String> shown = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.contains("当前题目总数：2  分值：10"));
        // The index found in shown is used on find's list of TextViews. This only works if
        // Screens.texts gives one entry per TextView in the same depth-first order that find walks
        // the dialog.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).get(shown.indexOf("生成试卷")));
        assertTrue(Screens.waitFor(auto::isFinishing));
        Map<String, Object> paper = last("testpapers");
        assertEquals(10, num(paper.get("totalScore")));
        assertEquals(2, ((List<?>) paper.get("items")).size());
        // The static examTitle of AddTestpaperActivity is the title the saved paper must carry.
        assertEquals(AddTestpaperActivity.examTitle, paper.get("testTitle"));
    }

    @Test
    public void teacherBuildsAPaperByHand() {
        AddTestpaperActivity add = addPaper(newClass("13800040002", null), 2, R.id.manual);
        ManualGenerateActivity manual = open(ManualGenerateActivity.class, next(add));
        tap(manual.findViewById(R.id.right));
        QuesTypeActivity type = open(QuesTypeActivity.class, next(manual));
        assertTrue(Screens.waitFor(() -> "单选题".equals(((TextView) type.findViewById(R.id.type)).getText().toString())));
        tap(type.findViewById(R.id.score));
        // Score item 2 gives 3 points a question, so two checked rows make 2 × 3 = 6.
        pick(2);
        tap(type.findViewById(R.id.next));
        QuesListActivity list = open(QuesListActivity.class, next(type));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        assertTrue(Screens.waitFor(() -> find(rows, CheckBox.class).size() == 3));
        tap(find(rows, CheckBox.class).get(0));
        tap(find(rows, CheckBox.class).get(2));
        tap(list.findViewById(R.id.add));
        // Adding from the list closes both the list and the type screen and returns to the
        // hand-built paper.
        assertTrue(list.isFinishing() && type.isFinishing());
        assertEquals("当前题目总数：2  当前题目总分:6", ((TextView) manual.findViewById(R.id.total)).getText().toString());
        tap(manual.findViewById(R.id.preview));
        assertTrue(http(next(manual).getStringExtra("url"), null).contains("总分：6分"));
        tap(manual.findViewById(R.id.create));
        assertTrue(Screens.waitFor(manual::isFinishing));
        assertEquals(6, num(last("testpapers").get("totalScore")));
        assertEquals(AddTestpaperActivity.examTitle, last("testpapers").get("testTitle"));
    }

    @Test
    public void rescoringAnUncheckedQuestionKeepsThePaperTotalRight() {
        AddTestpaperActivity add = addPaper(newClass("13800040024", null), 2, R.id.manual);
        ManualGenerateActivity manual = open(ManualGenerateActivity.class, next(add));
        // The helper leaves three 3-point single-choice rows on screen.
        QuesListActivity list = singleChoiceQuestionsAt3Points(manual);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        tap(find(rows, CheckBox.class).get(0));
        tap(find(rows, CheckBox.class).get(2));
        tap(list.findViewById(R.id.add));
        ListView added = manual.findViewById(R.id.list);
        // the first question (3 points) is unchecked, set to 5 points, and checked again: 5 + 3
        tap(find(added, CheckBox.class).get(0));
        // Child 1 of the added list is the view whose score control is changed here; pick(4) then
        // sets it to 5 points.
        tap(added.getChildAt(1).findViewById(R.id.score));
        pick(4);
        tap(find(added, CheckBox.class).get(0));
        assertEquals("当前题目总数：2  当前题目总分:8", ((TextView) manual.findViewById(R.id.total)).getText().toString());
        tap(manual.findViewById(R.id.create));
        assertTrue(Screens.waitFor(manual::isFinishing));
        assertEquals(8, num(last("testpapers").get("totalScore")));
    }

    @Test
    public void onlyQuestionsCheckedAfterAPullRefreshAreAdded() {
        AddTestpaperActivity add = addPaper(newClass("13800040025", null), 2, R.id.manual);
        ManualGenerateActivity manual = open(ManualGenerateActivity.class, next(add));
        QuesListActivity list = singleChoiceQuestionsAt3Points(manual);
        PullToRefreshListView pull = list.findViewById(R.id.list);
        tap(find(pull, CheckBox.class).get(0));
        // Starts a refresh without the pull. The rows reload, and the wait below holds until the
        // first box shows unchecked again.
        pull.setRefreshing(false);
        assertTrue(Screens.waitFor(() -> !find(pull, CheckBox.class).get(0).isChecked()));
        tap(find(pull, CheckBox.class).get(2));
        tap(list.findViewById(R.id.add));
        // Only the third row, checked after the refresh, is added: 1 question at 3 points.
        assertEquals("当前题目总数：1  当前题目总分:3", ((TextView) manual.findViewById(R.id.total)).getText().toString());
    }

    @Test
    public void teacherGetsALinkToUploadQuestionsToAChapter() {
        // end is -1, so no chapters are picked and the way id 0 is never used.
        AddTestpaperActivity add = addPaper(newClass("13800040010", null), -1, 0);
        tap(add.findViewById(R.id.right));
        pick(1);
        UploadUrlActivity upload = open(UploadUrlActivity.class, next(add));
        // The link carries book 1 and chapter 103 on the server's address.
        assertTrue(((TextView) upload.findViewById(R.id.url)).getText().toString()
                .startsWith(server.url() + "/h5/import_questions?bookId=1&chapterId=103"));
    }

    @Test
    public void teacherPreviewsExportsDeletesAndSetsExamsWithPapers() {
        int classId = newClass("13800040003", null);
        int kept = newPaper("13800040003", classId, 401);
        // Two papers of one question each are made. The one made second is the one expected to be
        // deleted.
        int deleted = newPaper("13800040003", classId, 409);
        SelTestpaperActvity papers = open(SelTestpaperActvity.class, new Intent().putExtra("type", "考试")
                .putExtra("classId", "" + classId).putExtra("bookId", "1"));
        PullToRefreshListView list = papers.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> rows(list) == 2));
        // Each row tap opens a menu. Item 0 previews, 1 sets an exam, 2 exports and 3 deletes.
        row(list, 0);
        pick(0);
        assertTrue(http(next(papers).getStringExtra("url"), null).contains("简述李白诗歌的艺术特色。（5分）"));
        row(list, 0);
        pick(2);
        // The export alert's message is itself an address, which is fetched to check the exported
        // content.
        assertTrue(http(alert(), null).contains("简述李白诗歌的艺术特色。"));
        row(list, 0);
        pick(3);
        assertEquals("确定删除该试卷?", alert());
        // Before the confirm is pressed, the paper is still in the table.
        assertTrue(server.table("testpapers").stream().anyMatch(p -> num(p.get("pkid")) == deleted));
        ok();
        assertTrue(Screens.waitFor(() -> rows(list) == 1));
        // Deleting row 0 removed the paper made second, so the list shows the newer paper first.
        // The one row left is therefore kept.
        assertTrue(server.table("testpapers").stream().noneMatch(p -> num(p.get("pkid")) == deleted));

        row(list, 0);
        pick(1);
        ExamSetActivity set = open(ExamSetActivity.class, next(papers));
        ((TextView) set.findViewById(R.id.exam_title)).setText("期中考试");
        tap(set.findViewById(R.id.next));
        assertTrue(Screens.waitFor(() -> papers.isFinishing() && set.isFinishing()));
        assertEquals("期中考试", last("exams").get("examTitle"));
        // The exam is set from the remaining row, so it points at kept.
        assertEquals(kept, num(last("exams").get("testPaperId")));
    }

    @Test
    public void teacherPreviewsExportsAndEndsARunningExamAfterConfirming() {
        int classId = newClass("13800040004", "13800040005");
        int examId = newExam("13800040004", classId, 401);
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = tab(exams, 0);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        // newExam titles each exam "考试" plus the class id, which is how the row is recognised.
        assertTrue(Screens.texts(running, new ArrayList<>()).contains("考试" + classId));
        row(running, 0);
        pick(0);
        String preview = next(exams).getStringExtra("url");
        // The preview address is built from Const.mUrl and the exam id. One question at 5 points
        // gives the 5-point total.
        assertEquals(Const.mUrl + "/h5/exam_preview_v162?examId=" + examId, preview);
        assertTrue(http(preview, null).contains("总分：5分"));
        row(running, 0);
        pick(1);
        // Menu item 1 leads to a page that counts hand-ins; nobody has handed in yet.
        assertTrue(http(next(exams).getStringExtra("url"), null).contains("已交卷：0人"));
        row(running, 0);
        pick(2);
        // The export lists the one student, who has not handed in.
        assertTrue(http(alert(), null).contains("用户0005,13800040005,,未交卷"));
        row(running, 0);
        pick(3);
        // The end confirmation counts students who have not handed in, and the exam stays unended
        // until it is confirmed.
        assertEquals("还有1名学生未交卷，确定结束考试吗？", alert());
        assertEquals(0, num(row("exams", examId).get("ended")));
        ok();
        // Once confirmed, the exam row is marked ended and drops out of the running tab.
        assertTrue(Screens.waitFor(() -> num(row("exams", examId).get("ended")) == 1 && rows(running) == 0));
    }

    @Test
    public void studentSitsAnExamAndObjectiveQuestionsAreMarked() {
        int classId = newClass("13800040006", "13800040007");
        int examId = newExam("13800040006", classId, 401, 404, 406, 409);
        // sitExam is not used, so this student is left signed in when the exam opens from the
        // list.
        UserInfo student = Screens.signIn("13800040007", "student");
        TestpaperActivity paper = sitRunningExam(classId);
        View root = paper.getWindow().getDecorView();
        // Of questions 401, 404, 406 and 409, only 409 gets a text field. Waiting for it means the
        // paper has laid out.
        assertTrue(Screens.waitFor(() -> find(root, EditText.class).size() == 1));
        // The option view is looked up by the char 'B' used as an int id.
        root.findViewById('B').performClick();
        find(root.findViewById(R.id.checkgroup), CheckBox.class).get(0).performClick();
        root.findViewById(R.id.rb_2).performClick();
        find(root, EditText.class).get(0).setText("想象丰富");
        tap(paper.findViewById(R.id.right));
        ok();
        assertTrue(Screens.waitFor(paper::isFinishing));
        // single choice and true/false right, multiple choice half answered: 5 + 5 + 0
        Map<String, Object> sub = submission("exam", examId, student.pkid);
        assertEquals(10, num(sub.get("score")));
        // The status stays 0 after hand-in and is 1 once a teacher has marked the paper, as the
        // marking test shows.
        assertEquals(0, num(sub.get("status")));
        assertEquals("想象丰富", ((Map<?, ?>) ((Map<?, ?>) sub.get("answers")).get("409")).get("userAnswer"));
    }

    @Test
    public void aFillInQuestionEndingInItsBlankGetsAnAnswerField() {
        // A copy of question 408 is stored as 413 with a title that ends in blank spaces.
        Map<String, Object> question = new HashMap<>(row("questions", 408));
        question.put("pkid", 413);
        question.put("quesTitle", "李白字    ");
        question.put("chapterId", 0); // in no chapter, so no other test's question list shows it
        server.table("questions").add(question);
        int classId = newClass("13800040026", "13800040027");
        newExam("13800040026", classId, 413);
        Screens.signIn("13800040027", "student");
        TestpaperActivity paper = sitRunningExam(classId);
        View root = paper.getWindow().getDecorView();
        // The header of question 1 showing means the paper has been laid out.
        assertTrue(Screens.waitFor(() -> Screens.texts(root, new ArrayList<>()).contains("1.(5分)")));
        assertEquals(1, find(root, EditText.class).size());
    }

    @Test
    public void aTimedExamIsHandedInByItselfNearTheEnd() {
        int classId = newClass("13800040021", "13800040022");
        int paper = newPaper("13800040021", classId, 401, 409);
        // The server time in seconds is taken from the "time" field of the JSON reply.
        long now = Long.parseLong(call("13800040021", "/api/get_now_time").replaceAll(".*\"time\":(\\d+).*", "$1"));
        // The end is rounded to a whole minute, 60 to 120 seconds ahead. For example, now = 1000
        // gives (16 + 2) × 60 = 1080, which is 80 s later.
        long end = (now / 60 + 2) * 60;
        call("13800040021", "/api/teacher/set_exam_v162", "classId", "" + classId, "testPaperId", "" + paper, "examTitle", "限时",
                "startTime", "" + (now - 60), "endTime", "" + end);
        UserInfo student = Screens.signIn("13800040022", "student");
        TestpaperActivity sitting = sitRunningExam(classId);
        TextView clock = sitting.findViewById(R.id.tv_time);
        assertTrue(Screens.waitFor(() -> clock.getText().length() > 0));
        sitting.findViewById('B').performClick();
        // The main looper's clock is moved forward to 25 s before the end (80 − 25 = 55 s in the
        // example). The screen must hand in by itself while its clock runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(end - now - 25));
        assertTrue(Screens.waitFor(sitting::isFinishing));
        // Only the answer B to question 401 was given; it is worth 5, and 409 is left blank.
        assertEquals(5, num(submission("exam", num(last("exams").get("pkid")), student.pkid).get("score")));
    }

    @Test
    public void aStudentCannotSitAnExamTwice() {
        int classId = newClass("13800040015", "13800040016");
        int examId = newExam("13800040015", classId, 401);
        // sitExam leaves this student signed in, so the exam list below is opened as the student
        // who has already handed in.
        sitExam("13800040016", examId, "401:1:A");
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = tab(exams, 0);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        assertTrue(Screens.waitFor(() -> "您已交卷".equals(ShadowToast.getTextOfLatestToast())));
        // Besides the toast, no screen is started.
        assertNull(shadowOf(exams).getNextStartedActivity());
    }

    @Test
    public void aRefusedHandInKeepsTheAnswersForTheNextTry() {
        int classId = newClass("13800040028", "13800040029");
        int examId = newExam("13800040028", classId, 401);
        UserInfo student = Screens.signIn("13800040029", "student");
        TestpaperActivity paper = sitRunningExam(classId);
        View root = paper.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> root.findViewById('B') != null));
        root.findViewById('B').performClick();
        // The student's membership row is removed so the server refuses the next hand-in.
        Map<String, Object> member = server.table("members").stream()
                .filter(m -> num(m.get("classId")) == classId && num(m.get("userId")) == student.pkid).findFirst().get();
        server.table("members").remove(member);
        tap(paper.findViewById(R.id.right));
        ok();
        assertTrue(Screens.waitFor(() -> "您不是本班成员".equals(ShadowToast.getTextOfLatestToast())));
        // The refused hand-in leaves the paper open with its answers.
        assertFalse(paper.isFinishing());

        server.table("members").add(member);
        tap(paper.findViewById(R.id.right));
        ok();
        assertTrue(Screens.waitFor(paper::isFinishing));
        // With the row restored, the same screen hands in again. The B chosen before the refusal
        // still earns the 5 points.
        assertEquals(5, num(submission("exam", examId, student.pkid).get("score")));
    }

    @Test
    public void teacherMarksAStudentsPaperWithinEachQuestionsScore() {
        int classId = newClass("13800040008", "13800040009");
        int examId = newExam("13800040008", classId, 401, 409);
        // Question 401 is answered B, which is right, and 409 gets a free text answer.
        UserInfo student = sitExam("13800040009", examId, "401:1:B", "409:5:豪放");
        Screens.signIn("13800040008", "teacher");
        StudentListActivity students = open(StudentListActivity.class, new Intent().putExtra("type", "exam")
                .putExtra("title", "考试").putExtra("examId", "" + examId));
        PullToRefreshListView list = students.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> rows(list) == 1));
        assertTrue(Screens.texts(list, new ArrayList<>()).contains("用户0009"));
        row(list, 0);
        ReaderTestpaperActivity marking = open(ReaderTestpaperActivity.class, next(students));
        View root = marking.getWindow().getDecorView();
        // Two pages with two boxes each.
        assertTrue(Screens.waitFor(() -> find(root, EditText.class).size() == 4));
        tap(marking.findViewById(R.id.right));
        assertEquals("您还有题尚未评分!", ShadowToast.getTextOfLatestToast());
        // per page: the score box, then the comment box
        List<EditText> boxes = find(root, EditText.class);
        boxes.get(0).setText("3");
        // 15 is above question 409's 5 points, and the box shows it capped at 5.
        boxes.get(2).setText("15");
        assertEquals("5", boxes.get(2).getText().toString());
        boxes.get(3).setText("很好");
        tap(marking.findViewById(R.id.right));
        assertTrue(Screens.waitFor(marking::isFinishing));
        Map<String, Object> sub = submission("exam", examId, student.pkid);
        // The total is 3 + 5 = 8. The teacher's 3 for question 401 is used rather than its
        // auto-marked 5.
        assertEquals(8, num(sub.get("score")));
        assertEquals(1, num(sub.get("status")));
        // The student's row shows the checked mark once marking is saved.
        assertTrue(Screens.waitFor(() -> list.findViewById(R.id.checked).getVisibility() == View.VISIBLE));
    }

    @Test
    public void endedExamShowsResultsAndWaitsWhileBeingMarked() {
        int classId = newClass("13800040013", "13800040014");
        int examId = newExam("13800040013", classId, 409);
        Screens.signIn("13800040023", "student");
        // This student joins after the exam was set and still sits it.
        call("13800040023", "/api/joinClass", "inviteCode", (String) row("classes", classId).get("inviteCode"));
        UserInfo other = sitExam("13800040023", examId, "409:5:豪放");
        UserInfo student = sitExam("13800040014", examId, "409:5:飘逸");
        // affirm is sent as 0 when ending the exam through the server.
        call("13800040013", "/api/teacher/exam_end_v162", "classId", "" + classId, "examId", "" + examId, "affirm", "0");
        TeacherExamActivity exams = examScreen(classId);
        // Tab 1 holds the exams that have ended but are still being marked.
        PullToRefreshListView waiting = tab(exams, 1);
        assertTrue(Screens.waitFor(() -> rows(waiting) == 1));
        row(waiting, 0);
        assertEquals("教师正在批阅试卷,请耐心等待", ShadowToast.getTextOfLatestToast());

        // Marks 4 for the student and 2 for the other through the server. After both are marked,
        // the exam moves to the ended tab.
        for (int[] mark : new int[][]{{student.pkid, 4}, {other.pkid, 2}}) {
            call("13800040013", "/api/teacher/marking_students_exam_v162", "data", "{\"examId\":\"" + examId + "\",\"userId\":\""
                    + mark[0] + "\",\"quesData\":[{\"quesId\":\"409\",\"userScore\":\"" + mark[1] + "\"}]}");
        }
        PullToRefreshListView ended = tab(exams, 2);
        assertTrue(Screens.waitFor(() -> rows(ended) == 1));
        row(ended, 0);
        String result = next(exams).getStringExtra("url");
        // The result address carries the id of the student signed in last by sitExam.
        assertEquals(Const.mUrl + "/h5/exam_students_result_show_v162?examId=" + examId + "&userId=" + student.pkid, result);
        assertTrue(http(result, null).contains("总分：4分"));
        // Tab 2 is opened again as the teacher, whose row leads to the class statistics instead.
        Screens.signIn("13800040013", "teacher");
        TeacherExamActivity mine = examScreen(classId);
        PullToRefreshListView results = tab(mine, 2);
        assertTrue(Screens.waitFor(() -> rows(results) == 1));
        row(results, 0);
        String statistic = next(mine).getStringExtra("url");
        assertEquals(Const.mUrl + "/h5/exam_statistic_result_show_v162?examId=" + examId, statistic);
        // marked 4 and 2
        assertTrue(http(statistic, null).contains("平均分：3分"));
    }

    @Test
    public void qualificationExamsOpenTheirMockExamPages() {
        Screens.signIn("13800040019", "student");
        HomeActivity home = open(HomeActivity.class, new Intent());
        tap(home.rb_exame);
        ViewGroup tiles = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExamFragment).findFirst().get().getView().findViewById(R.id.container);
        // The fragment's container fills with four tiles, whose texts are checked in order.
        assertTrue(Screens.waitFor(() -> tiles.getChildCount() == 4));
        assertEquals(Arrays.asList("教师资格证考试", "初级会计资格考试", "军事课模拟考试", "普通话水平测试模考"),
                Screens.texts(tiles, new ArrayList<>()));
        tap(tiles.getChildAt(2));
        // The third tile's address is built from Const.web_h5_url, the app's API key and user id,
        // the tile index 2 and its title.
        assertEquals(Const.web_h5_url + "junshi/?tId=3&apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID
                + "&index=2&title=军事课模拟考试", next(home).getStringExtra("url"));
    }

    // ---- helpers ----

    /** From the hand-built paper screen, opens the single-choice question list at 3 points a question, once its 3 rows show. */
    private static QuesListActivity singleChoiceQuestionsAt3Points(ManualGenerateActivity manual) {
        // These are the same steps as in the hand-built paper test. Score item 2 gives 3 points a
        // question.
        tap(manual.findViewById(R.id.right));
        QuesTypeActivity type = open(QuesTypeActivity.class, next(manual));
        assertTrue(Screens.waitFor(() -> "单选题".equals(((TextView) type.findViewById(R.id.type)).getText().toString())));
        tap(type.findViewById(R.id.score));
        pick(2);
        tap(type.findViewById(R.id.next));
        QuesListActivity list = open(QuesListActivity.class, next(type));
        assertTrue(Screens.waitFor(() -> find(list.findViewById(R.id.list), CheckBox.class).size() == 3));
        return list;
    }

    /**
     * setup() runs the screen through create, start and resume. Recording the controller lets
     * close() destroy it after the test.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen to add a paper to the class, with chapters 0..end picked and the way chosen (end -1: none). */
    static AddTestpaperActivity addPaper(int classId, int end, int way) {
        AddTestpaperActivity add = open(AddTestpaperActivity.class, new Intent().putExtra("bookId", "1")
                .putExtra("classId", "" + classId));
        // Waits on the static chapterItems of AddTestpaperActivity before any chapter dialog is
        // opened.
        assertTrue(Screens.waitFor(() -> AddTestpaperActivity.chapterItems != null));
        // For end -1 the screen is returned untouched, and way is ignored.
        if (end < 0) return add;
        tap(add.findViewById(R.id.chapter_start));
        // Chapter dialog item 0 is always the start; item end is the end.
        pick(0);
        tap(add.findViewById(R.id.chapter_end));
        pick(end);
        ((RadioButton) add.findViewById(way)).setChecked(true);
        tap(add.findViewById(R.id.next));
        return add;
    }

    /**
     * Opens the exam list for book 1 and the class, under the class name "班级".
     */
    static TeacherExamActivity examScreen(int classId) {
        return open(TeacherExamActivity.class, new Intent().putExtra("bookId", "1")
                .putExtra("classId", "" + classId).putExtra("className", "班级"));
    }

    /** Selects the tab of a tabbed screen and gives its list. */
    static PullToRefreshListView tab(androidx.fragment.app.FragmentActivity screen, int i) {
        ((TabLayout) screen.findViewById(R.id.tab)).getTabAt(i).select();
        // Screens.waitFor is given an already true condition, so only what it does before checking
        // matters here. The same call follows every click helper.
        Screens.waitFor(() -> true);
        // The list comes from the first fragment with a view that is not hidden. This assumes the
        // selected tab's fragment is the only one, or the first one, shown.
        return screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null && !f.isHidden())
                .findFirst().get().getView().findViewById(R.id.mListView);
    }

    static void tap(View v) {
        // tap, pick and row each set the current time to uptime plus 1000 ms before clicking.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        v.performClick();
        Screens.waitFor(() -> true);
    }

    /** Picks the item of the latest list dialog. */
    static void pick(int i) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        Dialog d = ShadowDialog.getLatestDialog();
        // Handles a platform AlertDialog, an AppCompat AlertDialog, or any other dialog that has a
        // list with id R.id.list.
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getListView()
                : d.findViewById(R.id.list);
        // The item is clicked at position i with id i and no view.
        list.performItemClick(null, i, i);
        Screens.waitFor(() -> true);
    }

    /** Taps the i-th row under the list's header. */
    static void row(PullToRefreshListView list, int i) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // Position i + 1 skips the one header row the pull-to-refresh list places above the data.
        // For example, row 0 is clicked at position 1.
        list.getRefreshableView().performItemClick(null, i + 1, 0);
        Screens.waitFor(() -> true);
    }

    /** The class's one running exam, opened from its list as the student opens it. */
    static TestpaperActivity sitRunningExam(int classId) {
        TeacherExamActivity exams = examScreen(classId);
        PullToRefreshListView running = tab(exams, 0);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        return open(TestpaperActivity.class, next(exams));
    }

    static int rows(PullToRefreshListView list) {
        ListView v = list.getRefreshableView();
        // Only data rows are counted. For example, 3 items with one header and no footer give 2.
        return v.getCount() - v.getHeaderViewsCount() - v.getFooterViewsCount();
    }

    /** The message of the alert the screen shows, once it shows one. */
    static String alert() {
        // Waits for a showing AppCompat AlertDialog only; other dialog kinds never satisfy it.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the positive button of the latest alert. */
    static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        Screens.waitFor(() -> true);
    }

    static Intent next(Activity a) {
        // Waits until the screen has started something, then takes that intent off the queue. A
        // later call on the same screen returns the intent started after it.
        assertTrue(Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Walks depth-first: the root first, then each child subtree in index order. This order is
        // what the indexes used in the tests refer to.
        if (type.isInstance(root)) out.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    static int num(Object o) {
        // Table values may be any Number type; each is compared as an int.
        return ((Number) o).intValue();
    }

    static Map<String, Object> row(String table, int pkid) {
        // Fails with NoSuchElementException if no row has the id.
        return server.table(table).stream().filter(r -> num(r.get("pkid")) == pkid).findFirst().get();
    }

    static Map<String, Object> last(String table) {
        // The most recently added row. An empty table makes the index -1 and throws.
        return server.table(table).get(server.table(table).size() - 1);
    }

    static Map<String, Object> submission(String kind, int refId, int userId) {
        return server.table("submissions").stream().filter(r -> kind.equals(r.get("kind"))
                && num(r.get("refId")) == refId && num(r.get("userId")) == userId).findFirst().orElse(null);
    }

    /** GETs the address, or POSTs the form to it. */
    static String http(String url, FormBody form) {
        Request.Builder request = new Request.Builder().url(url);
        try {
            // A GET when form is null, otherwise a POST of the form. The reply body is read as a
            // string.
            return new OkHttpClient().newCall((form == null ? request : request.post(form)).build()).execute().body().string();
        } catch (java.io.IOException e) {
            // Network failures fail the test instead of being thrown as checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Posts to the server as the signed-up user of this phone. */
    static String call(String phone, String path, String... kv) {
        // The apikey belongs to the user that the server has for this phone, so that user must
        // have signed in before.
        FormBody.Builder form = new FormBody.Builder().add("apikey", (String) server.users().get(phone).get("apikey"));
        // kv holds name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        return http(server.url() + path, form.build());
    }

    /** A class of book 1 made by a verified teacher through the server, joined by the student (if any). */
    static int newClass(String teacher, String student) {
        // The teacher is made verified on the server before the class is created.
        server.setTeacherVerify(Screens.signIn(teacher, "teacher").pkid, 1);
        String code = call(teacher, "/api/teacher/set_class", "title", "班级", "bookId", "1")
                .replaceAll(".*\"inviteCode\":\"(\\d+)\".*", "$1");
        if (student != null) {
            Screens.signIn(student, "student");
            call(student, "/api/joinClass", "inviteCode", code);
            // The teacher signs in again, so the teacher is the signed-in user when this returns.
            Screens.signIn(teacher, "teacher");
        }
        return num(server.table("classes").stream().filter(c -> code.equals(c.get("inviteCode"))).findFirst().get().get("pkid"));
    }

    /** A paper of the questions at 5 points each, made through the server; gives its id. */
    static int newPaper(String teacher, int classId, int... questions) {
        StringBuilder arr = new StringBuilder();
        // Each question gets 5 points. For example, 401 and 409 give
        // {"pkid":401,"score":5},{"pkid":409,"score":5}.
        for (int q : questions) arr.append(arr.length() == 0 ? "" : ",").append("{\"pkid\":").append(q).append(",\"score\":5}");
        call(teacher, "/api/teacher/manual_testpaper_v162", "data", "{\"classId\":\"" + classId
                + "\",\"title\":\"试卷\",\"chapterIdStart\":101,\"chapterIdEnd\":105,\"quesArr\":[" + arr + "]}");
        return num(last("testpapers").get("pkid"));
    }

    /** A running exam of such a paper, set through the server; gives its id. */
    static int newExam(String teacher, int classId, int... questions) {
        int paper = newPaper(teacher, classId, questions);
        // No start or end time is sent. The exam is titled "考试" plus the class id, which the list
        // tests look for.
        call(teacher, "/api/teacher/set_exam_v162", "classId", "" + classId, "testPaperId", "" + paper, "examTitle", "考试" + classId);
        return num(last("exams").get("pkid"));
    }

    /** The student hands in answers ("question:type:answer") through the server. */
    static UserInfo sitExam(String phone, int examId, String... answers) {
        UserInfo student = Screens.signIn(phone, "student");
        StringBuilder arr = new StringBuilder();
        for (String a : answers) {
            // "401:1:B" becomes quesId 401, typeId 1 and userAnswer B. Text after a third colon
            // would be dropped from the answer.
            String[] p = a.split(":");
            arr.append(arr.length() == 0 ? "" : ",").append("{\"quesId\":\"").append(p[0]).append("\",\"typeId\":\"").append(p[1])
                    .append("\",\"userAnswer\":\"").append(p[2]).append("\"}");
        }
        // The student stays signed in afterwards.
        call(phone, "/api/exam/submit_exam_v162", "data", "{\"examId\":\"" + examId + "\",\"answerData\":[" + arr + "]}");
        return student;
    }
}
