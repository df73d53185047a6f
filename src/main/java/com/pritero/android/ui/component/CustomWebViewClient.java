/*
 * Forwards WebViewClient callbacks to an IWebViewClient supplied at construction, so a page
 * handles navigation events without subclassing. Page start and page finish call the base class
 * first. URL overrides and errors go straight to the delegate, and its return value decides
 * whether the WebView loads the link.
 */
package com.pritero.android.ui.component;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页事件：把WebViewClient的回调交给页面实现的IWebViewClient
 */
public class CustomWebViewClient extends WebViewClient {

	private IWebViewClient mIWebViewClient;

	/**
	 * The delegate must be non-null, because every callback dereferences it without a check.
	 */
	public CustomWebViewClient(IWebViewClient iWebViewClient) {
		this.mIWebViewClient = iWebViewClient;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mIWebViewClient.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Only the URL is passed on; the delegate does not receive the WebView here.
		mIWebViewClient.onPageFinished(url);
	}

	/**
	 * 返回true表示链接已由页面处理，WebView不再加载
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return mIWebViewClient.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The base class is not called, so error handling is left entirely to the delegate.
		mIWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * 页面实现的网页事件接口
	 */
	public interface IWebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon);

		public void onPageFinished(String url);

		public boolean shouldOverrideUrlLoading(WebView view, String url);

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	}
}
