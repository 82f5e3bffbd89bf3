/*
 * Adapter for a list of attachment files from ReaderTestpaperInfo.FileBean. Each row is labelled
 * by its 1-based position and gets an icon chosen by matching substrings in the file's URL. A null
 * list gives zero rows. setFiles only swaps the reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.melvavio.htreader.homeworkAndExam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavio.htreader.R;

import java.util.List;

public class AttachFileListAdatper extends BaseAdapter {
    List<ReaderTestpaperInfo.FileBean> files;

    public List<ReaderTestpaperInfo.FileBean> getFiles() {
        return files;
    }

    public void setFiles(List<ReaderTestpaperInfo.FileBean> files) {
        this.files = files;
    }

    public AttachFileListAdatper(List<ReaderTestpaperInfo.FileBean> files) {
        this.files = files;
    }

    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return files == null ? 0 : files.size();
    }

    public ReaderTestpaperInfo.FileBean getItem(int i) {
        return files.get(i);

    }

    public long getItemId(int pos) {
        // Every row reports id 0; ids are not used to tell rows apart here.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Inflates a row only when there is no recycled view to reuse.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_file, parent, false);
        } else {
            view = convertView;
        }
        ImageView icon = view.findViewById(R.id.icon);
        TextView name = view.findViewById(R.id.name);
        ReaderTestpaperInfo.FileBean file = getItem(position);
        // Example: position 0 is labelled with suffix 1, and position 2 with suffix 3.
        name.setText("附件" + (position + 1));
        // The URL is passed as getIcon's type argument.
        icon.setImageResource(getIcon(file.getUrl()));
        return view;
    }

    /**
     * Checks run in order and the first match wins, with case-sensitive matching. Example:
     * "a.docx" contains "doc" and gets the Word icon; "x.xls.pdf" gets the Excel icon because xls
     * is tested before pdf; "A.PDF" matches nothing and keeps the generic file icon.
     */
    public int getIcon(String type) {

        if (type == null) {
            return R.drawable.res_file;
        }
        int resId = R.drawable.res_file;
        // Any URL containing "url" anywhere gets the link icon before any extension is checked.
        if (type.contains("url")) {
            resId = R.drawable.res_link;
        } else if (type.contains("xls")) {
            resId = R.drawable.res_excel;
        } else if (type.contains("doc")) {
            resId = R.drawable.res_word;

        } else if (type.contains("txt")) {
            resId = R.drawable.res_txt;

        } else if (type.contains("ppt")) {
            resId = R.drawable.res_ppt;

        } else if (type.contains("pdf")) {
            resId = R.drawable.res_pdf;

        } else if (type.contains("mp4")) {
            resId = R.drawable.res_video;

        } else if (type.contains("mp3")) {
            resId = R.drawable.res_audio;

        } else if (type.contains("jpg") || type.contains("png") || type.contains("jpeg")) {
            resId = R.drawable.res_image;
        }

        return resId;
    }
}
