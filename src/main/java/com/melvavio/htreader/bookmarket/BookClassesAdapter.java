/*
 * Adapter that shows each BookClass as a row with its title, invite code and image. Rows are
 * inflated in createHolder and filled in onBindViewHolder from the item at that position. One
 * RequestOptions, built in the constructor, supplies the placeholder and error image for every
 * image load.
 */
package com.melvavio.htreader.bookmarket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.R;
import com.melvavio.htreader.base.BaseRecyclerAdapter;

public class BookClassesAdapter extends BaseRecyclerAdapter<BookClass, BookClassesAdapter.ViewHolder> {

    /**
     * The class icon serves as both the placeholder and the error image, so a row never shows a
     * blank image slot while loading or after a failed load.
     */
    public BookClassesAdapter() {
        options = new RequestOptions();
        options.placeholder(R.mipmap.icon_classes);
        options.error(R.mipmap.icon_classes);
    }

    /**
     * Built once and reused across all binds instead of being rebuilt for each row.
     */
    RequestOptions options;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTx, codeTx;
        ImageView img;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            nameTx = itemView.findViewById(R.id.name);
            codeTx = itemView.findViewById(R.id.code);
        }
    }

    @Override
    protected ViewHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_classes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookClass data = getItem(position);
        holder.nameTx.setText(data.title);
        // A null invite code is shown as the text "null" after the label.
        holder.codeTx.setText("邀请码：" + data.inviteCode);
        // Ties the load to the row view, so recycling the row replaces the pending request for its
        // image.
        Glide.with(holder.itemView).
                load(data.litpic)
                .apply(options)
                .into(holder.img);
    }
}
