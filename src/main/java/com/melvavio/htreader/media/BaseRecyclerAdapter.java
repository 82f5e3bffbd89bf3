/*
 * Keeps a list of items behind a RecyclerView and pairs each list change with the matching notify
 * call, so subclasses supply only createHolder and binding. The add methods and getDataList create
 * the list lazily. setData keeps the caller's list object instead of copying it. A listener given
 * to setItemListener is attached to each holder's view when that holder is created.
 */
package com.melvavio.htreader.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    List<T> dataList;
    public OnItemClickListener itemListener;

    public void addData(List<T> dataList) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        // After setData, this adds into the caller's own list, because that list object was kept.
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.add(item);
        notifyItemInserted(dataList.size() - 1);
    }

    public void addItem(int index, T item) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.add(index, item);

        notifyItemInserted(index);
    }

    public void setData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void remove(T t) {
        // Both remove methods, and getItem too, read dataList without a null check, so data must
        // be added or set first.
        dataList.remove(t);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public List<T> getDataList() {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        return dataList;
    }

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = createHolder(parent);
        // Holders created before setItemListener is called get no click handler, so the listener
        // has to be set before the first holders are created.
        if(itemListener!=null) {
            vh.itemView.setOnClickListener(new MyOnClickListener() {
                @Override
                public void click(View view) {
                    // The position is read at click time, not captured at bind time, so it
                    // reflects inserts and removals made since binding.
                    itemListener.onClickItem(vh.getAbsoluteAdapterPosition());
                }
            });
        }
        return vh;
    }

    protected abstract VH createHolder(ViewGroup parent);

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Both methods have empty defaults, so an implementer overrides only the callbacks it needs.
     */
    public interface OnItemClickListener {
        default void onClickItem(int position){}

        default void onClickSub(int position, int type){}
    }
}
