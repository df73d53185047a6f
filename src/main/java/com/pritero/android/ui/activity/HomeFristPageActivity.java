/*
 * Builds a home screen whose list header holds an advert gallery, a category pager and two entry
 * buttons, above a paged merchant list. Four background runnables (adverts, categories,
 * entry-button texts and merchants) each run on a new Thread behind their own boolean lock and
 * report back through IRefreshUIContainer callbacks. onResume compares ManageData's configured
 * city with mCity and, when they differ, calls resetData to reload all four for the new city. The
 * advert gallery is advanced every five seconds by a Timer that hands the selection change to a
 * Handler.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.AdvertAdapter;
import com.pritero.android.data.adapter.HomePageVipAdapter;
import com.pritero.android.data.adapter.MarketNewAdapter;
import com.pritero.android.data.object.AdvertObject;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.ShowInfoObject;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.tools.viewpager.ViewPagerAdapter;
import com.pritero.android.ui.activity.barcode.CaptureActivity;
import com.pritero.android.ui.activity.tradearea.GongZhongListActivity;
import com.pritero.android.ui.activity.tradearea.HomeYouHuiActivity;
import com.pritero.android.ui.activity.tradearea.TradeareaSelectActivity;
import com.pritero.android.ui.component.CustomGalleryAdvert;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.AdvertRunnable;
import com.pritero.android.ui.runnable.MarketRunnable;
import com.pritero.android.ui.runnable.ShowInfoRunnable;
import com.pritero.android.ui.runnable.tradearea.GongZhongCatRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.vendor.xListView.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//首页界面
public class HomeFristPageActivity extends BaseActivity implements ViewSwitcher.ViewFactory, XListView.IXListViewListener {
	
	public Button mBackBtn;
	private ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Starts empty so that the first onResume with a non-null, non-empty configured city differs
	 * from it and triggers a full load.
	 */
	private String mCity = "";
	
    /**
     * Request code passed to startActivityForResult when the city picker is opened.
     */
    public static final int RESULT_CITY = 1;
    
    private FrameLayout mAdvetLayout;
    private ImageView mAdvImg;
    private Timer mAutoGallery;
    private CustomGalleryAdvert mAdvertGallery;
    private LinearLayout mHintLayout;
    /**
     * Index of the advert shown. It is written by the Timer thread in audoGallery and by the
     * gallery's selection listener, and read by the Handler.
     */
    private int mGalleryPisition = 0;
    private TextSwitcher mWitcher;
    private AdvertAdapter mAdvertAdapter;
    /**
     * Number of adverts in the current gallery, which is also the number of hint dots in
     * mHintLayout.
     */
    private int mCount = 0;
    private boolean mAdvertLock = false;
    private AdvertRunnable mAdvertRunnable;
    
    /**
     * Defaults used until initImgWH replaces them with the screen width and a density-scaled
     * height.
     */
    private int mWidthPixels = 480;
    private int mHeightPixs_Img = 225;
    private Context mContext = this;
    /**
     * Longitude and latitude as strings; "0" means no position, and they are sent to the merchant
     * request only when the selected city equals the GPS city.
     */
    private String mLongitude="0";
	private String mLatitude="0";
	
	private CustomProgressDialog mCustomProgressDialog;
	
	private Button gzBtn;
	private TextView gzTextView;
	
	private Button sqBtn;
	private TextView sqTextView;
	private TextView mRefreshBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_frist_page);
        // fillData must run before the coordinate block and before onResume, which uses mBackBtn
        // and mListView.
        fillData();
        
        // The two ifs are nested without braces, so the coordinate block runs only when sCity is
        // non-empty and equal to gpsCity. The map GPS values override the config values and are
        // written back into mConfigObject unless they read "0".
        if ( !(CommonUtil.strIsNull(ManageData.mConfigObject.sCity)) )
        if ( ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity) ) {
        	this.mLatitude = ManageData.mConfigObject.latitude;
        	this.mLongitude = ManageData.mConfigObject.longitude;
        	
        	if ( !ManageData.getMapGpsX().equals("0") ) {
        		this.mLongitude = ManageData.getMapGpsX();
        		ManageData.mConfigObject.longitude = this.mLongitude;
        	}
        	
        	if ( !ManageData.getMapGpsY().equals("0") ) {
        		this.mLatitude = ManageData.getMapGpsY();
        		ManageData.mConfigObject.latitude = this.mLatitude;
        	}
        }
    }
    
    private void fillData() {
    	mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.Default);
    	initHead();
    	// mHeader has to be inflated before initCat and initAdvert, because both look up their
    	// views inside it rather than in the activity layout.
    	mHeader = getLayoutInflater().inflate(R.layout.header_of_top_frist_page_list, null);
    	initCat();
    	initImgWH();
    	initAdvert();
    	
    	mListView = (XListView)findViewById(R.id.home_frist_list_view); 
    	mMarketAdapter = new MarketNewAdapter(this); 
        // Pull-down refresh is disabled, so the list reports paging only through onLoadMore; page
        // 1 is reloaded through resetMarket instead.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        // The header is added before setAdapter, so list positions count the header as row 0.
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(mMarketAdapter);
        mListView.setOnItemClickListener(onItemClick);
        mListView.setFocusable(false);
        
        // The "no info" text lives in the header, so it stays visible even while mListView itself
        // is set to GONE.
        mNoInfoView =  (TextView)this.mHeader.findViewById(R.id.home_frist_text_noinfo);
        
        
    }
    
    
    
    /**
     * Runs right after startMarketRunnable has started its thread, so the list's refresh and
     * load-more indicators stop before the result arrives; only the page-1 progress dialog covers
     * the wait.
     */
    private void onLoad() {
    	mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    
    @Override
    public void onRefresh() {
    	// As in onLoadMore, the page is reset only when the request will run.
    	if (!MarketRunnableLock) {
    		mPage = 1;
    	}
        startMarketRunnable(); 
        onLoad();
    }

    @Override
    public void onLoadMore() {
    	// The page number advances only when no request holds the lock; startMarketRunnable skips
    	// a load-more made while one does.
    	if (!MarketRunnableLock) {
    		mPage++;
    	}
    	startMarketRunnable(); 
    	onLoad();
    }
    
    
    
    
    //顶部
	private View.OnClickListener onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.common_top_frist_page_back_btn:
					// onResume reloads the page when ManageData's sCity no longer equals mCity, so
					// a city chosen there takes effect on return.
					Intent intent = new Intent(mContext, CityActivity.class);
					startActivityForResult(intent, RESULT_CITY);
				    
					break;
				case R.id.common_top_frist_page_title:
					Intent intentSearch = new Intent(mContext, HomeMarketSearchActivity.class);
					startActivity(intentSearch);
					break;
				case R.id.common_top_frist_page_post_btn:
					Intent intent2 = new Intent(mContext, CaptureActivity.class);
					startActivity(intent2);
					break;
				case R.id.button_select_type_gz:
					Intent intentGzPageList = new Intent(mContext, GongZhongListActivity.class);
					startActivity(intentGzPageList);
					break;
				case R.id.button_select_type_sq:
				// The trade-area row and its button both open the same selection screen.
				case R.id.button_select_type_sq_btn:
					Intent intentSqPageListSelect = new Intent(mContext, TradeareaSelectActivity.class);
					startActivity(intentSqPageListSelect);
					break;
				case R.id.home_frist_refresh_btn:
					// Reloads only the merchant list from page 1; adverts, categories and button
					// texts are left as they are.
					resetMarket();
				    break;
				case R.id.home_page_vip_enter_btn:
					
					// Sets HomeYouHuiActivity's static needVip and choiceType to 1, then switches
					// the static HomeMainActivity.mTabHost to its second tab; no new activity is
					// started.
					HomeYouHuiActivity.needVip = 1;
					HomeYouHuiActivity.choiceType = 1;
					HomeMainActivity.mTabHost.setCurrentTab(1);
					break;
			}
		}
	};
    
    
    //广告
    boolean        canscoll = false;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. It moves the
     * gallery to mGalleryPisition when the Timer task posts message 1.
     */
    private Handler autoGalleryHandler = new Handler(){  
    	
          @Override  
          public void handleMessage(Message message){  
                 super.handleMessage(message);  
                 switch(message.what) {  
                       case 1:  
                    	   mAdvertGallery.setSelection(mGalleryPisition); 
                             break;  
                 }   
          }  
    };
    
    
    private void initHead() {
    	mBackBtn = (Button)findViewById(R.id.common_top_frist_page_back_btn);
        TextView mSearch = (TextView)findViewById(R.id.common_top_frist_page_title);
        Button mSaoYiSaoBtn = (Button)findViewById(R.id.common_top_frist_page_post_btn);
        mBackBtn.setOnClickListener(onClick);
        mSearch.setOnClickListener(onClick);
        mSaoYiSaoBtn.setOnClickListener(onClick);
    }
    
    private LinearLayout typeLayout;
    private LinearLayout publicsLayout;
    private LinearLayout tradeAreaLayout;
    
    /**
     * All of these views are in the list header. The type layouts start in a state that only the
     * category callback changes to visible or gone.
     */
    private void initCat() {
    	typeLayout = (LinearLayout)mHeader.findViewById(R.id.button_select_type_layout);
    	
    	publicsLayout = (LinearLayout)mHeader.findViewById(R.id.button_select_type_gz);
    	publicsLayout.setOnClickListener(onClick);
    	
    	tradeAreaLayout = (LinearLayout)mHeader.findViewById(R.id.button_select_type_sq);
    	tradeAreaLayout.setOnClickListener(onClick);
        
        mViewPager = (ViewPager)mHeader.findViewById(R.id.frist_cash_cat_viewpager); 
        
        mRefreshBtn =  (TextView)mHeader.findViewById(R.id.home_frist_refresh_btn);
        mRefreshBtn.setOnClickListener(onClick);
        
        gzBtn = (Button)mHeader.findViewById(R.id.button_select_type_gz_btn);
        gzTextView = (TextView)mHeader.findViewById(R.id.button_select_type_gz_text);
        
        sqBtn = (Button)mHeader.findViewById(R.id.button_select_type_sq_btn);
        sqBtn.setOnClickListener(onClick);
        
        sqTextView = (TextView)mHeader.findViewById(R.id.button_select_type_sq_text);
        
        mHeader.findViewById(R.id.home_page_vip_enter_btn).setOnClickListener(onClick);
    }
    
    
    private void initImgWH() {
    	getWindowWH();
    	mWidthPixels = this.screenWidth;
     	// Image height is 120 scaled by mUseDP; with mUseDP at 1.5 the gallery images are 180
     	// pixels high and as wide as the screen.
     	mHeightPixs_Img = (int) (120.0*this.mUseDP);
    }
    
    private void initAdvert() {

    	mAdvetLayout = (FrameLayout)mHeader.findViewById(R.id.advertgallerylayout);
    	mAdvImg = (ImageView)mHeader.findViewById(R.id.adv_img_load);
    	mHintLayout = (LinearLayout)mHeader.findViewById(R.id.adverthintlayout);
        mWitcher = (TextSwitcher)mHeader.findViewById(R.id.adverttextswitcher01);
        // The TextSwitcher builds its child TextViews through makeView of this activity.
        mWitcher.setFactory(this);
        mAdvertGallery = (CustomGalleryAdvert)mHeader.findViewById(R.id.advertgallery);
    }
    
	@Override
	protected void onResume()
	{
		
		// The city text is set before the null check, so the button shows the configured city on
		// every resume.
		mBackBtn.setText(ManageData.mConfigObject.sCity);
		
		if (ManageData.mConfigObject.sCity != null) {
            
			// A changed city reloads everything. resetData sets mCity first, so a second resume
			// with the same city skips the reload.
			if(!(ManageData.mConfigObject.sCity).equals(mCity)){
		            resetData();
		            super.onResume();
					
					return;
			}	
			
		}
		
        
    	super.onResume();
	}
	
	//切换CITY或刚进入界面，更新数据
	private void resetData(){
		mCity = ManageData.mConfigObject.sCity;
		advertNum = 1;
		this.startAdvertRunnable("0");
		mRunnCatCount = 1;
		this.startGongZhongCatRunnable();
		startShowInfoRunnable();
		this.resetMarket();
	}
	
	//更新商家信息
	private void resetMarket(){
		if ( !(CommonUtil.strIsNull(ManageData.mConfigObject.sCity)) )
		if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
        	this.mLatitude = ManageData.mConfigObject.latitude;
        	this.mLongitude = ManageData.mConfigObject.longitude;
        	
        	if ( !ManageData.getMapGpsX().equals("0") ) {
        		this.mLongitude = ManageData.getMapGpsX();
        		ManageData.mConfigObject.longitude = this.mLongitude;
        	}
        	
        	if ( !ManageData.getMapGpsY().equals("0") ) {
        		this.mLatitude = ManageData.getMapGpsY();
        		ManageData.mConfigObject.latitude = this.mLatitude;
        	}
        }
		
		mPage = 1;
		mListView.setVisibility(View.GONE);
		mNoInfoView.setVisibility(View.GONE);
		
		mMarketAdapter.mList.clear();
        mMarketAdapter.notifyDataSetChanged();
        startMarketRunnable(); 
	}
	
	@Override
    protected void onDestroy() {
        // Cancelling the Timer stops new messages; removeMessages drops any one already queued, so
        // the Handler never touches the gallery after destruction.
        if ( mAutoGallery != null ) {
            mAutoGallery.cancel();
            mAutoGallery = null;
        }
        autoGalleryHandler.removeMessages(1);
        super.onDestroy();
    }
	
