/*
 * Binds a list of exam entries to item_exam_list rows, showing each exam's title and its start and
 * end times joined by " - ". It holds the caller's list by reference, so the owner mutates that
 * list and then calls notifyDataSetChanged. getItem and the row binding both index straight into
 * it.
 */
package com.melvavio.htreader.exam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StuExamAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExamListInfo.DataBean> mList;

    public StuExamAdapter(Context context, List<ExamListInfo.DataBean> list) {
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
        // Recycled rows carry their ViewHolder in the view tag, so only a newly inflated row pays
        // for findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_exam_list, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExamListInfo.DataBean item = mList.get(position);
        holder.mTitle.setText(item.getExamTitle());
        holder.tv_time.setText(item.getExamStartTime() + " - " + item.getExamEndTime());


        return convertView;
    }

    class ViewHolder {
        TextView mTitle;
        TextView tv_time;
    }

    /**
     * Parses the string as epoch milliseconds and formats it in the device's default time zone.
     * For example, "0" gives 1970-01-01 00:00 on a UTC device. A null or non-numeric string throws
     * NumberFormatException.
     */
    public static String stampToDate(String time) {
        String res;
        //设置时间模板
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        //创建Long数据，并赋值
        long timestap = new Long(time);
        //转换日期
        res = simpleDateFormat.format(new Date(timestap));
        return res;
    }

}
