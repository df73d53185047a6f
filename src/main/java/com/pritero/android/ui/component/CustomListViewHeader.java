/*
 * Pull-down header built in code. An outer container's height is the visible part, and it holds a
 * fixed 60dp content block pinned to its bottom, so growing the container reveals the content from
 * the bottom up. The content centres a hint line above a small time line, with a spinner 40dp from
 * the left. A list calls setVisiableHeight with the drag distance and setState as thresholds are
 * crossed, and reads the height back with getVisiableHeight.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritero.android.R;

/**
 * CustomListView的下拉头：可见高度随手指变化，内容(listview_header_content)固定高度贴底显示
 * 状态：0 下拉刷新，1 松开刷新，2 正在刷新
 */
public class CustomListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private TextView mHintTextView;
	private ProgressBar mProgressBar;
	/**
	 * Starts at -1 so the constructor's setState(0) is not skipped by the equality check in
	 * setState.
	 */
	private int mState = -1;

	public CustomListViewHeader(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;

		// 初始可见高度为0
		mContainer = new LinearLayout(context);
		// Bottom gravity keeps the 60dp content aligned to the container's bottom edge while the
		// container is shorter than it.
		mContainer.setGravity(Gravity.BOTTOM);
		addView(mContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		RelativeLayout content = new RelativeLayout(context);
		// These ids give code outside this class a way to reach the content block and the time
		// line.
		content.setId(R.id.listview_header_content);
		mContainer.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * density)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(texts, textsParams);

		mHintTextView = new TextView(context);
		mHintTextView.setTextColor(Color.DKGRAY);
		texts.addView(mHintTextView);

		TextView time = new TextView(context);
		time.setId(R.id.listview_header_time);
		time.setTextColor(Color.GRAY);
		time.setTextSize(12);
		texts.addView(time);

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams((int) (30 * density), (int) (30 * density));
		barParams.addRule(RelativeLayout.CENTER_VERTICAL);
		barParams.leftMargin = (int) (40 * density);
		content.addView(mProgressBar, barParams);

		setState(0);
	}

	public void setState(int state) {
		// Repeated calls with the current state, as happen on every move event of a drag, return
		// without touching the views.
		if (state == mState) {
			return;
		}
		switch (state) {
		case 1:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText("松开刷新数据");
			break;
		case 2:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintTextView.setText("正在加载...");
			break;
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintTextView.setText("下拉刷新");
			break;
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0, unlike the footer, which ignores them.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the requested layout height, which is what setVisiableHeight stored, not a
		// measured size.
		return mContainer.getLayoutParams().height;
	}
}
