/*
 * WebView whose getProgress returns a value stored from outside rather than its own. The result is
 * whatever setProgress last stored, or 0 before any call.
 */
package com.pritero.android.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页控件：保存WebChromeClient报告的加载进度，供进度条读取
 */
public class CustomWebView extends WebView {

	/**
	 * 当前加载进度(0-100)，由调用者在onProgressChanged中写入
	 */
	private int mProgress = 0;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	@Override
	public int getProgress() {
		return mProgress;
	}
}
