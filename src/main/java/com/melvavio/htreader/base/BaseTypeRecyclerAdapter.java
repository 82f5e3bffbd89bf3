/*
 * RecyclerView adapter base that owns a list of items like the single-type base, but createHolder
 * also receives the view type so subclasses can build a different holder per type. The optional
 * constructor stores a Context for subclasses; with the no-argument constructor it stays null.
 * Single-item appends refresh the whole list instead of reporting one insertion, and there is no
 * positional insert.
 */
package com.melvavio.htreader.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.utils.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTypeRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    List<T> dataList;
    public OnItemClickListener itemListener;
    public Context context;

    public BaseTypeRecyclerAdapter() {}
    public BaseTypeRecyclerAdapter(Context context) {this.context = context;}

    public void addData(List<T> data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(T data) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.add(data);
        // Refreshes every row instead of reporting the one inserted position.
        notifyDataSetChanged();
    }

    public void setItem(int position, T data) {
        dataList.set(position, data);
        notifyItemChanged(position);
    }

    public void setData(List<T> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    public void remove(T data) {
        // Removes the first element equal to data, then refreshes all rows; a list must already be
        // set.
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
    public T getItem(int position){
        // Throws if no list was set yet, unlike getDataList, which creates one.
        return dataList.get(position);
    }



    //---------------------------------------------
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH vh = createHolder(parent, viewType);
        // Checked only at holder creation, so the listener must be set before the RecyclerView
        // creates its holders.
        if (itemListener != null) {
            vh.itemView.setOnClickListener(new MyOnClickListener() {
                @Override
                public void click(View view) {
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

    public boolean isEmpty() {
        return dataList == null || dataList.isEmpty();
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    protected abstract VH createHolder(ViewGroup parent, int viewType);

    public interface OnItemClickListener {
        /**
         * It has a single abstract method, so a lambda can serve as the listener.
         */
        void onClickItem(int position);
    }

}
