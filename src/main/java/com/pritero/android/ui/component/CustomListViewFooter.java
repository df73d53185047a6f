/*
 * Builds a pull-up footer in code: a padded, centred content row holding a spinner and a hint
 * text, which a list drives while the user drags. setState switches the text and spinner between
 * the three states. setBottomMargin and getBottomMargin track the drag through the content row's
 * layout params. hide and show collapse that row's height or restore it.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * CustomListView的上拉尾：上拉时底边距增大
 * 状态：0 查看更多，1 松开载入更多，2 正在加载
 */
public class CustomListViewFooter extends LinearLayout {

	private LinearLayout mContentView;
	private TextView mHintView;
	private ProgressBar mProgressBar;

	public CustomListViewFooter(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Padding is 10dp converted to pixels, e.g. density 2.0 gives 20px on every side.
		int padding = (int) (10 * density);

		mContentView = new LinearLayout(context);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setPadding(padding, padding, padding, padding);
		// The row is added with LinearLayout.LayoutParams, which is what makes the casts in
		// setBottomMargin, getBottomMargin, hide and show valid.
		addView(mContentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.GONE);
		mContentView.addView(mProgressBar, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));

		mHintView = new TextView(context);
		mHintView.setTextColor(Color.DKGRAY);
		mContentView.addView(mHintView);

		// Starts in state 0, so the hint text is filled and the spinner hidden before the first
		// drag.
		setState(0);
	}

	public void setState(int state) {
		switch (state) {
		case 1:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("松开载入更多");
			break;
		case 2:
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setText("正在加载...");
			break;
		// Any value other than 1 or 2, including 0 and negatives, shows the idle hint.
		default:
			mProgressBar.setVisibility(View.GONE);
			mHintView.setText("查看更多");
			break;
		}
	}

	public void setBottomMargin(int height) {
		// A negative height is ignored rather than clamped, so the margin keeps its previous
		// value.
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/**
	 * 关闭上拉加载时收起
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// Only the content row is collapsed. The footer view itself stays in place, and show
		// restores WRAP_CONTENT.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
