/*
 * End-to-end Robolectric tests of the bookshelf, trial, notes and downloaded-book screens running
 * against LocalServer. Each test signs in, or prepares files and reader database rows directly,
 * then builds the activity and uses Screens.waitFor until the server's answers show up as text in
 * the view tree. downloaded copies a server epub into the app's download folder, and addNotes
 * inserts rows into the bookmarks table of kooreader.db for that file's book. The @After hook
 * drains the app's pending requests so their answers cannot reach the next test.
 */
package com.melvavio.htreader;

import androidx.appcompat.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.android.kooreader.KooReader;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.melvavio.htreader.activity.BookDetailActivity;
import com.melvavio.htreader.activity.LocalBooksNewActivity;
import com.melvavio.htreader.activity.LocalTrialListActivity;
import com.melvavio.htreader.activity.MyBookListActivity;
import com.melvavio.htreader.activity.MyNotesActivity;
import com.melvavio.htreader.activity.MyNotesListActivity;
import com.melvavio.htreader.activity.NewWebViewActivity;
import com.melvavio.htreader.activity.NoteDetailActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier gives lists room to lay out more rows at once, so getChildAt and the
 * text walk can see them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ShelfTest {

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Started once for the class; tests read its files and tables and add purchases to it
     * directly.
     */
    static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start();
    }

    static List<String> shown(View v) {
        return Screens.texts(v, new ArrayList<>());
    }

    /** A downloaded copy of the server's book file, as the detail screen leaves it. */
    static File downloaded(int bookId) throws Exception {
        // Names match the server's uploads: bookId 2 copies uploads/books/book2.epub into
        // book2.epub. If the server has no such file, get returns null and Files.write throws.
        File file = FileUtil.getDownloadBook("book" + bookId + ".epub");
        Files.write(file.toPath(), server.files().get("uploads/books/book" + bookId + ".epub"));
        return file;
    }

    /** Notes the reader keeps for the book in the collection (the reading screen is a stand-in): text, quote;;positions, time. */
    static long addNotes(File book, Object... notes) {
        BookCollectionShadow collection = new BookCollectionShadow();
        collection.bindToService(RuntimeEnvironment.getApplication(), () -> { });
        // The collection's id for the file path becomes book_id on every inserted row, and it is
        // returned so the caller can check the rows later.
        long id = collection.getBookByFile(book.getPath()).getId();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("kooreader.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // notes is read in triples: the note text, the quote followed by ";;" positions, and the
        // creation time in milliseconds. The time must be a long literal, because the Long cast
        // throws on an Integer.
        for (int i = 0; i < notes.length; i += 3) {
            ContentValues v = new ContentValues();
            v.put("book_id", id);
            v.put("text", (String) notes[i]);
            v.put("original_text", (String) notes[i + 1]);
            v.put("creation_time", (Long) notes[i + 2]);
            db.insert("bookmarks", null, v);
        }
        db.close();
        return id;
    }

    @Test
    public void bookshelfTabsListTrialCollectedAndBoughtBooks() {
        UserInfo u = Screens.signIn("13800020101", "student");
        BooksTest.tap(BooksTest.detail(1).findViewById(R.id.trial));
        BooksTest.tap(BooksTest.detail(3).findViewById(R.id.trial));
        // Lets both trial requests finish before the shelf loads, so the trial tab sees them.
        Screens.settle();
        // Books 1 and 3 are trials, 4 is collected and 2 is bought; each tab waits for a title
        // from its own set.
        Screens.call("/api/xskt/v2/get/user/book/collect", "id", "4");
        server.addPurchase(u.pkid, 2);

        MyBookListActivity shelf = Robolectric.buildActivity(MyBookListActivity.class).setup().visible().get();
        ViewPager2 pager = shelf.findViewById(R.id.pager);
        assertTrue(Screens.waitFor(() -> shown(pager).contains("大学语文")));
        TabLayout tabs = shelf.findViewById(R.id.tab);
        tabs.getTabAt(1).select();
        assertTrue(Screens.waitFor(() -> shown(pager).contains("经典阅读")));
        tabs.getTabAt(2).select();
        assertTrue(Screens.waitFor(() -> shown(pager).contains("高等数学")));
        assertFalse(shown(pager).contains("经典阅读"));

        // FragmentStateAdapter tags its fragments "f" plus the item id, so with default ids "f2"
        // is the third tab's fragment.
        RecyclerView bought = shelf.getSupportFragmentManager().findFragmentByTag("f2").getView().findViewById(R.id.rv);
        bought.getChildAt(0).performClick();
        Intent next = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("bookId", 0));

        tabs.getTabAt(1).select();
        // Collecting book 3 on its detail screen while the collected tab is selected must make
        // that tab show it as well.
        BookDetailActivity detail = BooksTest.detail(3);
        BooksTest.tap(detail.findViewById(R.id.collect));
        assertTrue(Screens.waitFor(() -> shown(pager).contains("基础会计")));

        LocalTrialListActivity trials = Robolectric.buildActivity(LocalTrialListActivity.class).setup().visible().get();
        ListView list = trials.findViewById(R.id.grid);
        // The list must hold exactly the two trial titles, with book 3's title first, so position
        // 0 is expected to open bookId 3.
        assertTrue(Screens.waitFor(() -> Arrays.asList("基础会计", "大学语文").equals(shown(list))));
        // nextTap has to come right before the item click so that the throttled click is not
        // swallowed.
        Screens.nextTap();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent read = shadowOf(trials).getNextStartedActivity();
        assertEquals("基础会计", read.getStringExtra("title"));
        assertTrue(read.getStringExtra("url").contains("bookId=3&") && read.getStringExtra("url").contains("&isTrial=true"));
    }

    @Test
    public void notesListDetailAndExport() throws Exception {
        UserInfo u = Screens.signIn("13800020102", "student");
        downloaded(2);
        TextView download = BooksTest.detail(4).findViewById(R.id.download);
        BooksTest.tap(download);
        // The button's label changing means book4.epub has finished downloading into the folder
        // that addNotes reads from.
        assertTrue(Screens.waitFor(() -> "开始阅读".contentEquals(download.getText())));
        File book = FileUtil.getDownloadBook("book4.epub");
        addNotes(book, "童年的春天", "那是一个温暖的春天。;;3;;7", 1700000000000L,
                "想起故乡", "我冒了严寒;;9;;2", 1700000600000L);

        MyNotesActivity notes = Robolectric.buildActivity(MyNotesActivity.class).setup().visible().get();
        ListView books = notes.findViewById(R.id.grid);
        assertTrue(Screens.waitFor(() -> books.getAdapter() != null && shown(books).contains("经典阅读")));
        // Book 2 was also written to the download folder but has no notes, so only the one book is
        // listed.
        assertEquals(1, books.getAdapter().getCount());
        Screens.nextTap();
        books.performItemClick(books.getChildAt(0), 0, 0);
        Intent open = shadowOf(notes).getNextStartedActivity();
        assertEquals(book.getPath(), open.getStringExtra("path"));

        MyNotesListActivity list = Robolectric.buildActivity(MyNotesListActivity.class, open).setup().visible().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        assertTrue(Screens.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 2));
        List<String> texts = shown(rows);
        // The newer note (creation time 1700000600000 against 1700000000000) comes first. Each
        // note takes three text rows: its label, the quote without its ";;" positions, and a time
        // line. So index 3 begins the second note.
        assertEquals("笔记：想起故乡", texts.get(0));
        assertEquals("我冒了严寒", texts.get(1));
        assertTrue(texts.get(2).startsWith("(添加于"));
        assertEquals("笔记：童年的春天", texts.get(3));

        // The detail checks below expect this click to open the older note.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        Intent note = shadowOf(list).getNextStartedActivity();
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, note).setup().visible().get();
        List<String> detailTexts = shown(detail.getWindow().getDecorView());
        assertTrue(detailTexts.contains("童年的春天"));
        assertTrue(detailTexts.contains("那是一个温暖的春天。"));

        // Tapping the right button must upload the notes and open a web view on the saved file.
        // The server records a notes row whose file points at the uploaded text.
        list.findViewById(R.id.right).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent synced = shadowOf(list).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), synced.getComponent().getClassName());
        Map<String, Object> saved = server.table("notes").stream()
                .filter(n -> String.valueOf(n.get("userId")).equals(String.valueOf(u.pkid))).findFirst().get();
        String exported = new String(server.files().get(saved.get("file")), "UTF-8");
        // The exported text uses CRLF line ends, keeps the newest note first, and drops the
        // quote's positions.
        assertTrue(exported.startsWith("笔记：想起故乡\r\n我冒了严寒\r\n"));
        assertTrue(exported.contains("笔记：童年的春天\r\n那是一个温暖的春天。\r\n"));
        assertTrue(synced.getStringExtra("url").endsWith((String) saved.get("file")));
        // The file is named after the book id, 4.
        assertTrue(((String) saved.get("file")).endsWith("/4.txt"));
    }

    @Test
    public void downloadedBooksOpenAndRemoveWithTheirNotes() throws Exception {
        // The permission is granted before the activity is built, so the screen finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        File math = downloaded(2);
        // Only book 2 gets a note; its id is used at the end to check that the note and the book
        // rows were removed.
        long id = addNotes(math, "极限", "函数是数学的基本概念;;1;;1", 1700000000000L);
        downloaded(4);

        LocalBooksNewActivity local = Robolectric.buildActivity(LocalBooksNewActivity.class).setup().visible().get();
        ListView list = local.findViewById(R.id.grid);
        assertTrue(Screens.waitFor(() -> shown(list).contains("高等数学") && shown(list).contains("经典阅读")));
        // The row order is not fixed, so the row holding the math title is found by reading the
        // first row's texts.
        int at = shown(list.getChildAt(0)).contains("高等数学") ? 0 : 1;

        Screens.nextTap();
        list.performItemClick(list.getChildAt(at), at, 0);
        // Runs the work posted by the click before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent read = shadowOf(local).getNextStartedActivity();
        assertEquals(KooReader.class.getName(), read.getComponent().getClassName());
        assertEquals(math.getPath(), read.getStringExtra("path"));

        // The long-click listener is invoked directly with the same row and position that the item
        // click used.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown(ask.getWindow().getDecorView()).contains("删除书籍?"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(math.exists());
        // After the deletion the list must shrink to the one remaining book.
        assertTrue(Screens.waitFor(() -> shown(list).equals(java.util.Collections.singletonList("经典阅读"))));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("kooreader.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Removing the book also deletes its bookmarks and its books row for the id that addNotes
        // returned.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "bookmarks", "book_id = ?", new String[]{"" + id}));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "books", "id = ?", new String[]{"" + id}));
        db.close();
    }
}
