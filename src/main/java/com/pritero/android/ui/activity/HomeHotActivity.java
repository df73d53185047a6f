/*
 * Shows hot market listings as a swipeable series of grid pages, loading one server page per pager
 * page on a background thread. Each pager position maps, through its index as a string key in
 * mPageItems, to a seven-slot list holding that page's layout, grid, adapter, loaded flag,
 * progress bar, refresh button and empty-info text. When a page becomes primary, the pager adapter
 * builds the list if needed and starts one load. A successful load appends items, pads the grid
 * with contact placeholders and adds the next page entry while the reported page total allows. A
 * change of the saved city throws away every page and starts paging again.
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
import com.pritero.android.data.adapter.MarketHotAdapter;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.ui.component.CustomProgressDialog;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.MarketHotRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 首页-热门
 * 
 */
public class HomeHotActivity extends BaseActivity {
	/**
	 * Next server page to request, shared by all pager pages; starts at 1 and rises by one after
	 * each successful load, so pager index n normally loads server page n+1.
	 */
	private int mPage = 1;
	/**
	 * Items requested per server page, and also the cell count each grid is padded up to.
	 */
	private int mPageSize = 24; 
	/**
	 * Category id sent with every request; fillData replaces it with the launching intent's "cid"
	 * extra.
	 */
	private String mCid = "0";
	/**
	 * Maps the pager index, as a decimal string, to the page's slot list: 0 layout, 1 GridView, 2
	 * MarketHotAdapter, 3 Boolean loaded flag, 4 ProgressBar, 5 refresh Button, 6 empty-info
	 * TextView; its size is the pager's page count.
	 */
	private Hashtable<String, List<Object>> mPageItems = new Hashtable<String, List<Object>>();
	
	private ViewPager mViewPager;
	private viewPagerAdapter mViewPagerAdapter;	
	private ImageView mImageView;
	
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Hint dialog shown over the first page while the saved mFirstHot counter is below 5; tapping
	 * its picture raises the counter.
	 */
	private CustomProgressDialog mCustomHotLaodDialog;
	/**
	 * Lets the hint dialog appear at most once per activity instance.
	 */
	private boolean showDialog = true;
	
	/**
	 * Page size in pixels handed to every adapter; computed lazily in createViewPage.
	 */
	private int mHeight;
	private int mWidth;
	/**
	 * City the current pages were loaded for; it is null until the first onResume, so that call
	 * resets the pages whenever a city is saved.
	 */
	private String mCity = null;
	
