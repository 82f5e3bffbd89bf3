/*
 * Shows each sign-in record as a two-line row: the start time first, then signed over total.
 */
package com.melvavio.htreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.bean.ClassSignListInfo;

import java.util.List;

/**
 * Ended sign-ins: start time and how many signed.
 */
public class ClassSignListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<ClassSignListInfo.Data> mList;

    public ClassSignListAdapter(Activity context, List<ClassSignListInfo.Data> list) {
        mContext = context;
        // The caller's list is kept, not copied, so later changes to it appear after
        // notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ClassSignListInfo.Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; both lines are set on every
            // call, so a reused row never keeps old text.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ClassSignListInfo.Data data = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText("签到时间：" + data.getStartTime());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("已签到：" + data.getSignNum() + "/" + data.getTotalNum());
        return convertView;
    }
}
