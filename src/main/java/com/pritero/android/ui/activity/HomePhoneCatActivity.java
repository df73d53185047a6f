/*
 * Shows a strip of category buttons above a ViewPager whose pages each hold one server page of
 * items, fetched on background threads. Pages live in mPageItems, keyed by position as a string,
 * and each entry is a seven-element list built by createViewPage. setPrimaryItem creates the entry
 * for the shown position if it has none and starts its fetch once. A successful fetch adds the key
 * for the next position, so the pager grows one page at a time up to the server's page count.
 * Picking a category, or resuming with a changed city, clears the map, sets mPage back to 1 and
 * installs a new adapter.
 */
package com.pritero.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.adapter.PhoneCatAdapter;
import com.pritero.android.data.object.PhoneCatObject;
import com.pritero.android.data.object.PhoneHomeCatObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.PhoneCatRunnable;
import com.pritero.android.ui.runnable.PhoneHomeCatRunnable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HomePhoneCatActivity extends BaseActivity{
	private List<PhoneHomeCatObject>mPhoneHomeCatObject;
	private int mHeight,mWidth;
	private Button[]   					mButtons;
	private ViewPager 	 				mViewPager;
	private int 						mPage = 1,mPageSize = 16;
	private PhoneHomeCatRunnable 		mPhoneHomeCatRunnable;
	private String 						mCid = "0",mCity;
	private viewPagerAdapter 			mViewPagerAdapter;
	/**
	 * Entry layout: 0 root layout, 1 GridView, 2 PhoneCatAdapter, 3 refresh button, 4 progress
	 * bar, 5 no-info text, 6 Boolean telling whether a fetch was started; refreshUI and the
	 * adapter read entries by these indexes.
	 */
	private Hashtable<String, List<Object>> mPageItems = new Hashtable<String, List<Object>>();
	/**
	 * Lets the hot-market hint dialog appear at most once per activity instance.
	 */
	private boolean showDialog = true;
	/**
	 * Index of the highlighted category button; builderCatUi highlights button 0 and resetData
	 * sets this back to 0 to match.
	 */
	private int 						CurrorPoint = 0;
	/**
	 * Counts category fetch retries over the activity's life, since nothing resets it; after 5
	 * failures the buttons are built from the default entry alone.
	 */
	private int 						mPhoneCatRunNum = 0;
	private LinearLayout 				mPhoneHomeCatLayout;
	private CustomProgressDialog		mCustomProgressDialog; 
	private CustomProgressDialog		mCustomMarketLoadDialog;
	private ImageView 					mImageView;
	private Context 					mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		initVar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_phone_cat);
		setBaseInfo();
	}
	
	/**
	 * The back-cancel flag is false only while the two dialogs are created and is set back to true
	 * afterwards.
	 */
	private void initVar(){
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mSafeRun);
		mCustomMarketLoadDialog = CustomProgressDialog.createDialog(this,
				CustomProgressDialog.ModelType.mHotMarketLoad);
		CustomProgressDialog.setBackCanncel(true);
	}
	
	private void setBaseInfo(){
		CustomProgressDialog.show(mCustomProgressDialog);
		mImageView = (ImageView) mCustomMarketLoadDialog.findViewById(R.id.market_progress_pic);
		mImageView.setOnClickListener(onClick);
		mViewPagerAdapter = new viewPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.phone_cat_viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);
		mPhoneHomeCatLayout = (LinearLayout) findViewById(R.id.market_cat);
		mPhoneHomeCatLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the next server page into the pager page at position curror. The callback does
	 * nothing if that page was dropped or replaced meanwhile, for example after a category switch
	 * cleared mPageItems.
	 */
	public void startPhoneCatRunnable(final int curror) 
	{
		// The entry is captured now so the callback can compare identity: a new entry under the
		// same key, or none, makes the callback do nothing.
		final List<Object> requestItem = mPageItems.get(String.valueOf(curror));
		PhoneCatRunnable mPhoneCatRunnable = new PhoneCatRunnable(
				new IRefreshUIContainer() {
					@Override
					public void refreshUI(Message msg) {
						List<Object>item = mPageItems.get(String.valueOf(curror));
						if(item != null && item == requestItem){
							final GridView gridView = (GridView) item.get(1);
							PhoneCatAdapter mPhoneCatAdapter = (PhoneCatAdapter) item.get(2);
							Button btnRefresh = (Button) item.get(3);
							final ProgressBar mProgressBar = (ProgressBar) item.get(4);
							TextView mPhoneCatNoInfo = (TextView)item.get(5);
							mProgressBar.setVisibility(View.GONE);
							// what 0 means failure, 1 success with the item list in obj and the
							// page count in arg1, and 999 no data.
							switch (msg.what) {
									case 0:
										gridView.setVisibility(View.GONE);
										btnRefresh.setVisibility(View.VISIBLE);
										// Retrying keeps the same entry in the map, so the new
										// request's identity check still passes.
										btnRefresh.setOnClickListener(new View.OnClickListener() {													
											@Override
											public void onClick(View arg0) {
												arg0.setVisibility(View.GONE);
												mProgressBar.setVisibility(View.VISIBLE);
												startPhoneCatRunnable(curror);
											}
										});												
										break;
									
								case 1:
									List<PhoneCatObject> mList = (List<PhoneCatObject>) msg
										.obj;
									if (mList != null) {
										mPhoneCatAdapter.mList.addAll(mList);
										mList.clear();
									}
	
									mPhoneCatAdapter.notifyDataSetChanged();
	
									// Example: with mFirstPhoneCat at 4 and arg1 at 3 on the first
									// page the hint shows; once onClick has saved mFirstPhoneCat
									// as 5 it never shows again.
									if (ManageData.mConfigObject.mFirstPhoneCat < 5
										&& msg.arg1 > 1 && mPage == 1
										&& showDialog) {
										CustomProgressDialog
											.show(mCustomMarketLoadDialog);
										showDialog = false;											
									} 
	
									// mPage is shared by all pages rather than kept per page.
									// Example: with arg1 = 3, after page 1 mPage is 2 and key
									// curror+1 is added; after page 3 mPage is 4 and no page is
									// added.
									mPage++;
									if (mPage <= msg.arg1) {
										mPageItems.put(String.valueOf(curror + 1), createViewPage());
										mViewPagerAdapter.notifyDataSetChanged();
									}
									btnRefresh.setVisibility(View.GONE);
									gridView.setVisibility(View.VISIBLE);
									break;
								case 999:
									mPhoneCatNoInfo.setVisibility(View.VISIBLE);
									gridView.setVisibility(View.GONE);
									btnRefresh.setVisibility(View.GONE);
									break;
								default:
									break;
									}
									// The progress dialog is hidden for every outcome of a request
									// whose entry is still current.
									CustomProgressDialog.hide(mCustomProgressDialog);
								}
								}
							});
						// Request parameters are copied onto the runnable before its thread
						// starts, so later changes to mPage or mCid don't affect it.
						mPhoneCatRunnable.mCity = ManageData.mConfigObject.sCity;
						mPhoneCatRunnable.mPage = mPage;
						mPhoneCatRunnable.mPageSize = mPageSize;
						mPhoneCatRunnable.mCid = mCid;
						new Thread(mPhoneCatRunnable).start();
	}
	public List<Object> createViewPage(){
		PhoneCatAdapter 	mPhoneCatAdapter = new PhoneCatAdapter(this);
		// Sizes are measured only while mHeight is below 100, so in practice they are measured
		// once.
		if(mHeight < 100){
			getWindowWH();		
			// This screen is no longer a tab of HomeMainActivity: without a tab host the screen size
			// is used, as in HomeHotActivity.
			if (HomeMainActivity.mTabHost != null) {
				mHeight = HomeMainActivity.mTabHost.getTabContentView().getHeight();
				mWidth = HomeMainActivity.mTabHost.getTabContentView().getWidth();
			} else {
				// Example: screenHeight 800 and mUseDP 1.5 give 800 - 127.5, which is truncated to
				// 672.
				mHeight = (int) (screenHeight - 85.0 * mUseDP);
				mWidth = screenWidth;
			}
		}
		
		mPhoneCatAdapter.mWidth = mWidth;
		mPhoneCatAdapter.mHeight = mHeight;
		LinearLayout 			mLinearLayout = (LinearLayout) LayoutInflater.from(this).
				inflate(R.layout.adapter_phone_cat_group_item, null);
		GridView 				gridView = (GridView) mLinearLayout.findViewById(R.id.phone_cat_group_gridview);
		gridView.setAdapter(mPhoneCatAdapter);
		gridView.isInTouchMode();
		// A ColorDrawable of 0 is fully transparent, so tapped cells show no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				PhoneCatObject item = (PhoneCatObject) adapterView.getItemAtPosition(position);
				// The tapped PhoneCatObject goes to HomePhoneActivity as the serializable extra
				// "item".
				Intent intent = new Intent(HomePhoneCatActivity.this, 
										HomePhoneActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", (PhoneCatObject) item);
				intent.putExtras(bundle);
				HomePhoneCatActivity.this.startActivity(intent);
			}
		});
		Button btnRefresh = (Button)mLinearLayout.findViewById(R.id.phone_cat_group_refresh_btn);
		final ProgressBar mProgressBar = (ProgressBar)mLinearLayout.findViewById(R.id.phone_cat_group_progress_bar);
		TextView mPhoneCatNoInfo = (TextView)mLinearLayout.findViewById(R.id.phone_cat_group_no_info);

		boolean isrequestReadly=false;
		// The order of these adds is the index layout that refreshUI and setPrimaryItem rely on.
		List<Object>obj = new ArrayList<Object>();
		obj.add(mLinearLayout);
		obj.add(gridView);
		obj.add(mPhoneCatAdapter);
		obj.add(btnRefresh);
		obj.add(mProgressBar);
		obj.add(mPhoneCatNoInfo);
		obj.add(isrequestReadly);
		return obj;
		 
	}
	/**
	 * Restarts the category fetch, drops the old buttons and every page, and installs a fresh
	 * adapter so the pager rebuilds from an empty map.
	 */
	private void resetData(){
		CurrorPoint = 0;
		mCid = "0";
		phoneHomeCatRunnable();
		mPhoneHomeCatLayout.removeAllViews();
		mPage = 1;
		mPageItems.clear();
		mViewPager.removeAllViews();
		mCity = ManageData.mConfigObject.sCity;
		CustomProgressDialog.show(mCustomProgressDialog);
		mViewPagerAdapter = new viewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() 
	{
		CustomProgressDialog.dismiss(mCustomMarketLoadDialog);
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		if(mPageItems != null)
			mPageItems.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() 
	{
		// mCity starts as null, so the first resume with a configured city runs resetData and
		// starts the first loads; later resumes reload only when the city differs.
		if(ManageData.mConfigObject.sCity != null && !ManageData.mConfigObject.sCity.equals(mCity)){
			resetData();
			super.onResume();
		}else{
			super.onResume();
		}
	}
	
	/**
	 * Backs the pager with mPageItems, whose pages are plain views returned as the page objects
	 * themselves.
	 */
	class viewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mPageItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@SuppressWarnings("unchecked")
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// If the position has no entry, no view is added and null is returned.
			if(mPageItems.size() >= position){
				if(mPageItems.containsKey(String.valueOf(position))){
					List<Object>item = mPageItems.get(String.valueOf(position));
					view = (View)item.get(0);
					((ViewPager)container).addView(view,0);
				}
			}
			return view;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object){
			if(getCount() >= 1){
				List<Object>item = mPageItems.get(String.valueOf(position));
				((ViewPager)container).removeView((View)item.get(0));
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-instantiate every page on each
			// notifyDataSetChanged, which picks up a newly added next page.
			return PagerAdapter.POSITION_NONE;
		}
		
		@SuppressWarnings("unchecked")
		public void setPrimaryItem(ViewGroup container, final int position,Object object){
			String curror = String.valueOf(position);
			List<Object>item = mPageItems.get(curror);
			// A missing or empty entry is created here, so the first page appears as soon as the
			// pager selects position 0.
			if(item == null || item.size() < 1){
				item = createViewPage();
				mPageItems.put(curror,item);
			}
			// Index 6 holds a Boolean and is compared as text; setting it to true keeps each entry
			// from being fetched twice.
			if(item.get(6).toString().equals("false")){
				startPhoneCatRunnable(position);
				item.set(6, true);
			}
		}
	}
	
	/**
	 * The runnable is built once; each call sets the configured city on it and starts a new
	 * thread on it.
	 */
	private void phoneHomeCatRunnable() {
		if (mPhoneHomeCatRunnable == null) {
			mPhoneHomeCatRunnable = new PhoneHomeCatRunnable(
					new IRefreshUIContainer() {
						@Override
						public void refreshUI(Message msg) {
							
		                // Each callback rebuilds the list starting with a fixed entry whose id is
		                // "0", so button 0 always maps to the default mCid.
		                PhoneHomeCatObject item = new PhoneHomeCatObject();
		    	        item.sId = "0";
		    			item.sTitle = getString(R.string.Market_Text_Category_P);
		    			mPhoneHomeCatObject = new ArrayList<PhoneHomeCatObject>();
		    	        mPhoneHomeCatObject.add(item);
		    	        
							switch (msg.what) {
							case 0:
								// Failure retries the fetch up to 5 times in all; after that the
								// strip is built with only the default entry.
								if (mPhoneCatRunNum < 5) {
									mPhoneCatRunNum++;
									phoneHomeCatRunnable();
								} else {
									builderCatUi();
								}
								break;
							case 1:
								// Server categories follow the default entry, so button index c
								// matches list index c.
								mPhoneHomeCatObject.addAll((List<PhoneHomeCatObject>) msg.obj);
								CustomProgressDialog.hide(mCustomMarketLoadDialog);
								builderCatUi();
								break;
							case 10:
								// what 10 and unknown codes show the text of obj as a toast.
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								break;
							case 999:
								CustomProgressDialog.hide(mCustomMarketLoadDialog);
								break;
							default:
								mApplicationUtil.ToastShow(mContext,msg.obj.toString());
								break;
							}
						}
					});

		}
		mPhoneHomeCatRunnable.sCity = ManageData.mConfigObject.sCity;
		new Thread(mPhoneHomeCatRunnable).start();
	}
	
	/**
	 * Appends one button per category, each tagged with its index; a click moves the highlight
	 * from CurrorPoint to that button and restarts paging for its sId.
	 */
	protected void builderCatUi() {
		int CurrorPoints = mPhoneHomeCatObject.size() - 1;
		mButtons= new Button[mPhoneHomeCatObject.size()];
		for (int c = 0; CurrorPoints >= c; c++) {
			final PhoneHomeCatObject item = (PhoneHomeCatObject) mPhoneHomeCatObject.get(c);

			mButtons[c] = new Button(mContext);
			mButtons[c].setText(item.sTitle);
			mButtons[c].setTextSize(14);
			mButtons[c].setTag(c);
			mButtons[c].setBackgroundColor(Color.rgb(249, 249, 249));
			mButtons[c].setPadding(10, 3, 10, 5);
			mButtons[c].setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					mButtons[CurrorPoint].setBackgroundDrawable(null);
					mButtons[CurrorPoint].setTextColor(Color.rgb(0, 0, 0));
					Button btn = (Button) view;
					btn.setBackgroundResource(R.drawable.list_item_type);
					btn.setTextColor(Color.rgb(255, 255, 255));
					CurrorPoint = Integer.valueOf(btn.getTag().toString());
					CustomProgressDialog.show(mCustomProgressDialog);
					mPage = 1;
					mPageItems.clear();
					mViewPager.removeAllViews();
					mCity = ManageData.mConfigObject.sCity;
					// The new category id goes into mCid before the adapter is replaced, so the
					// fetches started by setPrimaryItem request that category.
					mCid = mPhoneHomeCatObject.get(CurrorPoint).sId;	
					mViewPagerAdapter = new viewPagerAdapter();
					mViewPager.setAdapter(mViewPagerAdapter);
					mViewPagerAdapter.notifyDataSetChanged();
				}
			});
			mPhoneHomeCatLayout.addView(mButtons[c]);
		}

		mButtons[0].setBackgroundResource(R.drawable.list_item_type);
		mButtons[0].setTextColor(Color.rgb(255, 255, 255));
		mPhoneHomeCatLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Each tap on the hint image adds 1 to the saved mFirstPhoneCat until it reaches 5, which
	 * turns the hint off for good through the check in refreshUI.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.market_progress_pic:
				int count = ManageData.mConfigObject.mFirstPhoneCat;
				if(count < 5){
					ManageData.mConfigObject.mFirstPhoneCat = count + 1;
					ManageData.mConfigObject.save();
				}
				CustomProgressDialog.hide(mCustomMarketLoadDialog);
				break;
			default:
				break;
			}
		}
	};
}
