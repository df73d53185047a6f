/*
 * Searches market orders by keyword and shows the results as a paged list. The search bar has two
 * states: a collapsed bar that shows the current keyword, and an editor whose typed text fills a
 * suggestion list from SearchHistoryModel. Typed text, a picked suggestion and both voice paths
 * all end by filling the editor and clicking the search button. clickSearchBtn then resets the
 * paging state and starts a TradeareaOrderRunnable on a new thread, whose callback appends each
 * page to the adapter. A lock flag allows one page load at a time, and a generation counter makes
 * callbacks from an older search do nothing.
 */
package com.pritero.android.ui.activity.tradearea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.pritero.android.data.adapter.tradearea.TradeareaOrderAdapter;
import com.pritero.android.data.model.SearchHistoryModel;
import com.pritero.android.data.object.SearchHistoryObject;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.tools.msc.MscSpeakModel;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.order.MarketOrderContentActivity;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.tradearea.TradeareaOrderRunnable;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

public class ProdouctSearchActivity extends BaseActivity
{
	/**
	 * Request code passed to CommonUtil.startVoiceCall and matched again in onActivityResult.
	 */
	public static final int RESULT_VOICE = 1;
	/**
	 * Launch extras: "url" gives the first keyword and a non-empty "open" opens the editor at
	 * start. When null, no first search is started.
	 */
	private Bundle extras ;
	private EditText mSearchEditText ;
	private ImageButton mSearchClear ;
	private Button mSearchBtn ;
	private LinearLayout mSearchDefLayout ;
	private TextView mSearchDefTextView ;
	private ListView  mSearchList ;
	private SearchHistoryAdapter mSearchHistoryAdapter ;
	private SearchHistoryObject mSearchHistoryObject ;
	private LinearLayout mSearchLayout ;
	private TabHost mTabHost ;
	/**
	 * Keyword of the current search; copied into the runnable before each page load, so pressing
	 * "more" reuses it.
	 */
	private String mSearchKey ;
	private Activity mActivity;
	private Context mContext;
	private ListView mListView;
	private View mFooter;
	private Button mButtonMore;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Set when a page load starts and cleared only by its callback; while set,
	 * startTradeareaOrderRunnable returns at once, so a second tap on "more" during a load is
	 * dropped.
	 */
	private boolean mTradeareaOrderRunnableLock;
	private TradeareaOrderRunnable mTradeareaOrderRunnable;
	private TradeareaOrderAdapter mTradeareaOrderAdapter;
	private TextView mNoInfoView;
	private String mCity = null;
	private String mLongitude = "0";
	private String mLatitude = "0";
	private String mAppid = "YOUR_IFLYTEK_APPID";
	/**
	 * Only created when voice config is off; setXunfei does nothing while this is null.
	 */
	private RecognizerDialog isrDialog2;
	private boolean mFirstSearch = true;
	/**
	 * Bumped by each new search. Example: a search runs with generation 0, then the user searches
	 * again, giving 1. A late page from the first search compares 0 with 1 and is dropped without
	 * touching the lock or the progress dialog, which now belong to the newer search.
	 */
	private int mSearchGeneration = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		// Creates and shows the progress dialog before the layout is set. builderSearchUI must run
		// before fillData, because it reads mSearchKey from the extras and finds the collapsed-bar
		// view that fillData uses.
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_market_search);		
		builderSearchUI();//搜索界面
		builderVoiceUI();//语音接口
		fillData();
		
	}
	
	
	
	
	
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// The callback has already moved mPage to the next page, so this requests that
				// page.
				case R.id.nearby_more_btn:
					mButtonMore.setText(R.string.Merchants_Text_Loading);
					startTradeareaOrderRunnable();
					break;
				// Clearing the text fires the TextWatcher, which empties the suggestion list.
				case R.id.search_main_clear_btn:
					
					mSearchEditText.setText("");
					
					
					break;
				case R.id.search_main_btn:
					clickSearchBtn();
					
					break;
				case R.id.search_def_text:
					hiddenOrShowSearch(false);
					break;
				// The recognizer's answer comes back through onActivityResult.
				case R.id.search_btn_voice:
					CommonUtil.startVoiceCall(mActivity,RESULT_VOICE);
					
					break;
				case R.id.search_btn_voice2:
					setXunfei();
					break;
			}
		}
	};
	/**
	 * addFooterView(view) registers the footer with null data, so tapping the footer row gives
	 * null here and nothing opens.
	 */
	private AdapterView.OnItemClickListener onIntem = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			// 打开商品详情
			MarketOrderObject item = (MarketOrderObject) parent.getAdapter().getItem(position);
			if (item != null) {
				Intent intent = new Intent(mContext, MarketOrderContentActivity.class);
				intent.putExtra("id", Common.objectToString(item.sId));
				intent.putExtra("mCid", Common.objectToString(item.sCid));
				startActivity(intent);
			}
		}
	};
	private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			    // Any moving state sets the flag and only the idle state clears it; images are
			    // requested only when the list stops.
			    ListIsScroll = true;
  				break;
   			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
   			  ListIsScroll = false;   			  
   			  showImage(view);
   			  break;
   			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
   				ListIsScroll = true;
   			    break;
   			default:
   				ListIsScroll = true;
   				break;
   		}
   	}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			
		}
		
		// Walks the visible rows and asks the async loader for each row's logo, whose URL is
		// stored as the logo view's tag. It stops at the first row that lacks a holder or position
		// tag, such as the footer. It also stops at a row whose position is mPage * mPageSize or
		// more; for example, with mPage 2 that is position 20.
		private void showImage(AbsListView view)
		{
			int count = view.getChildCount();
			for (int i=0;i<count;i++)
			{
				MarketAdapter.ViewHolder mViewHolder = (MarketAdapter.ViewHolder)view.getChildAt(i).getTag(R.id.Adapter_Tag_ViewHolder);
				
				if (mViewHolder == null)
					break;
				
				Object positionObj = view.getChildAt(i).getTag(R.id.Adapter_Tag_Position);
				if (positionObj == null)
					break;
				int position = Common.objectToInteger(positionObj);
				if (position >= mPage * mPageSize)
					break;
				
				Object picObj = mViewHolder.logo.getTag();
				if (picObj != null){
					String pic = (String)picObj;
					ManageData mManageData = ApplicationUtil.getManageData();
					mManageData.mAsynImageLoader.showImageAsyn(mViewHolder.logo, pic, -1);
				}
					
			}
		}
	};
	/**
	 * Next page to request. It starts at 1, is reset to 1 by each new search and goes up in the
	 * callback until it equals the message's arg1.
	 */
	private int mPage = 1;
	private int mPageSize = 10;

	

	
	private void builderSearchUI(){
		mTabHost = (TabHost)findViewById(R.id.tabhost);
		//清除按钮
		mSearchClear = (ImageButton)findViewById(R.id.search_main_clear_btn);
		mSearchClear.setOnClickListener(onClick);
			
		mSearchLayout = (LinearLayout)findViewById(R.id.search_main_layout);
		//搜索文本框
		mSearchEditText = (EditText)findViewById(R.id.search_main_text);
		// 响应键盘按键
		mSearchEditText.setOnKeyListener( CommonUtil.onKey );
		//获得焦点时，弹出键盘
	    mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if( hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) 
							getSystemService(INPUT_METHOD_SERVICE); 
					imm.showSoftInput(mSearchEditText, 0);
				}	

			}	    		
	    });
		
		
		// Rebuilds the suggestions on each edit: an empty field clears them, any other text
		// replaces them with SearchHistoryModel.getKeyList for that text.
		mSearchEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				String content = s.toString();
				// 判断Edit不输入值关键字为空，清除下拉列表
				if( content.length()< 1 )
				{
					mSearchHistoryAdapter.mSearchHistoryObject.clear();
					mSearchHistoryAdapter.notifyDataSetChanged();
				} else {					
					mSearchHistoryAdapter.mSearchHistoryObject.clear();
					mSearchHistoryAdapter.mSearchHistoryObject.addAll(SearchHistoryModel.getKeyList(content));
					mSearchHistoryAdapter.notifyDataSetChanged();	
					
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}		
			
		});
		
		// Must exist before the setText call below, because that call fires the TextWatcher, which
		// uses this adapter.
		mSearchHistoryAdapter = new SearchHistoryAdapter(this);
		// 联想词列表
		mSearchList = (ListView)findViewById(R.id.search_main_list);
		mSearchList.setAdapter(mSearchHistoryAdapter);
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
			
				SearchHistoryObject item = (SearchHistoryObject)mSearchHistoryAdapter.mSearchHistoryObject.get(position);
				// Entries of type "0" put sUrl in the field, others put sTitle. Keywords stored by
				// this class use type "1", so they come back by title.
				if (item.sType.equals("0"))
				{
					mSearchEditText.setText(item.sUrl);
					
				}else{
					mSearchEditText.setText(item.sTitle);
				}
					// -->调用(点击)确认按钮事件
					
						mSearchBtn.performClick();
			
			}	
		});
		mSearchBtn = (Button)findViewById(R.id.search_main_btn);
		mSearchBtn.setOnClickListener(onClick);
				
		mSearchDefLayout = (LinearLayout)findViewById(R.id.search_def_layout);
		
		mSearchDefTextView = (TextView)findViewById(R.id.search_def_text);
		
		extras = getIntent().getExtras();
		if ( extras!=null )
			mSearchKey = extras.getString("url");
		// Both views show the launch keyword, which is null when there are no extras.
		mSearchDefTextView.setText(mSearchKey);
		mSearchEditText.setText(mSearchKey);
		
		mSearchDefTextView.setOnClickListener(onClick);
	}
	
	
	
	
	private void fillData()
	{
		mListView = (ListView)findViewById(R.id.home_market_search_listview);
		//记录搜索历史
		mSearchHistoryObject = new SearchHistoryObject();
		mSearchHistoryObject.sType  = "1";
		mSearchHistoryObject.sTitle = mSearchKey;
		mSearchHistoryObject.sUrl   = getString(R.string.WebBrowser_Search_Key);
		
		if ( mSearchHistoryObject.sTitle!=null )
			SearchHistoryModel.addHistory(mSearchHistoryObject);
		
		
	
		
		
		
		mCity = ManageData.mConfigObject.sCity;
		mLatitude = ManageData.mConfigObject.latitude;
		mLongitude = ManageData.mConfigObject.longitude;
		
		mTradeareaOrderAdapter = new TradeareaOrderAdapter(this);
		mNoInfoView = (TextView)findViewById(R.id.nearby_no_info);
		mFooter = getLayoutInflater().inflate(R.layout.adapter_home_nearby_footer, null);
		mButtonMore = (Button)mFooter.findViewById(R.id.nearby_more_btn);
		mButtonMore.setOnClickListener(onClick);
		// Added before setAdapter, which older platform versions require for footers.
		mListView.addFooterView(mFooter);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setAdapter(mTradeareaOrderAdapter);
		mListView.setOnItemClickListener(onIntem);
		
		mListView.setFocusable(false);
		// fillData runs only from onCreate, so this branch always runs once: it hides the dialog
		// shown by initVar and keeps the footer hidden until a first page arrives.
		if (mFirstSearch){
			mFirstSearch = false;
			CustomProgressDialog.hide(mCustomProgressDialog);
			mFooter.setVisibility(View.GONE);
		}
		
		// Starts a first search only for a launch keyword that passes the CommonUtil.strIsNull
		// check.
		if ( extras!=null && !CommonUtil.strIsNull(mSearchKey))
			startTradeareaOrderRunnable();
		if ( extras!=null && !CommonUtil.strIsNull(extras.getString("open")))
			mSearchDefTextView.performClick();
	}

	
	/**
	 * Runs the dialog recognizer. onResults joins the text of all results in a batch, keeps only
	 * the first batch and strips marks from it. onEnd then runs a search with that text, the same
	 * way a typed search runs.
	 */
	private void setXunfei(){
		
		if ( isrDialog2!=null )
		{
			isrDialog2. setEngine("vsearch", null, null);
			isrDialog2.setSampleRate(SpeechConfig.RATE.rate16k);
			isrDialog2.show();
			isrDialog2.setListener(new RecognizerDialogListener()
			{
				// Held per listener, so each call of setXunfei starts with no recognized text.
				MscSpeakModel data = new MscSpeakModel();
				@Override
				public void onEnd(SpeechError arg0)
				{
					// With no text recognized, onEnd neither searches nor dismisses the dialog.
					if ( data.speakString!=null && !data.speakString.equals(""))
					{						
						CustomProgressDialog.hide(mCustomProgressDialog);
						mSearchDefTextView.performClick();
						mSearchEditText.setText(data.speakString);
						mSearchBtn.performClick();						
						isrDialog2.dismiss();
					}
					
				}
				@Override
				public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
				{
					if ( results!=null )
					{
						StringBuilder builder = new StringBuilder();
						for( RecognizerResult recognizerResult : results)
						{
							builder.append(recognizerResult.text);
						}
						if (data.speakString==null)
						{
							data.speakString = String.valueOf(builder);
							data.speakString = CommonUtil.strRemoveMark(data.speakString);
						}
					}
					
				}			
			});
		}
			
	}
	
	private void clickSearchBtn()
	{
		
		// The text is read first because hiddenOrShowSearch(true) clears the editor; the text is
		// put back a few lines later.
		String searchText = mSearchEditText.getText().toString();
		// An empty field starts nothing.
		if (searchText.length()>=1)
		{
			CustomProgressDialog.show(mCustomProgressDialog);
			hiddenOrShowSearch(true);
			InputMethodManager imm = (InputMethodManager) getSystemService( 
		            Context.INPUT_METHOD_SERVICE ); 
		    imm.hideSoftInputFromWindow( mSearchEditText.getWindowToken(), 0 );		
			mSearchDefTextView.setText(searchText);
			// Putting the text back fires the TextWatcher again, which fills the now hidden
			// suggestion list.
			mSearchEditText.setText(searchText);
			mSearchHistoryObject.sType  = "1";
			mSearchHistoryObject.sTitle = searchText;
			mSearchHistoryObject.sUrl   = getString(R.string.WebBrowser_Search_Key);			
			if ( !searchText.equals(null) )
				SearchHistoryModel.addHistory(mSearchHistoryObject);

			
			mButtonMore.setVisibility(View.GONE);
			mListView.clearTextFilter();
			// Drops the old results and reattaches the adapter so the list starts from the top.
			mTradeareaOrderAdapter.mList.clear();
			mListView.setAdapter(mTradeareaOrderAdapter);
			// Page 1, a new generation and a null runnable make the next start build a fresh
			// callback bound to this search. Clearing the lock lets it start even while an older
			// load is still running.
			mPage = 1;
			mSearchKey = searchText;
			mSearchGeneration++;
			mTradeareaOrderRunnable = null;
			mTradeareaOrderRunnableLock = false;
			startTradeareaOrderRunnable();	
		}	
	
		
	
	}
	
	/**
	 * Both fields point at this activity, so listeners can reach it without qualifying this.
	 */
	private void initVar()
	{

		mActivity = this;
		mContext = this;
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		CustomProgressDialog.show(mCustomProgressDialog);
	}
	
	
	@Override
	protected void onDestroy()
	{
		
		
		
		// Empties both adapters' lists and dismisses the progress dialog before the activity is
		// torn down.
		mTradeareaOrderAdapter.mList.clear();

		mSearchHistoryAdapter.mSearchHistoryObject.clear();
		
		mTabHost = null;
		

		CustomProgressDialog.dismiss(mCustomProgressDialog);
		super.onDestroy();
		System.gc();
	}
 
	
	// 是否隐藏或显示搜索内容
		private void hiddenOrShowSearch(boolean isShow)
		{
			// false opens the editor and suggestion list and hides the collapsed bar; true does
			// the reverse and clears the editor text.
			if( !isShow )
			{
				mTabHost.setVisibility(View.VISIBLE);
				mSearchDefLayout.setVisibility(View.GONE); 
				mSearchLayout.setVisibility(View.VISIBLE);
				mSearchEditText.requestFocus();//获取焦点
				mSearchList.setVisibility(View.VISIBLE);
	        	
			}else{
				mTabHost.setVisibility(View.GONE);
				mSearchDefLayout.setVisibility(View.VISIBLE);
				mSearchList.setVisibility(View.GONE);
				mSearchLayout.setVisibility(View.GONE);
				mSearchEditText.setText("");
				
				
			}
		}
		
		

		/**
		 * With voice config off, the system voice button is hidden and the dialog recognizer is
		 * created, and its button is shown instead. With voice config on, both buttons keep their
		 * layout visibility.
		 */
		private void builderVoiceUI(){

			ImageButton mVoiceBtn = (ImageButton)findViewById(R.id.search_btn_voice);
			ImageButton mVoiceBtn2 = (ImageButton)findViewById(R.id.search_btn_voice2);
		    if ( !ManageData.mConfigObject.bIsVoice){
		    	mVoiceBtn.setVisibility(View.GONE);
		    	mVoiceBtn.setEnabled(false);
		    	//科大讯飞语音识别
				isrDialog2 = new RecognizerDialog(mContext, "appid=" + mAppid);						
				if ( isrDialog2!=null ){
					mVoiceBtn2.setVisibility(View.VISIBLE);
					mVoiceBtn2.setEnabled(true);
				}
		    }				
			mVoiceBtn.setOnClickListener(onClick);
			mVoiceBtn2.setOnClickListener(onClick);

		}
	    
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	      	// Back while the editor is open (the collapsed bar is GONE) closes the editor and
	      	// consumes the key. When the editor is already closed, the key-down event (action 0)
	      	// finishes the activity, and the key-up event goes on to the superclass.
	      	if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
	      		if (mSearchDefLayout.getVisibility() == View.GONE){
	      			hiddenOrShowSearch(true);
	      			return true;	      			
	      		}else{
	      			if (event.getAction() < 1)
	      				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	      					mActivity.finish();
	      					return true;
	      				}
	      		}
	      	}

	 	        return super.dispatchKeyEvent(event);
	    }
	    
	    
	   
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	// Result code 0 (cancelled) is ignored.
	    	if ( resultCode!=0 ){
	    		switch (requestCode)
		    	{
		    		case RESULT_VOICE:
		    		{
		    			if ( resultCode==RESULT_OK && data!=null)
		    			{
		    				ArrayList<String> thisList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		    				if ( thisList!=null && !thisList.isEmpty() )
		    				{
		    				// Opens the editor first, then fills it with the first candidate and
		    				// starts the search.
		    				mSearchDefTextView.performClick();
		    				String thisSpeak = (String)thisList.get(0);	
		    				mSearchEditText.setText(thisSpeak);
		    				mSearchBtn.performClick();
		    				}
		    				
		    			}
		    			break;
		    		}
		    	}
	    		
	    	}


	    }	   

	    //加载搜索结果列表（首页或更多）
	    private void startTradeareaOrderRunnable()
		{
			//锁定线程
			if(mTradeareaOrderRunnableLock){
				return ;
			}
			// The first page shows the progress dialog and empties the list; "more" loads append
			// to it without the dialog.
			if(mPage==1){
				CustomProgressDialog.show(mCustomProgressDialog);
				mTradeareaOrderAdapter.mList.clear();
			}
			//由于多个按钮都启动更多线程，所以要前面的做完才能做下一个
			mTradeareaOrderRunnableLock=true;
			// The runnable and its callback are built once per search and reused for every page of
			// it. Each start copies the current search fields into it before a new thread runs it.
			if(mTradeareaOrderRunnable==null){
				// Captured once, when the callback is built, for comparison in refreshUI.
				final int generation = mSearchGeneration;
				mTradeareaOrderRunnable = new TradeareaOrderRunnable(new IRefreshUIContainer()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void refreshUI(Message msg)
					{
						if (generation != mSearchGeneration)
							return;
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						// what 1 carries a page of orders, 0 a load error, 999 an empty result;
						// any other value has its obj shown as a toast.
						switch (msg.what) {
							case 1:
								mButtonMore.setText(R.string.Merchants_Text_More);
								List<MarketOrderObject> mlist = ( List<MarketOrderObject>)msg.obj;
								if(mlist!=null){
									// The orders are copied into the adapter and the received list
									// is then emptied.
									mTradeareaOrderAdapter.mList.addAll(mlist);
									mlist.clear();
								}
								mTradeareaOrderAdapter.notifyDataSetChanged();
								// Example: with arg1 3, page 1 moves mPage to 2, page 2 moves it
								// to 3, and page 3 matches, so the footer is hidden for good.
								if(mPage==msg.arg1){
									mFooter.setVisibility(View.GONE);
									mButtonMore.setVisibility(View.GONE);
								}else{
									mFooter.setVisibility(View.VISIBLE);
									mButtonMore.setVisibility(View.VISIBLE);
									mPage++;
								}
								break;
							case 0:
								mFooter.setVisibility(View.VISIBLE);
								mButtonMore.setVisibility(View.VISIBLE);
								mButtonMore.setText(R.string.Merchants_Text_LoadError);
								break;
							case 999:
								mFooter.setVisibility(View.GONE);
								// An empty first page swaps the list for the no-info view; an
								// empty later page only hides the footer.
								if(mPage==1){
									mListView.setVisibility(View.GONE);
									mNoInfoView.setVisibility(View.VISIBLE);
								}
								break;
							default:
								mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						
				    	// Each message that is not dropped hides the dialog and releases the lock,
				    	// including error messages, so "more" can be pressed again.
				    	CustomProgressDialog.hide(mCustomProgressDialog);
				    	mTradeareaOrderRunnableLock=false;
					}
				});
			}
			mTradeareaOrderRunnable.mCaseType = 1;
            mTradeareaOrderRunnable.mCity = mCity;
			mTradeareaOrderRunnable.mCoord_X = mLongitude;
			mTradeareaOrderRunnable.mCoord_Y = mLatitude;
			mTradeareaOrderRunnable.mKeys = mSearchKey;
			mTradeareaOrderRunnable.mPage = mPage;
			mTradeareaOrderRunnable.mPageSize = mPageSize;
			// Each load runs on its own new thread using the shared runnable; the lock keeps two
			// loads from running at once.
			new Thread(mTradeareaOrderRunnable).start();
		}

}
