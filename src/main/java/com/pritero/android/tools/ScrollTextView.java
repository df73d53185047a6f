/*
 * A single-line TextView that, once startScroll is called, scrolls its text as a marquee without
 * end.
 */
package com.pritero.android.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行滚动文字(跑马灯)：startScroll后文字一直从右向左循环滚动，不需要获得焦点
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始滚动当前文字
	 */
	public void startScroll() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		// The selected state lets the marquee run without focus, and the repeat limit of -1 makes
		// it loop forever.
		setSelected(true);
	}
}