	private Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_hot);
		setHeader();		
		fillData();
	}	
	
	private void setHeader(){
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView textview = (TextView) findViewById(R.id.common_top_title);
		textview.setText(getString(R.string.Home_Frist_About_TCYH));
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			// Tapping the hint picture counts one viewing, capped at 5 and persisted, so the hint
			// stops appearing once the count reaches 5.
			case R.id.market_progress_pic:
				int count = ManageData.mConfigObject.mFirstHot;
				if(count < 5){
					ManageData.mConfigObject.mFirstHot = (count + 1);
					ManageData.mConfigObject.save();
				}
				CustomProgressDialog.hide(mCustomHotLaodDialog);
				break;
			}
		}
	};
	
	/**
	 * Starts a background load of server page mPage for pager index curror. The callback looks the
	 * page up again by index, so results that arrive after resetData cleared the map are dropped.
	 * msg.what 1 carries items in msg.obj and the page total in msg.arg1, 999 only pads the grid
	 * with placeholders, and 0 offers a retry button.
	 */
	private void startMarketHotRunnable(final int curror) {
		MarketHotRunnable mMarketHotRunnable = new MarketHotRunnable(
				new IRefreshUIContainer() {					
					@SuppressWarnings({ "unchecked" })
					public void refreshUI(Message msg) {
						List<Object> item = mPageItems.get(String.valueOf(curror));
						if (item != null) {
							final GridView gridView = (GridView) item.get(1);
							final MarketHotAdapter marketHotAdapter = (MarketHotAdapter) item.get(2);
							final ProgressBar progressBar = (ProgressBar) item.get(4);
							final Button btnRefresh = (Button) item.get(5);
							progressBar.setVisibility(View.GONE);
							switch (msg.what) {
							case 1:
								List<MarketHotObject> mList = (List<MarketHotObject>) msg.obj;
								if (mList != null) {
									marketHotAdapter.mList.addAll(mList);
									mList.clear();
								}
								fillNullData(marketHotAdapter, mPageSize);
								marketHotAdapter.notifyDataSetChanged();
								// The hint shows only on the very first page load, when more than
								// one page exists and it has not yet been shown in this instance.
								if(ManageData.mConfigObject.mFirstHot < 5 && msg.arg1 > 1
										&& mPage == 1 && showDialog){
									CustomProgressDialog.show(mCustomHotLaodDialog);
									showDialog = false;
								}
								// Example: with arg1 = 3, loading pager 0 raises mPage to 2, so
								// pager 1 is added; after pager 2 loads, mPage becomes 4 and no
								// further page is added.
								mPage++;
								if (mPage <= msg.arg1) {
									// The next page is keyed curror + 1, so pages are added one at
									// a time as each load succeeds, and getCount follows the map
									// size.
									mPageItems.put(String.valueOf((curror + 1)),
											createViewPage());
									mViewPagerAdapter.notifyDataSetChanged();
								}
								gridView.setVisibility(View.VISIBLE);
								btnRefresh.setVisibility(View.GONE);
								break;
							case 999:
								fillNullData(marketHotAdapter, mPageSize);
								marketHotAdapter.notifyDataSetChanged();								
								gridView.setVisibility(View.VISIBLE);
								btnRefresh.setVisibility(View.GONE);								
								break;
							// On failure the grid is hidden and the refresh button retries the
							// same index; mPage was not advanced, so the same server page is
							// requested again.
							case 0:
								gridView.setVisibility(View.GONE);
								btnRefresh.setVisibility(View.VISIBLE);
								btnRefresh.setOnClickListener(new View.OnClickListener() {									
									@Override
									public void onClick(View v) {
										progressBar.setVisibility(View.VISIBLE);
										v.setVisibility(View.GONE);										
										startMarketHotRunnable(curror);
									}
								});
								break;
							}
							// The full-screen loading dialog shown in fillData is hidden after any
							// of these outcomes.
							CustomProgressDialog.hide(mCustomProgressDialog);
						}
					}
				});
		mMarketHotRunnable.mCity = ManageData.mConfigObject.sCity;
		mMarketHotRunnable.mPage = mPage;
		mMarketHotRunnable.mPageSize = mPageSize;
		mMarketHotRunnable.mCid = mCid;
		new Thread(mMarketHotRunnable).start();
	}
	
	/**
	 * Appends placeholder items until the adapter holds size entries. Example: 20 loaded items
	 * with size 24 gain 4 placeholders, while 24 or more items, or a size below 1, gain none.
	 * Placeholders carry the linkman and link-phone strings, which the grid click handler uses to
	 * tell them apart.
	 */
	private void fillNullData(MarketHotAdapter mMarketHotAdapter, int size) {		
		if (size >= 1) {
			for (int i = mMarketHotAdapter.mList.size(); i < size; i++) {
				MarketHotObject item = new MarketHotObject();
				item.sTitle = getString(R.string.Market_Text_Linkman);
				item.sLinkPhone = getString(R.string.Market_Text_Linkphone);
				mMarketHotAdapter.mList.add(item);
			}
		}
	}
	
	/**
	 * Requires the launching intent to carry extras, because getExtras() is dereferenced directly
	 * to read "cid". The loading dialog shown here is hidden by the first load result.
	 */
	private void fillData() {		
		mCustomProgressDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mSafeRun);
		CustomProgressDialog.setBackCanncel(false);
		
		mCustomHotLaodDialog = CustomProgressDialog.createDialog(this, CustomProgressDialog.ModelType.mHotMarketLoad);
		CustomProgressDialog.setBackCanncel(true);	
		
		Bundle bl = this.getIntent().getExtras();
		mCid = bl.getString("cid");		
		CustomProgressDialog.show(mCustomProgressDialog);
		mImageView = (ImageView) mCustomHotLaodDialog.findViewById(R.id.market_progress_pic);
		mImageView.setOnClickListener(onClick);
		mViewPagerAdapter = new viewPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.market_viewpager);
		mViewPager.setAdapter(mViewPagerAdapter);	
	}	
	
	/**
	 * Builds one page's slot list in the order documented on mPageItems, with the loaded flag set
	 * to false so that setPrimaryItem starts its load.
	 */
	private List<Object> createViewPage() {
		MarketHotAdapter mMarketHotAdapter = new MarketHotAdapter(this);
		// The size is computed once and then reused. Example: screenHeight 800 and mUseDP 1.5 give
		// 800 - 127.5, truncated to 672.
		if(mHeight < 100){
			getWindowWH();
			mHeight = (int) (screenHeight - 85.0 * mUseDP);
			mWidth = screenWidth;
		}
		mMarketHotAdapter.mHeight = mHeight;
		mMarketHotAdapter.mWidth = mWidth;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.adapter_home_market_hot_group_item, null);
		GridView gridView = (GridView) layout.findViewById(R.id.market_hot_group_gridview);
		gridView.setAdapter(mMarketHotAdapter);
		gridView.isInTouchMode();
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MarketHotObject item = (MarketHotObject) parent
						.getItemAtPosition(position);
				// Placeholder cells are recognised by their title text and start a phone call;
				// real items open the detail activity with the item passed as a Serializable.
				if (item.sTitle.equals(getString(R.string.Market_Text_Linkman))) {
					CommonUtil.startPhoneCall(mContext, item.sLinkPhone);
				} else {
					Intent intent = new Intent(HomeHotActivity.this, HomeMarketActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", item);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		Button btnRefresh = (Button) layout.findViewById(R.id.market_hot_group_refresh_btn);
		ProgressBar mProgressBar = (ProgressBar) layout.findViewById(R.id.market_hot_group_progress_bar);
		TextView mNoInfoView = (TextView) layout.findViewById(R.id.market_hot_group_text_noinfo);
		List<Object> items = new ArrayList<Object>();
		items.add(layout);
		items.add(gridView);
		items.add(mMarketHotAdapter);
		items.add(false);
		items.add(mProgressBar);
		items.add(btnRefresh);
		items.add(mNoInfoView);
		return items;
	}
	
	/**
	 * Called from onResume when the saved city differs from mCity; restarts paging at server page
	 * 1 with a fresh adapter, so no old page views survive.
	 */
	private void resetData(){
		mPage = 1;
		mPageItems.clear();
		mViewPager.removeAllViews();
		mCity = ManageData.mConfigObject.sCity;
		mViewPagerAdapter = new viewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		CustomProgressDialog.dismiss(mCustomProgressDialog);
		CustomProgressDialog.dismiss(mCustomHotLaodDialog);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Pages are kept while no city is saved or the saved city matches mCity; any other city
		// rebuilds them before resuming.
		if(ManageData.mConfigObject.sCity == null){
			super.onResume();
		}else if(ManageData.mConfigObject.sCity.equals(mCity)){
			super.onResume();
		}else{
			resetData();
			super.onResume();
		}
	}
	
	/**
	 * Pages exist only as entries in mPageItems: the map size is the page count, and each stored
	 * layout is both the page view and the pager's key object.
	 */
	class viewPagerAdapter extends PagerAdapter {

		/**
		 * Runs when a page becomes current. It creates the page's slot list if absent and starts
		 * its load only once, flipping slot 3 to true so revisits do not reload; the Boolean's
		 * toString gives "false" or "true".
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			String curror = String.valueOf(position);
			List<Object> item = mPageItems.get(curror);			
			if (item == null || item.size() < 1) {
				item = createViewPage();
				mPageItems.put(curror, item);
			}
			if(item.get(3).toString().equals("false") ){
				startMarketHotRunnable(position);
				item.set(3, true);
			}
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate all pages,
			// which is how a newly added page or a reset becomes visible.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return mPageItems.size();			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Adds nothing and returns null when the index has no entry.
			if (mPageItems.size() >= position && mPageItems.containsKey(String.valueOf(position))) {
				view = (View) mPageItems.get(String.valueOf(position)).get(0);
				((ViewPager) container).addView(view, 0);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (getCount() >= 1) {
				((ViewPager) container).removeView((View) mPageItems.get(
						String.valueOf(position)).get(0));
			}
		}
	}
}
