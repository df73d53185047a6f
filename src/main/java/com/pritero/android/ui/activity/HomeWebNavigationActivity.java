/*
 * Shows an HTML page read from a raw resource in a WebView, with WebView options taken from the
 * shared browser configuration. Any navigation the page starts is handed to WebBrowserActivity as
 * the "url" extra instead of loading in this view. The progress bar is hidden and the WebView
 * shown once a page begins loading.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;

public class HomeWebNavigationActivity extends BaseActivity{
	private Context 	 	mContext = this;
	private WebView 	 	mWebView;
	private ProgressBar		mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_webnavigation);
		builderUI();
	}
	
	private void builderUI() 
	{
		mProgressBar = (ProgressBar)findViewById(R.id.web_navigation_progressbar);
		mWebView = (WebView)findViewById(R.id.web_navigation);
		mWebView.getSettings().setJavaScriptEnabled(ManageData.mConfigObject.bBrowserJsEnable);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(ManageData.mConfigObject.bBrowserAutoImageEnable);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportMultipleWindows(ManageData.mConfigObject.bBrowserMultiPointTouchEnable);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setPluginsEnabled(ManageData.mConfigObject.bBrowserFlashEnable);
		// With the asset folder as base URL, relative links and images in the raw HTML resolve to
		// files under web_navigation in the assets; "about:start" is the history URL recorded for
		// this content.
		mWebView.loadDataWithBaseURL("file:///android_asset/web_navigation/", 
				mApplicationUtil.getStringFromRawResource(mContext,R.raw.index), 
				"text/html",
				"UTF-8",
				"about:start");
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from loading the URL itself, so this view keeps the
			// navigation page.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	Intent mIntent = new Intent(HomeWebNavigationActivity.this, WebBrowserActivity.class);
            	mIntent.putExtra("url",url);
            	startActivity(mIntent);
    			return true; 
            	
            }
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
	}
}
