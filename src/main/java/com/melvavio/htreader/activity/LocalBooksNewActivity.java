/*
 * Lists the .epub files in the download directory, newest first, and lets the user open or delete
 * each one. Once the storage permission is granted, getDownloadBooks fills fileList and refreshes
 * ShelfAdapter. The adapter's getView asks getBook to bind to the book collection service and look
 * up each file's Book, then set the row's title and cover through getCover. Tapping a row opens
 * the matching Book in the reader. Long-pressing asks for confirmation, removes the Book and its
 * bookmarks, deletes the file and posts message 0 to handler, which rescans the directory. The
 * service binding these calls share is released in onStop.
 */
package com.melvavio.htreader.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.utils.ClickUtil;
import com.melvavio.htreader.utils.FileUtil;
import com.ixleria.android.kooreader.KooReader;
import com.ixleria.android.kooreader.ListDataSave;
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
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LocalBooksNewActivity extends MyActivity {
    private ListView listView;
    private ShelfAdapter adapter;

    /**
     * Configured in onCreate with a placeholder image and center cropping.
     */
    RequestOptions option = new RequestOptions();
    /**
     * Newest-first .epub files; indices equal list row positions, so the click handlers index into
     * it directly. Null until the permission callback scans the directory, which getCount treats
     * as an empty list.
     */
    List<File> fileList;
    /**
     * Shared service connection: every lookup binds through it and runs its Runnable once bound;
     * onStop unbinds it.
     */
    BookCollectionShadow myCollection;
    PluginCollection pluginCollection;
    AndroidImageSynchronizer imageSynchronizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localbook);
        back();
        title("下载");
        myCollection = new BookCollectionShadow();
        // Used by getCover to read a Book's cover image.
        pluginCollection = PluginCollection.Instance(Paths.systemInfo(context));
        // Loads cover proxies that are not yet synchronized, so getCover can draw them later.
        imageSynchronizer = new AndroidImageSynchronizer(this);
        listView = findViewById(R.id.grid);
        adapter = new ShelfAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // openBook resolves this path to a Book only after the service binds.
                openBook(fileList.get(position).getPath());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_error_outline_black)
                        .setTitle("删除书籍?")
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // position is captured from the long-press, so this is the file shown in
                        // that row when the dialog opened.
                        File file = fileList.get(position);
                        myCollection.bindToService(context, new Runnable() {
                            @Override
                            public void run() {
                                Book book = myCollection.getBookByFile(file.getPath());
                                if (book != null) {
                                    // Bookmarks are keyed by "bm" plus the book id (id 42 gives
                                    // "bm42"), so they are cleared while the Book is still at
                                    // hand, before removeBook.
                                    ListDataSave.clearMarks(context, "bm" + book.getId()); //清除书签
                                    myCollection.removeBook(book, true);
                                }
                                // The file is deleted even when the collection holds no Book for
                                // it.
                                file.delete();
                                // The toast and rescan go through handler, which runs on the main
                                // looper, so the UI update happens on the UI thread whichever
                                // thread runs this callback.
                                handler.sendEmptyMessage(0);

                            }
                        });


                    }
                });
                builder.show();
                return true;
            }
        });
        option.placeholder(R.mipmap.icon_book_error);
        option.centerCrop();
        // The list stays empty until access is granted, because getDownloadBooks is called only
        // from onGranted at startup.
        requestPermisson();

    }

    /**
     * Handles only what == 0, which the delete callback sends: it shows the success toast and then
     * rescans the directory.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                MyToast.showShort("删除成功");
                getDownloadBooks();
            }
        }
    };

    Map<String, String> bookLog = null;

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the binding made by openBook, getBook and the delete callback.
        myCollection.unbind();
    }

    private void openBook(String path) {
        myCollection.bindToService(context, new Runnable() {
            @Override
            public void run() {

                // A path that isn't in the collection yields null, and then nothing opens.
                Book book = myCollection.getBookByFile(path);
                if (book == null) {
                    return;
                }
                System.out.println(new Gson().toJson(book));
                System.out.println(book.getTitle());
                KooReader.openBookActivity(context, book, null);
            }
        });

    }

    /**
     * Fills one row asynchronously: the title and cover are set only after the service binds and
     * returns a Book for this file. If no Book is found, the row's views are left as they are.
     */
    public void getBook(File file, TextView title, ImageView imageView) {
        myCollection.bindToService(context, new Runnable() {
            @Override
            public void run() {
                Book book = myCollection.getBookByFile(file.getPath());

                if (book != null) {
                    System.out.println(book.getTitle());
                    title.setText(book.getTitle());

                    getCover(book, imageView);
                }
            }
        });
    }

    /**
     * Only ZLImageProxy covers are drawn; a null cover or any other image type leaves the view
     * unchanged. A synchronized proxy is decoded at once into a bitmap bounded by 300×300.
     * Otherwise the same decoding runs after imageSynchronizer finishes loading the proxy.
     */
    private void getCover(Book book, ImageView mCoverView) {
        final ZLImage image = CoverUtil.getCover(book, pluginCollection);
        if (image == null) {
            return;
        }
        if (image instanceof ZLImageProxy) {
            final ZLImageProxy proxy = (ZLImageProxy) image;


            if (proxy.isSynchronized()) {
                Bitmap coverBitmap = ((ZLAndroidImageManager) ZLAndroidImageManager.Instance()).getImageData(image).getBitmap(300, 300);
                mCoverView.setImageBitmap(coverBitmap);
            } else {
                proxy.startSynchronization(imageSynchronizer, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap coverBitmap = ((ZLAndroidImageManager) ZLAndroidImageManager.Instance()).getImageData(image).getBitmap(300, 300);
                        mCoverView.setImageBitmap(coverBitmap);
                    }
                });
            }
        }
    }


    private void getDownloadBooks() {
        // Keeps names ending in ".epub"; the test is case-sensitive, so "A.EPUB" is skipped.
        File[] files = FileUtil.getDownloadDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".epub");
            }
        });
        // listFiles returns null when the directory is missing or can't be listed; an empty array
        // keeps fileList non-null. Arrays.asList gives a fixed-size list, which in-place sorting
        // still allows.
        fileList = Arrays.asList(files == null ? new File[0] : files);
        // Orders by descending modification time. Example: with times 200 and 100,
        // compare(200-file, 100-file) finds 200 < 100 false and returns -1, so the 200 file goes
        // to index 0.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.lastModified() < o2.lastModified()) {
                    return 1;
                }
                return -1;
            }
        });

        adapter.notifyDataSetChanged();
        // Shows the empty state when no .epub file was found.
        setEmpty(fileList.isEmpty());


    }


    public void requestPermisson() {

        // Requests all-files storage access. onGranted scans the download directory; onDenied
        // shows a toast and leaves the list unloaded.
        XXPermissions.with(context)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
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


    /**
     * Reads fileList on every call, so assigning a new list and calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    class ShelfAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(LocalBooksNewActivity.this);

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public File getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and keeps the view lookups in
            // a ViewHolder tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_localbook, parent, false);
                holder.icon = convertView.findViewById(R.id.cover);
                holder.name = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            File fileInfo = getItem(position);
            // Each time a row is shown, a new service lookup starts, so the title and cover are
            // re-read while scrolling.
            getBook(fileInfo, holder.name, holder.icon);

            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }

}
