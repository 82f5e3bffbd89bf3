/*
 * Binds member records to item_member_list rows for an AdapterView, reusing inflated rows through
 * a ViewHolder kept as the row tag. Each row shows a name and a head image, loaded with Glide or
 * replaced by an icon chosen by sex. A delete icon is shown only when MyApp.isTeacher() is true.
 * Taps on that icon go to the listener given to setOcl, which can read the row's member from the
 * icon's tag.
 */
package com.melvavio.htreader.adapter;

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
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.members.MemberInfo;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private List<MemberInfo.Data> mList;
    private Context mContext;
    /**
     * Shared by every delete icon. getView attaches it on each bind, so setting it later only
     * affects rows bound after that.
     */
    View.OnClickListener ocl;

    public MemberAdapter(Context context, List<MemberInfo.Data> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {

        // A null list, from the constructor or setData(null), counts as empty instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    public void setData(List<MemberInfo.Data> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public MemberInfo.Data getItem(int i) {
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
            v = LayoutInflater.from(mContext).inflate(R.layout.item_member_list, viewGroup, false);
            holder.mHeaderIM = (ImageView) v.findViewById(R.id.image_title);

            holder.mNameTV = (TextView) v.findViewById(R.id.tv_name);
            holder.del = (ImageView) v.findViewById(R.id.del);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) v.getTag();
        }
        MemberInfo.Data data = mList.get(i);
        // Both branches set the text, so a recycled row never keeps the previous member's name.
        if (!TextUtils.isEmpty(data.getNickname())) {
            holder.mNameTV.setText(data.getStatueName());
        } else {
            holder.mNameTV.setText("");
        }
        if (!TextUtils.isEmpty(data.getHeadImg())) {
            Glide.with(mContext).load(Const.GET_IMAGE + data.getHeadImg()).into(holder.mHeaderIM);
        } else {
            // Used only when there is no head image path: sex code 1 selects the woman icon and
            // any other value the man icon.
            if (data.getSex() == 1) {
                holder.mHeaderIM.setImageResource(R.drawable.icon_woman);
            } else {
                holder.mHeaderIM.setImageResource(R.drawable.icon_man);
            }
        }

        holder.del.setVisibility(MyApp.isTeacher()?View.VISIBLE:View.GONE);
        // The member object rides on the icon so one shared listener can tell which row was
        // tapped.
        holder.del.setTag(data);
        holder.del.setOnClickListener(ocl);
        return v;
    }

    public void setOcl(View.OnClickListener ocl) {
        this.ocl = ocl;
    }

    class ViewHolder {
        ImageView mHeaderIM,del;
        TextView mNameTV;
    }
}
