/*
 * Lists partner schools in a RecyclerView: createHolder inflates item_home_school, the holder
 * caches a logo image and a name text view, and onBindViewHolder fills them from the School the
 * base adapter returns for the position.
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
 * Function:              合作学校
 */
public class HomeSchoolAdapter extends BaseRecyclerAdapter<HomeData.School,HomeSchoolAdapter.ViewHoller> {

    @Override
    protected ViewHoller createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_school, parent, false);
        return new ViewHoller(view);
    }

    @Override
    public void onBindViewHolder(ViewHoller holder, int position) {
        // The item here is a HomeData.School; Glide loads its logo URL into the image view and its
        // name fills the title view.
        HomeData.School book = getItem(position);
        Glide.with(holder.itemView).load(book.logo).into(holder.img);
        holder.titleTx.setText(book.name);
    }

    class ViewHoller extends RecyclerView.ViewHolder {
        ImageView img;
        TextView titleTx;

        public ViewHoller(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            titleTx = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
