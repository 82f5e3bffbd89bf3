/*
 * Shows discussions in a ListView, one row per entry with its title, creation time and reply
 * count. getView inflates item_discuss_ing_list only for new rows and keeps the three TextViews in
 * a ViewHolder tag for reuse. It then fills them from the entry at that position. The list is held
 * by reference, not copied.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.discuss.DiscussListInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.List;

public class DiscussIngAdapter extends BaseAdapter {

    private Context mContext;
    private List<DiscussListInfo.Data> mList;

    public DiscussIngAdapter(Context context, List<DiscussListInfo.Data> datas) {
        mContext = context;
        mList = datas;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public DiscussListInfo.Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discuss_ing_list, parent, false);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiscussListInfo.Data data = mList.get(position);
        holder.tv_title.setText(data.getTitle());
        // The time text comes from DateUtils.stampToDate applied to the entry's createTime.
        holder.tv_time.setText(DateUtils.stampToDate(data.getCreateTime()));
        // The count is wrapped in a fixed label; for example, nums = 3 gives "评论数：3 条".
        holder.tv_num.setText("评论数："+data.getNums()+" 条");
        return convertView;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_num;
    }

}
