/*
 * A ViewPager that takes every touch for itself, sorts gestures into taps, vertical drags and
 * horizontal swipes, and keeps its own page counter. onTouchEvent compares the press point downP
 * with the latest point curP to decide whether the parent may intercept, and a release with little
 * movement goes to OnSingleTouchListener instead of ViewPager. After a swipe, page moves by one in
 * the direction the current item changed, bounded by 0 and maxCount.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pritero.android.ui.util.CommonUtil;

public class CustomViewPager extends ViewPager{
	
	private static final String mTag = "CustomViewPager";

	OnSingleTouchListener onSingleTouchListener;
	
	PointF downP = new PointF();
	PointF curP = new PointF();
	
	public int page = 0;
	
	/**
	 * Upper bound for page, set only by the two-argument setOnSingleTouchListener; while it stays
	 * 0, page never increases.
	 */
	private int maxCount;
	
	public CustomViewPager(Context context) {
		super(context);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Always claims the gesture, so child views get no touches and taps reach callers only through
	 * OnSingleTouchListener.
	 */
	public boolean onInterceptTouchEvent(android.view.MotionEvent arg0) {
		
		return true;
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		curP.x = event.getX();
		curP.y = event.getY();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			downP.x=event.getX();
			downP.y=event.getY();
            if((Math.abs(downP.y - curP.y) - Math.abs(downP.x - curP.x)) > 100){
            	getParent().requestDisallowInterceptTouchEvent(false);
                return consumed;
            }

            //以横向移动为主  不让父控件拦截
            consumed = false;
            getParent().requestDisallowInterceptTouchEvent(true);
		}
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // When vertical travel exceeds horizontal travel by more than 50 pixels, the parent
            // may intercept and ViewPager never sees the event; e.g. dx 20 and dy 80 give 60.
            if((Math.abs(downP.y - curP.y) - Math.abs(downP.x - curP.x)) > 50){
            	getParent().requestDisallowInterceptTouchEvent(false);
                return consumed;
            }

            //以横向移动为主  不让父控件拦截
            consumed = false;
            getParent().requestDisallowInterceptTouchEvent(true);
		}
        if (event.getAction() == MotionEvent.ACTION_UP){
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag,"按下时x===>"+downP.x + "，松开===>" + curP.x);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag,"按下时y===>"+downP.y + "，松开===>" + curP.y);
            if((Math.abs(downP.y - curP.y) - Math.abs(downP.x - curP.x)) > 100){
            	getParent().requestDisallowInterceptTouchEvent(false);
                return consumed;
            }
                
            //横向和竖向移动的距离都不大于14  是单击
            if(Math.abs(downP.x - curP.x) <= 14 && Math.abs(downP.y - curP.y) <= 14){
                // 处理单击事件
                onSingleTouch();
                // A release within 14 pixels of the press on both axes is a tap, e.g. press
                // (100,200) and release (110,205); it is consumed without reaching ViewPager.
                return true;
            }else{//否则是滑动
                // Records the item before ViewPager handles the release, so a page change it
                // causes can be detected.
                int before = getCurrentItem();
                consumed = super.onTouchEvent(event);
                //大于
                if(getCurrentItem() > before){
                	if(maxCount > page){
                		page = page + 1;
                	}
                    this.setPage();
                }
    
                
                //小于
                else if(getCurrentItem() < before){
                    if(page > 0){
                        page = page - 1;
                    }
                    this.setPage();
                }
                return consumed;
            }
        }
		consumed = super.onTouchEvent(event);
		return consumed;
	}
	
	public void onSingleTouch(){
	
		if(onSingleTouchListener != null){
		
			onSingleTouchListener.onSingleTouch();
		}
	}
	
    public void setPage(){
        page = page;
    }

	public int getPage(){
	
		return page;
	
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener){
	
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener, int length){
		
		this.onSingleTouchListener = onSingleTouchListener;
		this.maxCount = length;
	}
	
	public interface OnSingleTouchListener{
		
		public void onSingleTouch();
	}
	

}
