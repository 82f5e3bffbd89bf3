/*
 * Shows local books in a RecyclerView with each title and cover, and keeps covers as JPEG files
 * under the app cache directory. onBindViewHolder first has Glide load the cached file for the
 * book's sort key. On failure, getCover pulls the cover from the book through CoverUtil and waits
 * for image synchronization when needed. setCover then decodes it to a bitmap bounded by a third
 * of the screen, shows it and hands it to cacheImage. cacheImage writes the file so later binds
 * hit the cache. The adapter owns its book list, which changes only through addItems, addItem and
 * removeItem.
 */
package com.melvavio.htreader.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melvavio.htreader.R;
import com.ixleria.android.kooreader.util.AndroidImageSynchronizer;
import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;
import com.ixleria.klibrary.ui.android.image.ZLAndroidImageData;
import com.ixleria.klibrary.ui.android.image.ZLAndroidImageManager;
import com.ixleria.kooreader.Paths;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.CoverUtil;
import com.ixleria.kooreader.formats.PluginCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalBooksAdapter extends RecyclerView.Adapter<LocalBooksAdapter.ViewHolder> {
    private List<Book> books = new ArrayList<>();
    RequestOptions option = new RequestOptions();
    private Activity activity;
    PluginCollection pluginCollection;
    AndroidImageSynchronizer imageSynchronizer;
    DisplayMetrics metrics;
    public String cachePath;

    public LocalBooksAdapter(Activity activity) {
        this.activity = activity;

        // The plugin collection is what CoverUtil uses to read a cover out of a book file.
        pluginCollection = PluginCollection.Instance(Paths.systemInfo(activity));
        imageSynchronizer = new AndroidImageSynchronizer(activity);
        metrics = activity.getResources().getDisplayMetrics();
        // The cache directory is created once if missing; mkdir makes only the last level, under
        // the existing app cache directory.
        cachePath = activity.getCacheDir().getPath() + "/coverCache";
        if (!new File(cachePath).exists()) {
            new File(cachePath).mkdir();
        }

        option.placeholder(R.mipmap.icon_book_error).centerCrop();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Book book = getBook(position);
        holder.name.setText(book.getTitle());

        // Cache files are keyed by the book's sort key, so two books sharing a key share one cover
        // file.
        String path = cachePath + "/" + book.getSortKey() + ".jpg";
        Glide.with(activity).load(path).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                getCover(book, holder.icon);//刷新封面
                return true;//保留已设置的封面或占位图
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the loaded cached cover into the ImageView
                // itself.
                return false;
            }
        }).apply(option).into(holder.icon);
    }

    public void addItems(List<Book> list) {
        // Replaces rather than appends: calling it twice leaves only the second list.
        books.clear();
        books.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(Book book) {
        books.add(book);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The index must be in range, or ArrayList throws IndexOutOfBoundsException.
        books.remove(position);
        notifyDataSetChanged();
    }

    public Book getBook(int position) {
        return books.get(position);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.pic);
            name = view.findViewById(R.id.name);
        }
    }

    public void getCover(final Book book, final ImageView cover) {
        final ZLImage image = CoverUtil.getCover(book, pluginCollection);
        // A book with no cover keeps the placeholder, and nothing is cached.
        if (image == null) {
            return;
        }

        if (image instanceof ZLImageProxy) {
            final ZLImageProxy img = (ZLImageProxy) image;
            // A synchronized proxy is drawn at once; otherwise the Runnable draws it once
            // synchronization with imageSynchronizer finishes.
            if (img.isSynchronized()) {
                setCover(book, cover, image);
            } else {
                img.startSynchronization(imageSynchronizer, new Runnable() {
                    public void run() {
                        setCover(book, cover, img);
                    }
                });
            }
        } else {
            setCover(book, cover, image);
        }
    }

    private void setCover(Book book, ImageView view, ZLImage image) {

        final ZLAndroidImageData data =
                ((ZLAndroidImageManager) ZLAndroidImageManager.Instance()).getImageData(image);
        if (data == null) {
            return;
        }
        // The bitmap is bounded by a third of each screen dimension; for example, a 1080×1920
        // screen gives 360×640.
        final Bitmap bitmap = data.getBitmap(metrics.widthPixels / 3, metrics.heightPixels / 3);
        if (bitmap == null) {
            return;
        }
        view.setImageBitmap(bitmap);
        cacheImage(book, bitmap);//写入缓存
    }

    public void cacheImage(final Book book, final Bitmap bitmap) {
        File file = new File(cachePath + "/" + book.getSortKey() + ".jpg");
        try {
            // The bitmap is written at JPEG quality 80. setMyCoverPath runs only after the stream
            // opened, so a FileNotFoundException leaves the book's cover path unchanged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(file));
            book.setMyCoverPath(file.getPath());//刷新封面地址
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
