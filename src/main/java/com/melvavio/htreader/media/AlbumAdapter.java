/*
 * Shows the device's image items as a grid and loads each thumbnail by path through GlideEngine.
 * BaseRecyclerAdapter handles list storage and click wiring. One highlighted position is kept in
 * mPosition, and checkItem moves it by refreshing the old row and then the new one.
 */
package com.melvavio.htreader.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class AlbumAdapter extends BaseRecyclerAdapter<LocalMedia, AlbumAdapter.ViewHolder> {

  /**
   * -1 means no position has been checked yet.
   */
  int mPosition = -1;
  ArrayList<LocalMedia> checkedList = new ArrayList<>();

  @Override
  protected ViewHolder createHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
    LocalMedia media = getItem(position);
    // Writes the current adapter position into the media object on every bind, so it holds the
    // position where the item was last shown.
    media.setPosition(position);

    GlideEngine.createGlideEngine().loadGridImage(holder.itemView.getContext(), media.getPath(), holder.img);
  }

  public void checkItem(int position) {
    // The old row is refreshed with a false payload before mPosition changes, and the new row then
    // gets a full rebind.
    notifyItemChanged(mPosition, false);
    mPosition = position;
    notifyItemChanged(mPosition);
  }

  public void setCheckedList(ArrayList<LocalMedia> checkedList) {
    this.checkedList = checkedList;
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    ImageView img;

    public ViewHolder(@NonNull View itemView) {
      super(itemView);

      img = itemView.findViewById(R.id.ivPicture);
    }
  }
}
