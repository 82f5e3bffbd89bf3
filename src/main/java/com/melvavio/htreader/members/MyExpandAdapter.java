/*
 * Adapts a server `MembersGroupData` reply to an expandable list. Each group header shows the
 * title with a member count and shows or hides a marker view based on the group's exists flag.
 * Child rows show each member's avatar and nickname.
 */
package com.melvavio.htreader.members;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.R;

import java.util.List;

public class MyExpandAdapter extends BaseExpandableListAdapter {

    List<MembersGroupData.MemberGroup> groupList;
    MembersGroupData groupData;

    public MyExpandAdapter(MembersGroupData groupData) {
        this.groupData = groupData;
        this.groupList = groupData.getData();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The child count comes from the group's reported count, not its list size; if the count
        // is larger, `getChild` throws when the list expands.
        return groupList.get(i).getCount();
    }

    @Override
    public MembersGroupData.MemberGroup getGroup(int i) {
        return groupList.get(i);
    }

    @Override
    public Member getChild(int i, int i1) {
        return groupList.get(i).getData().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Positions double as ids, even though `hasStableIds` reports true.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_simple_group, viewGroup, false);
        }
        MembersGroupData.MemberGroup memberGroup = getGroup(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(memberGroup.getTitle() + " " + "(" + memberGroup.getCount() + "人)");
        // An exists value of 0 hides the marker, and any other value shows it.
        if (0 == memberGroup.getExists())
            view.findViewById(R.id.five).setVisibility(View.GONE);
        else
            view.findViewById(R.id.five).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        if (view == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_member_list, viewGroup, false);
            holder.img = view.findViewById(R.id.image_title);
            holder.name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();
        // The image URL is always built, even from an empty path; there is no sex-based fallback
        // here as there is in `MembersAdapter`.
        Glide.with(viewGroup.getContext()).load(Const.GET_IMAGE +getChild(i, i1).getHeadImg()).into(holder.img);
        holder.name.setText(getChild(i, i1).getNickname());
        return view;
    }

    class ItemHolder {
        ImageView img;
        TextView name;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