//广告部分	
	private int advertNum = 1;
	private List<AdvertObject> mListAdvert = new ArrayList<AdvertObject>();
    /**
     * Runs only when no advert load is in flight and mCity is non-empty. The runnable and its
     * callback are created once and reused, with the request fields refreshed before each new
     * Thread.
     */
    private void startAdvertRunnable(String cid) {
	    if ( (!mAdvertLock) && (mCity!=null) && (!mCity.equals("")) ) {
	    	// Cleared before each request because the success callback appends to it.
	    	mListAdvert.clear();
	    	mAdvertLock = true;
	    	if ( mAdvertRunnable == null ) {
	    		mAdvertRunnable = new AdvertRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch ( msg.what ) {
							case 0x01:
								// The received list is moved into mListAdvert and emptied.
								// InitialMain then moves mListAdvert into the adapter, so both
								// lists end up empty.
								List<AdvertObject> mlist = (List<AdvertObject>) msg.obj;
								if(mlist != null){
									mListAdvert.addAll(mlist);
									mlist.clear();
								}
								
								// The placeholder image is hidden and the gallery layout shown on
								// any success, even when the list is null.
								mAdvImg.setVisibility(View.GONE);
					    		mAdvetLayout.setVisibility(View.VISIBLE);
								
								InitialMain(mListAdvert);
								break;
							// A failure code retries the advert load up to four more times:
							// advertNum starts at 1 in resetData and the retry only runs while it
							// is below 5, two seconds after each failure, without blocking the
							// main thread.
							case 0:
							// Retrying needs the lock released first, otherwise the delayed
							// startAdvertRunnable call would return without doing anything.
							if (advertNum<5)
							{
								mAdvertLock = false;
								advertNum++;
								mAdvertGallery.postDelayed(new Runnable() {
									public void run() {
										// 已离开本页时不再重试
										if (!isFinishing()) {
											startAdvertRunnable(cid);
										}
									}
								}, 2000);
							}
								break;
								
							default:
								// Any other result code only shows a toast.
								mApplicationUtil.ToastShow(mContext,getString(R.string.Merchants_Text_No_Advert));
								break;
						}
						// The lock is released after every result, including one whose retry is
						// still to come, so the next call to startAdvertRunnable is not blocked.
						mAdvertLock = false;
					}
				});
			}
            // The advert request always asks for the first page of ten, with the position field
            // "3" and the type taken from cid.
            mAdvertRunnable.mPosi = "3";
            mAdvertRunnable.mPage = 1;
            mAdvertRunnable.mPageSize = 10;
            mAdvertRunnable.mType = cid;
            mAdvertRunnable.mCity = mCity;
			new Thread(mAdvertRunnable).start();
	    }
    }
	/**
	 * Builds a fresh AdvertAdapter for every load, sets mCount from the received list, installs
	 * the touch and selection listeners, rebuilds the hint dots and restarts the auto-advance
	 * timer.
	 */
	private void InitialMain( List<AdvertObject> mlist ) {
        mAdvertGallery.setSelection(mGalleryPisition);
    	mAdvertAdapter = new AdvertAdapter(this, mWidthPixels, mHeightPixs_Img);
		mAdvertAdapter.mAdvertObject.clear();
		if ( mlist != null ) {
			mAdvertAdapter.mAdvertObject.addAll(mlist);
            // If mlist is null, mCount keeps its previous value, and the dots and the timer's
            // wrap-around use that old count.
            mCount = mlist.size();
            mlist.clear();
        }
        mAdvertGallery.setAdapter(mAdvertAdapter);
        mAdvertGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	
            }
        });
        
        mAdvertGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down stops auto-advance and a finger up restarts it. Returning false
                // leaves the gallery's own scrolling untouched.
                if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    if ( mAutoGallery != null ) {
                        mAutoGallery.cancel(); 
                        mAutoGallery = null;
                    }
                } else if ( event.getAction() == MotionEvent.ACTION_UP ) {
                	if ( mAutoGallery == null ) {
                		audoGallery();
                    }
                }
                if ( event.getAction() == MotionEvent.ACTION_CANCEL ) {
             	   canscoll = true;  
             	} else {
             		canscoll = false;
             	}
                return false;
            }
        });
        
        mAdvertGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	mGalleryPisition = position;
            	// Every dot is reset before the selected one is highlighted. With mCount 3 and
            	// position 1, dots 0 and 2 show adv_ico and dot 1 shows adv_hover.
            	for (int i=0;i<mCount;i++) {
            		TextView mTextView = (TextView)mHintLayout.getChildAt(i);
            		mTextView.setBackgroundResource(R.drawable.adv_ico);
            	}
            	TextView mTextView = (TextView)mHintLayout.getChildAt(position);
            	mTextView.setBackgroundResource(R.drawable.adv_hover);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        fillHintLayout();
		audoGallery();
    }
	
	private void fillHintLayout() {
		// Adds one plain TextView dot per advert; each dot's index matches its gallery position.
		mHintLayout.removeAllViewsInLayout();
    	for (int i=0;i<mCount;i++) {
    		TextView textView = new TextView(this);
    		String strTmp = String.valueOf(i+1);
    		textView.setTextColor(Color.WHITE);
    		textView.setGravity(Gravity.CENTER);
    		textView.setBackgroundResource(R.drawable.adv_ico);
    		mHintLayout.addView(textView);
    	}
    }
	
	/**
	 * Any previous timer is cancelled first, so only one task advances the gallery.
	 */
	private void audoGallery() {
        if ( mAutoGallery != null ) {
            mAutoGallery.cancel(); 
            mAutoGallery.purge(); 
        }
        mAutoGallery = new Timer();
        mAutoGallery.schedule(new TimerTask() {
            @Override
            public void run() {
            	   // Wraps to the first advert after the last. With mCount 3 the position goes 0,
            	   // 1, 2, 0, and with mCount 0 it stays at 0.
            	   if( mGalleryPisition < (mCount - 1) ) { 
            		   mGalleryPisition++;
            	   } else { 
            		   mGalleryPisition = 0; 
            	   }
            	   //setSelection 交给主线程的 Handler 执行
            	   autoGalleryHandler.sendEmptyMessage(1);
            	  
            }
        }, 5000, 5000);
    }
	
	@Override
	public View makeView() {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        return tv;
    }
	
	
	private View mHeader;

	private XListView mListView;
	private MarketNewAdapter mMarketAdapter;
	/**
	 * Current merchant page: resetMarket and onRefresh set it to 1, and onLoadMore advances it.
	 */
	private int mPage = 1;
	private int mPagesize = 10;
	
	private MarketRunnable mMarketRunnable;
	
	/**
	 * True from the moment a merchant request starts until its callback ends, or at once when no
	 * city is configured.
	 */
	private boolean MarketRunnableLock = false;
	
	protected void startMarketRunnable() {
		if (!(MarketRunnableLock))
		{
			
			// Only a first-page request shows the progress dialog and clears the adapter; later
			// pages append.
			if (mPage==1) {
            	CustomProgressDialog.show(mCustomProgressDialog);
            	mMarketAdapter.mList.clear();
            	

    		}
			
			MarketRunnableLock = true;
			if ( mMarketRunnable == null ) {
				mMarketRunnable = new MarketRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						
						// The list is shown whatever the result code. Code 1 appends the page,
						// code 999 changes nothing, and every path then hides the dialog and
						// releases the lock.
						mListView.setVisibility(View.VISIBLE);
						mNoInfoView.setVisibility(View.GONE);
						
						switch(msg.what) {

							case 1: 
								
								if ( mListView.getVisibility() == View.GONE ) {
									mListView.setVisibility(View.VISIBLE);
				    				
				    			} 
								
								
								ArrayList<MarketObject> mlist = (ArrayList<MarketObject>) msg.obj;
			                	
								if ( mlist != null ) {
									mMarketAdapter.mList.addAll(mlist);
				                	mlist.clear();
				                }
				                mMarketAdapter.notifyDataSetChanged();
							
								break;
							case 999:
							    break;
							default:
								mListView.setVisibility(View.VISIBLE);
								break;
						}
						
						CustomProgressDialog.hide(mCustomProgressDialog);
						MarketRunnableLock = false;
					}
				});
        	}
			
			
			mMarketRunnable.mPage = mPage;
			mMarketRunnable.mPageSize = mPagesize;
			
			// Without a configured city no thread is started, and the dialog and lock are released
			// at once.
			if (CommonUtil.strIsNull(ManageData.mConfigObject.sCity)) {
				CustomProgressDialog.hide(mCustomProgressDialog);
				MarketRunnableLock = false;
			} else {
				
				mMarketRunnable.mCity = ManageData.mConfigObject.sCity;
				
	            // Coordinates default to "0" and are replaced by the stored position only when the
	            // selected city is the GPS city.
	            mMarketRunnable.mCoord_x = "0";
				mMarketRunnable.mCoord_y = "0";

                if (ManageData.mConfigObject.sCity.equals(ManageData.mConfigObject.gpsCity)) {
                	mMarketRunnable.mCoord_x = this.mLongitude ;
					mMarketRunnable.mCoord_y = this.mLatitude ;	
				}
                new Thread(mMarketRunnable).start();
			}
			
			
			
		}
	}
	
	
	//公众列表页
	private int mNum = 4;
	/**
	 * Category retry counter, set to 1 in resetData.
	 */
	private int mRunnCatCount = 0;
	private GongZhongCatRunnable mGongZhongCatRunnable;
	private boolean mGongZhongCatRunnableLock;
	private List<GongZhongCatObject> mListCat = new ArrayList<GongZhongCatObject>();
	private HomePageVipAdapter mVipAdapter;
	private void startGongZhongCatRunnable() {
		if ( !mGongZhongCatRunnableLock ) {
			mListCat.clear();
			mGongZhongCatRunnableLock = true;
			if ( mGongZhongCatRunnable == null ) {
				// Like the advert runnable, this runnable and its callback are built once and
				// reused.
				mGongZhongCatRunnable = new GongZhongCatRunnable(new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						switch ( msg.what ) {
							case 0x01:
								List<GongZhongCatObject> mlist = (List<GongZhongCatObject>) msg.obj;
								if ( mlist != null ) {
									mListCat.addAll(mlist);
									mlist.clear();
								}
								
								// arg1 and arg2 are the counts for the public and trade-area
								// sections. A count below 1 hides that section, and when both are
								// below 1 the whole type row is hidden; for example, 0 and 2 show
								// only the trade-area row.
								int num1 = msg.arg1;
								int num2 = msg.arg2;
								
								publicsLayout.setVisibility(View.VISIBLE);
								tradeAreaLayout.setVisibility(View.VISIBLE);
								typeLayout.setVisibility(View.VISIBLE);
								
								if(num1<1){
									publicsLayout.setVisibility(View.GONE);
								}
								if(num2<1){
									tradeAreaLayout.setVisibility(View.GONE);
								}
								if(num1<1 && num2<1){
									typeLayout.setVisibility(View.GONE);
								}
								
								// A new pager adapter is built from the accumulated mListCat on
								// each success.
								mViewPagerAdapter = new ViewPagerAdapter(mContext, mListCat, mNum);
								mViewPager.setAdapter(mViewPagerAdapter);
								mViewPagerAdapter.notifyDataSetChanged();
			                    break;
			                case 0:
			                	// A failure retries at once, not after a delay. Starting from 1
			                	// this allows four retries before the failure toast.
			                	if (mRunnCatCount<5)
			                	{
									mGongZhongCatRunnableLock = false;
									mRunnCatCount++;
									startGongZhongCatRunnable();
									break;
								}
			                	mApplicationUtil.ToastShow(mContext, "分类请求失败");
			                	break;
			                default:
			                	// Any other code toasts msg.obj as text.
			                	mApplicationUtil.ToastShow(mContext, msg.obj.toString());
								break;
						}
						mGongZhongCatRunnableLock = false;	
					}
				});
			}
			mGongZhongCatRunnable.mCaseType=2;
			mGongZhongCatRunnable.mNum = mNum-1;
			// The request city falls back to a fixed name when the configured city is null.
			mGongZhongCatRunnable.mCity = "重庆";
			if(ManageData.mConfigObject.sCity!=null)
			 mGongZhongCatRunnable.mCity = ManageData.mConfigObject.sCity;
			new Thread(mGongZhongCatRunnable).start();
		}
	}
	
	
	private LinearLayout vipLayout;
	private TextView mNoInfoView;
	//点击进入商家详细信息
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Adapter adapter = parent.getAdapter();
			// Positions count the header row, so the item is read through the list's own adapter
			// rather than mMarketAdapter. A null result, such as for the header, opens nothing.
			MarketObject item = (MarketObject)adapter.getItem(position);
			if(item!=null){
				// The tapped MarketObject is passed to the detail screen as a Serializable extra
				// under "item".
				Intent intent = new Intent(mContext, HomeNearbyContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}
	};
	
	
	private List<ShowInfoObject> mlistshow = new ArrayList<ShowInfoObject>();
	
	private boolean mShowInfoLock;
	private ShowInfoRunnable mShowInfoRunnable;
	/**
	 * Loads the texts for the two entry buttons, guarded by its own lock and by a non-empty mCity.
	 */
	private void startShowInfoRunnable() {
		if ( (!mShowInfoLock) && (mCity!=null) && (!mCity.equals("")) ) {
			mlistshow.clear();
			mShowInfoLock = true;
			if ( mShowInfoRunnable == null ) {
	    		mShowInfoRunnable = new ShowInfoRunnable(new IRefreshUIContainer() {
					
					@Override
					public void refreshUI(Message msg) {
						switch ( msg.what ) {
							case 0x01:
								List<ShowInfoObject> mlist = (List<ShowInfoObject>) msg.obj;
								if(mlist != null){
									mlistshow.addAll(mlist);
									mlist.clear();
								}
								
								// Entry 0 fills the public-section button and its subtitle, and
								// entry 1 fills the trade-area ones. Each field is set only when
								// that entry and field exist, so missing data leaves the layout's
								// text in place.
								if(mlistshow.size() > 0 && mlistshow.get(0) != null && mlistshow.get(0).sTitle != null){
									gzBtn.setText(mlistshow.get(0).sTitle);
								}
								
								if(mlistshow.size() > 0 && mlistshow.get(0) != null && mlistshow.get(0).sSmallTitle != null){
									gzTextView.setText(mlistshow.get(0).sSmallTitle);
								}
								
								if(mlistshow.size() > 1 && mlistshow.get(1) != null && mlistshow.get(1).sTitle != null){
									
									sqBtn.setText(mlistshow.get(1).sTitle);
								}
								
								if(mlistshow.size() > 1 && mlistshow.get(1) != null && mlistshow.get(1).sSmallTitle != null){
									sqTextView.setText(mlistshow.get(1).sSmallTitle);
								}
								
								break;
							// Any other result leaves the button texts unchanged.
							default:
								
								break;
						}
						mShowInfoLock = false;
					}
				});
			}
			mShowInfoRunnable.mCity = mCity;
			// Run type 1 is the only type this screen requests.
			mShowInfoRunnable.mRunType = 1;
			new Thread(mShowInfoRunnable).start();
		}
	}

	
}
