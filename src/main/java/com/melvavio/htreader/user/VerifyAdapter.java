/*
 * Renders certification records, one per row, showing a status label with the creation time and
 * the remark line below it.
 */
package com.melvavio.htreader.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.base.BaseRecyclerAdapter;

public class VerifyAdapter extends BaseRecyclerAdapter<VerifyBean, VerifyAdapter.ViewHoller> {
    /**
     * Indexed by status minus one, so status must be 1 (success), 2 (failure) or 3 (pending).
     */
    String[] status = {"审核成功", "审核失败", "审核中"};

    @Override
    protected ViewHoller createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_verify, parent, false);
        return new ViewHoller(view);
    }

    @Override
    public void onBindViewHolder(ViewHoller holder, int position) {
        final VerifyBean item = getItem(position);
        String content = "";
        if ((!TextUtils.isEmpty(item.remark))) {
            content = "原因：" + item.remark;
        }
        // For example, status 3 with createdAt "T" shows "审核中 | 认证时间：T".
        holder.statusTx.setText(status[item.status - 1] + " | 认证时间：" + item.createdAt);
        // The reason label is always shown, left blank after the colon when there is no remark.
        if (!TextUtils.isEmpty(item.remark)) {
            holder.causeTx.setText("原因：" + item.remark);
        } else {
            holder.causeTx.setText("原因：");
        }
    }

    static class ViewHoller extends RecyclerView.ViewHolder {
        TextView statusTx, causeTx;

        public ViewHoller(View itemView) {
            super(itemView);
            statusTx = itemView.findViewById(R.id.status);
            causeTx = itemView.findViewById(R.id.cause);
        }
    }
}
