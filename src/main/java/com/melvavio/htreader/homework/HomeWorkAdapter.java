/*
 * Adapts a list of homework entries to rows that show the title and a start-to-end time range,
 * reusing row views through a holder kept in the view tag.
 */
package com.melvavio.htreader.homework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.HomeWorkInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.List;

public class HomeWorkAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private List<HomeWorkInfo.Data> mList;

    public HomeWorkAdapter(Context context, List<HomeWorkInfo.Data> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public HomeWorkInfo.Data getItem(int location) {
        return mList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only once. A recycled row gets its holder
        // back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_homework_list, null);
            holder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mTimeTV = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeWorkInfo.Data data = mList.get(position);

        holder.mTitleTV.setText(data.getClassworkTitle());
        // Each timestamp is formatted separately with DateUtils.stampToDate before the two are
        // joined into one range string.
        holder.mTimeTV.setText(DateUtils.stampToDate(data.getStartTime()) + " - " + DateUtils.stampToDate(data.getEndTime()));
        return convertView;
    }

    class ViewHolder {
        TextView mTitleTV;
        TextView mTimeTV;
    }
}
