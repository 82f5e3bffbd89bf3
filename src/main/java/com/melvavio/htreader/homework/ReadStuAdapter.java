/*
 * Adapts a list of student entries to rows showing an avatar, a nickname, a status label and a
 * score that appears only for some entries. Status codes become labels through statuMap, and the
 * status also sets the label's enabled and activated states. Clicks on the status label go to the
 * listener set with setOcl. Each label carries its row position as its tag, so that listener can
 * find the entry.
 */
package com.melvavio.htreader.homework;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadStuAdapter extends BaseAdapter {
    private Context mContext;
    private List<ReadStuData.DataBean> mList;

    public ReadStuAdapter(Context context, List<ReadStuData.DataBean> list) {
        this.mContext = context;
        this.mList = list;
        statuMap.put(0, "待批阅");
        statuMap.put(1, "打回重做");
        statuMap.put(3, "统计完成");
        statuMap.put(4, "已打回");
    }

    /**
     * This listener is attached only when a row is first inflated, so setOcl must be called before
     * the list builds its rows.
     */
    View.OnClickListener ocl;

    public void setOcl(View.OnClickListener ocl) {
        this.ocl = ocl;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ReadStuData.DataBean getItem(int location) {
        return mList.get(location);
    }

    /**
     * Maps a status code to its label, with entries for 0, 1, 3 and 4 filled in by the
     * constructor. A code with no entry gives null, which the TextView shows as empty text.
     */
    Map<Integer, String> statuMap = new HashMap<>();

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadStuData.DataBean bean = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stulist_readstu, parent, false);
            holder.mHeaderIM = convertView.findViewById(R.id.image_title);
            holder.mNameTV = convertView.findViewById(R.id.tv_name);
            holder.statuTx = convertView.findViewById(R.id.tv_statu);
            holder.scoreTx = convertView.findViewById(R.id.tv_score);
            holder.scoreTx.setVisibility(View.GONE);
            holder.statuTx.setOnClickListener(ocl);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflate, because a recycled row may now stand for a
        // different position.
        holder.statuTx.setTag(position);
        // Cleared explicitly so a recycled row does not keep the previous student's name.
        if (!TextUtils.isEmpty(bean.getNickname())) {
            holder.mNameTV.setText(bean.getNickname());
        } else {
            holder.mNameTV.setText("");
        }
        // With no image path, the avatar falls back to a drawable chosen by sex: 0 gives icon_man
        // and any other value gives icon_woman.
        if (!TextUtils.isEmpty(bean.getHeadImg())) {
            Glide.with(mContext).load(Const.GET_IMAGE + bean.getHeadImg()).into(holder.mHeaderIM);
        } else if (!TextUtils.isEmpty(bean.getHeadImg())) {
            Glide.with(mContext).load(Const.GET_IMAGE + bean.getHeadImg()).into(holder.mHeaderIM);
        } else {
            holder.mHeaderIM.setImageResource(bean.getSex() == 0 ? R.drawable.icon_man : R.drawable.icon_woman);
        }
        // The score shows only for type 2 entries with a status above 0. For example, type 2 with
        // status 3 shows the score followed by 分, while status 0 hides it.
        if (bean.getType() != 2 || bean.getStatus() <= 0) {
            holder.scoreTx.setVisibility(View.GONE);
        } else {
            holder.scoreTx.setVisibility(View.VISIBLE);
            holder.scoreTx.setText(bean.getScore() + "分");
        }
        holder.statuTx.setText(statuMap.get(bean.getStatus()));
        // Only status 1 leaves the label enabled, and only status 0 marks it activated. Both
        // states are reset on every bind, so recycled rows do not keep old values.
        holder.statuTx.setEnabled(bean.getStatus() == 1);
        holder.statuTx.setActivated(bean.getStatus() == 0);
        return convertView;
    }

    class ViewHolder {
        ImageView mHeaderIM;
        TextView mNameTV;
        TextView statuTx;
        TextView scoreTx;
    }
}
