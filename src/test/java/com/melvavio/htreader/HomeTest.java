/*
 * Robolectric tests that drive the home screen and the screens it opens against one LocalServer
 * started for the whole class. Each test checks both what the app shows and the rows the server
 * stored. home and open build activities through the lifecycle, and shown finds the visible tab
 * fragment. dialogWith finds the newest showing dialog that holds a given view. pkid and row read
 * the server's tables. Most tests sign in through Screens.signIn first, and later steps read
 * MyApp.USER_ID and MyApp.API_KEY.
 */
package com.melvavio.htreader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.ClassNotificationDetailActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.LoginActivity;
import com.melvavio.htreader.activity.MediaShowActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.SetingActivity;
import com.melvavio.htreader.activity.SplashActivity;
import com.melvavio.htreader.bookmarket.BookMarketWebFragment;
import com.melvavio.htreader.fragment.BookCaseFragment;
import com.melvavio.htreader.fragment.ExamFragment;
import com.melvavio.htreader.fragment.MineFragment;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.user.VerifyListActivity;
import com.melvavio.htreader.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import localserver.LocalServer;

import static com.melvavio.htreader.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void settle() {
        // JUnit runs @After methods even when the test throws, so Screens.settle runs after every
        // test, passed or failed.
        Screens.settle();
    }

    /**
     * A static field, so one server serves every test in the class; each test signs in with its
     * own phone number.
     */
    static final LocalServer server = LocalServer.start();

    static HomeActivity home() {
        // setup() takes the activity through create, start and resume, so its views can be tapped
        // straight away.
        return Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment shown(HomeActivity home) {
        // Relies on tab switching by hide and show: the first fragment that is not hidden is the
        // current tab, and the result is null when none is.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f;
        }
        return null;
    }

    static Dialog dialogWith(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest. If an update dialog and a later
        // dialog without R.id.version are both showing, dialogWith(R.id.version) still finds the
        // update dialog; it returns null when no showing dialog has the view.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    static int pkid(UserInfo u) {
        // The stored pkid goes through Number, so it reads the same whether the server keeps it as
        // Integer or Long.
        return ((Number) server.users().get(u.username).get("pkid")).intValue();
    }

    static Map<String, Object> row(String table, String key, Object value) {
        // Both sides go through String.valueOf, so an int 5 in the table matches a key value of
        // "5". reduce keeps the last match in table order, and the result is null when nothing
        // matches.
        return server.table(table).stream().filter(r -> String.valueOf(value).equals(String.valueOf(r.get(key))))
                .reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void tabsNeedLoginForExamAndMe() {
        String phone = "13800011001";
        accountWithPassword(phone, "tab12345");
        // The controller is kept so that a new intent can be delivered to the same HomeActivity
        // later in the test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Signed out, the user tab opens login instead of switching, and the book tab stays the
        // active one.
        tap(home, R.id.rb_user);
        LoginActivity login = next(home, LoginActivity.class);
        assertTrue(home.findViewById(R.id.rb_book).isActivated());
        assertFalse(home.findViewById(R.id.rb_user).isActivated());

        // The market tab switches without a login.
        tap(home, R.id.market);
        assertTrue(shown(home) instanceof BookMarketWebFragment);
        assertTrue(home.findViewById(R.id.market).isActivated());

        fill(login, R.id.et_phone, phone, R.id.et_pwd, "tab12345");
        tap(login, R.id.bt_login);
        assertTrue(Screens.waitFor(login::isFinishing));
        // After login the app registers a push channel on the server; channelType "2" is what the
        // test expects for this device.
        assertTrue(Screens.waitFor(() -> row("channels", "userId", MyApp.USER_ID) != null));
        assertEquals("2", row("channels", "userId", MyApp.USER_ID).get("channelType"));

        tap(home, R.id.rb_exame);
        assertTrue(shown(home) instanceof ExamFragment);
        tap(home, R.id.rb_user);
        assertTrue(shown(home) instanceof MineFragment);
        assertTrue(home.findViewById(R.id.rb_user).isActivated());

        // newIntent drives onNewIntent with tab=1, and idle() runs the posted main-looper work
        // before the shown fragment is checked.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra("tab", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof BookCaseFragment);
        // The first back press only shows the exit toast; only the second one finishes the
        // activity.
        home.onBackPressed();
        assertTrue(toast(home.getString(R.string.app_exit)));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAtStart() {
        MyApp.instance.logout();
        withNewerVersion("修复问题", () -> {
            home();
            // idleFor moves the main looper clock forward 1.5 s, so tasks posted with delays
            // inside that window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertTrue(Screens.waitFor(() -> dialogWith(R.id.version) != null));
        });
        // Read after withNewerVersion returns, so the update dialog must still be showing at that
        // point.
        Dialog update = dialogWith(R.id.version);
        assertEquals("9.9", ((TextView) update.findViewById(R.id.version)).getText().toString());
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.detail)).getText().toString());
        tap(update.findViewById(R.id.update));
        assertOpensUpdatePage();
    }

    @Test
    public void openedPushShowsTheClassNotice() {
        Screens.signIn("13800011002", "student");
        // An opened-notification broadcast limited to the app's package. The extras JSON carries
        // title "明天停课", pushType 3, pkid "55" and pushTime 1700000000.
        MyApp.instance.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(MyApp.instance.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA,
                        "{\"title\":\"明天停课\",\"info\":{\"pushType\":3,\"pkid\":\"55\",\"pushTime\":1700000000}}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver does not open the notice directly: it starts SplashActivity, which must
        // hand on to home.
        Intent splash = shadowOf(MyApp.instance).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        HomeActivity home = next(open(SplashActivity.class, splash), HomeActivity.class);
        // Home forwards the push fields: pkid becomes the "pkId" string extra, title stays
        // "title", and pushTime becomes the long "time".
        Intent notice = started(home, ClassNotificationDetailActivity.class);
        assertEquals("55", notice.getStringExtra("pkId"));
        assertEquals("明天停课", notice.getStringExtra("title"));
        assertEquals(1700000000L, notice.getLongExtra("time", 0));
    }

    @Test
    public void sharedBookLinkOpensTheBook() {
        // The share link's query pkid=2 arrives at BookDetailActivity as the int extra bookId 2.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.mUrl + "/h5/share/book/detail?pkid=2"));
        HomeActivity home = next(open(SplashActivity.class, link), HomeActivity.class);
        assertEquals(2, started(home, BookDetailActivity.class).getIntExtra("bookId", 0));
    }

    /** Market tab, scan button, the code typed on the scan screen, and its result back to home. */
    static HomeActivity scan(String code) {
        // With the camera granted, tapping scan starts ScanActivity for a result; scanRules shows
        // the denied path.
        shadowOf(MyApp.instance).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();
        tap(home, R.id.market);
        tap(home, R.id.image_erweima);
        // The for-result request is kept because its intent is needed twice, to build the scan
        // screen and to route the scanner's result back to home.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        started(home, ScanActivity.class);
        ScanActivity scanner = open(ScanActivity.class, request.intent);
        fill(scanner, R.id.code, code);
        tap(scanner, R.id.confirm);
        // Hands home the scanner's result code and data as onActivityResult would, matched to the
        // original request.
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return home;
    }

    @Test
    public void scannedBookNumberOpensTheBook() {
        // The server is expected to know this 13-digit number as book 2.
        HomeActivity home = scan("9787500000028");
        assertTrue(Screens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(2, started(home, BookDetailActivity.class).getIntExtra("bookId", 0));
    }

    @Test
    public void scanRules() {
        // With the camera denied, the scan button shows an alert and starts nothing for a result.
        shadowOf(MyApp.instance).denyPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();
        tap(home, R.id.market);
        tap(home, R.id.image_erweima);
        assertTrue(alertSays("应用需要照相机权限扫码书籍二维码"));
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // A number the server does not know ends in a toast rather than a new screen.
        scan("0000000000000");
        assertTrue(Screens.waitFor(() -> toast("未查找到对应的电子书")));

        String page = server.url() + "/h5/activity/reading";
        // A scanned URL opens in WebActivity; its right-hand button switches the page to the
        // report URL and then hides itself.
        WebActivity web = next(scan(page), WebActivity.class);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        tap(web, R.id.rightText);
        assertEquals(server.url() + "/report/index.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.rightText).getVisibility());
    }

    /** Opens the purchase code dialog from the market tab and sends the code. */
    static void redeem(HomeActivity home, String code) {
        tap(home, R.id.buy);
        // Precondition: the market tab is shown and a user is signed in. Otherwise no dialog with
        // R.id.confirm appears (see purchaseCodeRules), dialog is null and the next line throws.
        Dialog dialog = dialogWith(R.id.confirm);
        ((TextView) dialog.findViewById(R.id.text)).setText(code);
        tap(dialog.findViewById(R.id.confirm));
    }

    static boolean bought(int userId, int bookId) {
        // True when any purchases row pairs this user with this book; the Number casts accept
        // Integer or Long columns.
        return server.table("purchases").stream().anyMatch(p -> ((Number) p.get("userId")).intValue() == userId
                && ((Number) p.get("bookId")).intValue() == bookId);
    }

    @Test
    public void purchaseCodeBuysTheBook() {
        int uid = pkid(Screens.signIn("13800011003", "student"));
        // The code is registered for book 3 before redeeming, and success is checked as a
        // purchases row for that user and book.
        server.addPurchaseCode("HT13800011003", 3);
        HomeActivity home = home();
        tap(home, R.id.market);
        redeem(home, "HT13800011003");
        assertTrue(Screens.waitFor(() -> toast("兑换成功")));
        assertTrue(bought(uid, 3));
    }

    @Test
    public void purchaseCodeRules() {
        MyApp.instance.logout();
        HomeActivity home = home();
        tap(home, R.id.market);
        // Signed out, the buy button opens login and shows no code dialog.
        tap(home, R.id.buy);
        started(home, LoginActivity.class);
        assertNull(dialogWith(R.id.confirm));

        int uid = pkid(Screens.signIn("13800011004", "student"));
        // A code that is not yet registered on the server is rejected as invalid.
        redeem(home, "HT13800011004");
        assertTrue(Screens.waitFor(() -> toast("购书码无效")));

        server.addPurchaseCode("HT13800011004", 4);
        // The same home screen is reused across sign-ins, so each redeem acts for whoever is
        // signed in at tap time. User 1005 uses the code first, so user 1004 is then told it is
        // used and gets no purchase.
        Screens.signIn("13800011005", "student");
        redeem(home, "HT13800011004");
        assertTrue(Screens.waitFor(() -> toast("兑换成功")));
        Screens.signIn("13800011004", "student");
        redeem(home, "HT13800011004");
        assertTrue(Screens.waitFor(() -> toast("购书码已被使用")));
        assertFalse(bought(uid, 4));
    }

    @Test
    public void mePageShowsTheStudentAndOpensItsRows() {
        Screens.signIn("13800011006", "student");
        HomeActivity home = home();
        tap(home, R.id.rb_user);
        View me = shown(home).getView();
        List<String> texts = Screens.texts(me, new ArrayList<>());
        // The header shows the nickname, the phone with its middle four digits masked as
        // 138****1006, and the role text.
        assertTrue(texts.contains("用户1006"));
        assertTrue(texts.contains("138****1006"));
        assertTrue(texts.contains("学生"));
        // The suggestion and verification rows are hidden for students; the teacher test shows
        // them visible.
        assertEquals(View.GONE, me.findViewById(R.id.suggestv).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.verify).getVisibility());

        tap(me.findViewById(R.id.setv));
        started(home, SetingActivity.class);
        tap(me.findViewById(R.id.myexamin));
        // The exam-record page URL is web_h5_url + "my" with the signed-in user's apiKey and
        // userId appended as query parameters.
        assertEquals(Const.web_h5_url + "my?apiKey=" + MyApp.API_KEY + "&userId=" + MyApp.USER_ID,
                started(home, NewWebViewActivity.class).getExtras().getString("url"));
    }

    @Test
    public void teacherSeesTeacherRowsAndTheVerifiedLabel() {
        UserInfo teacher = Screens.signIn("13800011007", "teacher");
        HomeActivity home = home();
        tap(home, R.id.rb_user);
        View me = shown(home).getView();
        // An unverified teacher is labelled "老师"; once the server marks the teacher verified, a
        // fresh home shows "教师 ✓".
        assertEquals("老师", ((TextView) me.findViewById(R.id.status_verify)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.suggestv).getVisibility());
        tap(me.findViewById(R.id.verify));
        started(home, VerifyListActivity.class);

        server.setTeacherVerify(pkid(teacher), 1);
        HomeActivity again = home();
        tap(again, R.id.rb_user);
        TextView label = shown(again).getView().findViewById(R.id.status_verify);
        // Polled because the label is only updated after the tab is shown, not at the tap itself.
        assertTrue(Screens.waitFor(() -> "教师 ✓".equals(label.getText().toString())));
    }

    /** Calls the named Java object the page's script sees, as the page would. */
    static void fromPage(NewWebViewActivity page, String object, String method, Object... args) throws Exception {
        // Looks up the object registered on the WebView under that name; if none is registered, js
        // is null and getClass throws.
        Object js = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface(object);
        // Every declared method with that name is invoked with the same args, so overloads with
        // other parameter lists would make invoke throw. setAccessible lets non-public methods be
        // reached.
        for (Method m : js.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(js, args);
            }
        }
        // Idling afterwards runs work the bridge method posted to the main thread, such as
        // evaluating the reply script or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for the camera as a page from the origin would; tells what the screen answered. */
    static String capture(WebView web, String origin) {
        // An array so the anonymous request can write to it. It stays "none" if the chrome client
        // neither grants nor denies during onPermissionRequest.
        String[] answer = {"none"};
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                answer[0] = "granted";
            }

            @Override
            public void deny() {
                answer[0] = "denied";
            }
        });
        return answer[0];
    }

    @Test
    public void webPageGetsTheUserAndClosesItself() throws Exception {
        Screens.signIn("13800011008", "student");
        HomeActivity home = home();
        tap(home, R.id.rb_user);
        tap(shown(home).getView().findViewById(R.id.aboutv));
        NewWebViewActivity about = next(home, NewWebViewActivity.class);
        WebView web = about.findViewById(R.id.webView);
        assertEquals(server.url() + "/h5/gethelp", shadowOf(web).getLastLoadedUrl());
        assertEquals("关于我们", text(about, R.id.title));

        // Robolectric's WebView loads nothing, so page-finished is fired by hand before the bridge
        // is used.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Calls getUserInfo with callback id cb_1; the answer comes back as evaluated JavaScript
        // that must name the callback, the API key and the user id.
        fromPage(about, "_jsbridge", "call", "getUserInfo", null, "cb_1");
        String reply = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(reply.contains("cb_1") && reply.contains(MyApp.API_KEY) && reply.contains("" + MyApp.USER_ID));
        // Camera capture is granted for a page from the server's own origin and denied for any
        // other origin.
        assertEquals("granted", capture(web, server.url() + "/h5/gethelp"));
        assertEquals("denied", capture(web, "https://elsewhere.example"));
        fromPage(about, "_jsbridge", "call", "pop", null, "");
        assertTrue(about.isFinishing());

        NewWebViewActivity page = open(NewWebViewActivity.class,
                new Intent().putExtra("url", server.url() + "/h5/exam").putExtra("title", ""));
        // An empty title extra hides the title bar.
        assertEquals(View.GONE, page.findViewById(R.id.title_view).getVisibility());
        fromPage(page, "htapphttp", "success");
        assertTrue(page.isFinishing());
    }

    @Test
    public void attachmentIsDownloadedAndOpened() throws Exception {
        // Sets up the file provider before MediaShowActivity shares the downloaded file as a
        // content URI.
        Screens.freshFileProvider();
        server.files().put("uploads/hw/13800011009/answer.txt", "作业答案".getBytes(StandardCharsets.UTF_8));
        MediaShowActivity show = open(MediaShowActivity.class,
                new Intent().putExtra("uri", server.url() + "/uploads/hw/13800011009/answer.txt"));
        // A remote uri is downloaded, saved under the "homework" directory with its own file name,
        // handed to a viewer with ACTION_VIEW, and the screen then finishes.
        assertTrue(Screens.waitFor(show::isFinishing));
        Intent view = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        File saved = new File(FileUtil.getFileDir(show, "homework"), "answer.txt");
        assertEquals("作业答案", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // A local path that does not exist gives a toast, and the screen stays open.
        MediaShowActivity missing = open(MediaShowActivity.class, new Intent().putExtra("uri", "/sdcard/none.txt"));
        assertTrue(toast("文件不存在"));
        assertFalse(missing.isFinishing());
    }

    /** A class of the (verified) teacher on book 1; gives its invite code. */
    static String classOf(UserInfo teacher) {
        // The teacher is verified first, and then set_class creates the class on book 1.
        server.setTeacherVerify(pkid(teacher), 1);
        return Screens.post("/api/teacher/set_class", "apikey", teacher.apikey, "title", "一班", "bookId", "1")
                .getAsJsonObject("data").get("inviteCode").getAsString();
    }

    @Test
    public void previewedPaperIsGeneratedByTheTeacher() {
        UserInfo teacher = Screens.signIn("13800011010", "teacher");
        Object classId = row("classes", "inviteCode", classOf(teacher)).get("pkid");
        // The paper data is raw JSON holding the teacher, the class, chapter 101 and one
        // single-choice question 401 worth 5. The same string is put unencoded into the URL and
        // also passed as the "data" extra.
        String data = "{\"teacherId\":\"" + pkid(teacher) + "\",\"chapterIdStart\":101,\"chapterIdEnd\":101,\"bookId\":\"1\","
                + "\"classId\":\"" + classId + "\",\"title\":\"第一章测验\",\"quesIdStr\":\"401\","
                + "\"quesArr\":[{\"pkid\":401,\"score\":5,\"quesType\":\"单选题\"}]}";
        NewWebViewActivity preview = open(NewWebViewActivity.class, new Intent()
                .putExtra("url", Const.mUrl + "/h5/manual_testPaper_preview_v162?data=" + data).putExtra("title", "试卷预览")
                .putExtra("type", "preview_manual").putExtra("data", data));
        assertEquals("生成试卷", text(preview, R.id.right));
        tap(preview, R.id.right);

        assertTrue(Screens.waitFor(preview::isFinishing));
        Map<String, Object> paper = row("testpapers", "testTitle", "第一章测验");
        assertEquals(classId, paper.get("classId"));
        // totalScore is the sum of question scores, here the single question's 5.
        assertEquals(5, ((Number) paper.get("totalScore")).intValue());
    }

    static void confirm(Dialog dialog) {
        // Handles both the platform and the AppCompat AlertDialog; any other dialog type fails the
        // cast.
        tap(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void submittedHomeworkIsSentBackWithANewDeadline() {
        UserInfo student = Screens.signIn("13800011012", "student");
        UserInfo teacher = Screens.signIn("13800011011", "teacher");
        String code = classOf(teacher);
        Screens.post("/api/joinClass", "apikey", student.apikey, "inviteCode", code);
        // Server times are in seconds. The homework opens a minute ago and closes an hour from
        // now, so the student can hand it in at once.
        long now = System.currentTimeMillis() / 1000;
        Screens.post("/api/htclassworknew/manually_set_classwork_v167", "apikey", teacher.apikey, "data",
                "{\"classId\":" + row("classes", "inviteCode", code).get("pkid") + ",\"title\":\"第一次作业\",\"startTime\":"
                        + (now - 60) + ",\"endTime\":" + (now + 3600) + ",\"level\":1,\"type\":1,"
                        + "\"quesTitle\":[{\"quesTitle\":\"简述论语\",\"answer\":\"略\"}]}");
        Object homeworkId = row("homeworks", "teacherId", pkid(teacher)).get("pkid");
        Screens.post("/api/htclassworknew/submit_classwork_v167", "apikey", student.apikey, "data",
                "{\"classworkId\":" + homeworkId + ",\"answerData\":[]}");
        // Taken before the send-back. The checks at the end read this same map, so they depend on
        // the server updating the row in place.
        Map<String, Object> sub = row("submissions", "refId", homeworkId);

        NewWebViewActivity page = open(NewWebViewActivity.class, new Intent()
                .putExtra("type", "read_detail").putExtra("homeworkId", String.valueOf(homeworkId))
                .putExtra("nickName", student.nickname).putExtra("userId", pkid(student))
                .putExtra("pkId", ((Number) sub.get("pkid")).intValue())
                .putExtra("url", Const.mUrl + "/h5/preview_marking_finish_classwork").putExtra("title", "批阅详情"));
        assertEquals("打回重做", text(page, R.id.right));
        tap(page, R.id.right);
        // Send-back takes three dialogs in turn: a confirmation, a date picker, and a final
        // confirmation.
        confirm(ShadowDialog.getLatestDialog());
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date dialog's content is a LinearLayout whose first child is the DatePicker.
        DatePicker date = (DatePicker) ((LinearLayout) shadowOf(time).getView()).getChildAt(0);
        date.updateDate(date.getYear() + 1, 0, 1);
        confirm(time);
        confirm(ShadowDialog.getLatestDialog());

        assertTrue(Screens.waitFor(page::isFinishing));
        assertEquals(4, ((Number) sub.get("status")).intValue());
        // The new deadline must lie more than a day ahead of the original time.
        assertTrue(((Number) sub.get("nextSubmitTime")).longValue() > now + 86400);
    }
}
