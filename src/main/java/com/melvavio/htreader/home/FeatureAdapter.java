/*
 * Binds the home screen's feature entries to cards: the base adapter supplies items via getItem,
 * createHolder inflates item_feature, and onBindViewHolder loads the icon URL with Glide and fills
 * the title and content text.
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
 * Function:              特点
 */
public class FeatureAdapter extends BaseRecyclerAdapter<HomeData.Feature,FeatureAdapter.ViewHoller> {


    @Override
    protected ViewHoller createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feature, parent, false);
        return new ViewHoller(view);
    }

    @Override
    public void onBindViewHolder(ViewHoller holder, int position) {
        HomeData.Feature feature = getItem(position);
        Glide.with(holder.itemView).load(feature.icon).into(holder.icon);
        holder.titleTx.setText(feature.title);
        holder.infoTx.setText(feature.content);
        // Backgrounds alternate by position parity: positions 0, 2, 4 get bg_feature1 and 1, 3, 5
        // get bg_feature2; both branches set a background, so a recycled view never keeps the
        // previous item's one.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.drawable.bg_feature1);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_feature2);
        }
    }

    class ViewHoller extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleTx;
        TextView infoTx;

        public ViewHoller(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding does not repeat findViewById.
            icon = (ImageView) itemView.findViewById(R.id.icon);
            titleTx = (TextView) itemView.findViewById(R.id.title);
            infoTx = (TextView) itemView.findViewById(R.id.info);
        }
    }
}
