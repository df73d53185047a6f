/*
 * Searches cash coupons by keyword and lists them page by page. The screen switches between an
 * edit mode (text box, history suggestions and tab host) and a result mode that shows the current
 * query only as a label. A query can come from the launching intent's "url" extra, typed text, a
 * tapped history entry or one of two voice paths, and every path ends in a search button click
 * that resets paging and calls startCashSearchRunnable. That method fills one reused
 * CashCouponRunnable with city, coordinates, key and page, then runs it on a new thread. Its
 * refreshUI callback appends results, advances the page counter and releases the lock that blocks
 * overlapping requests.
 */
package com.pritero.android.ui.activity.tradearea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.MarketAdapter;
import com.pritero.android.data.adapter.SearchHistoryAdapter;
import com.pritero.android.data.adapter.tradearea.CashFristPageAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.CashCouponRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CashCoupSearchActivity extends BaseActivity{
	
	/**
	 * Request code passed to CommonUtil.startVoiceCall and matched again in onActivityResult to
	 * pick up the recognized text.
	 */
	public static final int RESULT_VOICE = 1;
	
	private TabHost mTabHost;
	
	private LinearLayout mSearchLayout;
	
	private EditText mSearchEditText;
	
	private ImageButton mSearchClear;
	
	private ListView mSearchList;
	
	private SearchHistoryAdapter mSearchHistoryAdapter=null;
	
	private Button mSearchBtn;
	
	private LinearLayout mSearchDefLayout;
	
	private TextView mSearchDefTextView;
	
	private Bundle extras=null;
	
	private RecognizerDialog isrDialog2;
	
	private Context mContext=this;
	
	/**
	 * Read and cleared only in fillData, so its block runs once per activity instance.
	 */
	private	boolean mFirstSearch=true;
	
	private Activity mActivity=this;
	

	private SearchHistoryObject mSearchHistoryObject=null;
	
	private ListView mListView;
	
	private View mFooter;
	
	private Button mButtonMore;
	
	private CashCouponRunnable mCashSearchRunnable;
	/**
	 * True from the moment a request thread is started until refreshUI handles its message; while
	 * set, calls to startCashSearchRunnable do nothing, so extra taps on more or search are
	 * dropped rather than queued.
	 */
	private boolean mCashSearchRunnableLock;
	
	private String mCity=null;
	/**
	 * Page sent with the next request; a new search resets it to 1, and refreshUI advances it only
	 * after a page arrives that is not the last.
	 */
	private int mPage=1;
	private int mPageSize=10;
	/**
	 * Stays "0" only until fillData copies the configured coordinates; longitude goes to the
	 * runnable as mCoord_X and latitude as mCoord_Y.
	 */
	private String mLongitude="0";
	private String mLatitude="0";
	
	private CustomProgressDialog mCustomProgressDialog;
	private CashFristPageAdapter mCashFristPageAdapter;
	
	private String mSearchKey;
	
	private TextView mNoInfoView;
	private String mAppid="YOUR_APP_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the progress dialog is already showing while the layout is
		// built; fillData hides it again on its first pass.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_market_search);
		builderSearchUI();
		builderVoiceUI();
		fillData();
	}
	
	
	private void builderSearchUI(){
		
		
		mTabHost=(TabHost)findViewById(R.id.tabhost);
		
		mSearchClear=(ImageButton)findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(onClick);
		
		mSearchLayout=(LinearLayout)findViewById(R.id.search_main_layout);
		
		mSearchEditText=(EditText)findViewById(R.id.search_main_text);
		mSearchEditText.setOnKeyListener(CommonUtil.onKey);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mSearchEditText, 0);
				}
			}
		});
		
		//输入框内容变化监听
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, including the setText calls made by this class, rebuilds the
				// suggestion list: empty text leaves it empty, otherwise it holds
				// SearchHistoryModel.getKeyList(text, 2).
				String text=s.toString();
				if(text.length()<1){
					mSearchHistoryAdapter.mSearchHistoryObject.clear();
					mSearchHistoryAdapter.notifyDataSetChanged();
				}else{
					mSearchHistoryAdapter.mSearchHistoryObject.clear();
					mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel.getKeyList(text, 2));
					mSearchHistoryAdapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//搜索历史--默认适配器
		mSearchHistoryAdapter=new SearchHistoryAdapter(this);
		mSearchList=(ListView)findViewById(R.id.search_main_list);
		mSearchList.setAdapter(mSearchHistoryAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SearchHistoryObject dataObject=mSearchHistoryAdapter.mSearchHistoryObject.get(position);
				// Entries of type "0" put their sUrl in the box and every other type its sTitle;
				// the simulated click then runs clickSearchBtn on that text.
				if(dataObject.sType.equals("0")){
					mSearchEditText.setText(dataObject.sUrl);
				}else{
					mSearchEditText.setText(dataObject.sTitle);
				}
				
				mSearchBtn.performClick();
			}
		});
		
		mSearchBtn=(Button)findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(onClick);
		
		mSearchDefLayout=(LinearLayout)findViewById(R.id.search_def_layout);
		
		mSearchDefTextView=(TextView)findViewById(R.id.search_def_text);
		
		// The "url" extra is the initial query; without extras mSearchKey stays null and both the
		// label and the box are set from it.
		extras=getIntent().getExtras();
		if(extras!=null)
			mSearchKey=extras.getString("url");
		mSearchDefTextView.setText(mSearchKey);
		mSearchEditText.setText(mSearchKey);
		mSearchDefTextView.setOnClickListener(onClick);
		
	}
	
	//加载数据
	private void fillData(){
		
		mListView=(ListView)findViewById(R.id.home_market_search_listview);
		
		// One history object is reused for every search; here the intent query is recorded only
		// when there is one, and clickSearchBtn records each later query.
		mSearchHistoryObject=new SearchHistoryObject();
		mSearchHistoryObject.sType="2";
		mSearchHistoryObject.sTitle=mSearchKey;
		mSearchHistoryObject.sUrl=getString(R.string.WebBrowser_Search_Key);
		if(mSearchHistoryObject.sTitle!=null){
			SearchHistoryModel.addHistory(mSearchHistoryObject);
		}
		
		mCity=ManageData.mConfigObject.sCity;
		mLatitude=ManageData.mConfigObject.latitude;
		mLongitude=ManageData.mConfigObject.longitude;
		
		mCashFristPageAdapter=new CashFristPageAdapter(this);
		
		mNoInfoView=(TextView)findViewById(R.id.nearby_no_info);
		mNoInfoView.setText("抱歉，没有找到相关的现金券");
		
		mFooter=getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore=(Button)mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mCashFristPageAdapter);
		mListView.setOnItemClickListener(onIntem);
		mListView.setFocusable(false);
		
		if(mFirstSearch){
			mFirstSearch=false;
			CustomProgressDialog.hide(mCustomProgressDialog);
			mFooter.setVisibility(View.GONE);
		}
		// The first search starts only when the activity was launched with a non-empty query.
		if(extras!=null&&!CommonUtil.strIsNull(mSearchKey)){
			startCashSearchRunnable();
		}
		// Simulating a label click switches to edit mode, so the screen opens with the text box
		// focused even while first results load behind it.
		mSearchDefTextView.performClick();
	}
	
	
	private void setXunfei(){
		// isrDialog2 exists only when builderVoiceUI found voice disabled in the config; otherwise
		// this does nothing.
		if ( null != isrDialog2 ){
			isrDialog2.setEngine( "vsearch", null, null );
			// 采样率设置
			isrDialog2.setSampleRate( SpeechConfig.RATE.rate16k );
			isrDialog2.show();
			// 异步返回听写结果，通过DialogListener接口
			isrDialog2.setListener( new RecognizerDialogListener() {
				
				MscSpeakModel data=new MscSpeakModel();
				
				// Joins the text of all results in one callback and keeps only the first non-null
				// batch, with marks removed, so later batches of the same session are ignored;
				// each setXunfei call installs a new listener with an empty MscSpeakModel.
				public void onResults( ArrayList<RecognizerResult> results, boolean isLast ){
					if(results!=null){
	                    StringBuilder ret = new StringBuilder();
	                    for ( RecognizerResult recognizerResult : results )
	                    {
	                        ret.append( recognizerResult.text );
	                    }
	                    if(data.speakString==null){
	                    	data.speakString=String.valueOf(ret);
		                    data.speakString=CommonUtil.strRemoveMark(data.speakString);
	                    }
					}
				}
				//讯飞语音引擎，松开手以后
				public void onEnd( SpeechError arg0 ){
					// An empty result leaves the dialog open and does nothing. Otherwise the label
					// click opens edit mode, the recognized text goes into the box, and the search
					// click reads it from there.
					if(data.speakString!=null&&!data.speakString.equals("")){
					CustomProgressDialog.hide(mCustomProgressDialog);
				    mSearchDefTextView.performClick();
					mSearchEditText.setText(data.speakString);
				    mSearchBtn.performClick();
					isrDialog2.dismiss();
					}
				}
			} );
		}
	}
	
	//点击搜索按钮
	private void clickSearchBtn(){
		String str=mSearchEditText.getText().toString();
		// Empty input is ignored: no dialog, no history entry, no request.
		if(str.length()>=1){
			CustomProgressDialog.show(mCustomProgressDialog);
			// Result mode clears the text box, so the query is written back into the box right
			// after, as well as into the label.
			hiddenOrShowSearch(true);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);
			mSearchDefTextView.setText(str);
			mSearchEditText.setText(str);
			mSearchHistoryObject.sType="2";
			mSearchHistoryObject.sTitle=str;
			mSearchHistoryObject.sUrl=getString(R.string.WebBrowser_Search_Key);
			if(!str.equals(null)){
				SearchHistoryModel.addHistory(mSearchHistoryObject);
			}
			// The more button, previous results and paging are dropped before a fresh page-1
			// request for the new key.
			mButtonMore.setVisibility(View.GONE);
			mListView.clearTextFilter();
			mCashFristPageAdapter.mList.clear();
			mListView.setAdapter(mCashFristPageAdapter);
			mPage=1;
			mSearchKey=str;
			
			startCashSearchRunnable();
		}
	}
	
	
	
	
	//点击事件 
	private View.OnClickListener onClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Requests the page held in mPage, which refreshUI already advanced after the previous
			// page arrived.
			case R.id.nearby_more_btn:
				mButtonMore.setText(R.string.Merchants_Text_Loading);
				startCashSearchRunnable();
				// 无break：继续清空输入框

			case R.id.search_main_clear_btn:
				mSearchEditText.setText("");
				break;
				
			case R.id.search_main_btn:
				clickSearchBtn();
				break;
				
			case R.id.search_def_text:
				hiddenOrShowSearch(false);
				break;
				
			case R.id.search_btn_voice2:
				setXunfei();
				break;
				
			case R.id.search_btn_voice:
				CommonUtil.startVoiceCall(mActivity, RESULT_VOICE);
				break;

			default:
				break;
			}
		}
	};
	
	//点击监听事件
	private AdapterView.OnItemClickListener onIntem=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			@SuppressWarnings("unchecked")
			CashCouponObject dataObject=(CashCouponObject)((Adapter)parent.getAdapter()).getItem(position);
			if(dataObject!=null){
				Intent Intent =new Intent(mContext,CashCouponShowActivity.class);
				// The coupon id is sent as the string extra "id" to CashCouponShowActivity.
				Intent.putExtra("id", Common.objectToString(dataObject.sId));
				startActivity(Intent);
			}
			
		}
	};
	
	private AbsListView.OnScrollListener onScroll=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当不滚动时
				ListIsScroll=false;
				//显示图片
				showImage(view);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动 
				ListIsScroll=true;
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 甩屏，强制，自滚动
			default:
				ListIsScroll=true;
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		private void showImage(AbsListView view){
			
			int count=view.getChildCount();
			
			for(int i=0;i<count;i++){
				// 获得viewHolder
				MarketAdapter.ViewHolder mViewHolder = (MarketAdapter.ViewHolder) view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				if(mViewHolder==null)
					break;
				
				Object positionObj= view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
				if(positionObj==null)
					break;
				
				int position=Common.objectToInteger(positionObj);
				
				if(position>=mPage*mPageSize){
					break;
				}
				
				Object picObj=  mViewHolder.logo.getTag();
				if (picObj != null) {
					String pic = (String)picObj;
					ApplicationUtil.getManageData();
					ManageData.mAsynImageLoader.showImageAsyn(mViewHolder.logo, pic,
							-1);
				}
				
			}
		}
	};
	
	
	
	
	
	private void initVar() {	
		
		// Created once and reused by every request through show and hide; only onDestroy dismisses
		// it.
		mCustomProgressDialog=CustomProgressDialog.createDialog(CashCoupSearchActivity.this);
		
		CustomProgressDialog.show(mCustomProgressDialog);
		
	}
	
	@Override
	protected void onDestroy() {
		
		// Adapter data is emptied before the activity goes away.
		mCashFristPageAdapter.mList.clear();
		
		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		
		mTabHost=null;
		
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		
		super.onDestroy();
		// 释放资源及运行垃圾回收器
		System.gc();
	}
	
	/**
	 * false opens edit mode with the box focused; true opens result mode, which also clears the
	 * text box.
	 */
	private void hiddenOrShowSearch(boolean flag){
		if(!flag){
			mTabHost.setVisibility(View.VISIBLE);
			
			mSearchDefLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			mSearchEditText.requestFocus();
			mSearchList.setVisibility(View.VISIBLE);
		}else{
			mTabHost.setVisibility(View.GONE);
			
			mSearchDefLayout.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.GONE);
			mSearchEditText.setText("");
		}
	}
	
	
	private void builderVoiceUI(){
		
		ImageButton mVoiceBtn=(ImageButton)findViewById(R.id.search_btn_voice);
		ImageButton mVoiceBtn2=(ImageButton)findViewById(R.id.search_btn_voice2);

		// When voice is disabled in the config, the first voice button is hidden and the
		// recognizer dialog button is shown instead; when enabled, both keep the visibility the
		// layout gives them.
		if(!ManageData.mConfigObject.bIsVoice){
			mVoiceBtn.setVisibility(View.GONE);
			mVoiceBtn.setEnabled(false);
			isrDialog2=new RecognizerDialog(mContext,"appid="+mAppid);
			if(isrDialog2!=null){
				mVoiceBtn2.setVisibility(View.VISIBLE);
				mVoiceBtn2.setEnabled(true);
			}
		}
		
		mVoiceBtn.setOnClickListener(onClick);
		mVoiceBtn2.setOnClickListener(onClick);
		
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		//按返回键
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			//查询页面为可见状态
			if(mSearchDefLayout.getVisibility()==View.GONE){
				hiddenOrShowSearch(true);
				return true;			
			}else if(event.getAction() < 1 && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    	 	{
				mActivity.finish();
				return true; 	
    	 	}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED, so a cancelled voice request returns before any
		// request code is checked.
		switch (resultCode) {
		case 0:
			return;
		}

		switch (requestCode) {
		case RESULT_VOICE:
			if (resultCode != RESULT_OK || data == null){
				return;
			}
			mSearchDefTextView.performClick();
			// The first entry of the standard speech results list, its top-ranked candidate,
			// becomes the query after the label click has switched to edit mode.
			ArrayList<String> ret = data
					.getStringArrayListExtra("android.speech.extra.RESULTS");
			String best = ret.get(0);
			mSearchEditText.setText(best);
			mSearchBtn.performClick();

			break;
		}
	}
	
	
	
	private void startCashSearchRunnable(){		
		if(!mCashSearchRunnableLock){
			// Page 1 shows the progress dialog and empties the adapter; later pages keep earlier
			// rows and append to them.
			if(mPage==1){
				CustomProgressDialog.show(mCustomProgressDialog);
				mCashFristPageAdapter.mList.clear();
			}
			mCashSearchRunnableLock=true;
			// The runnable and its callback are built once and reused; its fields are overwritten
			// before each new thread, so every request carries the latest key and page.
			if(mCashSearchRunnable==null){
				mCashSearchRunnable=new CashCouponRunnable(new IRefreshUIContainer() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg) {
						// Each message first restores the list and hides the no-results text,
						// undoing an earlier empty result.
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						switch (msg.what) {
						// Code 0 shows the footer with the load-error text; mPage is not advanced,
						// so tapping it requests the same page again.
						case 0:
							mFooter.setVisibility(View.VISIBLE);
							mButtonMore.setVisibility(View.VISIBLE);
							mButtonMore.setText(R.string.Merchants_Text_LoadError);
							break;
						case 1:
							mButtonMore.setText(R.string.Merchants_Text_More);
							List<CashCouponObject> mlist =(List<CashCouponObject>)msg.obj;
							if (mlist != null) {
								mCashFristPageAdapter.mList
										.addAll(mlist);
								// The list carried by the message is emptied once its items are
								// copied into the adapter.
								mlist.clear();
							}
							mCashFristPageAdapter.notifyDataSetChanged();
							// arg1 is compared with the page just loaded: equal means no further
							// page, so the footer is hidden; otherwise mPage advances. For
							// example, mPage 1 with arg1 3 shows the more button and sets mPage to
							// 2; after the third page, mPage 3 equals arg1 and the footer
							// disappears.
							if (mPage == msg.arg1) {
								mFooter.setVisibility(View.GONE);
								mButtonMore.setVisibility(View.GONE);
							} else {
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mPage++;
							}
							break;
						// Code 999 means nothing found: on page 1 the list is replaced by the
						// no-results text, and on later pages only the footer is hidden while
						// earlier rows stay.
						case 999:
							mFooter.setVisibility(View.GONE);
							if(mPage==1){
								mListView.setVisibility(View.GONE);
								mNoInfoView.setVisibility(View.VISIBLE);
							}
							break;
						default:
							// Any other code shows msg.obj as a toast.
							mApplicationUtil.ToastShow(mContext,msg.obj.toString());
							break;
						}
						// Every message, errors included, hides the dialog and clears the lock, so
						// the next search or more tap can start a request.
						CustomProgressDialog.hide(mCustomProgressDialog);
						mCashSearchRunnableLock = false;	
					}
				});
			}
			
			mCashSearchRunnable.mCaseType=1;
			mCashSearchRunnable.mCity=mCity;
			mCashSearchRunnable.mCoord_X=mLongitude;
			mCashSearchRunnable.mCoord_Y=mLatitude;
			mCashSearchRunnable.mKeys	=mSearchKey;
			mCashSearchRunnable.mPage	=mPage;
			mCashSearchRunnable.mPageSize=mPageSize;
			
			new Thread(mCashSearchRunnable).start();
		}
	}
}
