/*
 * Shows the device's images in a grid and opens CropImageActivity for the image the user taps.
 * onCreate wires up the adapter and its click listener, then queries images through
 * PictureSelector and fills the adapter when the query completes. A broadcast with action
 * ACTION_CLOSE_PREVIOUS finishes this screen, so another screen can close it by sending that
 * broadcast. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.melvavio.htreader.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavio.htreader.MyActivity;
import com.melvavio.htreader.R;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnQueryDataSourceListener;

import java.util.List;

public class PictureSelectActivity extends MyActivity {
  RecyclerView rv;
  AlbumAdapter adapter;

  BroadcastReceiver closeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("ACTION_CLOSE_PREVIOUS")) {
        finish();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    registerClose();

    setContentView(R.layout.activity_album);

    back();
    title("选择图片");

    rv = findViewById(R.id.rv);
    // The span count of 3 must match the grid's column count, because the decoration works out
    // each column from the adapter position.
    rv.addItemDecoration(new GridItemDecoration(3, 9));

    adapter = new AlbumAdapter();
    // The listener is set before setAdapter so every holder the adapter creates gets it.
    adapter.setItemListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onClickItem(int position) {
        LocalMedia localMedia = adapter.getItem(position);
        gotoCrop(localMedia.getRealPath());
      }
    });
    rv.setAdapter(adapter);

    start();

    registerReceiver(closeReceiver, new IntentFilter("ACTION_CLOSE_PREVIOUS"));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    unregisterReceiver(closeReceiver);
  }

  private void start() {
    // The query result arrives in onComplete, which replaces the adapter's list through setData.
    PictureSelector.create(this)
      .dataSource(SelectMimeType.ofImage())
      .isPageStrategy(false)
      .obtainMediaData(new OnQueryDataSourceListener<LocalMedia>() {
        @Override
        public void onComplete(List<LocalMedia> media) {
          adapter.setData(media);
        }
      });
  }

  private void gotoCrop(String path) {
    Intent intent = new Intent();
    intent.setClass(getBaseContext(), CropImageActivity.class);
    intent.putExtra("path", path);
    startActivity(intent);
  }
}
