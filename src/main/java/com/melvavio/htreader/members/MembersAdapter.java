/*
 * List adapter for member rows with an avatar, a name and an optional checkbox and delete icon.
 * Both optional controls share one click listener set through `setOcl` and carry the row's
 * `Member` as their tag, so the listener can tell which member was tapped.
 */
package com.melvavio.htreader.members;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.R;

import java.util.List;

public class MembersAdapter extends BaseAdapter {

    List<Member> dataList;
    boolean checkable, delable;
    View.OnClickListener onClickListener;

    public MembersAdapter(List<Member> list, boolean checkable, boolean delable) {
        this.dataList = list;
        this.checkable = checkable;
        this.delable = delable;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Member getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot tell members apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_member_sel, viewGroup, false);
            holder = new ItemHolder();
            holder.img = view.findViewById(R.id.img);
            holder.name = view.findViewById(R.id.name);
            // The optional views are looked up only on first inflation; `checkable` and `delable`
            // are fixed at construction, so a recycled view always has the same controls.
            if (checkable) {
                holder.check = view.findViewById(R.id.check);
                holder.check.setVisibility(View.VISIBLE);
                // The listener is attached only when a row is inflated, so `setOcl` must be called
                // before the list first draws; rows created earlier keep a null listener even when
                // recycled.
                holder.check.setOnClickListener(onClickListener);
            }
            if (delable) {
                holder.del = view.findViewById(R.id.del);
                holder.del.setVisibility(View.VISIBLE);
                holder.del.setOnClickListener(onClickListener);
            }
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();
        Member member = getItem(i);
        // An empty image path falls back to a local icon chosen by sex: 0 gives the man icon and
        // any other value the woman icon.
        if (!TextUtils.isEmpty(member.getHeadImg()))
            Glide.with(view).load(Const.GET_IMAGE + member.getHeadImg()).into(holder.img);
        else
            holder.img.setImageResource(member.getSex() == 0 ?
                    R.drawable.icon_man : R.drawable.icon_woman);
        holder.name.setText(member.getStateName());
        if (checkable) {
            // The tag is reset on every bind because a recycled checkbox may now belong to a
            // different member.
            holder.check.setTag(member);
            holder.check.setChecked(member.isCheck());
            holder.check.setEnabled(member.isEnable());
        }
        if (delable) {
            holder.del.setTag(member);
        }
        return view;
    }

    public void setOcl(View.OnClickListener l) {
        onClickListener = l;
    }

    static class ItemHolder {
        ImageView img;
        TextView name;
        CheckBox check;
        ImageView del;
    }
}
