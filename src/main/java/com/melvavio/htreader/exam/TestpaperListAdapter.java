/*
 * Renders test paper entries as item_exam_list rows showing title and creation time. It reuses row
 * views through a ViewHolder stored in each view's tag. A null list counts as zero rows, and
 * setmList swaps in a new list and redraws.
 */
package com.melvavio.htreader.exam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.util.List;

public class TestpaperListAdapter extends BaseAdapter {
    List<TestpaperList.DataBean> mList;
    public TestpaperListAdapter(List<TestpaperList.DataBean> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public TestpaperList.DataBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position, not the id, to tell rows
        // apart.
        return 0;
    }

    /**
     * Stores the given list reference and triggers a redraw at once.
     */
    public void setmList(List<TestpaperList.DataBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position,  View convertView,  ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up the views only when there is no recycled row; a reused row gets
        // its holder back from the tag.
        if(convertView ==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_list,parent,false);
            holder.mTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        TestpaperList.DataBean bean = getItem(position);
        holder.mTitle.setText(bean.getTestTitle());
        holder.tv_time.setText(bean.getTestPaperCreatetime());
        return convertView;
    }
    class ViewHolder {
        TextView mTitle;
        TextView tv_time;
    }
}
