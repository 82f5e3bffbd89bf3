/*
 * Binds a list of ResCate.DataBean categories to rows that show only each category's title,
 * reusing a row's ViewHolder through the view tag. The list is held by reference, so a caller that
 * passes its own list sees pushData's clears and additions in it.
 */
package com.melvavio.htreader.resourse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.util.ArrayList;
import java.util.List;

public class ResCateAdapter extends BaseAdapter {

    private List<ResCate.DataBean> dataList;

    public ResCateAdapter(List<ResCate.DataBean> dataList) {
        this.dataList = dataList;
    }

    public void setDataList(List<ResCate.DataBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ResCate.DataBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void pushData(List<ResCate.DataBean> list, boolean append) {
        // Creates a fresh list when none is held; after that the adapter no longer shares a list
        // with whoever built it.
        if (dataList == null) dataList = new ArrayList<>();
        if (!append) {
            // In replace mode the old items are dropped before the new batch is added.
            dataList.clear();
        }

        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pub_res, parent, false);
            holder.titleTx = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTx.setText(getItem(position).getCateTitle());
        return convertView;
    }

    class ViewHolder {
        TextView titleTx;
    }
}
