/*
 * Lists the sub-categories of one resource category and opens ResListActivity for the tapped one.
 * The category arrives serialized under res, and its subclass list feeds a ResCateAdapter; bookId
 * and classId are only passed on to the next screen.
 */
package com.melvavio.htreader.resourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.melvavio.htreader.utils.ClickUtil;

public class ResSubCataActivity extends MyActivity {
    private PullToRefreshListView mListView;
    private ResCate.DataBean res;
    private int cateId;
    private ResCateAdapter adapter;
    private String classId;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_res);
        back();
        res = (ResCate.DataBean) getIntent().getSerializableExtra("res");
        title(res.getCateTitle());
        cateId = res.getPkid();
        classId = getIntent().getStringExtra("classId");
        bookId = getIntent().getStringExtra("bookId");
        mListView = findViewById(R.id.list);
        // Pull-to-refresh is turned off because the list comes entirely from the intent and is not
        // reloaded here.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new ResCateAdapter(res.getSubclass());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps that ClickUtil.isFastClick flags are dropped, so a quick double tap does
                // not open two list screens.
                if(ClickUtil.isFastClick()) return;
                // PullToRefreshListView counts its own header as row 0, so the first sub-category
                // arrives as i = 1 and maps to adapter item 0.
                ResCate.DataBean res = adapter.getItem(i - 1);
                Intent intent = new Intent();
                intent.setClass(context, ResListActivity.class);
                intent.putExtra("cateName", res.getCateTitle());
                intent.putExtra("bookId", bookId);
                intent.putExtra("classId", classId);
                // The int pkid is sent as a string because ResListActivity reads cateId with
                // getStringExtra.
                intent.putExtra("cateId", "" + res.getPkid());
                startActivity(intent);
            }
        });
    }
}
