/*
 * Supplies pages to a banner in which each data item is an image URL string. For each page it
 * inflates item_homebanner and loads the string with Glide into the page's R.id.img view. The
 * holder caches the image view, so binding only has to start a load.
 */
package com.melvavio.htreader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter<String, MyBannerAdapter.ViewHolder> {
    public MyBannerAdapter(List<String> mDatas) {
        super(mDatas);
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homebanner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindView(ViewHolder holder, String data, int position, int size) {
        // Glide is tied to the item view's context, and each bind replaces whatever the recycled
        // view showed last.
        Glide.with(holder.itemView.getContext()).load(data).into(holder.imageView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
        }
    }
}
