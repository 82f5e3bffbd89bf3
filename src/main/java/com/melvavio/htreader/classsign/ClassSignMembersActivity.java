/*
 * Lists the members of one sign, either those who signed or those who did not, chosen by the flag
 * extra. onCreate reads pkId, classId and flag from the intent, sets the title from flag, and
 * calls loadData. loadData posts all three values to the members endpoint and hands the returned
 * list to MAdapter. MAdapter binds each entry to a recycled row holding avatar, name and, for the
 * signed list, the sign time. Pulling the list down runs loadData again.
 */
package com.melvavio.htreader.classsign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.MyCallback;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.SignUserList;
import com.melvavio.htreader.util.DateUtils;
import com.melvavio.htreader.util.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class ClassSignMembersActivity extends MyActivity {
    PullToRefreshListView listView;
    MAdapter adapter;
    String pkId;
    String classId;
    String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        back();
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.getRefreshableView().setFooterDividersEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        adapter = new MAdapter(this);
        listView.setAdapter(adapter);
        pkId = getIntent().getStringExtra("pkId");
        classId = getIntent().getStringExtra("classId");
        flag = getIntent().getStringExtra("flag");
        // flag must be present in the intent: "1" titles the list as signed, and any other value
        // titles it as not signed.
        if (flag.equals("1")) {
            title("已签到列表");
        } else {
            title("未签到列表");
        }
        loadData();
    }


    public void loadData() {
        // The sign id is sent here under the lower-case name pkid.
        OkHttpUtils.post().url(Const.Class_Sign_Members)
                .addParams("apikey", MyApp.API_KEY)
                .addParams("pkid", pkId)
                .addParams("classId", classId)
                .addParams("flag", flag).build().execute(new MyCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                listView.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                listView.onRefreshComplete();
                SignUserList result = GsonUtils.from(response, SignUserList.class);
                // On error 0 the adapter's list is replaced and the empty view hidden; otherwise
                // the empty view is shown and any rows already loaded stay in place.
                if (result.getError() == 0) {
                    adapter.setDataList(result.getData());
                    findViewById(R.id.empty).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    class MAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<SignUserList.DataBean> dataList;

        public MAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list, as before the first successful load, counts as empty, so getItem is
            // never reached with no data.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public SignUserList.DataBean getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Replaces the whole list rather than appending to it, then asks the list view to redraw.
         */
        public void setDataList(List<SignUserList.DataBean> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once, and its child views are cached in an ItemHolder stored as
            // the tag, so recycled rows skip findViewById.
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sign_user, parent, false);
                holder = new ItemHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.timeTx = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            SignUserList.DataBean data = getItem(position);
            holder.name.setText(data.getStatename());
            // With a non-empty headimg, the avatar loads from Const.GET_IMAGE plus that path;
            // otherwise a stock icon is used, so sex 0 gives icon_man and any other value gives
            // icon_woman.
            if (!TextUtils.isEmpty(data.getHeadimg())) {
                Glide.with(context).load(Const.GET_IMAGE + data.getHeadimg()).into(holder.img);
            } else {
                holder.img.setImageResource(data.getSex() == 0 ? R.drawable.icon_man : R.drawable.icon_woman);
            }
            // Only the signed list fills the time text, formatting the stamp from getTime through
            // DateUtils.stampToDate.
            if (flag.equals("1")) {
                holder.timeTx.setText(DateUtils.stampToDate(data.getTime()));
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one row, kept as that row's tag by getView.
     */
    class ItemHolder {
        private ImageView img;
        private TextView name;
        private TextView timeTx;
    }
}
