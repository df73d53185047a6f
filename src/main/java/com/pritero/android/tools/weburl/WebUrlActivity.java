/*
 * Receives an id and a title through intent extras, closes itself when the id is missing or below
 * 1, and otherwise sets up a header and a web view. It then fetches a list of categories on a
 * background thread through WebUrlRunnable. When the list arrives, the first category's index page
 * is loaded and up to three selector bars are shown. Tapping a bar either loads that category's
 * own URL or turns its JSON array of sub-links into a popup menu whose entries load into the same
 * web view. Links followed from inside a page are handed to WebUrlContentActivity instead.
 */
package com.pritero.android.tools.weburl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomPopMune;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.component.CustomWebView;
import com.pritero.android.ui.component.CustomWebViewClient;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUrlActivity extends BaseActivity {
	
	private Context mContext = this;
	
	/**
	 * Stays null when the intent has no extras; fillData finishes the activity unless the value is
	 * at least 1.
	 */
	private Integer mId;
	private String mTitle;
	
	private LinearLayout mSelectOne;
	private TextView mSelectOneText;
	private LinearLayout mSelectTow;
	private TextView mSelectTowText;
	private LinearLayout mSelectThree;
	private TextView mSelectThreeText;
	private CustomPopMune popMenu;
	/**
	 * Set only by the success branch of refreshUI and indexed by bar position 0 to 2; the bars get
	 * click listeners only in setWebUrlLoad, after this list exists.
	 */
	private List<WebUrlObject> mListObject;
	/**
	 * Sub-links of the most recently tapped category; the popup listener looks up the chosen entry
	 * here by name.
	 */
	private List<WebUrlTowObejct> mList;
	private WebUrlTowObejct mWebUrlTowObejct;
	private CustomWebView mCustomWebView;
	
	private String mUrl;
	
	//-加载层
	private CustomProgressDialog mCustomProgressDialog;
	
	//-WebViewClient
	private CustomWebViewClient  mCustomWebViewClient;
	
	/* onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_url_common);
		//-初始化数据
		fillData();
		//-获取类别数据（参数无效时页面已关闭，不再加载）
		if (!isFinishing()) {
			// A bad id makes fillData call finish() before the views are set up, so the request is
			// skipped to avoid filling views that were never looked up.
			startGetWebUrl();
		}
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
			mId = Common.objectToInteger(bundle.get("id").toString());
			mTitle = bundle.get("name").toString();
		}
		
		// For example, an id of 0 finishes the activity and leaves initHeader and initContent
		// unrun.
		if(mId == null || mId < 1){
			finish();
		}else{
			//-初始化界面-头部
			initHeader();
			//-初始化界面-内容
			initContent();
		}
	}
	
	//-初始化界面-头部
	private void initHeader(){
		//-控件
  		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
  		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
  		
  		//-事件
  		mBackBtn.setOnClickListener(onClick);
  		
  		//-赋值
  		mTopTitle.setText(mTitle);
	}
	
	//-初始化界面-内容
	private void initContent(){
		//-控件
  		mSelectOne = (LinearLayout) findViewById(R.id.layout_select_type_one);
  		mSelectOneText = (TextView) findViewById(R.id.layout_select_type_one_textview);
  		mSelectTow = (LinearLayout) findViewById(R.id.layout_select_type_tow);
  		mSelectTowText = (TextView) findViewById(R.id.layout_select_type_tow_textview);
  		mSelectThree = (LinearLayout) findViewById(R.id.layout_select_type_three);
  		mSelectThreeText = (TextView) findViewById(R.id.layout_select_type_three_textview);
  		//-默认不显示
  		mSelectOne.setVisibility(View.GONE);
  		mSelectTow.setVisibility(View.GONE);
  		mSelectThree.setVisibility(View.GONE);
  		
  		//-控件
  		mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
  		//-设置
		mCustomWebView.getSettings().setSupportZoom(false);
		mCustomWebView.getSettings().setBuiltInZoomControls(false);
		mCustomWebView.getSettings().setUseWideViewPort(false);
		// Page progress is forwarded to CustomWebView.setProgress, and received titles are
		// ignored.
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
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The loading dialog is shown at each page start and hidden again by
				// onPageFinished or onReceivedError.
				mCustomProgressDialog.show(15000);
			}
			
			// Each URL reaching this callback is passed to WebUrlContentActivity as the "url"
			// extra, and true is returned.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(mContext, WebUrlContentActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("url", url);
		        intent.putExtras(bundle);
				startActivity(intent);
	    		return true;
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				mCustomProgressDialog.hide();
				mApplicationUtil.ToastShow(mContext, "网站链接错误，请重试");
			}
		});
		mCustomWebView.setWebViewClient(mCustomWebViewClient);
	}

	//-按钮事件-顶部返回及类别选择
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// popMenu is cleared before setWebUrlTow runs, and setPop rebuilds it only when the
			// category's sub-link array parses.
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.layout_select_type_one:
				popMenu = null;
				setWebUrlTow(0);
				break;
			case R.id.layout_select_type_tow:
				popMenu = null;
				setWebUrlTow(1);
				break;
			case R.id.layout_select_type_three:
				popMenu = null;
				setWebUrlTow(2);
				break;
			}
		}
	};
	
	/**
	 * type is the tapped bar's index. A category with sIsUrl 1 and a URL that CommonUtil.strIsNull
	 * does not report as empty loads directly. For example, sIsUrl 1 with an empty sUrl falls
	 * through to the sub-link array. A JSON parse error is swallowed, so no popup appears.
	 */
	private void setWebUrlTow(int type){
		if(mList != null){
			mList.clear();
		}
		
		if(mListObject.get(type).sIsUrl == 1){
			this.mUrl = mListObject.get(type).sUrl;
			if(!CommonUtil.strIsNull(this.mUrl)){
				mCustomWebView.loadUrl(this.mUrl);
				return;
			}
		}
		
		if(mListObject.get(type).sUrlArr != null){
			try {
				JSONArray listary = new JSONArray(mListObject.get(type).sUrlArr);
				if(listary != null){
					// A new list replaces mList on each tap, so popup lookups only see the current
					// category's entries.
					mList = new ArrayList<WebUrlTowObejct>();
					int c = listary.length();
					for (int j = 0; j < c; j++) {
						JSONObject itemJson = listary.optJSONObject(j);
						WebUrlTowObejct item = new WebUrlTowObejct();
						item.sId = CommonUtil.getJsonInt("id", itemJson);
						item.sName = CommonUtil.getJsonString("title", itemJson);
						item.sUrl = CommonUtil.getJsonString("url", itemJson);
						mList.add(item);
					}
					setPop(mList, type);
				}
			} catch (JSONException e) {
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
	}
	
	/**
	 * Set to true here and never reset, so each activity instance sends the request at most once.
	 */
	private boolean mWebUrlRunnableLock = false;
	private WebUrlRunnable mWebUrlRunnable;
	//-获取网址类别列表
	private void startGetWebUrl(){
		if(!this.mWebUrlRunnableLock){
			this.mWebUrlRunnableLock = true;
			if(mWebUrlRunnable == null){
				mWebUrlRunnable = new WebUrlRunnable(new IRefreshUIContainer() {
					@SuppressWarnings("unchecked")
					public void refreshUI(Message msg) {
						switch(msg.what){
						case 1://-请求成功
							//-更新列表
							List<WebUrlObject> mlist = (List<WebUrlObject>) msg.obj;
							if(mlist != null){
								//-传递给主界面
								mListObject = mlist;
								//-更新界面
								setWebUrlLoad();
							}
							break;
						default:
							mApplicationUtil.ToastShow(mContext, "请求失败");
							break;
						}
					}
				});
			}
			//-参数
			mWebUrlRunnable.mId = mId;
			//-线程启动
			new Thread(mWebUrlRunnable).start();
		}
	}
	
	//-设置二级-弹出窗
	private AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener(){
		private String mCheckMenu;
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			// Entries are matched by display name. With duplicate names the last match wins. With
			// no match, mWebUrlTowObejct keeps the earlier selection.
			mCheckMenu = parent.getAdapter().getItem(position).toString();
			int num = mList.size();
			for(int i = 0;i < num; i++){
				if(mCheckMenu.equals(mList.get(i).sName)){
					mWebUrlTowObejct = mList.get(i);
				}
			}
			mUrl = mWebUrlTowObejct.sUrl;
			mCustomWebView.loadUrl(mUrl);
			//-关闭菜单
			popMenu.dismiss();
		}
	 };
	 
	 /**
	  * The popup is anchored to the tapped bar. Bar 0 opens at the bottom left and bar 2 at the
	  * bottom right. Bar 1 opens at the bottom right when there are two categories and at the
	  * bottom centre when there are three; with any other count it is created but not shown.
	  */
	 private void setPop(List<WebUrlTowObejct> mList,int type){
		int mCountCat = mList.size();
		// One menu label per sub-link, in list order, so menu positions line up with mList.
		String[] catlist =new String[mCountCat];
    	if (mCountCat>=1){
    		for(int i=0;i < mCountCat;i++){
    			catlist[i] =  mList.get(i).sName;
    		}
    	}
    	//-动态创建
    	popMenu = new CustomPopMune(mContext, R.layout.custom_popmenu_weburl, R.layout.custom_popmenu_webur_item, 4);
		popMenu.addItems(catlist);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		
		// Vertical offset above the anchor: 50 multiplied by BaseActivity.mUseDP and truncated to
		// int.
		int width = (int) (50 * BaseActivity.mUseDP);
		View mview;
		switch(type){
			case 0:
				mview = mSelectOne;
				popMenu.showAtLocation(mview, Gravity.LEFT|Gravity.BOTTOM, 0, width);
				break;
			case 1:
				mview = mSelectTow;
				if(this.mListObject.size() == 2){
					popMenu.showAtLocation(mview, Gravity.RIGHT|Gravity.BOTTOM, 0, width);
				}
				if(this.mListObject.size() == 3){
					popMenu.showAtLocation(mview, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, width);
				}
				break;
			case 2:
				mview = mSelectThree;
				popMenu.showAtLocation(mview, Gravity.RIGHT|Gravity.BOTTOM, 0, width);
				break;
		}
	}
	 
	/**
	 * Loads the first category's sIndexUrl, if it is not null, and reveals one bar per category up
	 * to three; entries beyond the third get no bar.
	 */
	private void setWebUrlLoad(){
		if(this.mListObject != null && !this.mListObject.isEmpty()){
			mUrl = mListObject.get(0).sIndexUrl;
			if(mUrl != null){
				mCustomWebView.loadUrl(mUrl);
			}
			
			int num = mListObject.size();
			for(int i=0;i < num;i++){
				switch(i){
				case 0:
					mSelectOne.setVisibility(View.VISIBLE);
					mSelectOneText.setText(mListObject.get(i).sName);
					mSelectOne.setOnClickListener(onClick);
					// A lone category whose sUrlArr CommonUtil.strIsNull reports as empty has
					// nothing to pick, so its bar is hidden again and only the index page shows.
					if(num == 1){
						if(CommonUtil.strIsNull(mListObject.get(0).sUrlArr)){
							mSelectOne.setVisibility(View.GONE);
						}
					}
					break;
				case 1:
					mSelectTow.setVisibility(View.VISIBLE);
					mSelectTowText.setText(mListObject.get(i).sName);
					mSelectTow.setOnClickListener(onClick);
					break;
				case 2:
					mSelectThree.setVisibility(View.VISIBLE);
					mSelectThreeText.setText(mListObject.get(i).sName);
					mSelectThree.setOnClickListener(onClick);
					break;
				}
			}
		}
	}
}
