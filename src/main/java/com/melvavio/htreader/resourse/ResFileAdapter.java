/*
 * Binds ResFile.DataBean resources to item_res rows showing an icon chosen from the file type, the
 * title, the format, a readable size and a formatted time. When MyApp.isTeacher is true a row
 * shows the creation time, a type label and a grey or pink push-state label. Otherwise it shows
 * the push time and a read flag stored in MyApp.sp under "res click" plus pkid, which
 * ResDetailActivity writes when it opens a file. Each row's oprate view carries its DataBean as a
 * tag and shares the one listener given to setEventListener, which finds the item through that
 * tag.
 */
package com.melvavio.htreader.resourse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResFileAdapter extends BaseAdapter {

    private List<ResFile.DataBean> dataList;
    private android.view.View.OnClickListener eventListener;

    public ResFileAdapter(Context context, List<ResFile.DataBean> dataList) {
        this.dataList = dataList;
    }

    public void setEventListener(android.view.View.OnClickListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public int getCount() {
        // Unlike ResCateAdapter, a null list is not handled here, so callers must pass a non-null
        // list.
        return dataList.size();
    }

    @Override
    public ResFile.DataBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void pushData(List<ResFile.DataBean> list, boolean append) {
        // Replace mode clears the list passed to the constructor, which this adapter shares with
        // its caller.
        if (!append) dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void delItem(ResFile.DataBean item) {
        // Removes the first element equal to item by DataBean's equals. A missing item is skipped,
        // but the view is still refreshed.
        if (dataList.contains(item)) dataList.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res, parent, false);
            holder.titleTx = convertView.findViewById(R.id.title);
            holder.typeTx = convertView.findViewById(R.id.type);
            holder.statuTx = convertView.findViewById(R.id.statu);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.oprate = convertView.findViewById(R.id.oprate);
            holder.mimeTx = convertView.findViewById(R.id.mime);
            holder.sizeTx = convertView.findViewById(R.id.size);
            holder.timeTx = convertView.findViewById(R.id.time);
            holder.readTx = convertView.findViewById(R.id.read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResFile.DataBean resFile = getItem(position);
        // The tag tells the single shared listener which resource's icon was clicked.
        holder.oprate.setTag(resFile);
        holder.oprate.setOnClickListener(eventListener);

        holder.icon.setImageResource(getIcon(resFile.getFileType()));
        holder.titleTx.setText(resFile.getTitle());
        holder.mimeTx.setText("格式：" + resFile.getFileType());
        holder.sizeTx.setText("大小：" + getFormatSize(resFile.getFileSize()));
        // Both creation and push times are seconds, which getFormatDate converts.
        if (MyApp.isTeacher()) {
            holder.timeTx.setText(getFormatDate(resFile.getCreateTime()));
        } else {
            holder.timeTx.setText(getFormatDate(resFile.getPushTime()));
        }

        int grey = Color.parseColor("#666666");
        int pink = Color.parseColor("#FF4081");
        if (MyApp.isTeacher()) {
            // Type 1 gets one label and any other type the other; an ispush of 0 is shown grey and
            // any other value pink.
            holder.typeTx.setText(resFile.getType() == 1 ? "公共" : "我的");
            holder.statuTx.setText(resFile.getIspush() == 0 ? "未推送" : "已推送");
            holder.statuTx.setTextColor(resFile.getIspush() == 0 ? grey : pink);
        } else {
            // With no stored flag the row defaults to the unread label in grey.
            holder.readTx.setText(MyApp.sp.getBoolean("res click" + resFile.getPkid(), false) ? "已读" : "未读");
            holder.readTx.setTextColor(MyApp.sp.getBoolean("res click" + resFile.getPkid(), false) ? pink : grey);

        }
        return convertView;
    }

    /**
     * The checks are substring matches taken in this order, so the first match wins: "docx" hits
     * doc and "xlsx" hits xls. A null or unmatched type keeps the generic file icon.
     */
    public int getIcon(String exFile) {
        int icon = R.drawable.res_file;
        if (exFile == null) {
            return icon;
        }
        if (exFile.contains("url")) {
            icon = R.drawable.res_link;
        } else if (exFile.contains("xls")) {
            icon = R.drawable.res_excel;
        } else if (exFile.contains("doc")) {
            icon = R.drawable.res_word;
        } else if (exFile.contains("txt")) {
            icon = R.drawable.res_txt;
        } else if (exFile.contains("ppt")) {
            icon = R.drawable.res_ppt;
        } else if (exFile.contains("pdf")) {
            icon = R.drawable.res_pdf;
        } else if (exFile.contains("mp4")) {
            icon = R.drawable.res_video;
        } else if (exFile.contains("mp3")) {
            icon = R.drawable.res_audio;
        } else if (exFile.contains("jpg") || exFile.contains("png") || exFile.contains("jpeg")) {
            icon = R.drawable.res_image;
        }
        return icon;
    }

    public String getFormatSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else {
            double value = size;
            double unit = 1024;
            // power of 1024 that fits the size
            int z = (int) (Math.log(value) / Math.log(unit));
            String prefix = "" + "KMGTPE".charAt(z - 1);
            return String.format(Locale.ENGLISH, "%.1f %sB", value / Math.pow(unit, z), prefix);
        }
    }

    public String getFormatDate(long date) {
        // The argument is seconds since the epoch, multiplied by 1000 for Date. The pattern prints
        // year-month-day followed by 24-hour hours:minutes in the default locale.
        return String.format("%1$tY-%1$tm-%1$td %1$tR", new Date(date * 1000));
    }

    class ViewHolder {
        TextView titleTx, typeTx, statuTx;
        ImageView icon, oprate;
        TextView mimeTx, sizeTx, timeTx, readTx;
    }
}
