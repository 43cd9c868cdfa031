/*
 * Serves pre-built Views as ViewPager pages. instantiateItem adds the view for a position to the
 * container and returns that same view as the page key. isViewFromObject matches by identity, and
 * destroyItem removes the view again.
 */
package com.welnelio.esearch.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的 View 为页面的 ViewPager adapter。
 */
public class ViewPagerAdapter extends PagerAdapter {

	/** 与页面共用同一个列表，页面删掉一页后调用 notifyDataSetChanged */
	private List<View> viewList;

	public ViewPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList == null ? 0 : viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View instance comes back each time its page is shown, so its state is kept
		// between visits.
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 列表变化后所有页面都重新放置，删掉的页面随之移除
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
