/*
 * Shows the current user's trial-read books, stored as a JSON list of BookInfo in shared
 * preferences under USER_ID + "trialbook". getDownloadBooks loads that list into dataList, and
 * ShelfAdapter shows each entry's name and a cover loaded with Glide. Tapping a row calls
 * saveTrial to move the book to the front of the stored list, then opens its reading page in
 * WebActivity. Long-pressing removes the entry from the stored list. If a downloaded file exists,
 * it also drops the matching Book and its bookmarks from the collection service and deletes the
 * file. handler refreshes the list after a removal.
 */
package com.melvavio.htreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.WebActivity;
import com.melvavio.htreader.bean.BookInfo;
import com.melvavio.htreader.util.DownloadUtil;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.melvavio.htreader.util.SPUtils;
import com.melvavio.htreader.utils.ClickUtil;
import com.ixleria.android.kooreader.ListDataSave;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.ixleria.kooreader.book.Book;

import java.io.File;
import java.util.List;

public class LocalTrialListActivity extends MyActivity {
    private ListView listView;
    private ShelfAdapter adapter;
    /**
     * Bound only to remove a downloaded trial book; unbound in onStop.
     */
    private BookCollectionShadow myCollection=new BookCollectionShadow();
    /**
     * Built once from the user id current at creation; saveTrial builds the same key
     * independently.
     */
    String key= MyApp.USER_ID+"trialbook";
    RequestOptions option = new RequestOptions();
    /**
     * Mirror of the stored list; row positions index it directly.
     */
    private List<BookInfo> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localbook);
        back();
        title("我的试读");
        listView = findViewById(R.id.grid);
        adapter = new ShelfAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                openBook(adapter.getItem(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_error_outline_black)
                        .setTitle("删除试读书籍?")
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The entry is removed here first and the shortened list is written back
                        // with commit, so the stored order keeps matching the displayed rows.
                        BookInfo removed = dataList.remove(position);
                        MyApp.sp.edit().putString(key, GsonUtils.parse(dataList)).commit();
                        // The refresh and success toast are sent before the file check, so they
                        // appear even when no downloaded file exists.
                        handler.sendEmptyMessage(0);

                        // The local file's location comes from the key and the entry's file name;
                        // without a file, only the list entry is removed.
                        File file = DownloadUtil.getDownloadFile(context,key, removed.getFname());
                        if(!file.exists()){
                            return;
                        }

                        // Same cleanup as the download screen: clear the "bm"+id bookmarks, remove
                        // the Book, then delete the file even if no Book matched.
                        myCollection.bindToService(context, new Runnable() {
                            @Override
                            public void run() {
                                Book book = myCollection.getBookByFile(file.getPath());
                                if (book != null) {
                                    ListDataSave.clearMarks(context, "bm" + book.getId()); //清除书签
                                    myCollection.removeBook(book, true);
                                }
                                file.delete();

                            }
                        });
                    }
                });
                builder.show();
                return true;
            }
        });
        // The same image is shown while a cover loads and when loading fails.
        option.error(R.mipmap.icon_book_error).placeholder(R.mipmap.icon_book_error)
        ;
        option.centerCrop();
        getDownloadBooks();
    }

     /**
      * Returning false also passes the message to Handler.handleMessage, which the base class
      * leaves empty.
      */
     Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
         @Override
         public boolean handleMessage(Message msg) {
             if (msg.what == 0) {
                 adapter.notifyDataSetChanged();
                 setEmpty(dataList.isEmpty());
                 MyToast.showShort("删除成功");
             }
             return false;
         }
     });


    private void getDownloadBooks() {
        // The "[]" default makes a missing key load as an empty list rather than null.
        dataList = GsonUtils.from(MyApp.sp.getString(key, "[]"), new TypeToken<List<BookInfo>>() {
        }.getType());

        adapter.notifyDataSetChanged();
        setEmpty(dataList.isEmpty());
    }


    @Override
    protected void onStop() {
        super.onStop();
        myCollection.unbind();
    }

    public void openBook(BookInfo bookInfo) {
        // The %d slots require bookId and USER_ID to be integral values; the user type is
        // "teacher" or "student".
        String url = String.format(Const.host("https://reading.example/book?apikey=%s&bookId=%d&userId=%d&userType=%s"),
                MyApp.API_KEY, bookInfo.getBookId(), MyApp.USER_ID, MyApp.isTeacher() ? "teacher" : "student");

        // showAi is true only when the stored check_status equals 1.
        boolean isShowQuestion = SPUtils.getInt(context, "check_status") == 1;
        String link = url + "&isTrial=true";
        String url2 = link + "&showAi=" + isShowQuestion;

        // Saved before launching, so the book heads the stored list the next time it is loaded.
        saveTrial(bookInfo);
        System.out.println(url2);
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        intent.putExtra("url", url2);
        intent.putExtra("title", bookInfo.getName());

        startActivity(intent);
    }

    /**
     * Puts the book at the front of the current user's trial list.
     */
    public static void saveTrial(BookInfo bookInfo) {
        // Recomputed here so the static method works without an activity instance.
        String key = MyApp.USER_ID + "trialbook";

        List<BookInfo> list = GsonUtils.from(MyApp.sp.getString(key, "[]"), new TypeToken<List<BookInfo>>() {
        }.getType());

       // Removes at most one earlier entry with the same bookId. The break stops the for-each
       // right after the removal, which avoids a ConcurrentModificationException.
       for(BookInfo books:list){
           if(books.getBookId()==bookInfo.getBookId()){
               list.remove(books);
               break;
           }
       }

        // Example: stored [B, A], saving A gives [A, B]; saving a new C gives [C, B, A].
        list.add(0, bookInfo);
        MyApp.sp.edit().putString(key, GsonUtils.parse(list)).commit();
    }


    class ShelfAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater.from(LocalTrialListActivity.this);

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public BookInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_localbook, parent, false);
                holder.icon = convertView.findViewById(R.id.cover);
                holder.name = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BookInfo fileInfo = getItem(position);
            holder.name.setText(fileInfo.getName());
            // The cover URL is the GET_IMAGE prefix followed by the entry's picUrl.
            Glide.with(context).load(Const.GET_IMAGE + fileInfo.getPicUrl()).apply(option).into(holder.icon);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }

}
