/*
 * Exercises the book screens of the app against one LocalServer shared by every test in the class.
 * Each test first sets the session (logout or Screens.signIn), then builds the activity. It drives
 * the activity with clicks and checks the outcome in three places: toasts, the next started
 * Intent, and the server's tables read through has(). Server rows persist across tests, so each
 * test signs in with its own number. helper detail() must be used only for books that exist,
 * because it waits for the title to fill. Screens.settle runs after every test.
 */
package com.melvavio.htreader;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixleria.android.kooreader.KooReader;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.CreationClassActivity;
import com.melvavio.htreader.activity.HomeActivity;
import com.melvavio.htreader.activity.LoginActivity;
import com.melvavio.htreader.activity.SearchActivity;
import com.melvavio.htreader.bookmarket.BookClassesActivity;
import com.melvavio.htreader.bookmarket.BookMarketWebFragment;
import com.melvavio.htreader.user.UserInfo;
import com.melvavio.htreader.utils.FileUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Assigned once in startServer and read by has(), page URLs and the purchase-code setup. Data
     * written by one test is still present for the next.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    /**
     * The detail screen fills its title only after the server answers. Waiting on a non-empty
     * title is what tells the caller the rest of the fields are loaded too. If the wait gives up,
     * the assertTrue fails the test here rather than on a later field.
     */
    static BookDetailActivity detail(int bookId) {
        BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("bookId", bookId)).setup().visible().get();
        TextView title = a.findViewById(R.id.bookName);
        assertTrue(Screens.waitFor(() -> title.getText().length() > 0));
        return a;
    }

    static String text(BookDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(BookDetailActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(View v) {
        // The clock moves a second ahead before every click, so taps made in quick succession by a
        // test are not close together in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    static boolean has(String table, UserInfo u, int bookId) {
        // Both sides pass through String.valueOf, so a row storing userId as the number 7 and one
        // storing the string "7" both match u.pkid 7. The same holds for bookId.
        return server.table(table).stream().anyMatch(r -> String.valueOf(r.get("userId")).equals(String.valueOf(u.pkid))
                && String.valueOf(r.get("bookId")).equals(String.valueOf(bookId)));
    }

    static String page(String url) throws Exception {
        // A blocking GET that reads the whole body. The tests use it to look at what a reader or
        // market URL actually serves.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Enters the code in the purchase-code dialog the button opens; gives the server's answer. */
    static String redeem(View buy, String code) {
        tap(buy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(code);
        dialog.findViewById(R.id.confirm).performClick();
        // The reset comes after the confirm click. It clears toasts from earlier redeem calls, so
        // the wait below only passes on the toast produced by this code's server reply.
        ShadowToast.reset();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bookcaseSearchAndMarketOpenBookDetails() throws Exception {
        // The session is cleared so the bookcase loads in guest state, independent of sign-ins
        // left by other tests.
        MyApp.instance.logout();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        RecyclerView latest = home.findViewById(R.id.rv_latest);
        assertTrue(Screens.waitFor(() -> latest.getChildCount() > 0));
        latest.getChildAt(0).performClick();
        // The first bookcase row opens book 4, as ordered by the server's latest list.
        assertEquals(4, shadowOf(home).getNextStartedActivity().getIntExtra("bookId", 0));

        home.findViewById(R.id.image_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Searching with an empty field only produces a toast, and no request is sent. The query
        // is typed afterwards and searched again.
        search.findViewById(R.id.right).performClick();
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search)).setText("数学");
        search.findViewById(R.id.right).performClick();
        RecyclerView found = search.findViewById(R.id.rv);
        assertTrue(Screens.waitFor(() -> found.getChildCount() == 1));
        assertTrue(Screens.texts(found, new ArrayList<>()).contains("高等数学"));
        found.getChildAt(0).performClick();
        assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("bookId", 0));

        home.findViewById(R.id.book_more).performClick();
        assertTrue(home.findViewById(R.id.market).isActivated());
        // Idling the main looper lets the market fragment, shown after the tab switch, load its
        // URL into the WebView.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = home.findViewById(R.id.web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(server.url()));
        // The served page must contain the JavaScript call, and the bridge method is then invoked
        // directly with the same argument the page would pass.
        assertTrue(page(url).contains("gotoDetail('3')"));
        ((BookMarketWebFragment.InJavaScriptLocalObj) shadowOf(web).getJavascriptInterface("AndroidInterface")).gotoDetail("3");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("bookId", 0));
    }

    @Test
    public void detailShowsTheBookAndItsTabs() {
        MyApp.instance.logout();
        BookDetailActivity a = detail(1);
        assertEquals("大学语文", text(a, R.id.bookName));
        assertEquals("主编：王晓明", text(a, R.id.tv_author));
        assertEquals("出版社：城南大学出版社", text(a, R.id.tv_publisher));
        assertEquals("定价：39.80", text(a, R.id.price));
        // The resource area lists its item texts in order, and the chapter list is expected to
        // have 3 groups.
        assertEquals("[课件1, 拓展阅读1]", Screens.texts(a.findViewById(R.id.resource_container), new ArrayList<>()).toString());
        assertEquals(3, ((ExpandableListView) a.findViewById(R.id.expand_list)).getExpandableListAdapter().getGroupCount());

        // The intro tab hides the chapter list and loads the book intro into tv_info as data. The
        // author tab loads different text into the same WebView.
        a.findViewById(R.id.content_info).performClick();
        assertFalse(shown(a, R.id.expand_list));
        WebView info = a.findViewById(R.id.tv_info);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("精选古今名篇"));
        a.findViewById(R.id.author_info).performClick();
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("王晓明，城南师范学院文学院教授"));
    }

    @Test
    public void collectTogglesTheBookOnTheServer() {
        UserInfo u = Screens.signIn("13800020001", "student");
        BookDetailActivity a = detail(4);
        // The same button toggles. The first tap adds a collects row and the second removes it,
        // each confirmed by its own toast before the table is checked.
        tap(a.findViewById(R.id.collect));
        assertTrue(Screens.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(has("collects", u, 4));

        tap(a.findViewById(R.id.collect));
        assertTrue(Screens.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(has("collects", u, 4));
    }

    @Test
    public void trialOpensTheOpenChaptersOnly() throws Exception {
        UserInfo u = Screens.signIn("13800020002", "student");
        // Book 1 is read online. Before purchase, trial is shown, the buy button offers a purchase
        // code, and the classes entry is hidden.
        BookDetailActivity a = detail(1);
        assertTrue(shown(a, R.id.trial));
        assertEquals("使用购书码", text(a, R.id.buy));
        assertFalse(shown(a, R.id.classes));

        tap(a.findViewById(R.id.trial));
        Intent reader = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("大学语文", reader.getStringExtra("title"));
        // The trial is recorded on the server after the reader Intent is started, so the table is
        // polled rather than checked once.
        assertTrue(Screens.waitFor(() -> has("trials", u, 1)));
        // The trial URL serves the open chapter's text but not the locked chapter's text.
        String html = page(reader.getStringExtra("url"));
        assertTrue(html.contains("学而时习之"));
        assertFalse(html.contains("床前明月光"));

        ExpandableListView mulu = a.findViewById(R.id.expand_list);
        // The group position picks the chapter. Position 1 is locked, so it only toasts and starts
        // nothing, while position 0 opens the reader.
        mulu.performItemClick(null, 1, 0);
        assertEquals("当前章节不可试读", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        mulu.performItemClick(null, 0, 0);
        assertEquals(WebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyAPurchaseCodeForTheBookUnlocksIt() throws Exception {
        UserInfo u = Screens.signIn("13800020003", "student");
        BookDetailActivity a = detail(3);
        // The reader URL is built by hand with the same parameters the app uses. This checks that
        // the locked content is withheld before any code is redeemed.
        String reader = server.url() + "/book?apikey=" + MyApp.API_KEY + "&bookId=3&userId=" + u.pkid + "&userType=student";
        assertFalse(page(reader).contains("会计要素"));
        assertEquals("购书码无效", redeem(a.findViewById(R.id.buy), "HT0003-WRONG"));
        // A valid code registered for book 1 is refused on book 3. The button label stays the same
        // and no purchases row is written.
        server.addPurchaseCode("HT0003-BOOK1", 1);
        assertEquals("该购书码不适用于本书", redeem(a.findViewById(R.id.buy), "HT0003-BOOK1"));
        assertEquals("使用购书码", text(a, R.id.buy));
        assertFalse(has("purchases", u, 3));

        server.addPurchaseCode("HT0003-BOOK3", 3);
        // A code for this book unlocks it: the label changes to start reading, trial is hidden,
        // classes is shown, and a collects row is added along with the purchase.
        assertEquals("兑换成功", redeem(a.findViewById(R.id.buy), "HT0003-BOOK3"));
        assertEquals("开始阅读", text(a, R.id.buy));
        assertFalse(shown(a, R.id.trial));
        assertTrue(shown(a, R.id.classes));
        assertTrue(has("collects", u, 3));
        // A fresh detail screen shows the purchase came from the server, not from the earlier
        // screen's state. Reading a bought book records no trial.
        BookDetailActivity again = detail(3);
        assertEquals("开始阅读", text(again, R.id.buy));
        tap(again.findViewById(R.id.buy));
        assertTrue(page(shadowOf(again).getNextStartedActivity().getStringExtra("url")).contains("会计科目是对会计要素的具体分类"));
        assertFalse(has("trials", u, 3));
    }

    @Test
    public void downloadThenOpenInTheReader() {
        UserInfo u = Screens.signIn("13800020005", "student");
        // Book 2 is a downloadable file. Its button starts as a download and the classes entry
        // stays hidden until the book is owned.
        BookDetailActivity a = detail(2);
        TextView download = a.findViewById(R.id.download);
        assertEquals("下载", download.getText().toString());
        assertFalse(shown(a, R.id.classes));

        tap(download);
        // The download has finished once the button label changes. The file must then exist at the
        // FileUtil download path, and both purchase and collect rows are written.
        assertTrue(Screens.waitFor(() -> "开始阅读".contentEquals(download.getText())));
        File book = FileUtil.getDownloadBook("book2.epub");
        assertTrue(book.isFile());
        assertTrue(shown(a, R.id.classes));
        assertTrue(Screens.waitFor(() -> has("purchases", u, 2) && has("collects", u, 2)));

        // The second tap on the same button opens the downloaded file. Idling the looper lets the
        // start of KooReader, passed the file path, reach the queue.
        tap(download);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(KooReader.class.getName(), open.getComponent().getClassName());
        assertEquals(book.getPath(), open.getStringExtra("path"));
        KooReader reader = Robolectric.buildActivity(KooReader.class, open).setup().get();
        assertTrue(Screens.texts(reader.getWindow().getDecorView(), new ArrayList<>()).contains("高等数学"));
    }

    @Test
    public void guestIsSentToLoginBeforeCollectTrialOrDownload() {
        // As a guest, each of trial, collect and download starts LoginActivity instead. The
        // download leaves no file behind.
        MyApp.instance.logout();
        BookDetailActivity online = detail(1);
        tap(online.findViewById(R.id.trial));
        assertEquals(LoginActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        tap(online.findViewById(R.id.collect));
        assertEquals(LoginActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
        BookDetailActivity file = detail(2);
        tap(file.findViewById(R.id.download));
        assertEquals(LoginActivity.class.getName(), shadowOf(file).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FileUtil.getDownloadBook("book2.epub").exists());
    }

    @Test
    public void classesOfABookListAndOpenCreation() {
        UserInfo t = Screens.signIn("13800020006", "teacher");
        // The teacher is marked verified on the server before set_class is called. The invite code
        // the server returns is then expected on the class row.
        server.setTeacherVerify(t.pkid, 1);
        String code = Screens.call("/api/teacher/set_class", "title", "语文一班", "bookId", "1")
                .getAsJsonObject("data").get("inviteCode").getAsString();
        BookClassesActivity a = Robolectric.buildActivity(BookClassesActivity.class,
                new Intent().putExtra("bookId", 1)).setup().visible().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        assertTrue(Screens.waitFor(() -> rv.getChildCount() == 1));
        assertEquals(Arrays.asList("语文一班", "邀请码：" + code), Screens.texts(rv, new ArrayList<>()));

        TextView create = a.findViewById(R.id.create);
        assertEquals("创建班级", create.getText().toString());
        tap(create);
        assertTrue(Screens.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreationClassActivity.class.getName(), next.getComponent().getClassName());
        // The book id reaches CreationClassActivity as the String "1", while the other screens
        // here receive it as an int extra.
        assertEquals("1", next.getStringExtra("bookId"));
    }

    @Test
    public void shareTabsAndCollectDoNothingWhenTheBookIsUnknown() {
        Screens.signIn("13800020007", "student");
        // Built without detail(), because for an unknown id the title never fills. The not-found
        // toast is the signal that loading has ended.
        BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("bookId", 999)).setup().visible().get();
        assertTrue(Screens.waitFor(() -> "书籍不存在".equals(ShadowToast.getTextOfLatestToast())));
        // Tapping share, the tabs and collect must leave the screen as it was, and the title stays
        // empty.
        for (int id : new int[]{R.id.share, R.id.content_info, R.id.mulu, R.id.collect}) {
            tap(a.findViewById(id));
        }
        assertEquals("", text(a, R.id.bookName));
    }
}
