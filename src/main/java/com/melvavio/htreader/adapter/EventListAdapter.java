/*
 * Lists class activities in a ListView, one row per event with a type icon, a type label, the
 * title and a time. getView picks the icon and label from the event's actType, then chooses the
 * time text. Type 2 shows a start–end range, grey while its start is still ahead and dark grey
 * after. Other types show the creation time in dark grey. Rows are recycled through a ViewHolder
 * stored as the view tag.
 */
package com.melvavio.htreader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavio.htreader.R;
import com.melvavio.htreader.bean.ClassEventInfo;
import com.melvavio.htreader.util.DateUtils;

import java.util.List;

public class EventListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassEventInfo.Data> mList;

	public EventListAdapter(Context context, List<ClassEventInfo.Data> datas) {
		mContext = context;
		mList = datas;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ClassEventInfo.Data getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_event_list, parent, false);
			holder.mTitleTV = (TextView) convertView.findViewById(R.id.title);
			holder.mTypeIM = (ImageView) convertView.findViewById(R.id.image);
			holder.mTypeTV = (TextView) convertView.findViewById(R.id.tv_type);
			holder.mTimeTV = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassEventInfo.Data event = mList.get(position);
		// 1：资源2：作业3：抢答4：通知6：讨论 7:签到
		switch (event.getActType()) {
		case 1:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_resources));
			holder.mTypeTV.setText("资源");
			break;
		case 2:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_operation));
			holder.mTypeTV.setText("作业");
			break;
		case 3:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_responder));
			holder.mTypeTV.setText("抢答");
			break;
		case 4:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_notification));
			holder.mTypeTV.setText("通知");
			break;
		case 6:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_discuss));
			holder.mTypeTV.setText("讨论");
			break;
		case 7:
			holder.mTypeIM.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_sign));
			holder.mTypeTV.setText("签到");
			break;
		}
		holder.mTitleTV.setText(event.getActTitle());
		if (event.getActType()==2){
			// startTime is compared with the current time in seconds, so a type 2 event starting
			// 100 seconds from now is grey and turns dark grey once that time has passed.
			holder.mTitleTV.setTextColor(event.getStartTime()>System.currentTimeMillis()/1000? Color.GRAY: Color.DKGRAY);
			holder.mTimeTV.setTextColor(event.getStartTime()>System.currentTimeMillis()/1000? Color.GRAY: Color.DKGRAY) ;
			// Type 2 rows show the start and end times joined by " - " instead of the creation
			// time.
			holder.mTimeTV.setText(DateUtils.stampToDate(event.getStartTime())+" - "+DateUtils.stampToDate(event.getEndTime()));
		}else {
			// The colours are reset here because a recycled row may still carry the grey of an
			// earlier type 2 event.
			holder.mTitleTV.setTextColor(Color.DKGRAY);
			holder.mTimeTV.setTextColor(Color.DKGRAY) ;
			holder.mTimeTV.setText(DateUtils.stampToDate(event.getCreateTime()));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mTypeIM;
		TextView mTitleTV;
		TextView mTypeTV;
		TextView mTimeTV;
	}

}
