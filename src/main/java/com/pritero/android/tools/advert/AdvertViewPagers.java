/*
 * Shows a swipeable banner of advert pages, each an inflated image-and-title view, with a row of
 * dot indicators and a timer that moves to the next page every five seconds. setData builds the
 * page views and dots from a list of AdvertData, and the inner adapter serves those views to the
 * ViewPager. A java.util.Timer thread computes the next index in mGalleryPisition and posts a
 * message to mHandler, which moves the pager on the thread that created the view. The page-change
 * listener writes the index back and updates the dots. Touching the pager, leaving the window or
 * calling clear stops the timer, and releasing the touch, reattaching or calling setData restarts
 * it.
 */
package com.pritero.android.tools.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertViewPagers extends FrameLayout {

	private static final String TAG = AdvertViewPagers.class.getSimpleName();
	private Context mContext = null;

	private ArrayList<View> mPageViews = null;

	private ViewGroup mPointsViewGroup = null;
	private ViewPager mViewPager = null;
	/**
	 * Index of the page the timer moves to next. The timer thread and onPageSelected write it, and
	 * mHandler reads it on the UI thread.
	 */
	private int mGalleryPisition = 0;
	/**
	 * Number of pages from the last non-empty setData, and zero after clear. It bounds where the
	 * timer's index wraps around.
	 */
	private int mCount = 0;

	private GuidePageAdapter mGuidePageAdapter = null;
	private GuidePageChangeListener mGuidePageChangeListener = null;

	private ArrayList<AdvertData> mAdvertDataList = null;
	private ImageView[] mPointViews = null;
	private Timer mTimer = null;
	private boolean mHaveTime = false;
	
	/**
	 * This is a compile-time constant, so it can serve as the case label in mHandler.
	 */
	private final int TOAST_MSG_TIMER = 0;

	public AdvertViewPagers(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public AdvertViewPagers(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// Inflates the layout straight into this FrameLayout, so the findViewById calls below
		// search the inflated children.
		LayoutInflater.from(mContext).inflate(R.layout.tools_advert_view_pagers, this, true);
		mPointsViewGroup = (ViewGroup) findViewById(R.id.tools_advert_points_layout);
		mViewPager = (ViewPager) findViewById(R.id.tools_advert_viewpager);
		set();
	}

	private void set() {

		mViewPager.setAdapter(getGuidePageAdapter());
		mViewPager.setOnPageChangeListener(getGuidePageChangeListener());

		// Pauses auto-advance while a finger is down so the timer does not fight a manual swipe,
		// and resumes it on release. Returning false lets the ViewPager still handle the gesture.
		mViewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					stopTimer();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mTimer == null) {
						startTimer();
					}
				}
				return false;
			}
		});
		// The timer starts even before any data exists. With mCount 0, each tick just selects
		// index 0.
		startTimer();
	}

	private GuidePageAdapter getGuidePageAdapter() {
		if (mGuidePageAdapter == null) {
			mGuidePageAdapter = new GuidePageAdapter();
		}
		return mGuidePageAdapter;
	}

	private GuidePageChangeListener getGuidePageChangeListener() {
		if (mGuidePageChangeListener == null) {
			mGuidePageChangeListener = new GuidePageChangeListener();
		}
		return mGuidePageChangeListener;
	}
	
	/**
	 * Resets to an empty pager with a fresh adapter and no pages; set() restarts the timer, which
	 * keeps firing but only ever selects index 0 until setData gives pages again.
	 */
	public void clear() {
		mPointsViewGroup.removeAllViews();
		mGuidePageAdapter = null;
		mPageViews = null;
		mCount = 0;
		mGalleryPisition = 0;
		stopTimer();
		mPointViews = null;
		mViewPager.removeAllViews();
		set();
	}

	public void setData(ArrayList<AdvertData> advertDataList) {
		mAdvertDataList = advertDataList;
		// A null or empty list returns early and leaves any pages and dots from an earlier call in
		// place.
		if (mAdvertDataList == null || mAdvertDataList.size() == 0) {
			return;
		} else {
			
			mPageViews = new ArrayList<View>();
			mCount = mAdvertDataList.size();
			View[] view = new View[mCount];
			ImageView[] img = new ImageView[mCount];
			
			for (int m = 0; m < img.length; m ++) {
				
				AdvertData data = mAdvertDataList.get(m);
				// Inflated with no parent, because the adapter adds each view to the ViewPager
				// itself in instantiateItem.
				view[m] = LayoutInflater.from(mContext).inflate(R.layout.tools_advert_sub_view, null);
				img[m] = (ImageView) view[m].findViewById(R.id.tools_advert_sub_img);
				TextView titleTv = (TextView) view[m].findViewById(R.id.tools_advert_sub_title);

				img[m].setScaleType(ImageView.ScaleType.FIT_XY);

				// 确保 ManageData 已初始化后再使用图片加载器
				ApplicationUtil.getManageData();
				ManageData.mAsynImageLoader.showImageAsyn(img[m], data.getUrl(), R.drawable.advload);

				titleTv.setText(data.getTitle());
				mPageViews.add(view[m]);

			}
			
			// The adapter exists here because set() creates it in init and again in clear.
			// Notifying it makes the pager read getCount again from mPageViews.
			mGuidePageAdapter.notifyDataSetChanged();
			
			mPointsViewGroup.removeAllViews();
			mPointViews = new ImageView[mCount];
			for (int i = 0; i < mPointViews.length; i++) {
				ImageView imageview = new ImageView(mContext);
				// LayoutParams here resolves to FrameLayout.LayoutParams through the enclosing
				// class, with a width of 12 and a height of 8 in raw pixels.
				LayoutParams layoutparams = new LayoutParams(12, 8);
				imageview.setLayoutParams(layoutparams);
				imageview.setPadding(40, 0, 20, 20);
				mPointViews[i] = imageview;
				// The first dot starts highlighted to match page 0; after that, onPageSelected
				// does the highlighting.
				if (i == 0) {
					mPointViews[i].setBackgroundResource(R.drawable.adv_hover);
				} else {
					mPointViews[i].setBackgroundResource(R.drawable.adv_ico);
				}
				mPointsViewGroup.addView(mPointViews[i]);
			}
			
			// Starts a timer only when none is running, so repeated setData calls do not stack
			// timers.
			if (mTimer == null) {
				startTimer();
			}
		}
	}

	private void openUrl(String url) {
		Toast.makeText(mContext, "openUrl " + url, Toast.LENGTH_SHORT).show();
	}

	private void startTimer() {
		if (mHaveTime == false) {
			mHaveTime = true;
	        // Any earlier timer is cancelled first, so only the timer created in this call drives
	        // the pager.
	        if (mTimer != null) {
	    		mTimer.cancel();
	    		mTimer.purge();
	    	}
	        mTimer = new Timer();
			// The first tick comes after 5000 ms and then every 5000 ms. With mCount 3 the index
			// goes 1, 2, 0, 1 and so on. With mCount 0 or 1 the test mGalleryPisition < mCount - 1
			// fails, so the index stays 0.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mGalleryPisition < mCount - 1) {
						mGalleryPisition++;
					} else {
						mGalleryPisition = 0;
					}
					// The TimerTask runs on a background thread, so it hands the page change to
					// mHandler instead of touching the ViewPager here.
					mHandler.sendEmptyMessage(TOAST_MSG_TIMER);
				}
			}, 5000, 5000);
			mHaveTime = false;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {       
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TOAST_MSG_TIMER:
            	mViewPager.setCurrentItem(mGalleryPisition);
                break;
            }
        }
        
    };

	@Override
	protected void finalize() throws Throwable {
		stopTimer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTimer == null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping before super ends the timer as soon as the view leaves the window, so no more
		// page changes are posted to a detached pager.
		stopTimer();
		super.onDetachedFromWindow();
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			// Setting the field to null is what lets the null checks in onTouch,
			// onAttachedToWindow and setData start a new timer.
			mTimer = null;
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		private int mPagesCount = 0;

		@Override
		public int getCount() {
			// Returns zero while mPageViews is null, so the pager asks instantiateItem and
			// destroyItem for no positions.
			mPagesCount = mPageViews == null ? 0 : mPageViews.size();
			return mPagesCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so comparing identity is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews == null ? null : mPageViews.get(position));
		}

		/**
		 * 这个方法用来实例化页卡
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews == null ? null : mPageViews.get(position), 0);
			return mPageViews == null ? null : mPageViews.get(position);
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (mPointViews != null && mPointViews.length != 0) {
				// Syncs the timer's index with a page chosen by swiping, so auto-advance continues
				// from the page the user left.
				mGalleryPisition = arg0;
				for (int i = 0; i < mPointViews.length; i++) {
					// Highlights the selected dot and resets every other dot to the plain
					// drawable.
					mPointViews[arg0].setBackgroundResource(R.drawable.adv_hover);
					if (arg0 != i) {
						mPointViews[i].setBackgroundResource(R.drawable.adv_ico);
					}
				}
			} else {
				mGalleryPisition = 0;
			}
		}

	}

}
