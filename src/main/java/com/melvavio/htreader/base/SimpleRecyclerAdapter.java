/*
 * Minimal RecyclerView adapter base that holds no data: subclasses create holders in createHolder
 * and still supply the item count and binding themselves.
 */
package com.melvavio.htreader.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public OnItemClickListener itemListener;

    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH vh = createHolder(parent);
        // A click handler is attached only if itemListener is already set when the holder is
        // created. The position is read when the click happens.
        if (itemListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onClickItem(vh.getAbsoluteAdapterPosition());
                }
            });
        }
        return vh;
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    protected abstract VH createHolder(ViewGroup parent);

    public interface OnItemClickListener {
        void onClickItem(int position);
    }
}
