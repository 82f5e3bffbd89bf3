/*
 * Runs book downloads through the system DownloadManager and moves each finished file into the
 * book directory. onStartCommand reads the book details from the start intent, rejects a book id
 * that is already in the static goingMap, and passes a BookInfo to download. download enqueues a
 * request that writes into a cache file and records the returned download id in goingMap. The
 * receiver registered in onCreate handles completion broadcasts: it removes the id from goingMap,
 * checks the final status with queryStatus, then either renames the cache file into place and
 * saves its info, or deletes the cache file.
 */
package com.melvavio.htreader.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.melvavio.htreader.bean.BookInfo;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.FileUtil;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyDownLoadServiceNew extends Service {

    DownloadManager downloadManager;
    public static final String id = "channel_1";
    public static final String channel_name = "书籍";
    /**
     * Keyed by the DownloadManager id. Entries are added in download and removed in the completion
     * receiver. Its values are scanned by book id to refuse a second request for a book that is
     * still downloading.
     */
    public static HashMap<Long, BookInfo> goingMap = new HashMap();//存放下载中的
    BookCollectionShadow bookShadow;
    /**
     * Broadcast actions for the rest of the app: ACTION_STRAT carries the download id in extra
     * "id", and ACTION_DOWN carries the book name in extra "name".
     */
    public static String ACTION_STRAT = "com.ht.download.start";
    public static String ACTION_DOWN = "com.ht.download.complete";


    public MyDownLoadServiceNew() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("cyd", "Download Service onDestroy");
        unregisterReceiver(mReceiver);
        if (bookShadow != null) {
            bookShadow.unbind();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing bookId extra reads as 0.
            int bookId = intent.getIntExtra("bookId", 0);
            String picUrl = intent.getStringExtra("picUrl");
            String url = intent.getStringExtra("url");
            String name = intent.getStringExtra("name");
            String fname = intent.getStringExtra("fname");
            Log.i("download : ", url);
            // Linear scan over the running downloads; on a matching book id it shows a toast and
            // returns without enqueueing anything.
            for (Map.Entry<Long, BookInfo> item : goingMap.entrySet()) {
                if (item.getValue().getBookId() == bookId) {
                    MyToast.showShort("正在下载中，请勿重复点击");
                    return super.onStartCommand(intent, flags, startId);
                }
            }
            BookInfo bookInfo = new BookInfo(bookId, url, name, fname, picUrl);
            download(bookInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void download(BookInfo bookInfo) {
        // An fname that is not a bare file name stops here silently, with no request, no map entry
        // and no broadcast.
        if (!isPlainFileName(bookInfo.getFname())) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bookInfo.getUrl()));
        request.setTitle(bookInfo.getName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        File file = FileUtil.getDownloadCacheFile(getApplicationContext(), bookInfo.getFname());
        // Any leftover cache file is removed first so the new download gets a free destination.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        // The id returned here keys goingMap, and it is the same id the completion broadcast later
        // delivers in EXTRA_DOWNLOAD_ID.
        long id = downloadManager.enqueue(request);
        goingMap.put(id, bookInfo);
        Intent intent = new Intent();
        intent.setAction(ACTION_STRAT);
        intent.putExtra("id", id);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        public void down(int bookId, String url, String name) {

        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // A missing extra gives -1. Any id not found in goingMap, such as a download
                // started elsewhere, ends at the null check below.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                BookInfo bookInfo = goingMap.get(downloadId);
                // The entry is removed before the status check, so both success and failure free
                // the book id for a new request.
                goingMap.remove(downloadId);
                if (bookInfo == null) {
                    return;
                }
                String bookName = bookInfo.getName();
                // A null name is replaced with a blank so the toasts don't show "null".
                if (bookName == null) {
                    bookName = "";
                }
                if (queryStatus(downloadId) == (DownloadManager.STATUS_SUCCESSFUL)) {
                    //下载完成后将文件移到书籍目录
                    File file = FileUtil.getDownloadCacheFile(getApplicationContext(), bookInfo.getFname());
                    File file1 = FileUtil.getDownloadBook(bookInfo.getFname());
                    // If the rename fails, nothing else happens: the cache file stays, with no
                    // broadcast, no saved info and no toast.
                    boolean b = file.renameTo(file1);

                    if (b) {
                        Intent intent2 = new Intent();
                        intent2.setAction(ACTION_DOWN);
                        intent2.putExtra("name", bookName);
                        sendBroadcast(intent2);
                        FileUtil.saveBookInfo(bookInfo.getFname(), bookName, bookInfo.getPicUrl(), bookInfo.getBookId() + "");
                        Toast.makeText(context, bookName + " 下载完成", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any status other than successful counts as failure, including -1 when the
                    // download row is gone.
                    FileUtil.getDownloadCacheFile(getApplicationContext(), bookInfo.getFname()).delete();
                    Toast.makeText(context, bookName + " 下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Accepts only a single path segment. For example, "book.txt" passes, while "a/b.txt", "..",
     * an empty string or null are rejected. This keeps the cache and book files inside their
     * directories.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }

    /**
     * Returns COLUMN_STATUS of the first row matching the id, or -1 when no row exists. The cursor
     * is closed in both cases.
     */
    private int queryStatus(long downloadId) {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(q);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            cursor.close();
        }
        return -1;
    }

}
