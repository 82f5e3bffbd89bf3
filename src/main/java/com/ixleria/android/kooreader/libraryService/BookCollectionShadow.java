/*
 * Keeps one row per book file and that book's bookmarks in a local SQLite database, reached
 * through one DatabaseHelper. bindToService must run before any other call, because it creates the
 * helper that getBookByFile, removeBook and bookmarks all use; unbind closes it. getBookByFile
 * looks a path up, inserts it with a title from PluginCollection when it is new, and returns a
 * Book whose HasBookmark flag comes from a bookmark count. removeBook and bookmarks work through
 * the same book id.
 */
package com.ixleria.android.kooreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.ixleria.kooreader.Paths;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.Bookmark;
import com.ixleria.kooreader.book.BookmarkQuery;
import com.ixleria.kooreader.formats.PluginCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The book collection, kept in the app's SQLite database "kooreader.db": table books (id, path, title)
 * and table bookmarks (id, book_id, text, original_text, creation_time in ms). A book is added the
 * first time its file is asked for.
 */
public class BookCollectionShadow {
    private Context myContext;
    private DatabaseHelper myHelper;

    /**
     * onBindAction runs on the main thread once the collection is open.
     */
    public void bindToService(Context context, Runnable onBindAction) {
        // The helper is built only once and from the application context, so repeated binds share
        // one database and keep no activity alive.
        if (myHelper == null) {
            myContext = context.getApplicationContext();
            myHelper = new DatabaseHelper(myContext);
        }
        // Posting means the action always runs later on the main thread, even when bindToService
        // is itself called there.
        new Handler(Looper.getMainLooper()).post(onBindAction);
    }

    public void unbind() {
        if (myHelper != null) {
            myHelper.close();
        }
    }

    public Book getBookByFile(String path) {
        // A null path, or one that is not a regular file, gives null and adds no row.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        SQLiteDatabase db = myHelper.getWritableDatabase();
        long id;
        String title;
        Cursor cursor = db.rawQuery("SELECT id, title FROM books WHERE path = ?", new String[]{path});
        try {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                title = cursor.getString(1);
            } else {
                File file = new File(path);
                title = PluginCollection.Instance(Paths.systemInfo(myContext)).readTitle(file);
                // readTitle gives null for non-epub files and may give an empty string; then the
                // name without its last extension is used: "Dune.epub" gives "Dune", while
                // ".notes" stays whole because its dot is at index 0.
                if (title == null || title.isEmpty()) {
                    String name = file.getName();
                    title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                }
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("title", title);
                id = db.insert("books", null, values);
            }
        } finally {
            cursor.close();
        }
        Book book = new Book(id, path, title);
        // True when at least one bookmarks row carries this id.
        book.HasBookmark = DatabaseUtils.queryNumEntries(db, "bookmarks", "book_id = ?", new String[]{String.valueOf(id)}) > 0;
        return book;
    }

    public void removeBook(Book book, boolean deleteFromDisk) {
        SQLiteDatabase db = myHelper.getWritableDatabase();
        String[] args = {String.valueOf(book.getId())};
        // Bookmarks go before the book row so none is left with a deleted id; the file is removed
        // only on request, and the result of delete is not checked.
        db.delete("bookmarks", "book_id = ?", args);
        db.delete("books", "id = ?", args);
        if (deleteFromDisk) {
            new File(book.getPath()).delete();
        }
    }

    public List<Bookmark> bookmarks(BookmarkQuery query) {
        List<Bookmark> list = new ArrayList<>();
        // Rows come in id order, which is insertion order, and at most query.limit of them.
        Cursor cursor = myHelper.getReadableDatabase().query("bookmarks",
                new String[]{"text", "original_text", "creation_time"}, "book_id = ?",
                new String[]{String.valueOf(query.book.getId())}, null, null, "id", String.valueOf(query.limit));
        try {
            while (cursor.moveToNext()) {
                list.add(new Bookmark(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "kooreader.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL, title TEXT)");
            db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
                    + " text TEXT, original_text TEXT NOT NULL DEFAULT '', creation_time INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
