/*
 * Feeds a two-level list of MuluBean nodes to an ExpandableListView: top-level nodes are the
 * groups, and their direct children are the rows, while deeper levels are not shown. A lock icon
 * appears on locked nodes unless setUnLock(true) has been called, and that call redraws the list.
 * The adapter does not expand or collapse groups itself. Tapping a group's arrow only reports the
 * position and current state to the OnActionListener, which must do the toggling. setMuluList does
 * not notify the list, so it must be called before the list first asks for counts.
 */
package com.melvavio.htreader.bookmarket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.util.List;

public class MuluGroupAdapter extends BaseExpandableListAdapter {

    public interface OnActionListener {
        /**
         * Receives the group position and whether the group was expanded at bind time, so the
         * receiver can collapse or expand it.
         */
        void onToggle(int popInt, boolean isGroupExpanded);
    }

    List<MuluBean> muluList;
    public boolean unLock;
    OnActionListener actionListener;

    public void setMuluList(List<MuluBean> muluList) {
        this.muluList = muluList;
    }

    @Override
    public int getGroupCount() {
        // muluList must be set before the list queries the adapter.
        return muluList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MuluBean treeNode = muluList.get(groupPosition);
        // Every group needs a non-null children list; an empty list means the group has no rows.
        return treeNode.children.size();
    }

    @Override
    public MuluBean getGroup(int groupPosition) {
        return muluList.get(groupPosition);
    }

    @Override
    public MuluBean getChild(int groupPosition, int childPosition) {
        return muluList.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and change when the data changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mulu, parent, false);
        }
        MuluBean treeNode = muluList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.text)).setText(treeNode.label);
        // The lock is shown only when the node is locked and the whole list has not been unlocked.
        convertView.findViewById(R.id.lock).setVisibility(treeNode.isLocked && !unLock ? View.VISIBLE : View.GONE);
        ImageView arrow = convertView.findViewById(R.id.arrow);
        // INVISIBLE keeps the arrow's space so that labels stay aligned in groups without
        // children.
        arrow.setVisibility(treeNode.children.isEmpty()? View.INVISIBLE : View.VISIBLE);
        arrow.setImageResource(isExpanded ? R.mipmap.arrow_up : R.mipmap.arrow_down);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any arrow is tapped. isExpanded is the state
                // captured when this row was bound.
                actionListener.onToggle(groupPosition, isExpanded);
            }
        });
        return convertView;
    }

    @Override
    // groupPosition 父元素的位置从0开始
    // childPosition 子元素位置的索引从0开始，如果一个节点有2个子节点。这2个节点的childPosition分别为0、1
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mulu_sub, parent, false);
        }

        MuluBean treeNode = muluList.get(groupPosition).children.get(childPosition);
        convertView.findViewById(R.id.lock).setVisibility(treeNode.isLocked && !unLock? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.text)).setText("        " + treeNode.label);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setUnLock(boolean unLock) {
        this.unLock = unLock;
        // Redraws the rows so that the lock icons follow the new flag.
        notifyDataSetChanged();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
