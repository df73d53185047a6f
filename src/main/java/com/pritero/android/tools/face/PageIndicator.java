/*
 * Defines an indicator bound to a ViewPager that can select pages, pass page-change events on to
 * another listener and refresh itself.
 */
package com.pritero.android.tools.face;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
	void notifyDataSetChanged();
}
