/*
 * Shows a list of strings in a ListView, one text row per entry. Rows are inflated from
 * item_simple_list, and the android.R.id.text1 TextView is cached in a ViewHolder tag. A null list
 * counts as empty.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.melvavio.htreader.R;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter{
	RequestOptions options = new RequestOptions();

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> mList;

	public HistoryListAdapter(Context context, List<String> datas) {
		mContext = context;
		mList = datas;

		inflater = LayoutInflater.from(context);

		options.error(R.mipmap.icon_book_error).placeholder(R.mipmap.icon_book_error);
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so getView and getItem are never asked for a position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_simple_list, parent, false);
			// The layout must contain a TextView with the platform id text1.
			holder.mTitle = convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTitle.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView mTitle;
	}
}
