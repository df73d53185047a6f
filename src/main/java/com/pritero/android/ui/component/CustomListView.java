package com.pritero.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pritero.android.R;

/**
 * A list with a pull-down refresh header and a pull-up load-more footer; it registers itself as
 * the scroll listener and forwards events to the caller's listener.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no touch is being tracked, so the next event restarts tracking from its own
	 * position.
	 */
	private float mLastY = -1;
	/**
	 * 滚动服务
	 */
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	// 添加界面监听接口
	public IListViewListener mIListViewListener;

	/**
	 * 头功能布局
	 */
	private CustomListViewHeader mCustomListViewHeader;
	/**
	 * 头内容布局
	 */
	private RelativeLayout mHeaderViewContent;
	/**
	 * 头时间布局
	 */
	private TextView mHeaderTimeView;
	/**
	 * header view height
	 */
	private int mHeaderViewHeight;
	/**
	 * enable or disable pull down refresh feature
	 */
	private boolean mEnablePullRefresh = true;
	/**
	 * is refreshing
	 */
	private boolean mPullRefreshing = false;
	// -- footer view
	private CustomListViewFooter mCustomListViewFooter;
	/**
	 * enable or disable pull up load more feature
	 */
	private boolean mEnablePullLoad;
	/**
	 * is loading more
	 */
	private boolean mPullLoading;
	/**
	 * 列表项总数
	 */
	private int mTotalItemCount;
	/**
	 * mfirstItem
	 */
	private int mfirstItem;
	/**
	 * mVisibleLastIndex
	 */
	private int mVisibleLastIndex;
	/**
	 * footer view has been added
	 */
	private boolean mIsFooterReady = false;
	/**
	 * 回弹目标：SCROLLBACK_HEADER或SCROLLBACK_FOOTER
	 */
	private int mScrollBack;
	private final static int SCROLLBACK_HEADER = 0;
	/**
	 * SCROLLBACK_FOOTER
	 */
	private final static int SCROLLBACK_FOOTER = 1;
	/**
	 * SCROLL_DURATION
	 */
	private final static int SCROLL_DURATION = 400;
	/**
	 * 上拉加载的触发距离
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this value, so a 90px drag stretches the header or footer by
	 * 50px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * CustomListView构造函数.
	 * 
	 * @param context上下文
	 */
	public CustomListView(Context context) {
		super(context);
		initWithContext(context);
	}

	/**
	 * CustomListView构造函数.
	 * 
	 * @param context上下文
	 * @param attrs属性
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	/**
	 * CustomListView构造函数.
	 * 
	 * @param context上下文
	 * @param attrs属性
	 * 
	 * @param defStyle系统风格
	 */
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * 初始化form context.
	 * 
	 * @param context
	 */
	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// the list view needs the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);
		// init header view
		mCustomListViewHeader = new CustomListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mCustomListViewHeader
				.findViewById(R.id.listview_header_content);
		mHeaderTimeView = (TextView) mCustomListViewHeader
				.findViewById(R.id.listview_header_time);
		addHeaderView(mCustomListViewHeader);
		// init header height
		mCustomListViewHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The header height is only known after layout; the listener removes
						// itself after this first measurement.
						mHeaderViewHeight = mHeaderViewContent.getHeight();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		// init footer view
		mCustomListViewFooter = new CustomListViewFooter(context);
	}

	/**
	 * updateHeaderHeight(float delta).
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {

		mCustomListViewHeader
				.setVisiableHeight((int) delta
						+ mCustomListViewHeader.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// 未处于刷新状态，更新箭头
			if (mCustomListViewHeader.getVisiableHeight() > mHeaderViewHeight) {
				// State 1 means releasing now will refresh, state 0 means keep pulling.
				mCustomListViewHeader.setState(1);
			} else {
				mCustomListViewHeader
						.setState(0);
			}
			// Keeps the header pinned at the top while its height changes.
			setSelection(0);
		}
	}

	/**
	 * updateFooterHeight(float delta).
	 * 
	 * @param delta
	 */
	private void updateFooterHeight(float delta) {
		int height = (int) delta + mCustomListViewFooter.getBottomMargin();
		if (mEnablePullLoad && !mPullLoading) {
			// For example, a 30px margin plus a 25px step gives 55, which is past 50, so the
			// footer is armed.
			if (height > PULL_LOAD_MORE_DELTA) { // 高过50px时,就准备加载
				mCustomListViewFooter
						.setState(1);
			} 
			// The margin only grows while load-more is enabled and idle.
			mCustomListViewFooter.setBottomMargin(height);
		}
	}

	/**
	 * setAdapter(ListAdapter adapter).
	 * 
	 * @param adapter
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mIsFooterReady == false) {
			mIsFooterReady = true;
			// The footer is added once, before the adapter is set.
			addFooterView(mCustomListViewFooter);
		}
		super.setAdapter(adapter);
	}

	/**
	 * onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	 * int totalItemCount).
	 * 
	 * @param firstVisibleItem第一可见项目
	 * @param visibleItemCount可见项目计数
	 * @param totalItemCount项目总数
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Total count includes the header and the footer, which the bottom check in onTouchEvent
		// relies on.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * onScrollStateChanged(AbsListView view, int scrollState).
	 * 
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * computeScroll().
	 * 
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				// In both cases the scroller's Y holds a height or margin, not a scroll offset.
				mCustomListViewHeader.setVisiableHeight(mScroller.getCurrY());
			} else {
				mCustomListViewFooter.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	/**
	 * onTouchEvent(MotionEvent ev).
	 * 
	 * @param ev
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose ACTION_DOWN never reached this view.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 当可见项目是最上面，并且头部已经拉出或者正在下拉
			if (getFirstVisiblePosition() == 0
					&& (mCustomListViewHeader.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				invokeOnScrolling();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mCustomListViewFooter.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Handles UP, CANCEL and every other action the same way.
			mLastY = -1; // reset
			// A release at the top starts a refresh only when pull refresh is enabled, no refresh
			// is running, and the header is pulled past its full height.
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (mEnablePullRefresh && !mPullRefreshing
						&& mCustomListViewHeader.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mCustomListViewHeader.setState(2);
					if (mIListViewListener != null) {
						mIListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// invoke load more.
				if (mEnablePullLoad && mCustomListViewFooter.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * startLoadMore().
	 * 
	 * @param 上拉加载
	 */
	public void startLoadMore() {
		mPullLoading = true;
		mCustomListViewFooter.setState(2);
		if (mIListViewListener != null) {
			mIListViewListener.onLoadMore();
		}
	}

	/**
	 * resetHeaderHeight().
	 * 
	 * @param 重置头部高度
	 */
	private void resetHeaderHeight() {
		int height = mCustomListViewHeader.getVisiableHeight();
		if (height == 0) {
			// not visible.
			return;
		}
		// refreshing and header isn't shown fully. do nothing.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		// when pull refresh enabled
		// 正在刷新且拉出超过头部高度时，回弹到头部高度
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		// The animation runs from the current height to the final height over 400ms, and
		// computeScroll applies it.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	/**
	 * resetFooterHeight().
	 * 
	 * @param 重置尾部高度
	 */
	private void resetFooterHeight() {
		int bottomMargin = mCustomListViewFooter.getBottomMargin();
		if (bottomMargin > 0) { // 高度不为0
			mScrollBack = SCROLLBACK_FOOTER;
			// The footer always springs back to a margin of 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
					SCROLL_DURATION); // 回弹到底部
			invalidate(); // 绘制
		}
	}

	/**
	 * invokeOnScrolling().
	 * 
	 * @param 获取正在滚动监听器
	 */
	private void invokeOnScrolling() {
		// onScrolling reaches only listeners that implement IonScrollListener.
		if (mScrollListener instanceof IonScrollListener) {
			IonScrollListener l = (IonScrollListener) mScrollListener;
			l.onScrolling(this);
		}
	}

	/**
	 * setListViewListener(本View的事件监听，外部调用).
	 * @param l
	 */
	public void setListViewListener(IListViewListener l) {
		mIListViewListener = l;
	}

	/**
	 * setPullLoadEnable(enable).
	 * @param enable是否启动上拉加载功能
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;

		// Disabling hides the footer and drops the click handler; it does not stop a load in
		// progress.
		if (!mEnablePullLoad) {
			mCustomListViewFooter.hide();
			mCustomListViewFooter.setOnClickListener(null);
		} else {
			// Enabling clears any leftover loading flag so that clicks and pulls work again.
			mPullLoading = false;
			mCustomListViewFooter.show();
			mCustomListViewFooter.setState(0);
			// both "pull up" and "click" will invoke load more. 从底拉伸，直接调用startLoadMore
			mCustomListViewFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * setOnScrollListener(OnScrollListener l).
	 * @param l
	 */

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the listener for forwarding; the list itself stays registered as the real scroll
		// listener.
		mScrollListener = l;
	}

	/**
	 * interface IListViewListener.
	 */
	// 刷新，增加接口监听
	public interface IListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * interface IonScrollListener.
	 */
	public interface IonScrollListener extends OnScrollListener {
		public void onScrolling(View view);
	}

	/**
	 * stopRefresh().
	 * @param 隐藏header，重置高度
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is in progress.
		if (mPullRefreshing == true) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * stopLoadMore().
	 * @param 重置尾部状态
	 */
	public void stopLoadMore() {
		if (mPullLoading == true) {
			mPullLoading = false;
			mCustomListViewFooter.setState(0);
		}
	}
}
