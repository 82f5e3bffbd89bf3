/*
 * Generic RecyclerView adapter base that owns a list of items and offers add, insert, replace,
 * remove and clear, each followed by a matching change notification. Subclasses build holders in
 * createHolder and do their own binding. onCreateViewHolder wraps each new holder with a click
 * handler that reports the clicked position to itemListener. The list is created lazily by the add
 * methods and getDataList, so it can be null until then.
 */
package com.melvavio.htreader.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类
 *
 * @param <T>
 * @param <VH>
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    List<T> dataList;
    public OnItemClickListener itemListener;

    //---------------数据设置--------------------

    /**
     * 添加集合数据
     *
     * @param data
     */
    public void addData(List<T> data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // Passing null makes addAll throw; each call refreshes every row.
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 添加单条数据
     *
     * @param data
     */
    public void addItem(T data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(data);
        // After the append the new item sits at the last index, e.g. a list of 4 grows to 5 and
        // index 4 is reported.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 设置数据
     *
     * @param position
     * @param data
     */
    public void setItem(int position, T data) {
        // Requires a list already set and an index below its size.
        dataList.set(position, data);
        notifyItemChanged(position);
    }

    /**
     * 在指定位置添加单条数据
     *
     * @param data
     */
    public void addItem(int position, T data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(position, data);
        notifyItemInserted(position);
    }


    /**
     * 新的集合数据
     *
     * @param data
     */
    public void setData(List<T> data) {
        // Keeps the caller's list object itself, so later add or remove calls change that same
        // list.
        dataList = data;
        notifyDataSetChanged();
    }

    public void remove(T data) {
        dataList.remove(data);
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    public List<T> getDataList() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        return dataList;
    }

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    //---------------------------------------------
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH vh = createHolder(parent);
        // The listener is checked only when a holder is created, so setItemListener must run
        // before holders exist for their clicks to be reported.
        if (itemListener != null) {
            vh.itemView.setOnClickListener(new MyOnClickListener() {
                @Override
                public void click(View view) {
                    // The position is read at click time, so it reflects inserts and removals
                    // since binding; it can be RecyclerView.NO_POSITION for a holder being
                    // removed.
                    itemListener.onClickItem(vh.getAbsoluteAdapterPosition());
                }
            });
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    protected abstract VH createHolder(ViewGroup parent);

    public interface OnItemClickListener {
        default void onClickItem(int position) {
        }

        default void onLongClick(int position) {
        }

        default void onClickSub(int position, int subIndex) {
        }
    }
}
