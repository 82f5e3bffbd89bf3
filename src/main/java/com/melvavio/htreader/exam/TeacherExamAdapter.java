/*
 * Binds exam entries to item_exam_list rows with each exam's title and time range. The " - end"
 * part is added only when an end time is present. Both text views get the accent color when the
 * entry's start flag is 0 and dark_deep otherwise. Rows are recycled through a ViewHolder kept in
 * the view tag, and the list is the caller's own instance.
 */
package com.melvavio.htreader.exam;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.util.List;

public class TeacherExamAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExamListInfo.DataBean> mList;

    public TeacherExamAdapter(Context context, List<ExamListInfo.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ExamListInfo.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against the parent without attaching keeps the root layout parameters from
            // item_exam_list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_list, parent, false);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamListInfo.DataBean item = mList.get(position);
        holder.mTitle.setText(item.getExamTitle());
        String s="";
        // TextUtils.isEmpty treats null and "" alike. A start of "08:00" with no end shows
        // "08:00"; with an end of "09:00" it shows "08:00 - 09:00".
        if (!TextUtils.isEmpty(item.getExamEndTime())) s=" - " + item.getExamEndTime();
        holder.tv_time.setText(item.getExamStartTime() +s);

        int selectedColor = mContext.getResources().getColor(R.color.colorAccent);
        int normalColor = mContext.getResources().getColor(R.color.dark_deep);
        
        // Both branches set both colors, because a recycled row keeps whatever colors its previous
        // item left.
        if (item.getIsStart() == 0) {
            holder.mTitle.setTextColor(selectedColor);
            holder.tv_time.setTextColor(selectedColor);
        } else {
            holder.mTitle.setTextColor(normalColor);
            holder.tv_time.setTextColor(normalColor);
        }

        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView tv_time;
    }

}
