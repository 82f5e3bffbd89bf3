/*
 * Pages through a fixed list of pre-built views in a ViewPager. instantiateItem adds the view at
 * that position to the container and returns the view itself as the page key. isViewFromObject
 * matches by identity, and destroyItem removes the view again, so it can be added back when the
 * page returns.
 */
package com.melvavio.htreader.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MainWelcomeAdapter extends PagerAdapter {

	private Activity mContext;
	private LayoutInflater inflater;
	private List<View> mDateList;

	public MainWelcomeAdapter(Activity context, List<View> datas) {
		mDateList = datas;
		mContext = context;

		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDateList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mDateList.get(position));
		return mDateList.get(position);
	}

}
