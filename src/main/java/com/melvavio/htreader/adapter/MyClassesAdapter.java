/*
 * Fills item_my_classes_list rows with class records for an AdapterView, reusing rows through a
 * ViewHolder kept in the row tag. Data arrives only through setData, so the list stays null and
 * getCount returns 0 until then. Each row loads a cover image with Glide under shared request
 * options. It also shows labelled title, student count, invite code and book title text, and
 * toggles a close marker by status.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.Const;
import com.melvavio.htreader.MyApp;
import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.MyClassesInfo;

import java.util.List;

public class MyClassesAdapter extends BaseAdapter {
    private List<MyClassesInfo.Data> mList;
    private Context mContext;
    /**
     * Built once and applied to every image load; the constructor sets the same book-error
     * drawable as both placeholder and error image.
     */
    RequestOptions options = new RequestOptions();

    public MyClassesAdapter(Context context) {
        mContext = context;
        options.error(R.mipmap.icon_book_error).placeholder(R.mipmap.icon_book_error);
    }

    @Override
    public int getCount() {

        return mList == null ? 0 : mList.size();
    }

    public void setData(List<MyClassesInfo.Data> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View v;
        if (view == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_classes_list, viewGroup, false);
            holder.mImageView = (ImageView) v.findViewById(R.id.image_title);

            holder.mTitleTV = (TextView) v.findViewById(R.id.tv_title);
            holder.mNumberTV = (TextView) v.findViewById(R.id.tv_number);
            holder.mInviteTV = (TextView) v.findViewById(R.id.tv_invite);
            holder.mBookTitleTV = (TextView) v.findViewById(R.id.tv_book);
            holder.mCloseTV = (TextView) v.findViewById(R.id.tv_close);
            v.setTag(holder);
        } else {
            v = view;
            holder = (ViewHolder) v.getTag();
        }
        MyClassesInfo.Data data = mList.get(i);
        // The record's image path is appended to Const.GET_IMAGE. The book-error icon shows while
        // loading and after a failure.
        Glide.with(mContext).load(Const.GET_IMAGE + data.getLitpic()).apply(options).into(holder.mImageView);
        holder.mTitleTV.setText("班级名称：" + data.getTitle());
        holder.mNumberTV.setText("人数：" + data.getStudentnumber());
        holder.mInviteTV.setText("邀请码：" + data.getInviteCode());
        holder.mBookTitleTV.setText("书籍名称：" + data.getBooktitle());

        // Hides the invite code for non-teachers; for teachers its visibility is left as it was.
        if(!MyApp.isTeacher()){
            holder.mInviteTV.setVisibility(View.GONE);
        }
        // Status 1 shows the close marker and any other value hides it. Setting it both ways keeps
        // a recycled row from carrying the old state.
        if(data.getStatus()==1){
            holder.mCloseTV.setVisibility(View.VISIBLE);
        }else {
            holder.mCloseTV.setVisibility(View.GONE);
        }

        return v;
    }

    class ViewHolder {
        ImageView mImageView;
        TextView mTitleTV, mNumberTV, mInviteTV, mBookTitleTV, mCloseTV;
    }
}
