/*
 * Adapter for a media grid whose first cell is a fixed camera tile, followed by one thumbnail per
 * LocalMedia item. Adapter positions are therefore one ahead of list indexes. Taps pass the raw
 * adapter position to ItemClickListener: 0 means the camera and n means data.get(n - 1).
 * Thumbnails load through Glide from each item's real path.
 */
package com.melvavio.htreader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ListViewHolder> {

    /**
     * Kept by reference, so changes to the caller's list show after a notify call.
     */
    List<LocalMedia> data;

    RecyclerAdapter(List<LocalMedia> data) {
        this.data = data;
    }

    ItemClickListener ocl;

    public void setOcl(ItemClickListener ocl) {
        this.ocl = ocl;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // position 0 is the camera entry, media items follow it
        if (position == 0) {
            // The camera icon is centred rather than scaled like a thumbnail.
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.camera);
            holder.itemView.setTag(null);
            return;
        }
        // Shifts past the camera cell. For example, position 3 binds data index 2.
        final LocalMedia file = data.get(position - 1);
        // Holders are recycled, so one that showed the camera must get back the scale type from
        // its layout.
        holder.image.setScaleType(holder.defaultScaleType);

        Glide.with(holder.itemView).load(file.getRealPath())
                .into(holder.image);

    }

    @Override
    public int getItemCount() {
        // The extra 1 is the camera tile, so an empty list still gives one cell.
        return data.size() + 1;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final ImageView.ScaleType defaultScaleType;

        ListViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            // Read right after inflation, before any bind sets CENTER, so it holds the layout's
            // own value.
            defaultScaleType = image.getScaleType();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the adapter position including the camera slot. This can be
                    // RecyclerView.NO_POSITION while the item is being removed.
                    ocl.onItemClick(getAbsoluteAdapterPosition());
                }
            });
        }
    }
}
