/*
 * Lists the user's books from one of two endpoints, chosen by the "type" extra: 1 means purchased
 * and any other value means collected. getData posts the API key, user id and a page size of 40.
 * It reads the reply into a raw HashMap through Gson, so nested objects come back as LinkedTreeMap
 * and numbers as Number. A reply with code 0 replaces data and builds a new ShelfAdapter. Tapping
 * a row opens BookDetailActivity with that row's bookId. onResume reloads the list, so on first
 * launch both onCreate and onResume send a request.
 */
package com.melvavio.htreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.internal.LinkedTreeMap;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.util.GsonUtils;
import com.melvavio.htreader.util.MyToast;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class BookLoveActivity extends MyActivity {

    private ListView list;
    private ShelfAdapter adapter;
    /**
     * Rows from the last successful reply, or null before the first one. The adapter and the click
     * handler both read it.
     */
    ArrayList data;

    /**
     * Read once in onCreate; it picks both the title and list_URL.
     */
    private int type;//type=1表示已购，否则表示收藏
    String list_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_love);
        list = (ListView) findViewById(R.id.list);
        // A missing extra gives 0, which shows the collected list.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            title("已购");
            list_URL = Const.mUrl + "/api/book/purchased/list";

        } else {
            title("收藏");
            list_URL = Const.mUrl + "/api/htbookcollectlog/list";

        }
        // Comes after list_URL is set, since getData posts to it.
        getData();
        back();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Gson turns each JSON object inside a raw HashMap into a LinkedTreeMap, hence
                // this cast.
                LinkedTreeMap item = (LinkedTreeMap) data.get(position);
                // Gson reads untyped JSON numbers as Double, so this goes through Number. For
                // example, 12.0 becomes 12 with intValue.
                Number number = (Number) item.get("bookId");
                Intent intent = new Intent();
                intent.setClass(context, BookDetailActivity.class);//应该是详情
                intent.putExtra("bookId", Integer.valueOf(number.intValue()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        OkHttpUtils.post()
                .url(list_URL + "")
                .addParams("apikey", MyApp.API_KEY)
                .addParams("userId", String.valueOf(MyApp.USER_ID))
                .addParams("pageSize", "40")
                .build()
                .execute(new MyCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        MyToast.showShort(e.getLocalizedMessage());
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Shown before each request and dismissed in onAfter, which runs after
                        // both success and error.
                        showProgress();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap map = GsonUtils.from(response, HashMap.class);
                        // Code 0 marks success. Any other code shows the empty view and leaves the
                        // adapter from earlier, if there is one.
                        if (((Number) map.get("code")).intValue() == 0) {
                            data = (ArrayList) map.get("data");
                            // A new adapter for each reply reads the data field as it now stands.
                            adapter = new ShelfAdapter();
                            list.setAdapter(adapter);
                            // A successful reply with no rows shows the empty view.
                            if (data.size() == 0) {
                                setEmpty(true);
                            }
                        } else {
                            setEmpty(true);
                        }

                    }
                });
    }

    class ShelfAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public ShelfAdapter() {
            this.inflater = LayoutInflater.from(BookLoveActivity.this);
        }

        @Override
        public int getCount() {
            // Returns 0 while data is still null, before any reply has arrived.
            return data == null ? 0 : data.size();
        }

        @Override
        public LinkedTreeMap getItem(int position) {
            return (LinkedTreeMap) data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used by this list, so each row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Reuses the holder stored in the tag of a recycled row, so the lookups run only once
            // for each inflated view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_localbook, parent, false);
                holder.icon = convertView.findViewById(R.id.cover);
                holder.name = convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LinkedTreeMap item = getItem(position);
            String imagePath = (String) item.get("litpic");
            String bookTitle = (String) item.get("title");
            holder.name.setText(bookTitle);
            // The cover address is Const.GET_IMAGE followed by the row's litpic path. For example,
            // a litpic of "a.jpg" loads Const.GET_IMAGE + "a.jpg".
            Glide.with(context).load(Const.GET_IMAGE + imagePath).apply(option).into(holder.icon);
            return convertView;
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * Default Glide options, set when the activity is built, so they exist before any row is
     * drawn.
     */
    RequestOptions option = new RequestOptions();

}
