/*
 * Fills the student list rows, each with a nickname, an avatar and a check mark for status 1. Row
 * views are recycled through a ViewHolder kept in the view's tag.
 */
package com.melvavio.htreader.homeworkAndExam;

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

import java.util.List;

public class StudentAdapter extends BaseAdapter {
    private Context mContext;
    private List<StudentsInfo.DataBean> mList;

    public StudentAdapter(Context context, List<StudentsInfo.DataBean> list) {
        this.mContext = context;
        this.mList = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list, parent, false);
            holder.mHeaderIM = (ImageView) convertView.findViewById(R.id.image_title);
            holder.mNameTV = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checked = (ImageView) convertView.findViewById(R.id.checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag();
        }
        StudentsInfo.DataBean model = mList.get(position);
        // An empty nickname clears the text explicitly, so a recycled row does not keep the
        // previous student's name.
        if (!TextUtils.isEmpty(model.getNickname())) {
            holder.mNameTV.setText(model.getNickname());
        } else {
            holder.mNameTV.setText("");
        }
        // The avatar comes from headimg first and then from headImg, each appended to
        // Const.GET_IMAGE. With neither set, a default drawable is chosen by sex: 0 gives the man
        // icon and any other value gives the woman icon.
        if (!TextUtils.isEmpty(model.getHeadimg())) {
            Glide.with(mContext)
                    .load(Const.GET_IMAGE +model.getHeadimg())
                    .into(holder.mHeaderIM);
        }else if(!TextUtils.isEmpty(model.getHeadImg())){
            Glide.with(mContext)
                    .load(Const.GET_IMAGE +model.getHeadImg())
                    .into(holder.mHeaderIM);
        }else {
            holder.mHeaderIM.setImageResource(model.getSex()==0?R.drawable.icon_man:R.drawable.icon_woman);
        }
        // Status 1 is the value the list screen treats as already reviewed.
        holder.checked.setVisibility(model.getStatus()==1?View.VISIBLE:View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView mNameTV;
        ImageView mHeaderIM;
        ImageView checked;
    }
}
