/*
 * Lists class notices with a title, a formatted time and an unread mark. addData fills the list,
 * and each row asks the shared preferences whether that notice was opened under the current user
 * type.
 */
package com.melvavio.htreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.ClassNotificationInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class notices with title, time and an unread mark. A notice counts as read once its detail was
 * opened (the USER_TYPE + pkid flag in MyApp.sp).
 */
public class ClassnotificationAdapter extends BaseAdapter {
    private Activity mContext;
    /**
     * Owned by the adapter: addData copies rows into it, so the caller's list is never kept.
     */
    private List<ClassNotificationInfo.Data> mList = new ArrayList<>();

    public ClassnotificationAdapter(Activity context) {
        mContext = context;
    }

    /**
     * Appends the page when append is true, otherwise replaces the rows.
     */
    public void addData(List<ClassNotificationInfo.Data> list, boolean append) {
        if (!append) {
            // Without append the old rows are dropped first; a null page then leaves the list
            // empty, and with append a null page changes nothing.
            mList.clear();
        }
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ClassNotificationInfo.Data getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_notification, parent, false);
        }
        ClassNotificationInfo.Data data = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(data.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.stampToDate(data.getCreateTime()));
        // The key joins the user type and pkid, such as "teacher37"; with no stored flag the
        // default false shows the notice as unread.
        boolean read = MyApp.sp.getBoolean(MyApp.USER_TYPE + data.getPkid(), false);
        // Set both ways on every bind, because a recycled row may still show another notice's
        // state.
        convertView.findViewById(R.id.unread).setVisibility(read ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
