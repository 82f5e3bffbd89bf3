/*
 * Adapter that shows each Book as a card with a cover, title, editor, publisher, optional price
 * and ISBN. onBindViewHolder sets or clears every bound view on each call, so recycled rows never
 * keep another book's values.
 */
package com.melvavio.htreader.bookmarket;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.R;
import com.melvavio.htreader.base.BaseRecyclerAdapter;
import com.melvavio.htreader.home.Book;

public class BookListAdapter extends BaseRecyclerAdapter<Book, BookListAdapter.ViewHolder> {

    @Override
    protected ViewHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final Book bean = getItem(position);
        // Shows the error-book icon while the cover loads; no error image is set here.
        Glide.with(holder.itemView)
                .load(bean.litpic)
                .placeholder(R.mipmap.icon_book_error)
                .into(holder.cover);
        holder.titleTx.setText(bean.title);
        holder.authorTx.setText("主编:" + bean.author);
        holder.publisherTx.setText("出版社:" + bean.publisher);
        // The price row is hidden when the price is empty. Both branches set visibility, because a
        // recycled holder may still carry the previous row's state.
        if(!TextUtils.isEmpty(bean.price)){
            holder.priceTx.setVisibility(View.VISIBLE);
            holder.priceTx.setText("定价：" + bean.price);
        }else{
            holder.priceTx.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.shuhao)) {
            holder.isbnTx.setText("ISBN:" + bean.shuhao);
        } else {
            // Clears the text explicitly so a recycled row does not keep the previous book's ISBN.
            holder.isbnTx.setText("");
        }
        // The rounded white background is reapplied on every bind.
        holder.itemView.setBackgroundResource(R.drawable.round5_white);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView titleTx, authorTx, publisherTx, priceTx, isbnTx,questionTx,resourceTx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img);
            titleTx = itemView.findViewById(R.id.title);
            authorTx = itemView.findViewById(R.id.author);
            publisherTx = itemView.findViewById(R.id.publisher);
            priceTx = itemView.findViewById(R.id.price);
            isbnTx = itemView.findViewById(R.id.isbn);
        }
    }
}
