/*
 * Shows the EPUB files from the download directory that the library service reports as having
 * bookmarks, and opens a notes list for the one the user taps. getDownloadBooks lists and sorts
 * the files. Once it is bound to the book collection service, it keeps only the bookmarked books
 * and posts message 0 to the main-thread handler, which attaches the adapter and hides the
 * progress dialog. It also loads a JSON map from the cover log file, keyed by file name, which
 * openBook uses to pass on a book id and name. Each row's view binds to the service again to fill
 * in its title and cover.
 */
package com.melvavio.htreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.DialogUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.FileUtil;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.ixleria.android.kooreader.util.AndroidImageSynchronizer;
import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;
import com.ixleria.klibrary.ui.android.image.ZLAndroidImageManager;
import com.ixleria.kooreader.Paths;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.CoverUtil;
import com.ixleria.kooreader.formats.PluginCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNotesActivity extends MyActivity{
    /**
     * Connection to the library service; it is bound in getDownloadBooks and getBook and released
     * in onStop.
     */
    BookCollectionShadow myCollection;
    PluginCollection pluginCollection;
    AndroidImageSynchronizer imageSynchronizer;
    /**
     * Files shown by the list. It first holds every .epub file in the download directory, then is
     * replaced by the bookmarked subset once the service answers; row positions index into it.
     */
    List<File> fileList;
    /**
     * Parsed cover log mapping a file name to a comma-separated string; when that string has
     * exactly three parts, the third is the book id.
     */
    Map<String, String> bookLog;
    /**
     * Glide request options, given an error placeholder and center crop in onCreate.
     */
    RequestOptions option = new RequestOptions();
    private ShelfAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localnotes);
        back();
        title("我的笔记");


        myCollection = new BookCollectionShadow();
        pluginCollection = PluginCollection.Instance(Paths.systemInfo(context));
        imageSynchronizer = new AndroidImageSynchronizer(this);
        listView = findViewById(R.id.grid);
        adapter = new ShelfAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops the click when ClickUtil reports it as too soon after the previous one, so
                // one tap opens the notes screen only once.
                if (ClickUtil.isFastClick()){
                    return;
                }
                openBook(fileList.get(position));
            }
        });
        option.placeholder(R.mipmap.icon_book_error).centerCrop();
        // Loading starts here; the list has no adapter until the handler receives message 0.
        getDownloadBooks();

        // These paths are only logged; books are looked up through FileUtil.getDownloadDir
        // instead.
        File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
        File sdCardDir2 = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);//获取下载目录
        System.out.println(sdCardDir.getPath());
        System.out.println(sdCardDir2.getPath());
    }

    @Override
    protected void onStop() {
        super.onStop();
        myCollection.unbind();
    }

    public void openBook(File file){
        // The lookup uses the bare file name, matching the keys of the cover log.
        String bookLogSource =  bookLog.get(file.getName());
        Intent intent = new Intent();
        intent.setClass(context, MyNotesListActivity.class);
        if (bookLogSource != null) {
            String[] bookSource = bookLogSource.split(",");
            int bookLogLenght = bookSource.length;
            // Only an entry with exactly three comma-separated parts supplies a bookId: for
            // "a,b,42" the extra is "42", while "a,b" passes none.
            if (bookLogLenght == 3) {
                intent.putExtra("bookId", bookLogSource.split(",")[2]);
            }
        }
        // bookName receives the whole log entry, or null when the file name is not in the log.
        intent.putExtra("bookName", bookLog.get(file.getName()));
        intent.putExtra("path", file.getPath());
        startActivity(intent);
    }

    private void getDownloadBooks() {
        // The dialog shown here is dismissed only by the handler's message 0.
        progressDialog.show();
        File bookDir = FileUtil.getDownloadDir();
        System.out.println("bookDir:"+bookDir.getPath());
        File[] files = bookDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Matching is case-sensitive, so a name ending in ".EPUB" is left out.
                return s.endsWith(".epub");
            }
        });
        // listFiles returns null when the directory is missing or unreadable, and an empty array
        // then yields an empty list. Arrays.asList gives a fixed-size list that can still be
        // sorted in place.
        fileList = Arrays.asList(files == null ? new File[0] : files);
        System.out.println("fileList:"+fileList.size());
        // Sorts by modification time, descending: a file changed at 2000 ms comes before one
        // changed at 1000 ms.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // newest first
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        final List<File> noteBookList = new ArrayList<>();

        // The runnable runs once the service connection is ready. It filters fileList by each
        // book's HasBookmark flag, keeping the newest-first order, and swaps in the filtered list
        // before notifying the handler.
        myCollection.bindToService(context, new Runnable() {
            @Override
            public void run() {
                for (File file : fileList){
                    Book book = myCollection.getBookByFile(file.getPath());
                    if (book != null && book.HasBookmark){
                        noteBookList.add(file);
                    }
                }
                fileList = noteBookList;
                // Posted to the main looper so that the adapter and the dialog are touched on the
                // UI thread.
                handler.sendEmptyMessage(0);
            }
        });

        //读取book log文件，获取book-name绑定关系
        File result = FileUtil.getCoverLogFile();
        FileInputStream in = null;
        try {
            in = new FileInputStream(result);
            // Reads the whole file in one read call sized by available(), then decodes it with the
            // platform default charset.
            byte[] bs = new byte[in.available()];
            in.read(bs);
            String bookMap = new String(bs);
            bookLog = GsonUtils.from(bookMap,new TypeToken<Map<String,String>>(){}.getType());
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing log file gives an empty map, so openBook finds no entry and passes no
            // bookId.
            bookLog = new HashMap<>();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm, then requests read access to external storage. On grant the book
     * list is reloaded; on denial a short toast is shown.
     */
    public void requestPermisson(){
        DialogUtil.confirmPerimssion(context, "本功能需要获取您的文件存储权限，用于获取本地书籍文件", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XXPermissions.with(context)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                getDownloadBooks();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                Toast.makeText(context, "没有文件权限", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Binds to the service on each call, which getView makes for every row it draws. The title and
     * cover are filled only when the service knows a book at that path.
     */
    public void getBook(final File file, final TextView titleTx,final ImageView image){
        myCollection.bindToService(context, new Runnable() {
            @Override
            public void run() {
                final Book book = myCollection.getBookByFile(file.getPath());
                if (book != null){
                    System.out.println(book.getTitle());
                    titleTx.setText(book.getTitle());
                    getCover(book,image);
                }
            }
        });
    }

    /**
     * Only proxy images are drawn. An already synchronized image is decoded at once; otherwise
     * decoding waits for the synchronizer's callback. A null cover or any other image type leaves
     * the view unchanged.
     */
    private void getCover(final Book book, final ImageView imageView){
        ZLImage zlImage = CoverUtil.getCover(book, pluginCollection);
       if (zlImage == null) {
            return;
        }
        if (zlImage instanceof ZLImageProxy) {
            ZLImageProxy img = (ZLImageProxy)zlImage;
            if (img.isSynchronized()) {
                // The image data is asked for a bitmap at a 300 by 300 target size.
                final Bitmap bitmap = ((ZLAndroidImageManager)ZLAndroidImageManager.Instance()).getImageData(zlImage).getBitmap(300, 300);
                imageView.setImageBitmap(bitmap);

            } else {
                img.startSynchronization(imageSynchronizer, new Runnable() {
                    public void run() {
                        final Bitmap bitmap = ((ZLAndroidImageManager)ZLAndroidImageManager.Instance()).getImageData(zlImage).getBitmap(300, 300);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Adapter over fileList. getCount reads the field on every call, so once the filtered list is
     * swapped in, the adapter reflects it.
     */
    class ShelfAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ShelfAdapter () {
            inflater = LayoutInflater.from(MyNotesActivity.this);
        }

        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        public File getItem(int i) {
            return fileList.get(i);
        }


        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a given row view and its holder, so findViewById runs only for newly inflated
         * rows.
         */
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_localbook, parent, false);
                holder.icon = view.findViewById(R.id.cover);
                holder.name = view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            getBook(getItem(i),holder.name,holder.icon);
            return view;
        }
    }

    /**
     * Only message 0 is handled; it is the completion signal sent from getDownloadBooks.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                listView.setAdapter(adapter);
                setEmpty(fileList);
                progressDialog.dismiss();
            }
        }
    };


    /**
     * Caches a row's cover and title views, stored as that row view's tag.
     */
    class ViewHolder{
        ImageView icon;
        TextView name;
    }
}
