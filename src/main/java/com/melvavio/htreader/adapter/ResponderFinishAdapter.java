/*
 * Shows finished responder records as title and time rows in an AdapterView, reusing rows through
 * a ViewHolder kept in the view tag. The list is fixed at construction and there is no setter, so
 * changes go into that same list followed by notifyDataSetChanged.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.responder.ResponderFinishInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.List;

public class ResponderFinishAdapter extends BaseAdapter {
    private List<ResponderFinishInfo.Data> mList;
    public ResponderFinishAdapter(Context context, List<ResponderFinishInfo.Data> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return mList.size();
    }

    @Override
    public ResponderFinishInfo.Data getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View v;
        if (view == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_responder_finish_list, viewGroup, false);
            holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) v.getTag();
        }
        ResponderFinishInfo.Data item = getItem(i);
        holder.tv_title.setText(item.getTitle());
        // The record's createTime goes through DateUtils.stampToDate to produce the displayed
        // text.
        holder.tv_time.setText(DateUtils.stampToDate(item.getCreateTime()));
        return v;
    }
    class ViewHolder {
        TextView tv_title,tv_time;
    }
}
