/*
 * Shows one http page given by the "url" extra, titled from the "title" extra, with an optional
 * "noshowloading" flag. initTitle reads the extras and may close the screen through
 * onFinishRefresh, so fillData checks isFinishing before initContent builds the web view. Every
 * finish in this class goes through onFinishRefresh, which sets result code 87. Loading shows as a
 * progress bar plus a dialog shown on page start and hidden on finish or error, and tel and wtai
 * links open the phone dialer instead of loading.
 */
package com.pritero.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomWebView;
import com.pritero.android.ui.component.CustomWebViewClient;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

/**
 * 显示http的网页
 */
public class WebUrlViewActivity extends BaseActivity {
    private String mUrl;
    private String mTitleStr;
    private Button mWebUrlBack;

    private ProgressBar mProgressBar;
    private CustomWebView mCustomWebView;
    private CustomProgressDialog mCustomProgressDialog;
    private CustomWebViewClient mCustomWebViewClient;
	/**
	 * Read from the "noshowloading" extra; when set, the progress bar is hidden.
	 */
	private boolean noShowLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        fillData();
    }

    /*-----------------------------------------Fill Data Start------------------------------------------------*/
    private void fillData() {
        initTitle();
        // 参数无效时页面已关闭，不再加载内容
        if (isFinishing()) {
            return;
        }
        initContent();
    }

    private void initTitle() {
        // The dialog is created before the extras are checked, so onDestroy has it to dismiss even
        // when the screen closes at once.
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, the screen closes with result 87 and the view setup is skipped.
        if (bundle == null) {
            onFinishRefresh();
            return;
        }
        mUrl = bundle.getString("url");
        if (mUrl == null || !Common.isHttpUrl(mUrl)) {
            onFinishRefresh();
        }
        // getBoolean returns false when the key is absent, so the bar shows by default.
        noShowLoading = bundle.getBoolean("noshowloading");
        mTitleStr = bundle.getString("title");
        TextView mTitle = (TextView) this.findViewById(R.id.web_url_title);
        mTitle.setText(mTitleStr);
        mWebUrlBack = (Button) this.findViewById(R.id.web_url_back);
        mWebUrlBack.setOnClickListener(onClick);
    }


    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.web_url_back:
                    onFinishRefresh();
                    break;
            }
        }
    };

    private void initContent() {
        mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
        mProgressBar.setMax(100);
		// Hides the bar when the title equals either of two string resources or when noshowloading
		// is set.
		if (mTitleStr.equals(getString(R.string.Market_ZhaoPing_Text)) || mTitleStr.equals(getString(R.string.Market_ChuXiao_Text)) || noShowLoading) {
			mProgressBar.setVisibility(View.GONE);
		}

        mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
        // Zoom and zoom controls are off and the wide viewport is not used, so the page lays out
        // at the view's width.
        WebSettings webSettings = mCustomWebView.getSettings();
        webSettings.setSupportZoom(false);//不允许支持缩放
		webSettings.setBuiltInZoomControls(false);//不显示系统缩放
		webSettings.setUseWideViewPort(false);//不自动适应屏幕
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ((CustomWebView) view).setProgress(newProgress);
                mProgressBar.setProgress(mCustomWebView.getProgress());
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        };
        mCustomWebView.setWebChromeClient(webChromeClient);

        mCustomWebViewClient = new CustomWebViewClient(
                new CustomWebViewClient.IWebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url,
                                              Bitmap favicon) {
                        mCustomProgressDialog.show(1500L);
                    }

                    @Override
                    public void onPageFinished(String url) {
                        mCustomProgressDialog.hide();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        boolean bl = false;
                        if (url.contains("tel:")) {
                            String phoneStr = url.replace("tel:", "");
                            if (phoneStr != null) {
                                CommonUtil.startPhoneDial(WebUrlViewActivity.this, phoneStr);
                                bl = true;
                            }
                        } else if (url.contains("wtai://wp/mc")) {
                            String phoneStr = url.replace("wtai://wp/mc;", "");
                            if (phoneStr != null) {
                                CommonUtil.startPhoneDial(WebUrlViewActivity.this, phoneStr);
                                bl = true;
                            }
                        } else {
                            view.loadUrl(url);
                            bl = true;
                        }

                        return bl;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // On a load error the dialog hides and a network-error toast shows; the
                        // screen stays open.
                        mCustomProgressDialog.hide();
                        mApplicationUtil.ToastShow(WebUrlViewActivity.this,
                                "网络链接错误，请重试");
                    }
                });
        mCustomWebView.setWebViewClient(mCustomWebViewClient);
        mCustomWebView.loadUrl(mUrl);
    }

    /*-----------------------------------------Fill Data End------------------------------------------------*/

    /*-----------------------------------------Other Start--------------------------------------------------*/
    @Override
    public void onBackPressed() {
        onFinishRefresh();
        super.onBackPressed();
    }

    private void onFinishRefresh() {
        Intent data = new Intent();
        // A caller that started this screen for a result receives code 87 with an empty Intent.
        setResult(87, data);
        finish();
    }

    // ************ 返回键处理 ************
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back finishes on key-down and consumes the event, setting result 87.
            if (event.getAction() < KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onFinishRefresh();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog created in initTitle before the activity is destroyed.
        CustomProgressDialog.dismiss(mCustomProgressDialog);
        super.onDestroy();
    }
    /*-----------------------------------------Other End----------------------------------------------------*/
}
