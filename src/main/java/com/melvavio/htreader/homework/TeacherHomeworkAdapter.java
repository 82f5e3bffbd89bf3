/*
 * Binds a list of HomeWorkInfo.Data items to rows that show each homework's title and its start
 * and end time, reusing row views through a ViewHolder stored in the view tag.
 */
package com.melvavio.htreader.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.HomeWorkInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.List;

public class TeacherHomeworkAdapter extends BaseAdapter {
    private List<HomeWorkInfo.Data> mList;

    LayoutInflater inflater;

    public TeacherHomeworkAdapter(Context context, List<HomeWorkInfo.Data> list,String memo) {
        super();
        // The list is held by reference, so the owner must call notifyDataSetChanged after
        // changing it.
        this.mList = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_homework_list, parent, false);

            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeWorkInfo.Data data = mList.get(position);
        holder.mTitle.setText(data.getClassworkTitle());
        // Both timestamps go through DateUtils.stampToDate and are joined with " - ", giving
        // "start - end" on one line.
        holder.tv_time.setText(DateUtils.stampToDate(data.getStartTime()) +" - "+ DateUtils.stampToDate(data.getEndTime()));

        return convertView;

    }

    class ViewHolder {
        TextView mTitle;
        TextView tv_time;
    }
}
