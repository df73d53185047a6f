/*
 * Opens one URL, passed as the "url" extra, in a full-screen web view and sets the header title
 * from the page title once loading finishes. Navigation stays inside this view, and downloads are
 * handed to an ACTION_VIEW intent. The right-hand button steps back through history; with no
 * history left, the first press relabels it and opens a two-second window in which a second press
 * closes the activity, after which mHandler resets the label and flag.
 */
package com.pritero.android.tools.weburl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomWebView;
import com.pritero.android.ui.component.CustomWebViewClient;

public class WebUrlContentActivity extends BaseActivity {
	
	private Context mContext = this;
	/**
	 * Empty until the first page finishes and onPageFinished replaces it with the page title.
	 */
	private String mTitle = "";
	private String mUrl;
	
	private TextView mTopTitle;
	
	//-右边按钮
	private Button mPostBtn;
	
	private CustomWebView mCustomWebView;
	//-WebViewClient
	private CustomWebViewClient  mCustomWebViewClient;
	//-加载层
	private CustomProgressDialog mCustomProgressDialog;
	
	/* onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_url_common);
		//-初始化数据
		fillData();
	}
	
	/* 初始化数据 */
	private void fillData(){
		//-加载层
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		
		//-获取传递参数
		Bundle bundle = this.getIntent().getExtras();   
		//-获取传递参数
		if (bundle != null){
			// The extras must carry "url"; it is loaded at the end of initContent.
			mUrl = bundle.get("url").toString();
		}
		
		//-初始化界面-头部
		initHeader();
		//-初始化界面-内容
		initContent();
	}
	
	//-初始化界面-头部
	private void initHeader(){
		//-控件
  		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
  		mTopTitle = (TextView) findViewById(R.id.common_top_title);
  		
  		//-事件
  		mBackBtn.setOnClickListener(onClick);
  		
  		//-赋值
  		mTopTitle.setText(mTitle);
  		
  		//-右边按钮
  		mPostBtn = (Button) findViewById(R.id.common_top_post_btn);
  		mPostBtn.setVisibility(View.VISIBLE);
  		mPostBtn.setOnClickListener(onClick);
  		mPostBtn.setText("返回");
	}
	
	//-初始化界面-内容
	private void initContent(){
		//-控件底部
  		LinearLayout mLayout = (LinearLayout) findViewById(R.id.footer);
  		// The shared layout's footer holds the category tabs, which this screen does not use.
  		mLayout.setVisibility(View.GONE);
  		
  		//-控件
  		mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
  		//-设置
		mCustomWebView.getSettings().setSupportZoom(false);
		mCustomWebView.getSettings().setBuiltInZoomControls(false);
		mCustomWebView.getSettings().setUseWideViewPort(false);
		
		//-添加webview可识别下载链接
		mCustomWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		mCustomWebView.setWebChromeClient(new WebChromeClient() {
			//等待返回
			@Override
            public void onProgressChanged(WebView view, int newProgress) { 
				((CustomWebView)view).setProgress(newProgress);
            } 
			
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		
		//-事件
		mCustomWebViewClient = new CustomWebViewClient(new CustomWebViewClient.IWebViewClient() {
			public void onPageFinished(String url) {
				mCustomProgressDialog.hide();
				mTopTitle.setText(mCustomWebView.getTitle());
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start and hidden by onPageFinished or onReceivedError.
				mCustomProgressDialog.show(1500);
			}
			
			// Loads the link into this same view, so navigation stays here instead of opening
			// another activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
	    		return false;
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				mCustomProgressDialog.hide();
				mApplicationUtil.ToastShow(mContext, "网站链接错误，请重试");
			}
		});
		mCustomWebView.setWebViewClient(mCustomWebViewClient);
		
		//-URL显示
		mCustomWebView.loadUrl(mUrl);
	}

	//-顶部按钮事件-顶部返回
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.common_top_post_btn:
				if(mCustomWebView.canGoBack()){
					mCustomWebView.goBack();
				}else{
					exit();
				}
				break;
			}
		}
	};
	
	/**
	 * True during the two-second window after the first press with no history left; a second press
	 * then finishes.
	 */
	private boolean isExit = false;
	public void exit() {
		if (!isExit) {
			isExit = true;
			// Queues the reset message for 2000 ms later.
			mHandler.sendEmptyMessageDelayed(0, 2000);
			mPostBtn.setText("关闭");
		} else {
			finish();
		}
	}
	
	/**
	 * Any message ends the exit window and restores the button label.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			mPostBtn.setText("返回");
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history while there is any. Otherwise a back key-down (action 0)
		// finishes, and other keys fall to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && mCustomWebView.canGoBack()){
			mCustomWebView.goBack();
		}else if(event.getAction()<1 && event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
}
