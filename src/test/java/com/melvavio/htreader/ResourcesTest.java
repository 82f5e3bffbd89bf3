/*
 * Drives the teacher and student resource screens against a local server, then checks what the
 * lists show and what the server's resources, pushes and downloads tables hold. teacherClass signs
 * in a verified teacher and makes a class, and link and direct server calls add data. After that,
 * resList or tecRes opens a screen on that class. row, menu, tap and label find a resource's row
 * and work its pop-up menu, add and pick drive uploads, and toast waits for a fresh toast. Signing
 * in switches the acting user, so a student or second teacher signs in before opening their
 * screen.
 */
package com.melvavio.htreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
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
import com.melvavio.htreader.resourse.ResListActivity;
import com.melvavio.htreader.resourse.ResSubCataActivity;
import com.melvavio.htreader.resourse.TecResActivity;
import com.melvavio.htreader.resourse.UploadFileActivity;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.utils.FileUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the lists lay out all their rows, which row() looks for among the list's
 * child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ResourcesTest {

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * One server is shared by every test of the class, and each test keeps apart by using its own
     * phone numbers.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /** A verified teacher's open class of book 1, as ClassMainActivity leaves it; the teacher stays signed in. */
    static Map<String, Object> teacherClass(String phone) {
        // The teacher is marked verified before the class is made; the class row is then found by
        // invite code, and get() throws if none matches.
        server.setTeacherVerify(Screens.signIn(phone, "teacher").pkid, 1);
        String code = Screens.call("/api/teacher/set_class", "title", "资源班", "bookId", "1")
                .getAsJsonObject("data").get("inviteCode").getAsString();
        // classStatu is static, so setting 0 here undoes the closed state that
        // aClosedClassTakesNoChanges leaves.
        ClassMainActivity.classStatu = 0;
        return server.table("classes").stream().filter(c -> code.equals(c.get("inviteCode"))).findFirst().get();
    }

    static String id(Map<String, Object> row) {
        // The stored id may be any Number, so it goes through intValue: 12.0 gives "12", the form
        // the extras and server calls use.
        return String.valueOf(((Number) row.get("pkid")).intValue());
    }

    static void link(Map<String, Object> c, String title) {
        // Adds a link to category 201 of book 1 through whoever is signed in.
        Screens.call("/api/teacher/upload_hyperlinks_v1", "bookId", "1", "classId", id(c), "cateId", "201",
                "title", title, "url", "https://link.example", "ispush", "2");
    }

    static ResListActivity resList(Map<String, Object> c, String cateId) {
        Intent intent = new Intent().putExtra("bookId", "1").putExtra("classId", id(c));
        // With no cateId no category extras are put; the student test opens its list this way.
        if (cateId != null) {
            intent.putExtra("cateName", "课件").putExtra("cateId", cateId);
        }
        // visible() attaches the window so the rows get laid out and row() can find them.
        return Robolectric.buildActivity(ResListActivity.class, intent).setup().visible().get();
    }

    static TecResActivity tecRes(Map<String, Object> c) {
        return Robolectric.buildActivity(TecResActivity.class, new Intent().putExtra("bookType", 0)
                .putExtra("classId", id(c)).putExtra("bookId", "1")).setup().visible().get();
    }

    static List<String> shown(View v) {
        return Screens.texts(v, new ArrayList<>());
    }

    static ListView list(Activity a) {
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
    }

    /** The row of the resource list with this title, once it is there. */
    static View row(Activity a, String title) {
        // A one-element array carries the match out of the lambda; only rows with an oprate button
        // count, and with several matches the last one wins.
        View[] found = new View[1];
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < list(a).getChildCount(); i++) {
                View r = list(a).getChildAt(i);
                if (r.findViewById(R.id.oprate) != null && shown(r).contains(title)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    static Dialog menu(Activity a, String title) {
        row(a, title).findViewById(R.id.oprate).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String label(Dialog menu, int item) {
        return ((TextView) menu.findViewById(item).findViewById(R.id.text)).getText().toString();
    }

    static void tap(Dialog menu, int item) {
        // Screens.nextTap() runs before each menu tap, as it does before the list item clicks in
        // the tests.
        Screens.nextTap();
        menu.findViewById(item).performClick();
    }

    /** Taps an entry of the "添加资源" pop-up of the list. */
    static void add(ResListActivity a, int entry) {
        a.findViewById(R.id.right).performClick();
        // The entry is looked up in the latest pop-up window of the application, the one the right
        // button just opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    /** Picks the file in the gallery the upload screen opened. */
    static void pick(UploadFileActivity up, File file) {
        // Pending main-looper work runs first so the gallery start made by the tap is there to
        // read; that activity then gets the file's URI back.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static String toast() {
        // The reset drops any earlier toast, so only a toast shown after this call ends the wait.
        ShadowToast.reset();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    static Map<String, Object> resource(String title) {
        // Gives null when no row has the title and the first match if several do.
        return server.table("resources").stream().filter(r -> title.equals(r.get("title"))).findFirst().orElse(null);
    }

    static boolean pushed(Object resId, Map<String, Object> c) {
        // Ids are compared as strings, so an int 301 matches a stored 301 or "301".
        return server.table("pushes").stream().anyMatch(p -> String.valueOf(p.get("resId")).equals(String.valueOf(resId))
                && String.valueOf(p.get("classId")).equals(id(c)));
    }

    @Test
    public void teacherBrowsesCategoriesToTheirFiles() {
        Map<String, Object> c = teacherClass("13800020201");
        TecResActivity res = tecRes(c);
        assertTrue(Screens.waitFor(() -> shown(list(res)).containsAll(Arrays.asList("课件", "拓展阅读"))));
        Screens.nextTap();
        // Position 1 opens the file list of category 201 for the class; position 2 opens
        // ResSubCataActivity, whose position 1 leads to category 203.
        list(res).performItemClick(null, 1, 0);
        Intent files = shadowOf(res).getNextStartedActivity();
        assertEquals(ResListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("201", files.getStringExtra("cateId"));
        assertEquals(id(c), files.getStringExtra("classId"));

        Screens.nextTap();
        list(res).performItemClick(null, 2, 0);
        ResSubCataActivity sub = Robolectric.buildActivity(ResSubCataActivity.class,
                shadowOf(res).getNextStartedActivity()).setup().visible().get();
        assertTrue(shown(list(sub)).contains("作家生平"));
        Screens.nextTap();
        list(sub).performItemClick(null, 1, 0);
        Intent subFiles = shadowOf(sub).getNextStartedActivity();
        assertEquals("203", subFiles.getStringExtra("cateId"));
        assertEquals("1", subFiles.getStringExtra("bookId"));
    }

    @Test
    public void teacherAddsALinkOrGetsAnAddressForTheComputer() {
        Map<String, Object> c = teacherClass("13800020202");
        ResListActivity a = resList(c, "201");
        add(a, R.id.web);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("先秦散文视频");
        // The link dialog submits on its negative button; with the url still empty it only toasts
        // and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("标题或网址不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.url)).setText("https://video.example/xianqin");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("上传并推送成功", toast());
        assertFalse(dialog.isShowing());
        // A successful link is stored, pushed to the class and listed as mine, pushed and of
        // format url.
        Map<String, Object> link = resource("先秦散文视频");
        assertEquals("https://video.example/xianqin", link.get("url"));
        assertTrue(pushed(link.get("pkid"), c));
        assertTrue(shown(row(a, "先秦散文视频")).containsAll(Arrays.asList("我的", "已推送", "格式：url")));

        add(a, R.id.file);
        // The file entry opens UploadUrlActivity with an address for a computer browser;
        // startsWith allows more parameters after cateId=201.
        assertTrue(Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        UploadUrlActivity up = Robolectric.buildActivity(UploadUrlActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) up.findViewById(R.id.url)).getText().toString()
                .startsWith(server.url() + "/h5/upload_resource?bookId=1&classId=" + id(c) + "&cateId=201"));
        assertEquals("请在电脑浏览器中打开以下地址上传资源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherUploadsAnImageAndAVideoUpTo20M() throws Exception {
        Map<String, Object> c = teacherClass("13800020203");
        // Media read permissions are granted first so the picker opens without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.hjq.permissions.Permission.READ_MEDIA_IMAGES,
                com.hjq.permissions.Permission.READ_MEDIA_VIDEO);
        ResListActivity a = resList(c, "201");
        add(a, R.id.img);
        UploadFileActivity up = Robolectric.buildActivity(UploadFileActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().visible().get();
        // Submitting before a file is chosen only toasts.
        up.findViewById(R.id.submit).performClick();
        assertEquals("请选择图片后上传", ShadowToast.getTextOfLatestToast());
        up.findViewById(R.id.img).performClick();
        // text1 of the source dialog starts the gallery, whose result pick fakes with a 20 by 20
        // PNG.
        ShadowDialog.getLatestDialog().findViewById(R.id.text1).performClick();
        File png = new File(up.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(up, png);
        assertEquals("board.png", ((TextView) up.findViewById(R.id.file_name)).getText().toString());
        ((EditText) up.findViewById(R.id.res_title)).setText("板书照片");
        up.findViewById(R.id.submit).performClick();
        assertTrue(Screens.waitFor(up::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The stored size equals the PNG's byte length, and with ispush unchecked nothing is
        // pushed.
        assertEquals(png.length(), ((Number) resource("板书照片").get("fileSize")).longValue());
        assertFalse(pushed(resource("板书照片").get("pkid"), c));
        assertNotNull(row(a, "板书照片"));

        add(a, R.id.video);
        UploadFileActivity video = Robolectric.buildActivity(UploadFileActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().visible().get();
        ((EditText) video.findViewById(R.id.res_title)).setText("朗读视频");
        ((CheckBox) video.findViewById(R.id.ispush)).setChecked(true);
        // 20 * 1024 * 1024 + 1 = 20971521 bytes is one byte over the limit and is refused with the
        // 20M message, while 4096 bytes uploads; setLength only sets each file's size.
        for (int size : new int[]{20 * 1024 * 1024 + 1, 4096}) {
            File mp4 = new File(video.getCacheDir(), "reading" + size + ".mp4");
            try (RandomAccessFile f = new RandomAccessFile(mp4, "rw")) {
                f.setLength(size);
            }
            video.findViewById(R.id.img).performClick();
            pick(video, mp4);
            video.findViewById(R.id.submit).performClick();
            assertEquals(size > 4096 ? "文件最大允许20M" : "上传成功", toast());
        }
        // Only the second file is stored, once and under its own name, and the checked ispush
        // pushes it.
        assertTrue(video.isFinishing());
        assertEquals("reading4096.mp4", resource("朗读视频").get("fileName"));
        assertEquals(1, server.table("resources").stream().filter(r -> "朗读视频".equals(r.get("title"))).count());
        assertTrue(pushed(resource("朗读视频").get("pkid"), c));
    }

    @Test
    public void teacherPushesEditsAndDeletesResources() {
        Map<String, Object> c = teacherClass("13800020204");
        link(c, "旧链接");
        ResListActivity a = resList(c, "201");
        Dialog m = menu(a, "第一章课件");
        // Before the preset resource is pushed, delete, edit and count are disabled; pushing
        // stores a push of resource 301 and enables count.
        assertFalse(m.findViewById(R.id.del).isEnabled());
        assertFalse(m.findViewById(R.id.edit).isEnabled());
        assertFalse(m.findViewById(R.id.count).isEnabled());
        tap(m, R.id.push);
        assertEquals("推送成功", toast());
        assertTrue(pushed(301, c));
        assertTrue(shown(row(a, "第一章课件")).contains("已推送"));
        assertTrue(menu(a, "第一章课件").findViewById(R.id.count).isEnabled());

        tap(menu(a, "旧链接"), R.id.edit);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.title)).setText("新链接");
        ((EditText) edit.findViewById(R.id.url)).setText("https://new.example");
        // The edit dialog saves on its positive button and updates the stored url.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("修改成功", toast());
        assertEquals("https://new.example", resource("新链接").get("url"));

        tap(menu(a, "新链接"), R.id.del);
        // In the delete prompt the positive button keeps the resource and the negative one deletes
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(resource("新链接"));
        tap(menu(a, "新链接"), R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("删除成功", toast());
        assertNull(resource("新链接"));
        assertFalse(shown(list(a)).contains("新链接"));
    }

    @Test
    public void teacherTabsListUploadedPushedAndDownloaded() {
        Map<String, Object> c = teacherClass("13800020205");
        link(c, "我的链接");
        // One resource for each of tabs 1 to 3: a link this teacher uploaded, resource 301 pushed
        // and resource 302 logged with status 0.
        Screens.call("/api/teacher/resource_push", "resourceId", "301", "classId", id(c));
        Screens.call("/api/resource/set_dowload_log", "classId", id(c), "status", "0", "resId", "302");
        TecResActivity res = tecRes(c);
        List<String> titles = Arrays.asList("我的链接", "第一章课件", "李白生平");
        for (int i = 1; i <= 3; i++) {
            ((TabLayout) res.findViewById(R.id.tab)).getTabAt(i).select();
            String title = titles.get(i - 1);
            ViewGroup content = res.findViewById(R.id.content);
            // The wait looks in the last child of content, where the selected tab's page shows;
            // the count then makes sure only one of the three titles shows across all of content.
            assertTrue(Screens.waitFor(() -> shown(content.getChildAt(content.getChildCount() - 1)).contains(title)));
            List<String> onTab = shown(content);
            assertEquals(1, titles.stream().filter(onTab::contains).count());
        }
    }

    @Test
    public void studentDownloadsOpensAndGivesFeedback() throws Exception {
        Screens.freshFileProvider();
        Map<String, Object> c = teacherClass("13800020206");
        Screens.call("/api/teacher/resource_push", "resourceId", "301", "classId", id(c));
        UserInfo s = Screens.signIn("13800020207", "student");
        // The student joins by the class's invite code, so the pushed resource shows in the
        // student's list as unread.
        Screens.call("/api/joinClass", "inviteCode", (String) c.get("inviteCode"));
        ResListActivity a = resList(c, null);
        assertTrue(shown(row(a, "第一章课件")).contains("未读"));

        Dialog m = menu(a, "第一章课件");
        assertEquals("下载", label(m, R.id.down));
        assertEquals("反馈", label(m, R.id.edit));
        // The feedback entry stays disabled until the file has been downloaded.
        assertFalse(m.findViewById(R.id.edit).isEnabled());
        tap(m, R.id.down);
        // Each poll idles the main looper 500 ms so timed download work runs, until the down entry
        // reads "打开".
        assertTrue(Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "打开".equals(label(m, R.id.down));
        }));
        // The download is saved under its file name, chapter1.txt, in the res download directory.
        File file = new File(FileUtil.getResDownloadFileDir(a, "res"), "chapter1.txt");
        assertEquals("先秦散文课件：历史散文与诸子散文。", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(Screens.waitFor(() -> server.table("downloads").stream().anyMatch(d -> String.valueOf(d.get("userId")).equals("" + s.pkid))));

        // Tapping "打开" with no app for the file toasts instead, and the row is then marked read.
        tap(m, R.id.down);
        assertEquals("没有可打开此文件的应用", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(row(a, "第一章课件")).contains("已读"));

        Dialog again = menu(a, "第一章课件");
        assertTrue(again.findViewById(R.id.edit).isEnabled());
        tap(again, R.id.edit);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RadioButton) feedback.findViewById(R.id.known)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.msg)).setText("讲得很清楚");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("反馈成功", toast());
        // After feedback is sent the entry is disabled again.
        assertFalse(menu(a, "第一章课件").findViewById(R.id.edit).isEnabled());

        Screens.signIn("13800020206", "teacher");
        ResListActivity t = resList(c, "201");
        // The teacher's count entry opens a page titled "学生反馈" that shows the student's choice and
        // message.
        tap(menu(t, "第一章课件"), R.id.count);
        Intent stats = shadowOf(t).getNextStartedActivity();
        assertEquals("学生反馈", stats.getStringExtra("title"));
        assertTrue(BooksTest.page(stats.getStringExtra("url")).contains("用户0207：看懂了 讲得很清楚"));
    }

    @Test
    public void aClosedClassTakesNoChanges() {
        Map<String, Object> c = teacherClass("13800020208");
        link(c, "关闭前的链接");
        // The class is closed only after the link exists, so the menu still has a row to check.
        ClassMainActivity.classStatu = 1;
        ResListActivity a = resList(c, "201");
        Screens.nextTap();
        a.findViewById(R.id.right).performClick();
        // In a closed class the add button toasts the teacher error and opens no pop-up, and the
        // row menu disables delete, push and edit.
        assertEquals(a.getString(R.string.class_statu_error_teacher), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Dialog m = menu(a, "关闭前的链接");
        assertFalse(m.findViewById(R.id.del).isEnabled());
        assertFalse(m.findViewById(R.id.push).isEnabled());
        assertFalse(m.findViewById(R.id.edit).isEnabled());
    }

    @Test
    public void teacherRenamesAnUploadedImageAndStillDownloadsItUnderItsFileName() throws Exception {
        Map<String, Object> c = teacherClass("13800020209");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.hjq.permissions.Permission.READ_MEDIA_IMAGES);
        ResListActivity a = resList(c, "201");
        add(a, R.id.img);
        UploadFileActivity up = Robolectric.buildActivity(UploadFileActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().visible().get();
        up.findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text1).performClick();
        File png = new File(up.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(up, png);
        ((EditText) up.findViewById(R.id.res_title)).setText("笔记照片");
        up.findViewById(R.id.submit).performClick();
        assertTrue(Screens.waitFor(up::isFinishing));

        // Only the title changes; the download below still saves under the uploaded file name
        // notes.png, with the same bytes.
        tap(menu(a, "笔记照片"), R.id.edit);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.title)).setText("课堂笔记");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("修改成功", toast());
        Dialog m = menu(a, "课堂笔记");
        tap(m, R.id.down);
        assertTrue(Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "打开".equals(label(m, R.id.down));
        }));
        File file = new File(FileUtil.getResDownloadFileDir(a, "res"), "notes.png");
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(file.toPath())));
    }
}
