/*
 * Pages through a fixed list of views that are already built. Each view is added to the ViewPager
 * when its page is shown and removed when it is destroyed, and the view itself is the key object
 * handed back to the pager.
 */
package com.pritero.android.data.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片滚动适配器：每页一个已建好的View
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<? extends View> mViews;

	public ViewPagerAdapter(List<? extends View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager rather than failing.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance comes back whenever this position is shown again, so destroyItem
		// must have removed it from the pager first.
		View view = mViews.get(position);
		((ViewPager) container).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
