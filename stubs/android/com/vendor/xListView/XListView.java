/*
 * Stand-in for the XListView widget (com.vendor.xListView), written for this project from its
 * callers; not the widget's code. A ListView with a pull-down refresh header and a load-more
 * footer: pulling the list down past the header's height and letting go calls onRefresh();
 * tapping the footer, or pulling up past it at the end, calls onLoadMore(). The caller ends
 * each with stopRefresh() / stopLoadMore(). Pull-refresh starts on, load-more starts off.
 */
package com.vendor.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The header and footer here hold only text hints, with no arrow image or progress spinner as in
 * the XListView widget, and the header snaps open or shut at once through its layout height
 * instead of scrolling back with an animation as the widget does.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final LinearLayout mFooter;
	private final TextView mFooterHint;
	private final int mHeaderHeight;
	private boolean mFooterAdded;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private float mPullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);

		// Header: its content's height follows the pull, 0 when closed.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		// Footer: added by setAdapter so it stays last; its hint shows only while load-more is on.
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setMinHeight((int) (48 * density));
		mFooterHint.setVisibility(View.GONE);
		mFooter.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooter);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeaderContent.getLayoutParams().height;
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || shown > 0)) {
				setHeaderHeight(shown + (int) (dy / PULL_RATIO));
				setSelection(0);
				return true;
			}
			if (mPullLoad && !mLoading && dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				mPullUp -= dy;
			}
			break;
		default: // up, cancel
			mLastY = -1;
			if (mPullRefresh && !mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mHeaderContent.getLayoutParams().height >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp >= mHeaderHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (!mRefreshing) {
			mHeaderHint.setText(lp.height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
		}
	}
}
