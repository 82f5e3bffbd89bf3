// Stand-in for the KooReader reading screen (the reader engine's page renderer, not in this tree):
// shows the book's title and, for a plain text file, its text.
package com.ixleria.android.kooreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixleria.klibrary.core.image.ZLImageProxy;
import com.ixleria.kooreader.book.Book;
import com.ixleria.kooreader.book.Bookmark;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KooReader extends Activity {

    public static void openBookActivity(Context context, Book book, Bookmark bookmark) {
        Intent intent = new Intent(context, KooReader.class);
        intent.putExtra("path", book.getPath());
        intent.putExtra("title", book.getTitle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setTextColor(Color.parseColor("#333333"));
        title.setText(getIntent().getStringExtra("title"));
        layout.addView(title);
        String path = getIntent().getStringExtra("path");
        if (path != null && path.toLowerCase().endsWith(".txt")) {
            TextView text = new TextView(this);
            text.setTextSize(16);
            text.setTextColor(Color.parseColor("#333333"));
            text.setPadding(0, pad, 0, 0);
            try {
                text.setText(new String(ZLImageProxy.readAll(new FileInputStream(new File(path))), "UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            layout.addView(text);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(layout);
        setContentView(scroll);
    }
}
