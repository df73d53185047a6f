/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase, written for this project from its
 * callers; not the library's code. Only what the app calls: the wrapped view, Mode, the
 * last-item and refresh listener types and setter, the loading layout handle, onRefreshComplete.
 *
 * There is no pull gesture here, so a refresh listener that a screen sets is never called
 * (CashCouponListActivity builds an OnRefreshListener2 but never hands it over). Mode, the loading drawable and the
 * indicator flag are therefore kept as state only, and paging runs through
 * OnLastItemVisibleListener (see PullToRefreshListView) and the screens' own footer buttons.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private Drawable mLoadingDrawable;

	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mLoadingDrawable = drawable;
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the wrapped view; the XML attributes of this view are passed on to it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/** No pull gesture here (see above), so there is nothing that would call the listener. */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** Nothing is ever left refreshing here (no pull gesture), so there is nothing to end. */
	public final void onRefreshComplete() {
	}
}
