/*
 * A ViewPager for image browsing that swallows the IllegalArgumentException thrown while it
 * decides whether to intercept a touch, so multi-touch zoom gestures don't crash it.
 */
package com.pritero.android.tools.showimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager：双指缩放图片时ViewPager拦截触摸会抛IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉该异常，不拦截这次触摸
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this event to the child view, such as the zoomable image,
			// instead of paging.
			return false;
		}
	}
}
