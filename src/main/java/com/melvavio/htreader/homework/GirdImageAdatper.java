/*
 * Feeds a grid of image and video thumbnails from a list of URIs and adds a trailing add tile
 * until there are max entries. getView shows the add icon at the position just past the list and a
 * thumbnail with a delete button everywhere else; every delete button carries its position as a
 * tag and shares the listener set through setOcl.
 */
package com.melvavio.htreader.homework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvavio.htreader.R;
import com.hyphenate.util.FileUtils;

import java.util.List;

/**
 * Function:              适配器
 */
public class GirdImageAdatper extends BaseAdapter {

    List<String> uris;
    int max = 10;
    View.OnClickListener ocl;

    public GirdImageAdatper(List<String> uris) {
        this.uris = uris;
    }

    public void setUris( List<String> uris) {
        this.uris = uris;
        notifyDataSetChanged();
    }
    public void setMax(int max) {
        // Changing max does not refresh the grid; the new limit takes effect on the next
        // notifyDataSetChanged, for example from setUris.
        this.max = max;
    }
    @Override
    public int getCount() {
        // With max 10: a null list gives 1 cell (only the add tile), 3 URIs give 4 cells, and 10
        // URIs give 10 cells with no add tile.
        return uris == null ? 1 : uris.size() == max ? max : uris.size() + 1;
    }

    @Override
    public String getItem(int i) {
        return uris.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void setOcl(View.OnClickListener ocl) {
        this.ocl = ocl;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_image, parent, false);
            holder.pic = (ImageView) view.findViewById(R.id.pic);
            holder.delet = view.findViewById(R.id.delet);
            holder.mark = view.findViewById(R.id.type_mark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (uris == null||position == uris.size()) {
            Glide.with(parent).load(R.mipmap.icon_add).into(holder.pic);
            holder.delet.setVisibility(View.GONE);
            holder.mark.setVisibility(View.GONE);
        } else {
            Glide.with(parent).load(uris.get(position)).into(holder.pic);
            holder.delet.setVisibility(View.VISIBLE);
            // Entries whose MIME type starts with video get the type mark; otherwise the mark is
            // reset, so a recycled cell does not keep it.
            if(FileUtils.getMIMEType(uris.get(position)).startsWith("video")){
                holder.mark.setVisibility(View.VISIBLE);
            } else {
                holder.mark.setVisibility(View.GONE);
            }
        }
        holder.delet.setTag(position);
        holder.delet.setOnClickListener(ocl);
        return view;
    }

    class ViewHolder {
        ImageView pic;
        View delet;
        View mark;
    }
}
