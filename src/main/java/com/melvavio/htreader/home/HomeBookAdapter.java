/*
 * Shows Book items as cards in a RecyclerView: createHolder inflates item_home_book, the holder
 * caches its image and two text views, and onBindViewHolder fills them from the Book that the base
 * adapter's getItem returns for that position.
 */
package com.melvavio.htreader.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.R;
import com.melvavio.htreader.base.BaseRecyclerAdapter;

/**
 * Function:              教辅
 */
public class HomeBookAdapter extends BaseRecyclerAdapter<Book,HomeBookAdapter.ViewHoller> {


    @Override
    protected ViewHoller createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_book, parent, false);
        return new ViewHoller(view);
    }

    @Override
    public void onBindViewHolder(ViewHoller holder, int position) {
        Book book = getItem(position);
        // Glide loads the litpic thumbnail URL into the image view and ties the load to the item
        // view.
        Glide.with(holder.itemView).load(book.litpic).into(holder.img);
        holder.titleTx.setText(book.title);
        // The author is shown after a fixed label prefix; a null author would display as the text
        // null.
        holder.authorTx.setText("主编:" + book.author);
    }

    class ViewHoller extends RecyclerView.ViewHolder {
        ImageView img;
        TextView titleTx;
        TextView authorTx;

        public ViewHoller(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            titleTx = (TextView) itemView.findViewById(R.id.title);
            authorTx = (TextView) itemView.findViewById(R.id.author);
        }
    }
}
