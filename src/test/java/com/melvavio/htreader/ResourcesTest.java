package com.melvavio.htreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.activity.ClassMainActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.resourse.ResListActivity;
import com.melvavio.htreader.resourse.ResSubCataActivity;
import com.melvavio.htreader.resourse.TecResActivity;
import com.melvavio.htreader.resourse.UploadFileActivity;
import com.melvavio.htreader.resourse.UploadUrlActivity;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.utils.FileUtil;
import com.melvavio.htreader.utils.OpenFileUtils;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ResourcesTest {

    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /** A verified teacher's class of book 1, open, as ClassMainActivity leaves it; the teacher stays signed in. */
    static Map<String, Object> teacherClass(String phone) {
        UserInfo t = Screens.signIn(phone, "teacher");
        server.setTeacherVerify(t.pkid, 1);
        String code = Screens.call("/api/teacher/set_class", "title", "资源班", "bookId", "1")
                .getAsJsonObject("data").get("inviteCode").getAsString();
        ClassMainActivity.classStatu = 0;
        return server.table("classes").stream().filter(c -> code.equals(c.get("inviteCode"))).findFirst().get();
    }

    static String id(Map<String, Object> row) {
        return String.valueOf(((Number) row.get("pkid")).intValue());
    }

    static ResListActivity resList(Map<String, Object> c, String cateId) {
        Intent intent = new Intent().putExtra("bookId", "1").putExtra("classId", id(c));
        if (cateId != null) {
            intent.putExtra("cateName", "课件").putExtra("cateId", cateId);
        }
        return Robolectric.buildActivity(ResListActivity.class, intent).setup().visible().get();
    }

    static List<String> shown(View v) {
        return Screens.texts(v, new ArrayList<>());
    }

    /** The row of the shown resource list with this title, once it is there. */
    static View row(Activity a, String title) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        View[] found = new View[1];
        assertTrue(Screens.waitFor(() -> {
            found[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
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

    /** Taps an entry of the "添加资源" pop-up. */
    static void popup(int entry) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    static String label(Dialog menu, int item) {
        return ((TextView) menu.findViewById(item).findViewById(R.id.text)).getText().toString();
    }

    static void tap(Dialog menu, int item) {
        Screens.nextTap();
        menu.findViewById(item).performClick();
    }

    static String toast() {
        ShadowToast.reset();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    static Map<String, Object> resource(String title) {
        return server.table("resources").stream().filter(r -> title.equals(r.get("title"))).findFirst().orElse(null);
    }

    static boolean pushed(Object resId, Map<String, Object> c) {
        return server.table("pushes").stream().anyMatch(p -> String.valueOf(p.get("resId")).equals(String.valueOf(resId))
                && String.valueOf(p.get("classId")).equals(id(c)));
    }

    @Test
    public void teacherBrowsesCategoriesToTheirFiles() {
        Map<String, Object> c = teacherClass("13800020201");
        TecResActivity res = Robolectric.buildActivity(TecResActivity.class, new Intent().putExtra("bookType", 0)
                .putExtra("classId", id(c)).putExtra("bookId", "1")).setup().visible().get();
        ListView cates = ((PullToRefreshListView) res.findViewById(R.id.list)).getRefreshableView();
        assertTrue(Screens.waitFor(() -> shown(cates).contains("拓展阅读")));
        assertTrue(shown(cates).contains("课件"));

        Screens.nextTap();
        cates.performItemClick(null, 1, 0);
        Intent files = shadowOf(res).getNextStartedActivity();
        assertEquals(ResListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("201", files.getStringExtra("cateId"));
        assertEquals(id(c), files.getStringExtra("classId"));
        assertTrue(shown(row(Robolectric.buildActivity(ResListActivity.class, files).setup().visible().get(),
                "第一章课件")).containsAll(java.util.Arrays.asList("公共", "未推送", "格式：txt")));

        Screens.nextTap();
        cates.performItemClick(null, 2, 0);
        ResSubCataActivity sub = Robolectric.buildActivity(ResSubCataActivity.class,
                shadowOf(res).getNextStartedActivity()).setup().visible().get();
        ListView subs = ((PullToRefreshListView) sub.findViewById(R.id.list)).getRefreshableView();
        assertTrue(shown(subs).contains("作家生平"));
        Screens.nextTap();
        subs.performItemClick(null, 1, 0);
        Intent subFiles = shadowOf(sub).getNextStartedActivity();
        assertEquals("203", subFiles.getStringExtra("cateId"));
        assertEquals("1", subFiles.getStringExtra("bookId"));
    }

    @Test
    public void teacherAddsALinkAndPushesIt() {
        Map<String, Object> c = teacherClass("13800020202");
        ResListActivity a = resList(c, "201");
        a.findViewById(R.id.right).performClick();
        popup(R.id.web);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("先秦散文视频");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("标题或网址不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.url)).setText("https://video.example/xianqin");
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertEquals("上传并推送成功", toast());
        assertFalse(dialog.isShowing());
        Map<String, Object> link = resource("先秦散文视频");
        assertEquals("https://video.example/xianqin", link.get("url"));
        assertTrue(pushed(link.get("pkid"), c));
        assertTrue(shown(row(a, "先秦散文视频")).containsAll(java.util.Arrays.asList("我的", "已推送")));
    }

    @Test
    public void teacherGetsTheAddressForUploadingFromAComputer() {
        Map<String, Object> c = teacherClass("13800020203");
        ResListActivity a = resList(c, "201");
        a.findViewById(R.id.right).performClick();
        popup(R.id.file);
        assertTrue(Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadUrlActivity.class.getName(), next.getComponent().getClassName());
        UploadUrlActivity up = Robolectric.buildActivity(UploadUrlActivity.class, next).setup().get();
        String url = ((TextView) up.findViewById(R.id.url)).getText().toString();
        assertTrue(url.startsWith(server.url() + "/h5/upload_resource?bookId=1&classId=" + id(c) + "&cateId=201"));
        assertEquals("请在电脑浏览器中打开以下地址上传资源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherUploadsAnImageFromTheGallery() throws Exception {
        Map<String, Object> c = teacherClass("13800020204");
        ResListActivity a = resList(c, "201");
        a.findViewById(R.id.right).performClick();
        popup(R.id.img);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("201", open.getStringExtra("pkId"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.hjq.permissions.Permission.READ_MEDIA_IMAGES);
        UploadFileActivity up = Robolectric.buildActivity(UploadFileActivity.class, open).setup().visible().get();
        up.findViewById(R.id.submit).performClick();
        assertEquals("请选择图片后上传", ShadowToast.getTextOfLatestToast());
        up.findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(up.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("board.png", ((TextView) up.findViewById(R.id.file_name)).getText().toString());
        ((EditText) up.findViewById(R.id.res_title)).setText("板书照片");
        up.findViewById(R.id.submit).performClick();

        assertTrue(Screens.waitFor(up::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> img = resource("板书照片");
        assertEquals("png", img.get("fileType"));
        assertEquals(png.length(), ((Number) img.get("fileSize")).longValue());
        assertFalse(pushed(img.get("pkid"), c));
        assertNotNull(row(a, "板书照片"));
    }

    @Test
    public void teacherPushesEditsAndDeletesResources() throws Exception {
        Map<String, Object> c = teacherClass("13800020205");
        Screens.call("/api/teacher/upload_hyperlinks_v1", "bookId", "1", "classId", id(c), "cateId", "201",
                "title", "旧链接", "url", "https://old.example", "ispush", "2");
        ResListActivity a = resList(c, "201");

        Dialog m = menu(a, "第一章课件");
        assertFalse(m.findViewById(R.id.del).isEnabled());
        assertFalse(m.findViewById(R.id.edit).isEnabled());
        assertFalse(m.findViewById(R.id.count).isEnabled());
        tap(m, R.id.push);
        assertEquals("推送成功", toast());
        assertTrue(pushed(301, c));
        assertTrue(shown(row(a, "第一章课件")).contains("已推送"));

        m = menu(a, "第一章课件");
        tap(m, R.id.count);
        Intent stats = shadowOf(a).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals("学生反馈", stats.getStringExtra("title"));
        assertTrue(BooksTest.page(stats.getStringExtra("url")).contains("暂无反馈"));

        m = menu(a, "旧链接");
        tap(m, R.id.edit);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.title)).setText("新链接");
        ((EditText) edit.findViewById(R.id.url)).setText("https://new.example");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("修改成功", toast());
        assertEquals("https://new.example", resource("新链接").get("url"));

        m = menu(a, "新链接");
        tap(m, R.id.del);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(resource("新链接"));
        menu(a, "新链接");
        tap(ShadowDialog.getLatestDialog(), R.id.del);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("删除成功", toast());
        assertNull(resource("新链接"));
        assertFalse(shown(((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView()).contains("新链接"));
    }

    @Test
    public void teacherTabsListUploadedPushedAndDownloaded() {
        Map<String, Object> c = teacherClass("13800020206");
        Screens.call("/api/teacher/upload_hyperlinks_v1", "bookId", "1", "classId", id(c), "cateId", "201",
                "title", "我的链接", "url", "https://mine.example", "ispush", "2");
        Screens.call("/api/teacher/resource_push", "resourceId", "301", "classId", id(c));
        Screens.call("/api/resource/set_dowload_log", "classId", id(c), "status", "0", "resId", "302");
        TecResActivity res = Robolectric.buildActivity(TecResActivity.class, new Intent().putExtra("bookType", 0)
                .putExtra("classId", id(c)).putExtra("bookId", "1")).setup().visible().get();
        TabLayout tabs = res.findViewById(R.id.tab);
        String[] expect = {"我的链接", "第一章课件", "李白生平"};
        for (int i = 1; i <= 3; i++) {
            tabs.getTabAt(i).select();
            String title = expect[i - 1];
            View content = res.findViewById(R.id.content);
            assertTrue(Screens.waitFor(() -> shownList(content).contains(title)));
            for (String other : expect) {
                assertTrue(other.equals(title) || !shownList(content).contains(other));
            }
        }
    }

    static List<String> shownList(View content) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) content).getChildCount(); i++) {
            View page = ((ViewGroup) content).getChildAt(i);
            if (page.getVisibility() == View.VISIBLE) {
                Screens.texts(page, out);
            }
        }
        return out;
    }

    @Test
    public void studentDownloadsOpensAndGivesFeedback() throws Exception {
        Map<String, Object> c = teacherClass("13800020207");
        Screens.call("/api/teacher/resource_push", "resourceId", "301", "classId", id(c));
        UserInfo s = Screens.signIn("13800020208", "student");
        Screens.call("/api/joinClass", "inviteCode", (String) c.get("inviteCode"));
        ResListActivity a = resList(c, null);
        assertTrue(shown(row(a, "第一章课件")).contains("未读"));

        Dialog m = menu(a, "第一章课件");
        assertEquals("下载", label(m, R.id.down));
        assertEquals("反馈", label(m, R.id.edit));
        assertFalse(m.findViewById(R.id.edit).isEnabled());
        tap(m, R.id.down);
        assertTrue(Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "打开".equals(label(m, R.id.down));
        }));
        File file = new File(FileUtil.getResDownloadFileDir(a, "res"), "chapter1.txt");
        assertEquals("先秦散文课件：历史散文与诸子散文。", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(server.table("downloads").stream().anyMatch(d -> String.valueOf(d.get("userId")).equals("" + s.pkid)));

        Intent view = OpenFileUtils.openFile(a, file.getPath());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tap(m, R.id.down);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(shown(row(a, "第一章课件")).contains("已读"));

        Dialog again = menu(a, "第一章课件");
        assertTrue(again.findViewById(R.id.edit).isEnabled());
        tap(again, R.id.edit);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RadioButton) feedback.findViewById(R.id.known)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.msg)).setText("讲得很清楚");
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("反馈成功", toast());
        Map<String, Object> given = server.table("feedbacks").stream()
                .filter(f -> String.valueOf(f.get("userId")).equals("" + s.pkid)).findFirst().get();
        assertEquals(1, ((Number) given.get("status")).intValue());
        assertFalse(menu(a, "第一章课件").findViewById(R.id.edit).isEnabled());

        Screens.signIn("13800020207", "teacher");
        ResListActivity t = resList(c, "201");
        tap(menu(t, "第一章课件"), R.id.count);
        String page = BooksTest.page(shadowOf(t).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page.contains("用户0208：看懂了 讲得很清楚"));
    }

    @Test
    public void aClosedClassTakesNoChanges() {
        Map<String, Object> c = teacherClass("13800020209");
        Screens.call("/api/teacher/upload_hyperlinks_v1", "bookId", "1", "classId", id(c), "cateId", "201",
                "title", "关闭前的链接", "url", "https://closed.example", "ispush", "2");
        ClassMainActivity.classStatu = 1;
        ResListActivity a = resList(c, "201");
        Screens.nextTap();
        a.findViewById(R.id.right).performClick();
        assertEquals(a.getString(R.string.class_statu_error_teacher), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        Dialog m = menu(a, "关闭前的链接");
        assertFalse(m.findViewById(R.id.del).isEnabled());
        assertFalse(m.findViewById(R.id.push).isEnabled());
        assertFalse(m.findViewById(R.id.edit).isEnabled());
    }
}
