/*
 * Binds Book items to item_my_book rows, showing a cover, title, author, publisher, price and
 * ISBN. The list storage and getItem come from BaseRecyclerAdapter, and this class supplies the
 * holder creation and binding.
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

public class MyBookAdapter extends BaseRecyclerAdapter<Book, MyBookAdapter.ViewHolder> {

    @Override
    protected ViewHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Book book = getItem(position);
        // Glide shows the placeholder image while the cover loads and uses the item view's
        // lifecycle for the request.
        Glide.with(holder.itemView).load(book.litpic).placeholder(R.mipmap.icon_book_error).into(holder.cover);
        holder.titleTx.setText(book.title);
        // String concatenation prints "null" after the label when author or publisher is null.
        holder.authorTx.setText("主编:" + book.author);
        holder.publisherTx.setText("出版社:" + book.publisher);
        // An empty or null price hides the whole row. Both branches are needed because a recycled
        // holder may still show the previous book's state.
        if (!TextUtils.isEmpty(book.price)) {
            holder.priceTx.setVisibility(View.VISIBLE);
            holder.priceTx.setText("定价：" + book.price);
        } else {
            holder.priceTx.setVisibility(View.GONE);
        }
        // An empty ISBN clears the text instead of hiding it, so a recycled row never keeps the
        // previous book's ISBN.
        if (!TextUtils.isEmpty(book.shuhao)) {
            holder.isbnTx.setText("ISBN:" + book.shuhao);
        } else {
            holder.isbnTx.setText("");
        }
    }

    /**
     * Caches the row's child views once, so binding does not repeat the findViewById lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView titleTx;
        TextView authorTx;
        TextView publisherTx;
        TextView priceTx;
        TextView isbnTx;

        public ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.img);
            titleTx = view.findViewById(R.id.title);
            authorTx = view.findViewById(R.id.author);
            publisherTx = view.findViewById(R.id.publisher);
            priceTx = view.findViewById(R.id.price);
            isbnTx = view.findViewById(R.id.isbn);
        }
    }

    public MyBookAdapter() {
    }

}
