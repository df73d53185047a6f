/*
 * Search-and-browse screen. It turns the "url" extra into either a page address or a portal search
 * query and shows the result in a CustomWebView with a progress bar. getURL must run before
 * builderUI, because builderUI loads mUrl. Tapped links load inside the same view, and a back key
 * press closes the screen.
 */
package com.pritero.android.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.ui.component.CustomWebView;
import com.pritero.android.ui.component.CustomWebViewClient;
import com.pritero.util.Common;

import java.net.URLEncoder;

/**
 * 综合搜索
 */
public class WebBrowserActivity extends BaseActivity {

	public static final int RESULT_VOICE = 1;// 语音识别结果
	private TabHost mTabHost;

	private EditText mSearchEditText;
	private ImageButton mVoiceBtn;
	private ImageButton mSearchBtn;
	private ImageButton mSearchClear;
	private LinearLayout mSearchLayout;
	private LinearLayout mSearchDefLayout;
	private TextView mSearchDefTextView;

	private ProgressBar mProgressBar;
	private CustomWebView mCustomWebView;
	private CustomWebViewClient mCustomWebViewClient;

	private ListView mSearchList;
	private SearchHistoryAdapter mSearchHistoryAdapter;

	private String mUrl;
	private String mTitle;
	private boolean bInputMethodShow = false;
	private SearchHistoryObject mSearchHistoryObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_home);
		getURL();
		builderUI();
	}

	private void builderUI() {
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		mProgressBar.setMax(100);

		mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				((CustomWebView) view).setProgress(newProgress);
				// The progress is stored on the view and then read back for the bar, whose maximum
				// is 100.
				mProgressBar.setProgress(mCustomWebView.getProgress());
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Flips mFirstBrowser to true the first time any page title arrives.
				if (!mFirstBrowser) {
					mFirstBrowser = true;
				}
			}
		};
		mCustomWebView.setWebChromeClient(webChromeClient);

		mCustomWebViewClient = new CustomWebViewClient(
				new CustomWebViewClient.IWebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {

					}

					@Override
					public void onPageFinished(String url) {
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						// Each link loads in this same view, and returning true keeps it out of
						// any external browser.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
					}
				});
		mCustomWebView.setWebViewClient(mCustomWebViewClient);
		mCustomWebView.loadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		// Destroys the web view before the activity goes away.
		mCustomWebView.destroy();
		super.onDestroy();
	}

	// 获取URL
	private void getURL() {
		mSearchHistoryObject = new SearchHistoryObject();
		String rawUrl = getIntent().getSerializableExtra("url").toString();
		String scheme = rawUrl.regionMatches(true, 0, "https://", 0, 8) ? "https://"
				: "http://";
		mUrl = rawUrl.replaceFirst("(?i)^https?://", "");

		if (Common.isHttpUrl("http://" + mUrl)) {
			mSearchHistoryObject.sType = "0";
			mUrl = scheme + mUrl;
		} else {
			// Otherwise the text, already stripped of any scheme, becomes search keywords. It is
			// URL-encoded with the configured city into the portal query and recorded as history
			// type "1".
			mUrl = String
					.format("http://www.portal.example/index/search?type=mobile&city=%s&kws=%s",
							URLEncoder.encode(ManageData.mConfigObject.sCity),
							URLEncoder.encode(mUrl));
			mSearchHistoryObject.sType = "1";
		}
	}

	private boolean mFirstBrowser = false;

	// ************ 返回键处理 ************
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While bInputMethodShow is true, a back press only clears it. Otherwise key-down
		// (ACTION_DOWN 0 is less than ACTION_UP 1) finishes, and key-up falls through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (bInputMethodShow) {
				bInputMethodShow = false;
				return true;
			} else if (event.getAction() < KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
