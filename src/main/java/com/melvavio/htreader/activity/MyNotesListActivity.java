/*
 * Lists the bookmarks of one book, opened with the path and optional bookId that MyNotesActivity
 * passes, and lets the user export them. loadData binds to the library service, finds the book by
 * its path and fetches its bookmarks in reversed order. When there are any, it attaches the
 * adapter and sets the right-hand label. Tapping that label writes all bookmarks to a text file
 * named after bookId and uploads it; a reply with error 0 opens the returned URL in a web view.
 * Tapping a row opens NoteDetailActivity with that bookmark's note, quoted text and timestamp.
 */
package com.melvavio.htreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.BookSysc;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.utils.FileUtil;
import com.ixleria.android.kooreader.libraryService.BookCollectionShadow;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.Bookmark;
import com.ixleria.kooreader.book.BookmarkQuery;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class MyNotesListActivity extends MyActivity{
    PullToRefreshListView listView;
    /**
     * Bookmarks of the current book, filled in loadData's service callback; the field is null
     * until then.
     */
    List<Bookmark> dataList;
    String bookId;
    String path;
    /**
     * Bound in loadData and released in onStop.
     */
    BookCollectionShadow bookShadow = new BookCollectionShadow();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes_list);
        back();
        listView = findViewById(R.id.list);
        // Pull-to-refresh is turned off, so the view acts as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count one extra leading row in the wrapped list, so one is
                // subtracted to index dataList; the first bookmark arrives as position 1.
                Bookmark model = dataList.get(position-1);
                Intent intent = new Intent();
                intent.setClass(context, NoteDetailActivity.class);
                intent.putExtra("note",model.getText());
                intent.putExtra("original",model.getOriginalText());
                intent.putExtra("time",model.getCreationTimestamp());
                startActivity(intent);
            }
        });
        // bookId is absent when the cover log had no three-part entry for this file; here it is
        // used only to name the export file.
        bookId = getIntent().getStringExtra("bookId");
        path = getIntent().getStringExtra("path");
        loadData();
    }

    @Override
    public void onClick(View clickView) {
        super.onClick(clickView);
        // Export runs from the right-hand view, whose label loadData sets only when bookmarks
        // exist.
        if (clickView.getId() == R.id.right){
            File file = getNoteFile();
            upload(file);
        }
    }

    /**
     * Sends the file as multipart form data together with the API key and user id.
     */
    public void upload(File file) {
        progressDialog.show();
        OkHttpUtils
                .post()
                .url(Const.mUrl +"/api/book/upload_notes_v148")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", MyApp.USER_ID + "")
                .addFile("file", file.getName(), file)
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is dismissed for every reply, before the error code is
                        // checked.
                        progressDialog.dismiss();
                        BookSysc model = GsonUtils.from(response, BookSysc.class);
                        if (model.getError() == 0) {
                            Intent intent = new Intent();
                            intent.setClass(context, NewWebViewActivity.class);
                            intent.putExtra("url",model.getUrl());
                            startActivity(intent);
                        }
                    }
                });
    }

    //获取笔记文件
    public File getNoteFile(){
        // Overwrites bookId + ".txt" with four CRLF-terminated lines per bookmark: the note after
        // the notes label, the quoted text up to the first ";;", the creation time formatted by
        // DateUtils, and a blank line. A quote stored as "abc;;xyz" is written as "abc".
        File file = FileUtil.getNoteFile(context,bookId + ".txt");
        FileWriter fw;
        try {
            fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);

            // Written in dataList's display order, which loadData reversed.
            for (Bookmark model: dataList) {
                //第一行笔记内容
                bw.write("笔记：" + model.getText());
                bw.write("\r\n");
                //第二行笔记引用内容
                bw.write(model.getOriginalText().split(";;")[0]);
                bw.write("\r\n");
                //第三行时间戳
                String timestamp = DateUtils.stampToDate(model.getCreationTimestamp() + "");
                bw.write(timestamp);
                bw.write("\r\n");
                //空行
                bw.write("\r\n");
            }
            bw.flush();
            bw.close();
            fw.close();
        } catch (IOException e) {
            // The exception is only printed; the file is still returned to the caller, possibly
            // partly written.
            e.printStackTrace();
        }
        return file;
    }

    @Override
    protected void onStop() {
        super.onStop();
        bookShadow.unbind();
    }

    /**
     * Everything runs inside the service-binding callback; the adapter and the right-hand label
     * are set only when at least one bookmark is found.
     */
    public void loadData(){
        showProgress();
        bookShadow.bindToService(context, new Runnable() {
            @Override
            public void run() {
                Book book = bookShadow.getBookByFile(path);
                title(book.getTitle());
                dataList = bookShadow.bookmarks(new BookmarkQuery(book, 100));
                if (!dataList.isEmpty()){
                    // Reversed before the adapter is attached, so display, click handling and
                    // export all use this order.
                    Collections.reverse(dataList);
                    listView.setAdapter(new NotesAdapter());
                    right("导出");
                }
                setEmpty(dataList.isEmpty());
                dismissProgress();
            }
        });
    }
    class ViewHolder{
        TextView notesTx,textTx,timeTx;
    }
    /**
     * Adapter that indexes dataList directly; its positions start at zero, unlike the list's click
     * positions.
     */
    class NotesAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public NotesAdapter() {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Bookmark getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_mynotes, container,false);
                holder.notesTx = view.findViewById(R.id.notes);
                holder.textTx = view.findViewById(R.id.text);
                holder.timeTx = view.findViewById(R.id.time);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            Bookmark model = getItem(position);
            // A null or empty note shows the notes label with a "none" marker instead.
            if(TextUtils.isEmpty(model.getText())) {
                holder.notesTx.setText("笔记：无");
            }else{
                holder.notesTx.setText("笔记："+model.getText());
            }
            // Only the part before the first ";;" of the original text is shown, matching the
            // export file.
            holder.textTx.setText(model.getOriginalText().split(";;")[0]);
            // The timestamp is passed to DateUtils as a decimal string and shown in parentheses
            // after the added-at label.
            holder.timeTx.setText("(添加于"+DateUtils.stampToDate(model.getCreationTimestamp() + "")+")");

            return view;
        }
    }
}
