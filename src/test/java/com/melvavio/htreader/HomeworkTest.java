/*
 * Robolectric tests of class homework on a 360×2000 dp screen: a teacher creates, reviews, sends
 * back and ends homework, and a student hands it in. Each test gets its own ExamsTest, which is
 * reset before the test and closed after it. The other helpers are imported statically from
 * ExamsTest. Setup mostly goes through server API calls (call, newHomework, handIn), and then a
 * screen is opened and its outcome checked against server tables.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.homework.AddHomeWorkActivity;
import com.melvavio.htreader.homework.AddHomeworkUrlActivity;
import com.melvavio.htreader.homework.HomeWorkActivity;
import com.melvavio.htreader.homework.ReadStuListActivity;
import com.melvavio.htreader.homework.TeacherHomeworkActivity;
import com.melvavio.htreader.homeworkAndExam.ReaderTestpaperActivity;
import com.melvavio.htreader.homeworkAndExam.TestpaperActivity;
import com.melvavio.htreader.user.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static com.melvavio.htreader.ExamsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeworkTest {

    /**
     * JUnit creates a new test-class instance for each test, so this ExamsTest belongs to one test
     * only.
     */
    final ExamsTest screens = new ExamsTest();

    @Before
    public void reset() throws Exception {
        screens.reset();
    }

    @After
    public void close() {
        // Pending work settles before the ExamsTest state is closed.
        Screens.settle();
        screens.close();
    }

    @Test
    public void teacherAddsHomeworkByLinkOrWithScoresAndSeesItListed() {
        int classId = newClass("13800040102", null);
        TeacherHomeworkActivity works = homeworkScreen(classId);
        tap(works.findViewById(R.id.right));
        // Option 0 of the add menu opens the link importer, whose info text is the import URL
        // carrying classId and bookId=1.
        pick(0);
        AddHomeworkUrlActivity link = open(AddHomeworkUrlActivity.class, next(works));
        assertTrue(Screens.waitFor(() -> ((TextView) link.findViewById(R.id.tv_info)).getText().toString()
                .equals(server.url() + "/h5/import_classwork?classId=" + classId + "&bookId=1")));
        tap(works.findViewById(R.id.right));
        // Option 2 opens the form for typing in questions with scores.
        pick(2);
        AddHomeWorkActivity add = open(AddHomeWorkActivity.class, next(works));
        ((TextView) add.findViewById(R.id.homewor_title)).setText("第一章作业");
        tap(add.findViewById(R.id.start_time));
        // The start time keeps the picker's default; the end time is moved a year ahead.
        ok();
        tap(add.findViewById(R.id.end_time));
        nextYear();
        ((RadioButton) add.findViewById(R.id.level2)).setChecked(true);
        // Score item i picks i+1 points: item 9 gives 10 and item 4 gives 5, which makes the
        // "总分15分" in the summary.
        question(add, 0, "何为仁", 9);
        tap(add.findViewById(R.id.add));
        question(add, 1, "何为礼", 4);
        tap(add.findViewById(R.id.submit));
        assertEquals("本次作业共2题,总分15分", alert());
        ok();
        assertTrue(Screens.waitFor(add::isFinishing));
        Map<String, Object> hw = last("homeworks");
        assertEquals("第一章作业", hw.get("classworkTitle"));
        assertEquals(2, num(hw.get("type")));
        assertEquals("2", hw.get("level"));
        // Question scores are listed in table order, so "[10, 5]" also checks the order in which
        // the questions were added.
        assertEquals("[10, 5]", server.table("hwQuestions").stream().filter(q -> q.get("classworkId").equals(hw.get("pkid")))
                .map(q -> num(q.get("score"))).collect(java.util.stream.Collectors.toList()).toString());
        PullToRefreshListView running = works.findViewById(R.id.mListView);
        // Polled because the list only shows the new homework after add finishes and the list
        // reloads.
        assertTrue(Screens.waitFor(() -> Screens.texts(running, new ArrayList<>()).contains("第一章作业")));
        row(running, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.text2));
        // The second option of the row's dialog opens a page whose HTML lists the second question
        // with its score.
        assertTrue(http(next(works).getStringExtra("url"), null).contains("何为礼（5分）"));
    }

    @Test
    public void studentHandsInHomeworkWithAPhoto() throws Exception {
        int classId = newClass("13800040103", "13800040104");
        int hwId = newHomework("13800040103", classId);
        UserInfo student = Screens.signIn("13800040104", "student");
        HomeWorkActivity works = myHomework(classId, 1);
        PullToRefreshListView running = tab(works, 0);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        TestpaperActivity paper = open(TestpaperActivity.class, next(works));
        View root = paper.getWindow().getDecorView();
        // One EditText, one per question of the homework.
        assertTrue(Screens.waitFor(() -> find(root, EditText.class).size() == 1));
        find(root, EditText.class).get(0).setText("学而时习之");
        GridView files = find(root, GridView.class).get(0);
        // The last grid cell is the add-file cell; choice 0 starts a picker whose result is then
        // faked with a 20×20 PNG.
        files.performItemClick(null, files.getCount() - 1, 0);
        pick(0);
        File photo = new File(paper.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(paper).receiveResult(shadowOf(paper).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The grid grows from 1 to 2 cells once the photo is added.
        assertTrue(Screens.waitFor(() -> files.getCount() == 2));
        tap(paper.findViewById(R.id.right));
        ok();
        assertTrue(Screens.waitFor(paper::isFinishing));
        Map<?, ?> answer = answer(hwId, student);
        assertEquals("学而时习之", answer.get("userAnswer"));
        // The attachment is uploaded under /uploads/answers/ on the server, and that URL must
        // return content.
        assertTrue(((String) answer.get("files")).startsWith(server.url() + "/uploads/answers/"));
        assertTrue(http((String) answer.get("files"), null).length() > 0);
    }

    @Test
    public void teacherReviewsHandedInHomeworkAndSeesItsAttachment() {
        int classId = newClass("13800040105", "13800040106");
        int hwId = newHomework("13800040105", classId);
        UserInfo student = handIn("13800040106", hwId);
        Screens.signIn("13800040105", "teacher");
        ReadStuListActivity students = studentList(hwId);
        PullToRefreshListView list = students.findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("待批阅")));
        row(list, 0);
        ReaderTestpaperActivity marking = open(ReaderTestpaperActivity.class, next(students));
        View root = marking.getWindow().getDecorView();
        // handIn attached one PNG, so the grid has one cell, and its icon is the image drawable.
        assertTrue(Screens.waitFor(() -> find(root, GridView.class).size() == 1 && find(root, GridView.class).get(0).getCount() == 1));
        GridView files = find(root, GridView.class).get(0);
        ImageView icon = files.getAdapter().getView(0, null, files).findViewById(R.id.icon);
        assertEquals(R.drawable.res_image, shadowOf(icon.getDrawable()).getCreatedFromResId());
        root.findViewById(R.id.radio_true).performClick();
        ((EditText) root.findViewById(R.id.edit_evalute)).setText("答得好");
        tap(marking.findViewById(R.id.right));
        assertTrue(Screens.waitFor(marking::isFinishing));
        assertEquals(1, num(submission("hw", hwId, student.pkid).get("status")));
        assertEquals("1", answer(hwId, student).get("userResult"));
        assertEquals("答得好", answer(hwId, student).get("reviewContent"));
        // After the review the row's status reads "打回重做", the action to send the homework back.
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("打回重做")));
        row(list, 0);
        assertTrue(http(next(students).getStringExtra("url"), null).contains("评语：答得好"));
    }

    @Test
    public void teacherSendsHomeworkBackWithANewDeadline() {
        int classId = newClass("13800040107", "13800040108");
        int hwId = newHomework("13800040107", classId);
        UserInfo student = handIn("13800040108", hwId);
        // The review is stored through the API with userResult 0, so the UI starts from a reviewed
        // submission.
        call("13800040107", "/api/htclassworknew/review_classwork_v167", "classworkData", "{\"classworkId\":\"" + hwId
                + "\",\"userId\":\"" + student.pkid + "\",\"userData\":[{\"pkid\":\"" + question(hwId) + "\",\"userResult\":\"0\"}]}");
        Screens.signIn("13800040107", "teacher");
        PullToRefreshListView list = studentList(hwId).findViewById(R.id.list);
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("打回重做")));
        // The status button opens a confirmation; nextYear then sets the new deadline, and the
        // last ok confirms.
        tap(list.findViewById(R.id.tv_statu));
        ok();
        nextYear();
        ok();
        assertTrue(Screens.waitFor(() -> Screens.texts(list, new ArrayList<>()).contains("已打回")));
        // Status 4 marks the sent-back submission; the student then finds it on tab 1 of the
        // statu-2 homework screen.
        assertEquals(4, num(submission("hw", hwId, student.pkid).get("status")));
        Screens.signIn("13800040108", "student");
        PullToRefreshListView redo = tab(myHomework(classId, 2), 1);
        assertTrue(Screens.waitFor(() -> rows(redo) == 1));
    }

    @Test
    public void teacherEndsHomeworkAfterConfirmingTheMissingHandIns() {
        int hwId = newHomework("13800040109", newClass("13800040109", "13800040110"));
        ReadStuListActivity students = studentList(hwId);
        tap(students.findViewById(R.id.right));
        // The class has one student and none handed in, so the warning counts 1.
        assertEquals("还有1名学生未提交作业，确定结束作业吗？", alert());
        assertEquals(0, num(row("homeworks", hwId).get("closed")));
        ok();
        assertTrue(Screens.waitFor(students::isFinishing));
        assertEquals(1, num(row("homeworks", hwId).get("closed")));
    }

    @Test
    public void endedHomeworkShowsStatisticsAndAnswers() {
        int classId = newClass("13800040111", "13800040112");
        int hwId = newHomework("13800040111", classId);
        UserInfo student = handIn("13800040112", hwId);
        call("13800040111", "/api/htclassworknew/review_classwork_v167", "classworkData", "{\"classworkId\":\"" + hwId
                + "\",\"userId\":\"" + student.pkid + "\",\"userData\":[{\"pkid\":\"" + question(hwId)
                + "\",\"userResult\":\"1\",\"reviewContent\":\"答得好\"}]}");
        Screens.signIn("13800040111", "teacher");
        // affirm 1 closes the homework through the API, so it appears on the teacher's ended tab
        // (index 2).
        call("13800040111", "/api/htclassworknew/manually_close_classwork_v167", "classworkId", "" + hwId, "affirm", "1");
        TeacherHomeworkActivity works = homeworkScreen(classId);
        PullToRefreshListView ended = tab(works, 2);
        assertTrue(Screens.waitFor(() -> rows(ended) == 1));
        row(ended, 0);
        String stats = next(works).getStringExtra("url");
        assertEquals(Const.mUrl + "/h5/classwork_new/statistics?classworkId=" + hwId, stats);
        // The statistics page counts the one correct answer reviewed above.
        assertTrue(http(stats, null).contains("正确1人"));
        Screens.signIn("13800040112", "student");
        HomeWorkActivity mine = myHomework(classId, 1);
        PullToRefreshListView done = tab(mine, 2);
        assertTrue(Screens.waitFor(() -> rows(done) == 1));
        row(done, 0);
        String answers = next(mine).getStringExtra("url");
        // The student's ended row opens the answer page for this homework and user, with flag=1
        // and type=1.
        assertEquals(Const.mUrl + "/h5/classwork_new/get_classwork_show?classworkId=" + hwId + "&userId=" + student.pkid
                + "&flag=1&type=1", answers);
        assertTrue(http(answers, null).contains("评语：答得好"));
    }

    @Test
    public void aClosedClassTakesNoNewOrHandedInHomework() {
        int classId = newClass("13800040113", "13800040114");
        newHomework("13800040113", classId);
        // A static field: a class status of 1 disables the teacher's add button and makes the
        // student's row open nothing but a toast.
        ClassMainActivity.classStatu = 1;
        assertTrue(!homeworkScreen(classId).findViewById(R.id.right).isEnabled());
        Screens.signIn("13800040114", "student");
        HomeWorkActivity works = myHomework(classId, 1);
        PullToRefreshListView running = tab(works, 0);
        assertTrue(Screens.waitFor(() -> rows(running) == 1));
        row(running, 0);
        assertTrue(Screens.waitFor(() -> works.getString(R.string.class_statu_error_student).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(works).getNextStartedActivity());
    }

    // ---- helpers ----

    static TeacherHomeworkActivity homeworkScreen(int classId) {
        return open(TeacherHomeworkActivity.class, new Intent().putExtra("bookId", "1").putExtra("classId", "" + classId));
    }

    /**
     * statu is passed as an int extra, unlike the classId and bookId strings.
     */
    static HomeWorkActivity myHomework(int classId, int statu) {
        return open(HomeWorkActivity.class, new Intent().putExtra("bookId", "1").putExtra("classId", "" + classId)
                .putExtra("statu", statu));
    }

    static ReadStuListActivity studentList(int hwId) {
        return open(ReadStuListActivity.class, new Intent().putExtra("status", "1").putExtra("type", "homeWork")
                .putExtra("title", "作业").putExtra("homeWorkId", "" + hwId));
    }

    /** Sets the latest time picker a year ahead and confirms it. */
    static void nextYear() {
        // Takes the first DatePicker in the latest dialog and sets it to day 1 of the same month
        // next year.
        DatePicker date = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).get(0);
        date.updateDate(date.getYear() + 1, date.getMonth(), 1);
        ok();
    }

    static void question(Activity add, int i, String title, int scoreItem) {
        // Question rows are children of ques_group by index, so question 1 exists only after the
        // add button is tapped once.
        View row = ((ViewGroup) add.findViewById(R.id.ques_group)).getChildAt(i);
        ((TextView) row.findViewById(R.id.ques_name)).setText(title);
        ((TextView) row.findViewById(R.id.ques_answer)).setText("答案");
        tap(row.findViewById(R.id.score));
        pick(scoreItem);
    }

    static int question(int hwId) {
        // The first question row of that homework; if there is none, findFirst().get() throws
        // NoSuchElementException.
        return num(server.table("hwQuestions").stream().filter(q -> num(q.get("classworkId")) == hwId).findFirst().get().get("pkid"));
    }

    static Map<?, ?> answer(int hwId, UserInfo student) {
        // A submission's answers map is keyed by the question pkid as a string.
        return (Map<?, ?>) ((Map<?, ?>) submission("hw", hwId, student.pkid).get("answers")).get("" + question(hwId));
    }

    /** A running homework of one question without scores, set through the server; gives its id. */
    static int newHomework(String teacher, int classId) {
        // Takes the digits after "time": in the raw response. If the response has no such field,
        // replaceAll returns it unchanged and parseLong throws.
        long now = Long.parseLong(call(teacher, "/api/get_now_time").replaceAll(".*\"time\":(\\d+).*", "$1"));
        // The window runs from a minute ago to a day ahead, so the homework is running when the
        // test starts.
        call(teacher, "/api/htclassworknew/manually_set_classwork_v167", "data", "{\"title\":\"作业\",\"startTime\":\"" + (now - 60)
                + "\",\"endTime\":\"" + (now + 86400) + "\",\"level\":\"1\",\"type\":1,\"classId\":\"" + classId
                + "\",\"quesTitle\":[{\"quesTitle\":\"何为仁\",\"answer\":\"爱人\"}]}");
        return num(last("homeworks").get("pkid"));
    }

    /** The student hands in an answer with an attachment through the server. */
    static UserInfo handIn(String phone, int hwId) {
        UserInfo student = Screens.signIn(phone, "student");
        // The answer attaches the server's banner1.png, which is why the marking screen shows one
        // image attachment.
        call(phone, "/api/htclassworknew/submit_classwork_v167", "data", "{\"classworkId\":\"" + hwId + "\",\"answerData\":[{\"quesId\":\""
                + question(hwId) + "\",\"typeId\":\"5\",\"userAnswer\":\"爱人\",\"files\":\"" + server.url() + "/images/banner1.png\"}]}");
        return student;
    }
}
