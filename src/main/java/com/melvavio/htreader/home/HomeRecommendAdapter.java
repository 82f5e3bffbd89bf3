/*
 * Binds recommended Book items to horizontal-layout cards: createHolder inflates
 * item_home_book_hor, the holder caches an image and two text views, and onBindViewHolder fills
 * them from the item the base adapter returns for each position.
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
 * Function:              精品推荐图书
 */
public class HomeRecommendAdapter extends BaseRecyclerAdapter<Book,HomeRecommendAdapter.ViewHoller> {

    @Override
    protected ViewHoller createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_book_hor, parent, false);
        return new ViewHoller(view);
    }

    @Override
    public void onBindViewHolder(ViewHoller holder, int position) {
        Book book = getItem(position);
        // The thumbnail comes from litpic and is loaded by Glide.
        Glide.with(holder.itemView).load(book.litpic).into(holder.img);
        holder.titleTx.setText(book.title);
        // The view with id publisher receives the author, with the same label prefix used in
        // HomeBookAdapter, not the Book's publisher field.
        holder.publisherTx.setText("主编:" + book.author);
    }

    class ViewHoller extends RecyclerView.ViewHolder {
        ImageView img;
        TextView titleTx;
        TextView publisherTx;

        public ViewHoller(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            titleTx = (TextView) itemView.findViewById(R.id.title);
            publisherTx = (TextView) itemView.findViewById(R.id.publisher);
        }
    }
}
